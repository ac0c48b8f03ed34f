/*
 * Tests the About and Terms dialogs and the author's page opened from a post. The first test opens
 * About from the drawer, waits for its dialog fragment, and checks the app name with the installed
 * versionName and the community's about text. It then opens Terms, whose body is loaded into a
 * WebView. The second test puts a copy of post p1001 into the store as p1090, with another
 * provider, title and publish date, and refreshes the feed until an author name shows. It taps the
 * name and checks that the author's web page is both the intent's extra and the URL the
 * WebActivity loads. After each test p1090 is removed from the store.
 */
package com.garlevio.android.voicestorm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.FeedFragment;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.Store;

/** J37: the About and Terms dialogs, and an author's page opened from a post. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    /**
     * Runs after every test, so later tests in the same JVM don't see the post that the second
     * test adds.
     */
    @After
    public void dropSocialPost() {
        Store store = StandIn.server().store();
        synchronized (store) {
            store.posts.remove("p1090");
        }
    }

    @Test
    public void aboutShowsVersionAndCommunityAndTermsShowTheTerms() throws Exception {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);

        Drawer.open(home, R.string.profile_community_drawer_item_about);
        Dialog about = dialog(home, AboutDialogFragment.FRAGMENT_TAG);
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        // Only the start of the text is checked: the app name, a space, then the versionName from
        // the package manager.
        assertTrue(((TextView) about.findViewById(R.id.about_app)).getText().toString()
                .startsWith(home.getString(R.string.app_name) + " " + version));
        assertEquals("Acme Voices brings Acme's news to its people.",
                ((TextView) about.findViewById(R.id.about_page)).getText().toString());
        about.dismiss();

        Drawer.open(home, R.string.profile_community_drawer_item_terms_and_conditions);
        Dialog terms = dialog(home, TermsDialogFragment.FRAGMENT_TAG);
        assertTrue(Views.texts(terms.getWindow().getDecorView()).contains("Acme Voices terms"));
        WebView text = Views.find(terms.getWindow().getDecorView(), WebView.class, null);
        // The terms body is not in a visible text view but in data loaded into the WebView; the
        // shadow records the last loadDataWithBaseURL call.
        assertEquals("Use Acme Voices to share company news. Do not share confidential information.",
                shadowOf(text).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void authorNameOfASocialPostOpensTheAuthorsPage() {
        // A post that came from the author's LinkedIn account.
        Store store = StandIn.server().store();
        synchronized (store) {
            // A deep copy, so changing its properties leaves p1001 in the store as seeded.
            JsonObject post = store.posts.get("p1001").deepCopy();
            post.addProperty("postId", "p1090");
            post.addProperty("provider", "LinkedIn");
            post.addProperty("title", "Our LinkedIn post");
            post.addProperty("publishDate", "2030-01-01T00:00:00Z");
            store.posts.put("p1090", post);
        }
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FeedFragment) {
                ((FeedFragment) tab).onRefresh(); // pulled down, in case an earlier test left the feed cached
            }
        }
        final RecyclerView feed = Views.find(home.findViewById(R.id.container), RecyclerView.class, null);
        final TextView[] author = new TextView[1];
        // The feed loads in the background and rows appear only after a layout pass, so each poll
        // lays the list out before it looks for an author view with the expected name.
        StandIn.waitUntil("the post's author", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(feed);
                author[0] = feed.findViewById(R.id.post_author_name);
                return author[0] != null && author[0].getText().toString().equals("Mark Manager");
            }
        });

        author[0].performClick();
        // Drawer.next gives the intent that the author click started.
        Intent page = Drawer.next();
        // The page address is built from the server's base URL, so the test works on whatever port
        // the server runs.
        String url = StandIn.server().baseUrl() + "/web/users/502";
        assertEquals(url, page.getStringExtra("com.garlevio.android.voicestorm.PostUrl"));
        WebActivity web = StandIn.launch(page);
        assertEquals(url, shadowOf(Views.find(web.findViewById(R.id.container), WebView.class, null)).getLastLoadedUrl());
    }

    /**
     * Polls until the activity's fragment manager holds a fragment with the tag, then returns that
     * DialogFragment's Dialog; the fragment is added after the drawer tap, so reading it at once
     * could find nothing.
     */
    private static Dialog dialog(HomeActivity home, final String tag) {
        final HomeActivity on = home;
        StandIn.waitUntil(tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(on, tag) != null;
            }
        });
        return ((DialogFragment) StandIn.fragment(home, tag)).getDialog();
    }
}
