/*
 * Holds the background work for notifications. Static helpers queue DsApiNetworkJob instances on
 * the app's job manager to fetch notifications, a single notification or the summary, and to mark
 * notifications read or viewed. Successful jobs update Caches, and failed ones generally report
 * the response to Caches with the caller's requestId. Instance methods load and save notification
 * preferences on AsyncTasks and split the response by category through parsePreferences. They hand
 * the resulting NotificationPreferenceResult to a FragmentCallback against the activity attached
 * at completion. The instance is a retained, view-less fragment found by tag, so tasks started
 * from it outlive activity recreation.
 */
package com.garlevio.android.voicestorm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;

import com.birbit.android.jobqueue.Params;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastPopupActivity;
import com.garlevio.android.voicestorm.jobs.GetNotificationsJob;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.garlevio.dsapi.v1.type.DsApiUserNotification;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreference;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreferences;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationsSummary;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationTaskFragment extends TaskFragment {

    public static final String FRAGMENT_TAG = NotificationTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Reuses the fragment registered under FRAGMENT_TAG or adds a new retained one without a view.
     * Retaining it keeps the instance, and the callbacks its AsyncTasks hold, across configuration
     * changes.
     */
    public static NotificationTaskFragment getOrCreateFragment(FragmentManager fragmentManager) {
        NotificationTaskFragment frag = (NotificationTaskFragment) fragmentManager.findFragmentByTag(NotificationTaskFragment.FRAGMENT_TAG);

        if (frag == null) {
            frag = new NotificationTaskFragment();
            frag.setRetainInstance(true);
            fragmentManager.beginTransaction().add(frag, NotificationTaskFragment.FRAGMENT_TAG).commit();
        }
        return frag;
    }

    /**
     * returns true if the passed activity has a dsIntent with a notification Id.
     */
    public static boolean hasNotificationId(Activity activity) {
        boolean result = false;
        Intent dsIntent = activity.getIntent();
        if (dsIntent != null) {
            Bundle extras = dsIntent.getExtras();
            if (extras != null) {
                // Bundle.getLong returns 0 when the extra is absent, so a missing id and any id of
                // 0 or below both yield false.
                long notificationId = extras.getLong("com.garlevio.android.voicestorm.NotificationId");
                if (notificationId > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void fetchNotifications(Context context, Long startDateMillis, int requestId) {
        // Queues a GetNotificationsJob from the given start date; the two trailing arguments are
        // passed as null.
        VoiceStormApp.fromContext(context).getJobManager().addJobInBackground(
            new GetNotificationsJob(
                context, requestId, startDateMillis, null, null));
    }

    public static void fetchUserNotification(final Context context, final Long notificationId, final int requestId) {

        // On success the notification is put into the cache. Only when the cache rejects it is the
        // response turned into an UNSUPPORTED_BROADCAST_ERROR and reported under requestId. An
        // accepted notification is not reported from here.
        VoiceStormApp.fromContext(context).getJobManager().addJobInBackground(
            new DsApiNetworkJob<DsApiUserNotification>(context) {

                @Override
                public DsApiResponse<DsApiUserNotification> executeRequest() {
                    super.executeRequest();
                    return DsApiMethods.getUserNotification(notificationId.longValue(), null);
                }

                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    if (!Caches.putNotification(response.result)) {
                        // A fresh error object is created because a successful response has no
                        // error to fill in.
                        response.error = new DsApiError();
                        response.error.code = BroadcastPopupActivity.UNSUPPORTED_BROADCAST_ERROR;
                        Caches.notifyNotificationResponse(response, requestId);
                    }
                }

                @Override
                protected void onFailure() {
                    // Failures are reported under requestId first and then logged.
                    Caches.notifyNotificationResponse(response, requestId);
                    DsApiUtilities.logResponse(NotificationTaskFragment.FRAGMENT_TAG, "fetchUserNotification", getResponse());
                }
            });
    }

    public static void fetchNotificationsSummary(final Context context, final int requestId) {
        VoiceStormApp.fromContext(context).getJobManager().addJobInBackground(
                new DsApiNetworkJob<DsApiUserNotificationsSummary>(context,
                        new Params(0)) {
                    @Override
                    public DsApiResponse<DsApiUserNotificationsSummary> executeRequest() {
                        super.executeRequest();
                        return DsApiMethods.getUserNotificationsSummary(null);
                    }

                    @Override
                    protected void onSuccess() {
                        super.onSuccess();
                        Caches.setNotificationsSummaryResponse(getResponse());
                    }

                    @Override
                    protected void onFailure() {
                        Caches.notifyNotificationResponse(getResponse(), requestId);
                        DsApiUtilities.logResponse(NotificationTaskFragment.FRAGMENT_TAG, "getUserNotificationsSummary", getResponse());
                    }
                }
        );
    }

    public static void markNotificationsRead(final Context context, final DsApiUserNotification notification, final int requestId) {
        // Confirms every id in the notification's notificationIds as read. On success the cache
        // marks that notification read; on failure the response is reported under requestId after
        // the base handling.
        VoiceStormApp.fromContext(context).getJobManager().addJobInBackground(
                new DsApiNetworkJob<DsApiSuccess>(context) {
                    @Override
                    public DsApiResponse<DsApiSuccess> executeRequest() {
                        super.executeRequest();
                        return DsApiMethods.confirmNotificationsRead(null, notification.notificationIds);
                    }

                    @Override
                    protected void onSuccess() {
                        super.onSuccess();
                        Caches.markNotificationRead(notification);
                    }

                    @Override
                    protected void onFailure() {
                        super.onFailure();
                        Caches.notifyNotificationResponse(getResponse(), requestId);
                    }
                }
        );
    }

    public static void dismissNotification(final Context applicationContext, final long notificationId) {
        // Fire-and-forget: no success or failure handling is overridden, so the outcome reaches
        // neither Caches nor any requestId.
        VoiceStormApp.fromContext(applicationContext).getJobManager().addJobInBackground(
                new DsApiNetworkJob<DsApiSuccess>(applicationContext) {
                    @Override
                    public DsApiResponse<DsApiSuccess> executeRequest() {
                        super.executeRequest();
                        return DsApiMethods.markBroadcastRead(notificationId, null);
                    }
                }
        );
    }

    public static void acknowledgeNotification(final Context applicationContext, final long notificationId) {
        // Like dismissNotification, no result handling is overridden; only the called endpoint
        // differs.
        VoiceStormApp.fromContext(applicationContext).getJobManager().addJobInBackground(
                new DsApiNetworkJob<DsApiSuccess>(applicationContext) {
                    @Override
                    public DsApiResponse<DsApiSuccess> executeRequest() {
                        super.executeRequest();
                        return DsApiMethods.markBroadcastViewed(notificationId, null);
                    }
                }
        );
    }

    public static void postNotificationAcknowledge(final Context context,
                                                   final DsApiUserNotification notification,
                                                   final DsApiEnums.NotificationActionSource source,
                                                   final int requestId) {
        // Marks all of the notification's ids read, tagged with the action source. On success the
        // cache marks the whole group read; on failure it reports under requestId and logs.
        VoiceStormApp.fromContext(context).getJobManager().addJobInBackground(
                new DsApiNetworkJob<DsApiSuccess>(context) {
                    @Override
                    public DsApiResponse<DsApiSuccess> executeRequest() {
                        super.executeRequest();
                        return DsApiMethods.markNotificationsRead(null, notification.notificationIds, null, source);
                    }

                    @Override
                    protected void onSuccess() {
                        super.onSuccess();
                        Caches.markNotificationGroupRead(notification);
                    }

                    @Override
                    protected void onFailure() {
                        super.onFailure();
                        Caches.notifyNotificationResponse(getResponse(), requestId);
                        DsApiUtilities.logResponse(NotificationTaskFragment.FRAGMENT_TAG, "postNotificationAcknowledge", getResponse());
                    }
                }
        );
    }

    /**
     *  Asynchronously fetch the notification preferences, and post them to the passed FragmentCallback
     */
    public void loadPreferences(final FragmentCallback callback) {
        // Runs on the thread-pool executor rather than AsyncTask's default serial one, and starts
        // at once instead of going through runOrQueue like savePreferences.
        new AsyncTask<Void, Void, NotificationPreferenceResult>() {
            @Override
            protected NotificationPreferenceResult doInBackground(Void... args) {
                return loadInBackground(args);
            }

            @Override
            protected void onPostExecute(NotificationPreferenceResult response) {
                onLoaded(response);
            }

            protected NotificationPreferenceResult loadInBackground(Void... args) {
                // Runs on the worker thread; the network call and parsing both happen off the UI
                // thread.
                DsApiResponse<DsApiUserNotificationPreferences> response = DsApiMethods.getUserNotificationPreferences(DsApiCurrentUser.getInstance().getUserId());
                DsApiUtilities.logResponse(NotificationTaskFragment.FRAGMENT_TAG, "postUserNotificationPreferences", response);
                return parsePreferences(response);
            }

            protected void onLoaded(NotificationPreferenceResult response) {
                // getActivity() is read when the task finishes. For this retained fragment, that
                // is whichever activity is attached at that moment rather than the one that
                // started the load.
                if (callback != null) {
                    callback.invokeActivity(getActivity(), response);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     *  Asynchronously save notification preferences, and post them to the passed FragmentCallback
     */
    public void savePreferences(final Map<String, Boolean> changedPreferences,
                                final FragmentCallback callback) {
        runOrQueue(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, NotificationPreferenceResult>() {
                    GenericDialogFragment progressDialog;

                    protected NotificationPreferenceResult saveInBackground(Void... args) {
                        // The pause uses the fixed 2000, not the remaining difference. A request
                        // that took 300 ms returns after the full extra pause; one taking 2000 ms
                        // or more is not padded.
                        long startTimeMillis = System.currentTimeMillis();
                        DsApiResponse<DsApiUserNotificationPreferences> response =
                                DsApiMethods.updateUserNotificationPreferences(
                                        DsApiCurrentUser.getInstance().getUserId(),
                                        changedPreferences, null, null,
                                        null, null, null, null);
                        DsApiUtilities.logResponse(NotificationTaskFragment.FRAGMENT_TAG, "postUserNotificationPreferences", response);
                        // pad the time if we were too fast
                        if (System.currentTimeMillis() - startTimeMillis < 2000) {
                            Utilities.pauseThread(2000);
                        }
                        return parsePreferences(response);
                    }

                    protected void onSaved(NotificationPreferenceResult response) {
                        // The dialog is looked up again by tag rather than through the field, so a
                        // dialog recreated along with the activity is still found and dismissed.
                        progressDialog = (GenericDialogFragment)
                                getFragmentManager().findFragmentByTag(GenericDialogFragment.FRAGMENT_TAG);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (callback != null) {
                            callback.invokeActivity(getActivity(), response);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Shown on the UI thread before the background save begins, and dismissed
                        // in onSaved.
                        progressDialog = GenericDialogFragment.showDialog(getActivity(),
                                getString(R.string.notification_settings_saving), false);
                    }

                    @Override
                    protected NotificationPreferenceResult doInBackground(Void... voids) {
                        return saveInBackground(voids);
                    }

                    @Override
                    protected void onPostExecute(NotificationPreferenceResult response) {
                        onSaved(response);
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     *  Parse the preferences into a result
     */
    @WorkerThread
    public NotificationPreferenceResult parsePreferences(DsApiResponse<DsApiUserNotificationPreferences> response) {
        // The response is always kept, even on failure, so callers can read its error. In that
        // case both lists stay empty. Categories other than "Email" and "Mobile" are dropped. A
        // null category makes the string switch throw NullPointerException.
        NotificationPreferenceResult result = new NotificationPreferenceResult(response);
        if (DsApiUtilities.hasResult(response)) {
            for (DsApiUserNotificationPreference preference : response.result.preferences) {
                switch (preference.category) {
                    case "Email":
                        result.emailPreferences.add(preference);
                        break;
                    case "Mobile":
                        result.mobilePreferences.add(preference);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Carries the raw response plus the preferences split by category. The lists start empty and
     * are never null, and NotificationAdapter keeps references to these same lists.
     */
    public static class NotificationPreferenceResult {
        List<DsApiUserNotificationPreference> emailPreferences = new ArrayList<>();
        List<DsApiUserNotificationPreference> mobilePreferences = new ArrayList<>();
        DsApiResponse<DsApiUserNotificationPreferences> response;

        public NotificationPreferenceResult(DsApiResponse<DsApiUserNotificationPreferences> response) {
            this.response = response;
        }
    }
}
