/*
 * Turns Firebase data messages into system notifications that open MainActivity, then refreshes
 * the app's notification caches when the user is logged in. onMessageReceived reads the JSON
 * string stored under the "data" key and hands the resulting map to a shared NotificationPayload.
 * populate copies the fields into the payload and into the launch intent. buildNotification then
 * tries the article, mention, activity, conversation and fallback handlers in that order, and the
 * first one that accepts sets the title resource and extra intent fields. After a notification is
 * posted, a server check either runs InvalidateNotificationCache at once or opens the usage
 * compliance screen, which is handed that same runnable. The other callbacks only log events.
 */
package com.garlevio.android.voicestorm.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Logger;
import com.garlevio.android.voicestorm.MUCActivity;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.MainActivity;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sage.voices.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DsApiFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = DsApiFcmListenerService.class.getName();

    /**
     * Both are shared across messages. The payload is reused, but each message starts with a new
     * intent and no contentType, so nothing stays from an earlier message.
     */
    static NotificationPayload payload;
    /**
     * Decoded once by loadLargeIcon and reused for every later notification while the process
     * lives.
     */
    static Bitmap largeIcon;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.logCustomEvent("Push Notification", "Sent Time", DateTimeUtils.formatTime(remoteMessage.getSentTime()));
        Map<String, String> dataMap = remoteMessage.getData();
        // A message without data fields posts nothing and triggers no cache refresh.
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        // Only the value under the "data" key is read. It must be a JSON object encoded as a
        // string, and other top-level keys are ignored.
        if (dataMap.containsKey("data")) {
            try {
                Map<String, String> data = parseData(dataMap.get("data"));
                if (data != null) {
                    // NotificationPayload is an inner class, so the shared instance keeps a
                    // reference to the service instance that first created it.
                    if (payload == null) {
                        payload = new NotificationPayload();
                    }
                    payload.populate(data);
                    // Null when no handler accepts the message; in that case nothing is shown and
                    // the cache refresh below is skipped.
                    Notification notification = payload.buildNotification();
                    if (notification != null) {
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(payload.getNotificationId(), notification);
                        final DsApiHelper ds = DsApiHelper.getInstance(DsApiFcmListenerService.this);
                        if (ds.isLoggedIn()) {
                            // When fetchUnfiltered has a result, the caches are refreshed right
                            // here; otherwise, if its error requires usage compliance, the
                            // compliance screen is opened instead.
                            final DsApiResponse unfiltered = DsApiUtilities.fetchUnfiltered();
                            if (DsApiUtilities.hasResult(unfiltered)) {
                                InvalidateNotificationCache.getInstance().run();
                            } else if (ErrorUtils.isUsageComplianceRequired(unfiltered.error)) {
                                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                                // service context. The cache refresher is Serializable, so it can
                                // travel in the bundle under MUCActivity.runPostAgreeExtra.
                                ActivityHelper.launchActivityWithFlags(getApplicationContext(),
                                        ActivityHelper.ActivityType.MemberUsageCompliance,
                                        BundleBuilder.fromPairs()
                                                .putSerializable(MUCActivity.runPostAgreeExtra, InvalidateNotificationCache.getInstance())
                                                .putString("com.garlevio.android.voicestorm.Data", unfiltered.error.data.toString())
                                                .build(),
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a non-numeric contentType thrown from populate, is only
                // printed, and the message is dropped.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        Logger.logCustomEvent("Push Notification", "Error", e.getMessage() + e.getCause());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.logCustomEvent("Push Notification", "onDeletedMessages", "Messages deleted on server.");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        // Only the first six characters of the message ID are logged.
        Logger.logCustomEvent("Push Notification", "onMessageSent", s.substring(0, 6));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> parseData(String data) {
        Map<String, String> map = null;
        if (data == null || data.isEmpty()) {
            Log.w(TAG, "Data not found in bundle extras");
        } else {
            try {
                Gson gson = new Gson();
                map = gson.fromJson(data, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                Log.w(TAG, "Unable to parse: " + data);
            }
        }
        return map;
    }

    /**
     * A stateless singleton that refreshes the notification caches through API calls. It is either
     * run directly after a push or passed to the compliance screen to run later.
     */
    public static class InvalidateNotificationCache implements Serializable, Runnable {
        private static final InvalidateNotificationCache INSTANCE = new InvalidateNotificationCache();

        public static InvalidateNotificationCache getInstance() {
            return INSTANCE;
        }

        @Override
        public void run() {
            // Stores the count of notifications still in the New state, then the summary, and
            // finally flags the cached notification IDs as stale.
            Caches.updateNotificationCount(DsApiMethods.getUserNotificationsCount(null, Collections.singletonList(DsApiEnums.UserNotificationState.New)));
            Caches.setNotificationsSummaryResponse(DsApiMethods.getUserNotificationsSummary(null));
            Caches.setNotificationIdsStale(true);
        }

    }

    /**
     * Holds one message's fields. populate must run before buildNotification, because the handlers
     * read type, articleId and data and add to the intent that populate creates.
     */
    private class NotificationPayload {

        String sphereId;
        String userId;
        long notificationId;
        String title;
        String type;
        String articleId;
        Integer contentType;

        /**
         * Set by whichever handler accepts the message, and used as the notification's content
         * title.
         */
        int titleRes;

        Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Map<String, String> data;

        public NotificationPayload() {
        }

        public void populate(Map<String, String> data) {
            // Assigned first because parseNotificationId below reads this map.
            this.data = data;
            // A fresh intent for every message, so extras from an earlier message such as PostId
            // or ParentCommentId cannot leak into this one.
            intent = new Intent(getApplicationContext(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentType = null;
            title = data.get("title");
            sphereId = data.get("sId");
            userId = data.get("userId");
            articleId = data.get("articleId");
            notificationId = parseNotificationId();
            type = data.get("type");
            String rawContentType = data.get("contentType");
            if (!TextUtils.isEmpty(rawContentType)) {
                // Integer.parseInt throws on non-numeric text. When the value is missing,
                // contentType stays null.
                contentType = Integer.parseInt(rawContentType);
            }
            // An empty or all-zero article ID becomes null. applyMentionType then rejects the
            // message, while applyArticleType still accepts it with a null PostId.
            if (TextUtils.isEmpty(articleId) || articleId.equals("00000000-0000-0000-0000-000000000000")) {
                articleId = null;
            }
            intent.putExtra("com.garlevio.android.voicestorm.NotificationId", notificationId)
                    .putExtra("com.garlevio.android.voicestorm.NotificationType", type)
                    .putExtra("com.garlevio.android.voicestorm.SphereId", sphereId)
                    .putExtra("com.garlevio.android.voicestorm.UserId", userId)
                    .putExtra("com.garlevio.android.voicestorm.Title", title)
                    .putExtra("com.garlevio.android.voicestorm.NotificationContentType", contentType);
        }

        /**
         * A missing or non-numeric appNotifyId falls back to 1, so all such messages share ID 1
         * and replace one another.
         */
        private long parseNotificationId() {
            try {
                return Long.parseLong(data.get("appNotifyId"));
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
            return 1;
        }

        /**
         * For example, -5 gives 5 and 0 gives 1. Values beyond int range are cut by the cast, so
         * 4294967297 becomes 1.
         */
        public int getNotificationId() {
            // Notifications with an equal ID replace each other
            return (int) Math.max(Math.abs(this.notificationId), 1);
        }

        public Notification buildNotification() {
            // The || chain stops at the first handler that returns true. Any message with a title
            // and sId that no earlier handler took reaches applyUnknownType, which relabels it
            // "Unknown".
            if (applyArticleType() || applyMentionType() || applyActivityType() || applyConversationType() || applyUnknownType()) {
                Notification n = new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification_share)
                        .setLargeIcon(loadLargeIcon())
                        .setContentTitle(getString(titleRes))
                        .setContentText(title)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                        .build();
                return n;
            }
            return null;
        }

        /**
         * Fallback handler: it needs both a title and an sId, and it overwrites the
         * NotificationType extra set in populate.
         */
        private boolean applyUnknownType() {
            if (title == null || sphereId == null) {
                return false;
            }
            this.type = "Unknown";
            intent.putExtra("com.garlevio.android.voicestorm.NotificationType", type);
            // special case, default behavior is to open the app
            titleRes = R.string.app_name;
            return true;
        }

        /**
         * Accepts every Article message, even when articleId was cleared to null in populate.
         */
        private boolean applyArticleType() {
            if (!"Article".equalsIgnoreCase(type)) {
                return false;
            }
            titleRes = R.string.app_name;
            intent.putExtra("com.garlevio.android.voicestorm.PostId", articleId);
            return true;
        }

        private boolean applyActivityType() {
            if (!"Activity".equalsIgnoreCase(type)) {
                return false;
            }
            String acttype = data.get("activityType");
            if ("ActivityShareArticle".equalsIgnoreCase(acttype)) {
                // Reads the raw value rather than the field cleaned in populate, so only a missing
                // key rejects the share.
                String articleId = data.get("articleId");
                if (articleId == null) {
                    return false;
                }
                titleRes = R.string.notification_title_share_post;
                intent.putExtra("com.garlevio.android.voicestorm.PostId", articleId);
                return true;
            } else if ("ActivitySubmitArticle".equalsIgnoreCase(acttype)) {
                titleRes = R.string.notification_title_submit_post;
                return true;
            }
            // Any other activityType is left to the later handlers, and it usually ends in
            // applyUnknownType.
            return false;
        }

        private boolean applyMentionType() {
            if (!"Mention".equalsIgnoreCase(type) || articleId == null) {
                return false;
            }
            // Stays -1 when articleCommentId is missing or not numeric, and the check below
            // rejects any value of zero or less.
            long artCommId = -1;
            try {
                artCommId = Long.parseLong(data.get("articleCommentId"));
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
            if (artCommId <= 0) {
                return false;
            }
            titleRes = R.string.app_name;
            intent.putExtra("com.garlevio.android.voicestorm.PostId", articleId)
                    .putExtra("com.garlevio.android.voicestorm.ParentCommentId", artCommId);
            return true;
        }

        /**
         * Accepts every Conversations message. It sets only the app name as the title and adds no
         * extras to the intent.
         */
        private boolean applyConversationType() {
            if (!"Conversations".equalsIgnoreCase(type)) {
                return false;
            }
            String conversationId = data.get("conversationId");
            String conversationMessageId = data.get("conversationMessageId");
            titleRes = R.string.app_name;
            return true;
        }

        private Bitmap loadLargeIcon() {
            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);
            }
            return largeIcon;
        }

    }

}
