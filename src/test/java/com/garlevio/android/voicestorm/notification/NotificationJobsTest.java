/*
 * Checks the notifications tab of HomeActivity and the launch that a push tap makes. Helpers read
 * the server store under its lock to find a user's notification for a broadcast and its state.
 * started takes intents from the application's queue of started activities until one names the
 * wanted class. open builds and sets up activities and keeps their controllers in OPENED, which
 * the @After method pauses, stops, destroys and clears. The tests tap rows and push intents, check
 * the extras of each activity started, and check that tapped notifications turn from "New" to
 * "Read" on the server.
 */
package com.garlevio.android.voicestorm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.activity.NewsletterActivity;
import com.garlevio.android.voicestorm.broadcast.ViewBroadcastDetailActivity;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J22: the notifications inbox and the push tap that lands on it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * User id whose notifications the inbox test reads.
     */
    static final long SAM = 504;

    /** The id of the notification that a broadcast made for a user. */
    public static long notificationOf(long userId, long broadcastId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            for (JsonObject n : store.notifications.values()) {
                // The has check skips notifications without "_broadcastId" before reading it; the
                // first match in the map's iteration order is returned.
                if (n.get("_userId").getAsLong() == userId && n.has("_broadcastId") && n.get("_broadcastId").getAsLong() == broadcastId) {
                    return n.get("_id").getAsLong();
                }
            }
        }
        // With no match, the test fails with an AssertionError naming the broadcast and the user.
        throw new AssertionError("no notification of broadcast " + broadcastId + " for " + userId);
    }

    public static String stateOf(long notificationId) {
        Store store = StandIn.server().store();
        synchronized (store) {
            return store.notifications.get(notificationId).get("_state").getAsString();
        }
    }

    /** Waits for the app to start an activity of the given class, passing over the others. */
    public static Intent started(final Class<?> type) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        StandIn.waitUntil(type.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes intents until one names the class, and the loop stops at that
                // match, so later intents stay queued. An intent without a component never
                // matches.
                for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Shared by every test in this class and emptied by closeAll after each one.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Starts the activity that an intent names, as StandIn.launch does, and keeps it to close. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            OPENED.add(controller);
            // setup() takes the activity from creation through to resumed and visible before it is
            // returned.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the opened screens, so that no window of this test is drawn in the next one. */
    @After
    public void closeScreens() {
        closeAll();
    }

    public static void closeAll() {
        // Each controller goes through pause, stop and destroy in that order, and then the list is
        // emptied so the next test starts with none.
        for (ActivityController<?> controller : OPENED) controller.pause().stop().destroy();
        OPENED.clear();
    }

    static NotificationFragment notificationTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationFragment) return (NotificationFragment) f;
        }
        // Fails if HomeActivity holds no NotificationFragment among its fragments.
        throw new AssertionError("no notifications tab");
    }

    @Test
    public void inboxOpensEachKindOfBroadcastAndAcknowledgesIt() {
        StandIn.signIn("sam@acme.example", "sales123");
        Caches.clearNotifications();
        // Four broadcasts, 61 to 64; each must have made a notification for this user that starts
        // in the "New" state.
        final long[] ids = {notificationOf(SAM, 61), notificationOf(SAM, 62), notificationOf(SAM, 63), notificationOf(SAM, 64)};
        for (long id : ids) assertEquals("New", stateOf(id));

        HomeActivity home = open(StandIn.startApp());
        final RecyclerView list = Views.find(notificationTab(home).getView(), RecyclerView.class, null);
        StandIn.waitUntil("the inbox to list the broadcasts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the cached ids include all four, not just some.
                return Caches.getNotificationIds().containsAll(Arrays.asList(ids[0], ids[1], ids[2], ids[3]));
            }
        });

        for (long id : ids) {
            // The row position is taken from the cached id order, so this relies on the list
            // showing the notifications in that order.
            final int position = Caches.getNotificationIds().indexOf(id);
            list.scrollToPosition(position);
            StandIn.waitUntil("row " + position, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Scrolling only asks for the position; the view holder exists only once the
                    // list has laid out that row.
                    return list.findViewHolderForAdapterPosition(position) != null;
                }
            });
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            DsApiUserNotification tapped = Caches.getNotification(id);
            // A broadcast with a newsletter must start NewsletterActivity with newsletter id "71";
            // any other must start ViewBroadcastDetailActivity with the tapped notification's id.
            if (tapped.broadcast.newsletter != null) {
                assertEquals("71", started(NewsletterActivity.class).getStringExtra("BUNDLE_NEWSLETTER_ID"));
            } else {
                assertEquals(id, started(ViewBroadcastDetailActivity.class).getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1));
            }
        }
        StandIn.waitUntil("the server to hold them read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All four must read "Read"; one that is still "New" keeps the condition false.
                for (long id : ids) if (!"Read".equals(stateOf(id))) return false;
                return true;
            }
        });
    }

    @Test
    public void pushTapOpensItsNotificationsTargetAndAnUnknownIdShowsItsTitle() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        Caches.clearNotifications();
        long id = notificationOf(StandIn.MEMBER, 63);

        // tap checks the HomeActivity intent; opening that intent must then start
        // NewsletterActivity for broadcast 63.
        open(tap(id, "Acme Weekly is out"));
        Intent newsletter = started(NewsletterActivity.class);
        assertEquals("71", newsletter.getStringExtra("BUNDLE_NEWSLETTER_ID"));
        assertEquals(63, newsletter.getLongExtra("com.garlevio.android.voicestorm.BroadcastId", -1));
        final long acknowledged = id;
        StandIn.waitUntil("the tapped notification to be acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Read".equals(stateOf(acknowledged));
            }
        });

        // An id with no stored notification must still show the push title, found as a TextView in
        // the latest dialog's window.
        open(tap(999999, "Gone already"));
        StandIn.waitUntil("the title to be shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && Views.find(shown.getWindow().getDecorView(), TextView.class, "Gone already") != null;
            }
        });
    }

    @Test
    public void replyAndLikeOnMyCommentOpenTheDiscussionAtThatComment() {
        StandIn.signIn("sam@acme.example", "sales123");
        // These two actions, made as the other user before the member signs in again, are what the
        // top two rows of the member's inbox are expected to show.
        long reply = DsApiMethods.createPostDiscussionComment("p1001", "Count me in", null, 2001L, null, null, null, null).result.commentId;
        DsApiMethods.likePostDiscussionComment("p1001", 2001, null, null, null, null);
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        Caches.clearNotifications();

        HomeActivity home = open(StandIn.startApp());
        final RecyclerView list = Views.find(notificationTab(home).getView(), RecyclerView.class, null);
        StandIn.waitUntil("the reply and the like on top", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A view holder at position 1 means at least two rows are laid out.
                return list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        for (int position = 0; position < 2; position++) {
            DsApiUserNotification row = Caches.getNotification(Caches.getNotificationIds().get(position));
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            Intent opened = started(ViewPostFullActivity.class);
            assertEquals("p1001", opened.getStringExtra("com.garlevio.android.voicestorm.PostId"));
            // A row with replyToComment is the reply, which opens the discussion at the new
            // comment under its parent, 2001. Any other row is the like, which opens at comment
            // 2001 with the like flag set.
            if (row.replyToComment != null) {
                assertEquals(2001, opened.getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", -1));
                assertEquals(reply, opened.getLongExtra("com.garlevio.android.voicestorm.CurrentCommentId", -1));
            } else {
                assertEquals(2001, opened.getLongExtra("com.garlevio.android.voicestorm.CurrentCommentId", -1));
                assertTrue(opened.getBooleanExtra("com.garlevio.android.voicestorm.OpenDiscussionLike", false));
            }
        }
    }

    /** The launch a push tap makes: MainActivity with the push extras, then the screen it starts. */
    static Intent tap(long notificationId, String title) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.garlevio.android.voicestorm.NotificationId", notificationId)
                .putExtra("com.garlevio.android.voicestorm.NotificationType", "Article")
                .putExtra("com.garlevio.android.voicestorm.SphereId", String.valueOf(DsApiSettings.getInstance().getSphereId()))
                .putExtra("com.garlevio.android.voicestorm.UserId", String.valueOf(StandIn.MEMBER))
                .putExtra("com.garlevio.android.voicestorm.Title", title);
        // MainActivity is built here without being added to OPENED, so closeAll does not destroy
        // it.
        Robolectric.buildActivity(MainActivity.class, push).setup();
        Intent next = started(HomeActivity.class);
        // Only the end of the navigation extra is checked, so any prefix before
        // NotificationFragment passes.
        assertTrue(next.getStringExtra("BUNDLE_NAVIGATE_TO_FRAG").endsWith("NotificationFragment"));
        return next;
    }
}
