/*
 * Checks the drawer's list of submitted posts and its detail screen against the server store. One
 * test shares a manager's post as another user with a comment, then signs in as the manager. It
 * compares the titles on screen with every stored post whose _creatorId is the manager, and opens
 * post p1002 to find that comment. The other test opens a member's post by title and expects the
 * pending-approval text on its detail screen.
 */
package com.garlevio.android.voicestorm.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J20: my submitted posts from the drawer, and one of them with the comments it was shared with. */
@RunWith(RobolectricTestRunner.class)
public class SubmittedJobsTest {

    /** As after a sign-in: the posts that another test's user cached are not shown. */
    @Before
    public void stalePosts() {
        Caches.setPostStreamStale(true);
    }

    @Test
    public void submittedPostsListMinesAndTheDetailShowsShareComments() {
        // Sam shares one of the manager's posts with a comment.
        StandIn.signIn("sam@acme.example", "sales123");
        // Only the post id, one id list and the comment are given; a null error means the share
        // was accepted before the manager signs in.
        assertNull(DsApiMethods.sharePost("p1002", null, null, null, null, null, Collections.singletonList(9004L),
                "Proud of this team!", null, null, null, null).error);

        HomeActivity home = Drawer.home(StandIn.MANAGER_EMAIL, StandIn.MANAGER_PASSWORD);
        SubmittedActivity submitted = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_submitted_posts));
        final List<String> mine = new ArrayList<>();
        Store store = StandIn.server().store();
        // Expected titles come from the store under its monitor, so the list is checked against
        // whatever posts the manager owns, not a fixed count.
        synchronized (store) {
            for (JsonObject post : store.posts.values()) {
                if (post.get("_creatorId").getAsLong() == StandIn.MANAGER) {
                    mine.add(post.get("title").getAsString());
                }
            }
        }
        final RecyclerView list = submitted.findViewById(R.id.submitted_listview);
        final List<String> shown = new ArrayList<>();
        StandIn.waitUntil("my submitted posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out the RecyclerView on each poll so its children exist; shown is rebuilt
                // every time and the wait ends when the row count equals the manager's post count.
                Drawer.layout(list);
                shown.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    shown.add(Views.texts(list.getChildAt(i).findViewById(R.id.post_title)).trim());
                }
                return shown.size() == mine.size();
            }
        });
        // Compared as sets, so row order does not matter; the count check above already catches a
        // missing or extra row.
        assertEquals(new TreeSet<>(mine), new TreeSet<>(shown));

        // shown was filled from the children in order, so its index is also the child index of
        // that row.
        View video = list.getChildAt(shown.indexOf("Meet the team behind our new product"));
        video.findViewById(R.id.post_title).performClick();
        Intent next = StandIn.nextStartedActivity(submitted);
        // p1002 is the post shared at the start, so its detail should show the share comment.
        assertEquals("p1002", next.getStringExtra("com.garlevio.android.voicestorm.PostId"));
        final SubmittedDetailActivity detail = StandIn.launch(next);
        StandIn.waitUntil("the share comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Views.find(detail.getWindow().getDecorView(), TextView.class, "Proud of this team!") != null;
            }
        });
    }

    @Test
    public void aPendingPostShowsThatItAwaitsApproval() {
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        SubmittedActivity submitted = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_submitted_posts));
        final RecyclerView list = submitted.findViewById(R.id.submitted_listview);
        final TextView[] title = new TextView[1];
        StandIn.waitUntil("the pending post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawer.layout(list);
                // Polled after each layout until a row with this title exists; the one-element
                // array carries the view out of the callback.
                title[0] = Views.find(list, TextView.class, "Customer day in Lille");
                return title[0] != null;
            }
        });
        title[0].performClick();
        final SubmittedDetailActivity detail = StandIn.launch(StandIn.nextStartedActivity(submitted));
        StandIn.waitUntil("the pending state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Views.find(detail.getWindow().getDecorView(), TextView.class,
                        detail.getString(R.string.view_post_detail_error_post_pending)) != null;
            }
        });
    }
}
