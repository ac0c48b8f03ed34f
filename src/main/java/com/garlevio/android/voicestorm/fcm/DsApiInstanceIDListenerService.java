/*
 * Whenever Firebase issues a new instance token, asks PushNotificationHelper to register the
 * device again, with no callback.
 */
package com.garlevio.android.voicestorm.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class DsApiInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = DsApiInstanceIDListenerService.class.getName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        PushNotificationHelper.registerDevice(getApplicationContext(), null);
    }

}
