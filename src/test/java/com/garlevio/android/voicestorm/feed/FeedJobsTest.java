/*
 * Drives the Home screen's feed through the FeedScreens helpers and checks each result against the
 * store behind StandIn.server(). Each test signs in, opens the feed, then acts on it: it picks a
 * stream, clicks a row, taps a menu entry, submits a search or picks a category. It then polls
 * with StandIn.waitUntil until the list, and where it matters the store, show the change. Expected
 * values are read straight from the store under its lock, so the tests hold whatever the seed
 * holds. archive() adds thirty posts in a stream of their own, once per store, so the paging tests
 * get more than one page. A test that flips a community flag restores it in finally.
 */
package com.garlevio.android.voicestorm.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.ToolbarSpinnerAdapter;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinition;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.server.Store;

/** J09 (browse the feed, like, hide) and J10 (search) from the Home screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /** Posts of a stream of their own ("Archive"), more than a page of them. */
    static final int ARCHIVE_POSTS = 30;

    /**
     * Runs after every test so that the activities FeedScreens.launch opened are ended before the
     * next test signs in again.
     */
    @After
    public void closeScreens() {
        FeedScreens.close();
    }

    @Test
    public void feedListsTheSelectedStreamSwitchesStreamAndPagesOn() {
        // Seeded first so that the Archive stream and its posts are in the store before the app
        // signs in and reads its streams.
        List<String> archive = archive();
        FeedFragment feed = FeedScreens.feed(FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD));
        assertTrue(FeedScreens.titles(feed).contains("Meet the team behind our new product"));

        selectStream(feed, "Archive");
        // The list is ready once its first title is the newest archive post, "Archive note 30".
        StandIn.waitUntil("the archive", () -> FeedScreens.titles(feed).get(0).equals(archive.get(0)));
        // Only the first page is loaded at this point: 25 of the 30 archive posts.
        assertEquals(25, FeedScreens.titles(feed).size());
        // Scrolling the last loaded row into view is what makes the list ask for the next page.
        FeedScreens.row(feed, FeedScreens.titles(feed).size() - 1);
        StandIn.waitUntil("the next page", () -> FeedScreens.titles(feed).size() > 25);

        List<String> shown = FeedScreens.titles(feed);
        // List equality checks the exact order, so all 30 posts must be there, newest first, with
        // none skipped or repeated. The failure message shows what was listed.
        assertEquals(shown.toString(), archive, shown);
    }

    @Test
    public void likingAndUnlikingAPostMovesItsCountOnTheServerAndInTheFeed() {
        FeedFragment feed = FeedScreens.feed(FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD));
        // Like state and count are read from the store before the click, so the test holds whether
        // the seed has p1003 liked or not.
        boolean liked = likedBy("p1003", StandIn.MEMBER);
        int likes = likes("p1003");

        FeedScreens.row(feed, "p1003").findViewById(R.id.discussion_view_like_check_box).performClick();
        // The first click flips the state. For example, 4 likes and not liked means waiting for
        // the store to list the member and for the row to read "5 Likes"; if it was already liked,
        // the target is "3 Likes".
        StandIn.waitUntil("the like", () -> likedBy("p1003", StandIn.MEMBER) != liked
                && likeText(feed).equals(likesText(likes + (liked ? -1 : 1))));
        // The server's count, not only the row's text, must have moved by exactly one.
        assertEquals(likes + (liked ? -1 : 1), likes("p1003"));

        FeedScreens.row(feed, "p1003").findViewById(R.id.discussion_view_like_check_box).performClick();
        // A second click on the same row must restore both the stored state and the original text.
        StandIn.waitUntil("the unlike", () -> likedBy("p1003", StandIn.MEMBER) == liked
                && likeText(feed).equals(likesText(likes)));
        assertEquals(likes, likes("p1003"));
    }

    @Test
    public void hiddenPostLeavesTheFeedAndStaysGoneOnRefresh() {
        List<String> archive = archive();
        // A different account from the other tests signs in here, and hiddenBy below checks its
        // hide.
        FeedFragment feed = FeedScreens.feed(FeedScreens.home("sam@acme.example", "sales123"));
        selectStream(feed, "Archive");
        StandIn.waitUntil("the archive", () -> FeedScreens.titles(feed).get(0).equals(archive.get(0)));

        FeedScreens.row(feed, 0).findViewById(R.id.menu_post).performClick();
        FeedScreens.tapMenuEntry("Hide post");
        // Checked without waiting, so the row has to leave the list as soon as the menu entry is
        // tapped.
        assertFalse(FeedScreens.titles(feed).contains(archive.get(0)));
        // The store's copy is checked afterwards. pa30 is the post behind archive.get(0) ("Archive
        // note 30").
        StandIn.waitUntil("the hide", () -> hiddenBy("pa30", 504));

        feed.onRefresh();
        // After the reload there are 29 archive posts left, so the first page is full again at 25
        // rows.
        StandIn.waitUntil("the refreshed page", () -> FeedScreens.titles(feed).size() == 25);
        // The newest post still shown is now "Archive note 29".
        assertEquals(archive.get(1), FeedScreens.titles(feed).get(0));
        assertFalse(FeedScreens.titles(feed).contains(archive.get(0)));
    }

    @Test
    public void searchFindsThePostsWhoseTextMatchesAndNothingForAnUnknownWord() {
        HomeActivity home = FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        FeedFragment feed = FeedScreens.feed(home);
        List<String> feedTitles = FeedScreens.titles(feed);

        // An empty query must leave the listed titles exactly as they were.
        search(home, "");
        assertEquals(feedTitles, FeedScreens.titles(feed));

        search(home, "team");
        // Waiting for a known non-matching post to drop out shows that the results have replaced
        // the feed.
        StandIn.waitUntil("the results", () -> !FeedScreens.titles(feed).contains("Your 2024 benefits guide"));
        assertTrue(FeedScreens.titles(feed).containsAll(java.util.Arrays.asList("Acme opens its new Lyon office", "Meet the team behind our new product")));
        for (DsApiPost found : ((FeedFragment.PostAdapter) FeedScreens.list(feed).getAdapter()).getPosts()) {
            // The four text fields are joined before matching. A null field joins as the text
            // "null", which cannot cause a false match on "team".
            String text = found.title + found.description + found.tagLine + found.content;
            assertTrue(text, text.toLowerCase().contains("team"));
        }

        search(home, "zeppelin");
        // An unknown word must empty the list and show the empty-search message.
        StandIn.waitUntil("no results", () -> FeedScreens.titles(feed).isEmpty());
        assertTrue(FeedScreens.shows(feed.getView(), "No posts match your search."));
    }

    @Test
    public void searchPagesOnWithoutSkippingOrRepeatingAResult() {
        List<String> archive = archive();
        HomeActivity home = FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        FeedFragment feed = FeedScreens.feed(home);

        // Every archive post carries this phrase in its description and content.
        search(home, "kept for the record");
        StandIn.waitUntil("the first page", () -> FeedScreens.titles(feed).size() == 25);
        // Row 24 is the last one of the first page; bringing it into view loads the next page.
        FeedScreens.row(feed, 24);
        StandIn.waitUntil("the next page", () -> FeedScreens.titles(feed).size() > 25);

        List<String> found = FeedScreens.titles(feed);
        // Equal sets plus equal sizes mean each of the 30 archive posts appears exactly once.
        assertEquals(found.toString(), new HashSet<>(archive), new HashSet<>(found));
        assertEquals(found.toString(), archive.size(), found.size());
    }

    @Test
    public void communityThatUsesCategoriesListsTheSelectedSubscribedCategory() {
        // The flag is written into the seed's community info, and the finally block below sets it
        // back for later tests.
        JsonObject community = StandIn.server().store().seed.getAsJsonObject("communityInfo");
        community.addProperty("useCategoriesForContent", true);
        try {
            FeedFragment feed = FeedScreens.feed(FeedScreens.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD));
            assertTrue(FeedScreens.titles(feed).contains("Acme opens its new Lyon office"));

            Spinner spinner = ToolbarSpinnerAdapter.findSpinner((HomeActivity) feed.getActivity());
            // Entries are matched by category name, and null items are passed over. If names
            // repeat, the last match is the one selected.
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                DsApiCategory category = (DsApiCategory) spinner.getAdapter().getItem(i);
                if (category != null && category.name.equals("Events & benefits")) {
                    spinner.setSelection(i);
                }
            }
            StandIn.waitUntil("the category's posts", () -> FeedScreens.titles(feed).contains("Your 2024 benefits guide"));
            // A post that appears in the default feed must be absent once the category's list is
            // shown.
            assertFalse(FeedScreens.titles(feed).contains("Acme opens its new Lyon office"));
        } finally {
            community.addProperty("useCategoriesForContent", false);
        }
    }

    /** Types the query into the toolbar's search view and submits it, as the platform does. */
    static void search(HomeActivity home, String query) {
        // The search view is the action view of the toolbar's search menu item.
        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView)
                home.getToolbar().getMenu().findItem(R.id.menu_feed_search).getActionView();
        // Passing true submits the query as well as filling in the text.
        searchView.setQuery(query, true);
        // The query is also delivered in an ACTION_SEARCH intent under SearchManager.QUERY.
        home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private static String likeText(FeedFragment feed) {
        TextView count = FeedScreens.row(feed, "p1003").findViewById(R.id.like_count_text);
        // A hidden counter reads as "", so it compares equal to likesText(0).
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static String likesText(int likes) {
        // For example, 0 gives "", 1 gives "1 Like" and 3 gives "3 Likes".
        return likes == 0 ? "" : likes + (likes == 1 ? " Like" : " Likes");
    }

    private static int likes(String postId) {
        Store store = StandIn.server().store();
        // The store is read under its own lock, the same lock every store helper in these tests
        // takes.
        synchronized (store) {
            JsonObject post = store.posts.get(postId);
            // A post with no _likes array counts as having zero likes.
            return post.has("_likes") ? post.getAsJsonArray("_likes").size() : 0;
        }
    }

    private static boolean likedBy(String postId, long userId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject post = store.posts.get(postId);
            if (post.has("_likes")) {
                for (com.google.gson.JsonElement like : post.getAsJsonArray("_likes")) {
                    // Each like entry names its user in the "u" field.
                    if (like.getAsJsonObject().get("u").getAsLong() == userId) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static boolean hiddenBy(String postId, long userId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject post = store.posts.get(postId);
            // The id must appear as a whole word in the JSON text of _hiddenBy. For example,
            // "[504]" matches 504, but a longer number such as 5040 would not.
            return post.has("_hiddenBy") && post.getAsJsonArray("_hiddenBy").toString().matches(".*\\b" + userId + "\\b.*");
        }
    }

    static void selectStream(FeedFragment feed, String name) {
        Spinner spinner = ToolbarSpinnerAdapter.findSpinner((HomeActivity) feed.getActivity());
        // The spinner's positions are taken to follow the order of Caches.getStreamDefinitions. A
        // name that is not found selects nothing.
        List<DsApiPostStreamDefinition> streams = Caches.getStreamDefinitions();
        for (int i = 0; i < streams.size(); i++) {
            if (name.equals(streams.get(i).friendlyName)) {
                spinner.setSelection(i);
            }
        }
    }

    /** The archive posts, newest first, added to the stand-in's store once. */
    static List<String> archive() {
        Store store = StandIn.server().store();
        List<String> titles = new ArrayList<>();
        synchronized (store) {
            // The posts are added only once per store; later calls skip straight to building the
            // titles.
            if (!store.streams.containsKey("archive")) {
                // The new stream is a copy of "industry" under new names, so every other field
                // comes over unchanged.
                JsonObject stream = store.streams.get("industry").deepCopy();
                stream.addProperty("referenceName", "archive");
                stream.addProperty("friendlyName", "Archive");
                stream.addProperty("urlSafeName", "archive");
                JsonArray category = new JsonArray();
                // The same category array is given to the stream and to each post below.
                category.add(29);
                stream.add("_categoryIds", category);
                store.streams.put("archive", stream);
                for (int i = 1; i <= ARCHIVE_POSTS; i++) {
                    JsonObject post = store.posts.get("p1004").deepCopy();
                    // Two digits keep the ids and titles in step, from pa01 / "Archive note 01" to
                    // pa30 / "Archive note 30". The publish day rises with n, so pa30 is the
                    // newest.
                    String n = String.format("%02d", i);
                    post.addProperty("postId", "pa" + n);
                    post.addProperty("title", "Archive note " + n);
                    post.addProperty("publishDate", "2020-01-" + n + "T09:00:00Z");
                    // Fields copied from p1004 that the archive posts should not carry are
                    // dropped. The only text left is the shared phrase in description and content.
                    post.remove("_documentIds");
                    post.addProperty("description", "A note kept for the record.");
                    post.addProperty("content", "<p>A note kept for the record.</p>");
                    post.remove("tagLine");
                    post.remove("tags");
                    post.add("_categoryIds", category);
                    store.posts.put("pa" + n, post);
                }
            }
        }
        // The titles are built newest first, 30 down to 1, whether or not the posts were added on
        // this call.
        for (int i = ARCHIVE_POSTS; i >= 1; i--) {
            titles.add(String.format("Archive note %02d", i));
        }
        return titles;
    }
}
