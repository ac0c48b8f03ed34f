// Stand-in for Firebase's instance-id service (dropped from the served Firebase versions): an
// Android Service that the manifest declares; onTokenRefresh is called when the token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
