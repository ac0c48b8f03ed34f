/*
 * Tests the urgent pop-up and the broadcast detail screen under Robolectric, against the server
 * that StandIn runs. Each test signs a member in, calls notificationOf to create a notification
 * and gets back its id, then starts the app or a screen. From then on it follows the intents the
 * app starts, taking each with started() and opening it with open(). Anything that appears on
 * screen or in the store later is polled with StandIn.waitUntil, and server state is read under
 * the store's own lock. After each test the @After hook calls NotificationJobsTest.closeAll.
 */
package com.garlevio.android.voicestorm.broadcast;

import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.notificationOf;
import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.open;
import static com.garlevio.android.voicestorm.notification.NotificationJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.UrgentNotificationBroadcastReceiver;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.NewsletterActivity;
import com.garlevio.android.voicestorm.customviews.MediaView;
import com.garlevio.android.voicestorm.notification.NotificationJobsTest;
import com.garlevio.android.voicestorm.viewpost.ViewPostFullActivity;
import com.google.gson.JsonObject;
import com.sage.voices.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.Store;

/** J25 and J26: the urgent pop-up and the broadcast that a member received. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedBroadcastJobsTest {

    /**
     * JUnit runs this after every test, failed ones included, so screens one test opens are handed
     * to closeAll before the next test starts.
     */
    @After
    public void closeScreens() {
        NotificationJobsTest.closeAll();
    }

    /** The viewer's state of a broadcast in the store: viewed, confirmed. */
    static JsonObject status(long broadcastId) {
        // Holds the store's monitor while reading, the same lock every store reader in these tests
        // takes. It returns a Gson deep copy, so a caller's later has() checks see a snapshot
        // rather than a live object the server may still change. The member's entry is keyed by
        // the member id turned into a string.
        Store store = StandIn.server().store();
        synchronized (store) {
            JsonObject all = store.broadcasts.get(broadcastId).getAsJsonObject("_recipients");
            return all.getAsJsonObject(String.valueOf(StandIn.MEMBER)).deepCopy();
        }
    }

    /**
     * Polls until Views.find locates a TextView with this text under root. The description given
     * to waitUntil quotes the text, so a timeout names what never appeared.
     */
    static void waitForText(final View root, final String text) {
        StandIn.waitUntil("\"" + text + "\" to show", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Views.find(root, TextView.class, text) != null;
            }
        });
    }

    /**
     * Clicking confirm only asks the question. The answer comes from the GenericDialogFragment it
     * adds, so this waits for that fragment by tag and presses the given AlertDialog button,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE. It then idles the main looper so work posted by the
     * click has run before the caller checks the store.
     */
    static void answerConfirmation(final ViewBroadcastDetailActivity screen, Button confirm, int button) {
        confirm.performClick();
        StandIn.waitUntil("the confirmation question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG) != null;
            }
        });
        GenericDialogFragment asked = (GenericDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
        ((AlertDialog) asked.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void urgentItemOfTheSummaryRaisesThePopupWhoseActionOpensTheBroadcast() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        Caches.clearNotifications();
        // Starts from an empty notification cache, then gives the member a notification for item
        // 64; the returned id must come back on the pop-up intent.
        long id = notificationOf(StandIn.MEMBER, 64);

        open(StandIn.startApp());
        // Starting the app alone must raise the pop-up, carrying the notification id as a long
        // extra; -1 is the default if the extra is missing.
        Intent raised = started(BroadcastPopupActivity.class);
        assertEquals(id, raised.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1));
        BroadcastPopupActivity popup = open(raised);
        // The pop-up shows its content in a Dialog, so the wait is on ShadowDialog's latest dialog
        // rather than on the activity's own views.
        StandIn.waitUntil("the pop-up dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForText(dialog.getWindow().getDecorView(), "Maintenance work: please work from home on Friday.");
        Button action = dialog.findViewById(R.id.call_to_action);
        assertEquals(popup.getString(R.string.broadcast_cta_urgent_popup_acknowledge), action.getText().toString());
        // Back is refused while the read confirmation is pending.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());

        // The acknowledge action must do two things: finish the pop-up and start the detail screen
        // for broadcast 64.
        action.performClick();
        Intent detail = started(ViewBroadcastDetailActivity.class);
        assertEquals(64, detail.getLongExtra("com.garlevio.android.voicestorm.BroadcastId", -1));
        assertTrue(popup.isFinishing());

        View shown = open(detail).getWindow().getDecorView();
        waitForText(shown, "office-closure.txt");
        // The detail must show the attachment's file name and a MediaView whose media info is set.
        assertNotNull(Views.find(shown, MediaView.class, null).getMediaInfo());
    }

    @Test
    public void broadcastShowsItsPostIsConfirmedReadAndOpensThePost() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        Caches.clearNotifications();
        long id = notificationOf(StandIn.MEMBER, 61);
        StandIn.startApp();
        // Opens the detail directly with the extras a notification carries: notification id,
        // broadcast id, reason and activity id.
        ViewBroadcastDetailActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewBroadcastDetailActivity.class)
                .putExtras(BundleBuilder.fromPairs()
                        .putLong("com.garlevio.android.voicestorm.NotificationId", id)
                        .putLong("com.garlevio.android.voicestorm.BroadcastId", 61)
                        .putString("com.garlevio.android.voicestorm.Reason", "Broadcast")
                        .putLong("com.garlevio.android.voicestorm.ActivityId", 61).build()));
        View shown = screen.getWindow().getDecorView();
        waitForText(shown, "Acme opens its new Lyon office");
        // Merely showing the detail must mark the broadcast viewed for this member, before any
        // confirmation is given.
        assertTrue(status(61).has("viewed"));

        Button confirm = shown.findViewById(R.id.broadcast_cta);
        assertEquals(screen.getString(R.string.notification_broadcast_cta_acknowledge), confirm.getText().toString());
        // A negative answer must leave the broadcast unconfirmed. The positive answer that follows
        // is only seen in the store later, hence the wait.
        answerConfirmation(screen, confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(status(61).has("confirmed"));
        answerConfirmation(screen, confirm, DialogInterface.BUTTON_POSITIVE);
        StandIn.waitUntil("the read confirmation to be counted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status(61).has("confirmed");
            }
        });

        // Tapping the attachment opens the full post, and its post id must be "p1001".
        shown.findViewById(R.id.broadcast_attachment_view_root).performClick();
        assertEquals("p1001", started(ViewPostFullActivity.class).getStringExtra("com.garlevio.android.voicestorm.PostId"));
    }

    @Test
    public void popupRaisedWhileNoScreenIsStartedWaitsForOneAndItsNewsletterActionOpensTheNewsletter() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        Caches.clearNotifications();
        long id = notificationOf(StandIn.MEMBER, 63);
        // The urgent broadcast is sent before any activity has been opened. Idling the main looper
        // delivers it, and still no activity may have been started.
        UrgentNotificationBroadcastReceiver.sendUrgentBroadcast(app, id);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opening any activity, here a plain Activity, must be enough for the pending pop-up to be
        // started.
        open(new Intent(app, Activity.class));
        Intent raised = started(BroadcastPopupActivity.class);
        assertEquals(id, raised.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1));
        open(raised);
        // Waits until the shown dialog also contains the call-to-action view, not just until a
        // dialog is showing.
        StandIn.waitUntil("the pop-up's action", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing() && shown.findViewById(R.id.call_to_action) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.call_to_action).performClick();
        // For this item the action opens the newsletter screen, with its id "71" passed as a
        // String extra.
        assertEquals("71", started(NewsletterActivity.class).getStringExtra("BUNDLE_NEWSLETTER_ID"));
    }

    @Test
    public void broadcastOfANotificationTheServerDoesNotKnowSaysSo() {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        StandIn.startApp();
        // Notification id 999999 is passed together with a real broadcast id; the screen must show
        // the default broadcast error text.
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewBroadcastDetailActivity.class)
                .putExtra("com.garlevio.android.voicestorm.NotificationId", 999999L)
                .putExtra("com.garlevio.android.voicestorm.BroadcastId", 61L));
        waitForText(screen.getWindow().getDecorView(), screen.getString(R.string.broadcast_error_default));
    }
}
