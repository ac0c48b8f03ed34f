/*
 * Relays an urgent notification id through the app-local broadcast manager and, on receipt, opens
 * the broadcast popup activity with the intent's extras. VoiceStormApp registers this receiver for
 * ACTION_NAME when it starts.
 */
package com.garlevio.android.voicestorm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garlevio.android.voicestorm.activity.ActivityHelper;

public class UrgentNotificationBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_NAME = "INTENT.ACTION_" + UrgentNotificationBroadcastReceiver.class.getName();

	public static void sendUrgentBroadcast(Context context, long notificationId) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_NAME).putExtra("com.garlevio.android.voicestorm.NotificationId", notificationId));
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// runOrQueue delays the launch until an activity is started; NEW_TASK is needed because
		// the context may not be an activity.
		VoiceStormApp.fromContext(context).runOrQueue(new Runnable() {
			@Override
			public void run() {
				ActivityHelper.launchActivityWithFlags(context, ActivityHelper.ActivityType.BroadcastPopup, intent.getExtras(), Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		});
	}
}
