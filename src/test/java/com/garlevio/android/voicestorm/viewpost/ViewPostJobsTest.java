package com.garlevio.android.voicestorm.viewpost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.customviews.ExoPlayerView;
import com.garlevio.android.voicestorm.feed.FeedFragment;
import com.garlevio.android.voicestorm.feed.FeedScreens;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;

/** J11: a post opened in full, by a tap in the feed and by the voicestorm://post deep link. */
@RunWith(RobolectricTestRunner.class)
public class ViewPostJobsTest {

    @After
    public void closeScreens() {
        // Runs after each test so the screens opened by FeedScreens do not carry into the next
        // test.
        FeedScreens.close();
    }

    @Test
    public void tappedVideoPostShowsItsContentAndHeaderPlaysItsVideoAndRecordsTheViews() {
        HomeActivity home = FeedScreens.home("sam@acme.example", "sales123");
        FeedFragment feed = FeedScreens.feed(home);
        // Tapping the title of the feed row for p1002 starts the full view, and the next line
        // launches the intent that this tap started.
        FeedScreens.row(feed, "p1002").findViewById(R.id.post_title).performClick();
        ViewPostFullActivity post = FeedScreens.launch(StandIn.nextStartedActivity(home));

        // The content arrives through loadDataWithBaseURL once the post has loaded, so the test
        // polls for it rather than reading it straight away.
        StandIn.waitUntil("the post's content", () -> shownContent(post).contains("Watch the Orbit team present"));
        assertEquals(View.VISIBLE, post.findViewById(R.id.discussion_view_like_check_box_container).getVisibility());

        // The player is only placed in the media container after the media image is tapped, so the
        // lookup on the next line depends on this click.
        post.findViewById(R.id.view_media_image).performClick();
        PlayerView player = FeedScreens.find(post.findViewById(R.id.post_media_container), PlayerView.class);
        // The expected URI is the store's media URL with the server's real base substituted, so
        // this proves the app resolved the media address the server gave it.
        assertEquals(mediaUrl("p1002"), player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // Robolectric has no video decoder, so the player never gets ready: its view reports the
        // start as it does once the player plays.
        ((ExoPlayerView) post.findViewById(R.id.view_media_native_video)).firePlaybackStarted();
        // Both records must exist for member 504, meaning the opened post and the fired playback
        // event each reached the server.
        StandIn.waitUntil("the post and media views", () -> viewedBy("p1002", 504) && mediaViews("p1002", 504).contains("PlaybackStarted"));
    }

    @Test
    public void deepLinkOpensThePostLoadedFromTheServer() {
        FeedScreens.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        // The intent is aimed at MainActivity explicitly, so the deep link is handled by that
        // activity, which must in turn start ViewPostFullActivity for p1001.
        MainActivity main = FeedScreens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("voicestorm://post?postId=p1001&sphereId=1001"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPostFullActivity post = FeedScreens.launch(StandIn.nextStartedActivity(main));

        StandIn.waitUntil("the post's content", () -> shownContent(post).contains("Our new Lyon office opens on Monday"));
        assertEquals("Acme opens its new Lyon office", post.getTitle().toString());

        // An id that the store does not hold, opened directly with an intent, must end in the
        // error text rather than a content page.
        ViewPostFullActivity unknown = FeedScreens.launch(ActivityHelper.createActivityIntent(post, ActivityHelper.ActivityType.ViewPostFull,
                BundleBuilder.fromPairs("com.garlevio.android.voicestorm.PostId", "p9999").build(), 0));
        StandIn.waitUntil("the load error", () -> FeedScreens.shows(unknown.findViewById(R.id.container), "The post could not be loaded."));
    }

    /**
     * Returns "" while there is no WebView or nothing has been loaded into it yet, so the polled
     * contains() check stays false instead of throwing.
     */
    private static String shownContent(ViewPostFullActivity post) {
        WebView web = post.findViewById(R.id.post_web_view);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String mediaUrl(String postId) {
        // Only the first media entry is read. A URL of "{base}/v.mp4" becomes the server's base
        // URL followed by "/v.mp4".
        Store store = StandIn.server().store();
        synchronized (store) {
            return store.posts.get(postId).getAsJsonArray("media").get(0).getAsJsonObject().get("url").getAsString()
                    .replace("{base}", StandIn.server().baseUrl());
        }
    }

    private static boolean viewedBy(String postId, long userId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject post = store.posts.get(postId);
            // A post with no "_viewedBy" array counts as not viewed. Otherwise the array is
            // scanned for the id as a long.
            if (post.has("_viewedBy")) {
                for (JsonElement viewer : post.getAsJsonArray("_viewedBy")) {
                    if (viewer.getAsLong() == userId) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static String mediaViews(String postId, long userId) {
        Store store = StandIn.server().store();
        // Collects the event type of each media view by this user, each followed by a space. Two
        // events A and B give "A B ", so callers test with contains().
        StringBuilder events = new StringBuilder();
        synchronized (store) {
            JsonObject post = store.posts.get(postId);
            if (post.has("_mediaViews")) {
                for (JsonElement view : post.getAsJsonArray("_mediaViews")) {
                    if (view.getAsJsonObject().get("u").getAsLong() == userId) {
                        events.append(view.getAsJsonObject().get("eventType").getAsString()).append(' ');
                    }
                }
            }
        }
        return events.toString();
    }
}
