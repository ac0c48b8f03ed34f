/*
 * Feeds push payloads to the FCM listener service and checks the system notifications it posts,
 * the extras a tap on each puts on the intent that starts MainActivity, and the badge count. It
 * also follows a device token through registration at start, registration again on token refresh,
 * and removal at sign-out, by polling the member's _devices in the store of StandIn's server.
 * Payloads are JSON strings under a single data key, and appNotifyId is the id each notification
 * is posted under, so the tests look notifications up by it. Screens started by taps are closed
 * after each test.
 */
package com.garlevio.android.voicestorm.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.notification.NotificationJobsTest;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.server.Store;

/** J23 and J24: push messages become system notifications; the device is registered for them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void eachHandledTypeBecomesANotificationWhoseTapStartsMainWithItsExtras() throws Exception {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        DsApiFcmListenerService service = Robolectric.setupService(DsApiFcmListenerService.class);
        String sphere = String.valueOf(DsApiSettings.getInstance().getSphereId());
        String[][] messages = {
                {"Article", "\"articleId\":\"p1001\""},
                {"Mention", "\"articleId\":\"p1001\",\"articleCommentId\":\"2003\""},
                {"Activity", "\"activityType\":\"ActivityShareArticle\",\"articleId\":\"p1003\""},
                {"Conversations", "\"conversationId\":\"c-81\",\"conversationMessageId\":\"m1\""},
                {"Poll", "\"contentType\":\"2\""},
        };
        for (int i = 0; i < messages.length; i++) {
            // Each payload has its type and type-specific fields, a title, the sphere id, user 501
            // and notification id 40 plus its index, so 40 to 44.
            service.onMessageReceived(push("{\"type\":\"" + messages[i][0] + "\",\"title\":\"Hello " + i + "\",\"sId\":\"" + sphere
                    + "\",\"userId\":\"501\",\"appNotifyId\":\"" + (40 + i) + "\"," + messages[i][1] + "}"));
            Notification posted = shadowOf(manager()).getNotification(40 + i);
            // Sending the content intent acts as the tap, and NotificationJobsTest.started returns
            // the intent that started MainActivity.
            posted.contentIntent.send();
            Intent tap = NotificationJobsTest.started(MainActivity.class);
            assertEquals(40 + i, tap.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1));
            // The first four types keep their names in the extra; the fifth, Poll, arrives as
            // Unknown.
            assertEquals(i < 4 ? messages[i][0] : "Unknown", tap.getStringExtra("com.garlevio.android.voicestorm.NotificationType"));
            assertEquals(sphere, tap.getStringExtra("com.garlevio.android.voicestorm.SphereId"));
            assertEquals("501", tap.getStringExtra("com.garlevio.android.voicestorm.UserId"));
            // Only the mention, index 1, carries its comment, 2003, as ParentCommentId.
            if (i == 1) assertEquals(2003, tap.getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", -1));
        }

        // Each one refreshed the badge from the server's count.
        assertEquals(newCount(), Caches.getNotificationCount());

        // A mention without its comment id, and without the title that the fallback needs.
        service.onMessageReceived(push("{\"type\":\"Mention\",\"sId\":\"" + sphere + "\",\"articleId\":\"p1001\",\"appNotifyId\":\"50\"}"));
        // Still only the five posted in the loop: the mention that lacks both its comment id and a
        // title posts nothing.
        assertEquals(5, shadowOf(manager()).size());
    }

    @Test
    public void anEarlierNotificationStillOpensItsOwnMessageAfterALaterOne() throws Exception {
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        DsApiFcmListenerService service = Robolectric.setupService(DsApiFcmListenerService.class);
        String sphere = String.valueOf(DsApiSettings.getInstance().getSphereId());
        service.onMessageReceived(push("{\"type\":\"Mention\",\"title\":\"First\",\"sId\":\"" + sphere
                + "\",\"userId\":\"501\",\"appNotifyId\":\"60\",\"articleId\":\"p1001\",\"articleCommentId\":\"2003\"}"));
        service.onMessageReceived(push("{\"type\":\"Article\",\"title\":\"Second\",\"sId\":\"" + sphere
                + "\",\"userId\":\"501\",\"appNotifyId\":\"61\",\"articleId\":\"p1003\"}"));

        // Both notifications stay posted under their own ids, 60 and 61. Tapping the first after
        // the second arrived must still carry the first's type, post and comment.
        shadowOf(manager()).getNotification(60).contentIntent.send();
        Intent tap = NotificationJobsTest.started(MainActivity.class);
        assertEquals(60, tap.getLongExtra("com.garlevio.android.voicestorm.NotificationId", -1));
        assertEquals("Mention", tap.getStringExtra("com.garlevio.android.voicestorm.NotificationType"));
        assertEquals("p1001", tap.getStringExtra("com.garlevio.android.voicestorm.PostId"));
        assertEquals(2003, tap.getLongExtra("com.garlevio.android.voicestorm.ParentCommentId", -1));
    }

    @After
    public void closeScreens() {
        // Closes the screens started by taps, so the next test begins without them.
        NotificationJobsTest.closeAll();
    }

    @Test
    public void deviceIsRegisteredAtStartAndOnTokenRefreshAndRemovedOnSignOut() {
        final Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        StandIn.startApp();
        // The token the app registers at start; waitForDevice polls until the store lists it.
        final String first = FirebaseInstanceId.getInstance().getToken();
        waitForDevice(first, true);

        // A new token is saved under token in the firebase_instance_id preferences, using commit
        // so it is written before the refresh callback runs, which must then register it.
        app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", first + "-refreshed").commit();
        Robolectric.setupService(DsApiInstanceIDListenerService.class).onTokenRefresh();
        waitForDevice(first + "-refreshed", true);
        // Already registered with this token: nothing more is sent.
        assertFalse(PushNotificationHelper.registerDevice(app, null));

        // Opening the logout screen signs out, which must remove the device with the refreshed
        // token.
        NotificationJobsTest.open(ActivityHelper.createActivityIntent(app, ActivityHelper.ActivityType.Logout, null, 0));
        waitForDevice(first + "-refreshed", false);
    }

    static int newCount() {
        Store store = StandIn.server().store();
        synchronized (store) {
            int count = 0;
            for (JsonObject n : store.notifications.values()) {
                // Counts only the member's notifications whose state is New.
                count += n.get("_userId").getAsLong() == StandIn.MEMBER && n.get("_state").getAsString().equals("New") ? 1 : 0;
            }
            return count;
        }
    }

    static RemoteMessage push(String data) {
        // An FCM message with one data entry holding the JSON, stamped with the current time.
        return new RemoteMessage(Collections.singletonMap("data", data), System.currentTimeMillis());
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void waitForDevice(final String token, final boolean registered) {
        StandIn.waitUntil("device " + token + (registered ? " registered" : " removed"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store store = StandIn.server().store();
                synchronized (store) {
                    boolean found = false;
                    // _devices may be absent when no device was ever added, and that counts as not
                    // found.
                    JsonElement devices = store.users.get(StandIn.MEMBER).get("_devices");
                    if (devices != null) {
                        for (JsonElement d : devices.getAsJsonArray()) found |= token.equals(d.getAsJsonObject().get("token").getAsString());
                    }
                    // Comparing found with the wanted state lets the same poll wait for either
                    // registration or removal.
                    return found == registered;
                }
            }
        });
    }
}
