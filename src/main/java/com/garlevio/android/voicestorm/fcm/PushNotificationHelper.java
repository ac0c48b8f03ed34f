/*
 * Registers this device's FCM token with the API for the logged-in account, and separately removes
 * it. registerDevice compares Firebase's current token with the stored one and saves any new token
 * with the hidden flag cleared. It queues a background job only when the token changed or the
 * hidden flag is false. The job's result is written back as the hidden flag, so a true flag marks
 * a successful registration of the stored token. A volatile flag plus a lock keep at most one
 * registration job queued at a time.
 */
package com.garlevio.android.voicestorm.fcm;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.google.firebase.iid.FirebaseInstanceId;

public class PushNotificationHelper {
    private static final String TAG = PushNotificationHelper.class.getName();

    /**
     * True from the queueing of the request until its result is delivered. While true, further
     * registerDevice calls return false.
     */
    private static volatile boolean registering;

    /**
     * Makes the check-and-set of registering atomic, so two callers cannot both queue a job.
     */
    private static final Object REGISTERING_LOCK = new Object();

    /**
     * Queues a job that registers the current FCM token with the API for the logged-in account,
     * unless it is already registered or a registration is running.
     *
     * @return whether or not job was queued
     */
    public static boolean registerDevice(@NonNull Context context, Callback callback) {
        // Quick unlocked check; it is repeated under the lock before the job is queued.
        if (registering) {
            return false;
        }
        if (TextUtils.isEmpty(DsApiCustomization.getClientId())) {
            Log.e(TAG, "no FcmSenderId");
            return false;
        }

        if (!DsApiHelper.getInstance(context).isLoggedIn()) {
            // won't send if not logged in
            return false;
        }
        boolean isAlreadyRegWithAccessToken;
        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        String registrationToken = instance.getToken();
        // Example: stored "A" and Firebase "B" stores B, clears hidden and queues a job. A null
        // Firebase token with stored "A" counts as already registered, so a job is queued only if
        // hidden is false.
        if (!TextUtils.isEmpty(registrationToken)) {
            isAlreadyRegWithAccessToken = registrationToken.equals(DsApiPersister.getFcmToken(context));
            if (!isAlreadyRegWithAccessToken) {
                DsApiPersister.setFcmToken(context, registrationToken);
                DsApiPersister.setHidden(context, false);
            }
        } else if (TextUtils.isEmpty(DsApiPersister.getFcmToken(context))) {
            Log.e(TAG, "no registration token");
            return false;
        } else {
            isAlreadyRegWithAccessToken = true;
        }

        // When the token is unchanged and hidden is true, the last job for this token succeeded,
        // so nothing is sent.
        if (!isAlreadyRegWithAccessToken || !DsApiPersister.isHidden(context)) {
            synchronized (REGISTERING_LOCK) {
                if (registering) {
                    return false;
                }
                registering = true;
            }
            VoiceStormApp.fromContext(context).getJobManager()
                    .addJobInBackground(new DsApiNetworkJob<DsApiSuccess>(context) {

                        @Override
                        public DsApiResponse<DsApiSuccess> executeRequest() {
                            super.executeRequest();
                            registering = true;
                            DsApiResponse<DsApiSuccess> response = DsApiMethods.registerMobileDevice(DsApiEnums.MobileDeviceTypeEnum.Android,
                                    DsApiPersister.getFcmToken(context), context.getPackageName());
                            return DsApiUtilities.logResponse(logTag, "postPrivateMobileDevice", response);
                        }

                        @Override
                        protected void notifyResult(boolean hasResult) {
                            super.notifyResult(hasResult);
                            // Cleared before the callback runs, so the callback may call
                            // registerDevice again.
                            registering = false;
                            // A failed result leaves hidden false, so the next registerDevice call
                            // retries.
                            DsApiPersister.setHidden(context, hasResult);
                            Log.i(logTag, "registration API succeeded ? " + hasResult);
                            // The callback runs only for an Activity context, so it never runs for
                            // calls made with the application context, such as the one after a
                            // token refresh.
                            if (callback != null && context instanceof Activity) {
                                callback.invokeActivity(((Activity) context), response);
                            }
                        }

                    });
            return true;
        } else {
            // already registered
            Log.i(TAG, "already registered for current account");
            return false;
        }

    }

    /**
     * Performs a blocking network call that asks the API to remove the stored token for this
     * package. It returns null without a call when no token is stored, and it leaves the stored
     * token and the hidden flag unchanged.
     */
    @WorkerThread
    @Nullable
    public static synchronized DsApiResponse<DsApiSuccess> getMobileDevice(final Context context) {
        String registrationToken = DsApiPersister.getFcmToken(context);
        if (!TextUtils.isEmpty(registrationToken)) {
            String packageName = context.getPackageName();
            DsApiResponse<DsApiSuccess> response = DsApiMethods.removeMobileDevice(DsApiEnums.MobileDeviceTypeEnum.Android,
                    registrationToken, packageName);
            return response;
        }
        return null;
    }

}
