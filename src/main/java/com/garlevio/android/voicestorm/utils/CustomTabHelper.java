/*
 * Connects to a Custom Tabs browser service, keeps one session with it, and opens URLs in that
 * browser while passing connection and tab events to one listener. bindService finds the provider
 * package and starts an asynchronous bind. When the service connects, the client is stored and
 * initSession warms it up and opens a session whose callback turns navigation events into listener
 * calls. createIntentBuilder ties each builder to that session, which stays null until the
 * connection arrives. On disconnect every piece of state is cleared, so the next bindService looks
 * up the provider again.
 */
package com.garlevio.android.voicestorm.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;
import android.util.Log;

public class CustomTabHelper {

    private static final String[] eventNames = {
            "NAVIGATION_STARTED", // 1
            "NAVIGATION_FINISHED", // 2
            "NAVIGATION_FAILED", // 3
            "NAVIGATION_ABORTED", // 4
            "TAB_SHOWN", // 5
            "TAB_HIDDEN", // 6
    };

    /**
     * Provider package, looked up lazily in bindService and reset to null when binding fails or
     * the service disconnects, so a later bind repeats the lookup.
     */
    private String packageName;

    public interface CustomTabEventsCallback {
        void onConnected();
        void onDisconnected();
        void onTabShown();
        void onTabHidden();
        void onNavigationStarted();
        void onNavigationFinished();
    }

    /**
     * May be null; every listener call below is guarded.
     */
    private CustomTabEventsCallback callback;

    public CustomTabHelper (CustomTabEventsCallback callback) {
        this.callback = callback;
    }

    private CustomTabsClient client;
    private CustomTabsServiceConnection connection;

    /**
     * A true result only means the bind started: the client arrives later in
     * onCustomTabsServiceConnected, so isConnected can still be false right after this returns.
     */
    public boolean bindService (Context context) {
        if (packageName == null) {
            packageName = CustomTabUtils.getCustomTabsPackage(context);
            if (packageName == null) {
                Log.w("CustomTabHelper","bindService: cannot find Custom Tabs service");
                return false;
            }
        }

        connection = new CustomTabsServiceConnection () {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                Log.i("CustomTabHelper", "onCustomTabsServiceConnected: " + name);
                // Stored before initSession, because initSession calls warmup and newSession on
                // this client.
                CustomTabHelper.this.client = client;
                initSession();
                if (callback != null)
                    callback.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("CustomTabHelper", "onServiceDisconnected: " + name);
                // Reset everything so isConnected turns false and createIntentBuilder no longer
                // hands out the dead session.
                connection = null;
                packageName = null;
                session = null;
                client = null;
                if (callback != null)
                    callback.onDisconnected();
            }
        };

        boolean rc = CustomTabsClient.bindCustomTabsService(context, packageName, connection);
        // A failed bind leaves no connection to unbind and forces a fresh package lookup next
        // time.
        if (!rc) {
            connection = null;
            packageName = null;
        }
        return rc;
    }

    private CustomTabsSession session;

    /**
     * Warms up the browser, then opens the session that createIntentBuilder and launchUrl build
     * on.
     */
    private void initSession() {
        client.warmup(0);

        CustomTabsCallback cb = new CustomTabsCallback() {
            @Override
            public void extraCallback(String callbackName, Bundle args) {
            }

            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                if (callback != null) {
                    switch (navigationEvent) {
                        // These constants are the navigation event codes inherited from
                        // CustomTabsCallback.
                        case NAVIGATION_STARTED:
                            callback.onNavigationStarted();
                            break;
                        case NAVIGATION_FINISHED:
                            callback.onNavigationFinished();
                            break;
                        case NAVIGATION_FAILED:
                        // Failed and aborted navigations produce no listener call.
                        case NAVIGATION_ABORTED:
                            break;
                        case TAB_SHOWN:
                            callback.onTabShown();
                            break;
                        case TAB_HIDDEN:
                            callback.onTabHidden();
                            break;
                        default:
                            Log.w("CustomTabHelper","onNavigationEvent: unrecognized event: " + navigationEvent);
                    }
                }
            }
        };
        this.session = client.newSession(cb);
    }

    public boolean isConnected () {
        return client != null;
    }

    public void unbindService(Context context) {
        if (connection != null)
            context.unbindService(connection);
    }

    /**
     * Before the service connects, session is null and the builder is not tied to a session.
     */
    public CustomTabsIntent.Builder createIntentBuilder() {
        return new CustomTabsIntent.Builder(session);
    }

    public void launchUrl(Activity context, CustomTabsIntent intent, String url) {
        // A package the caller already chose on the intent is kept; otherwise the bound provider's
        // package is used.
        if (TextUtils.isEmpty(intent.intent.getPackage())) {
            intent.intent.setPackage(packageName);
        }

        intent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
        // setFlags replaces any flags set on the intent earlier instead of adding to them.
        intent.intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.launchUrl(context, Uri.parse(url));
    }
}
