/*
 * An Application subclass holding process-wide state: the theme and primary color, a singleton
 * instance, the job manager, a callback registry and a queue of deferred runnables. onCreate sets
 * up analytics, crash reporting, image loading and jobs, then registers the urgent-notification
 * receiver and a lifecycle tracker. The tracker counts started activities in activeCount.
 * runOrQueue runs work at once while that count is positive and otherwise queues it, and the first
 * start after a count of zero drains the queue.
 */
package com.garlevio.android.voicestorm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;

import com.birbit.android.jobqueue.JobManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.garlevio.android.voicestorm.messaging.JobManagerHelper;
import com.garlevio.android.voicestorm.messaging.MessagingJobs;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.LanguageUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.flurry.android.FlurryAgent;
import com.sage.voices.R;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedList;
import java.util.List;

public class VoiceStormApp extends MultiDexApplication {

	/**
	 * The number of started but not yet stopped activities, changed only by LifecycleTracker and
	 * read by runOrQueue without locking.
	 */
	public int activeCount;
	@StyleRes
	private static int themeResId = R.style.AppTheme;
	@ColorInt
	private static Integer primaryColor = null;

	public static VoiceStormApp fromActivity(Activity activity) {
		return ((VoiceStormApp) activity.getApplication());
	}

	public static VoiceStormApp fromContext(Context context) {
		return ((VoiceStormApp) context.getApplicationContext());
	}

	public static void setThemeResId(@StyleRes int themeResId) {
		VoiceStormApp.themeResId = themeResId;
	}

	@NonNull
	@StyleRes
	public static Integer getAppThemeResId() {
		return themeResId;
	}

	public static boolean setPrimaryColor(@ColorInt Integer primaryColor) {
		boolean result = false;
		// A null or unchanged color returns false. A light color is stored darkened, so passing
		// the same light color again differs from the stored value, is darkened again from the
		// input to the same result, and returns true again.
		if (primaryColor != null && !primaryColor.equals(VoiceStormApp.primaryColor)) {
			VoiceStormApp.primaryColor = primaryColor;
			// A light primary color switches to the dark theme and is darkened
			if (Utilities.isLightColor(VoiceStormApp.primaryColor)) {
				VoiceStormApp.setThemeResId(R.style.AppTheme_Dark);

				VoiceStormApp.primaryColor = Utilities.darkenColor(VoiceStormApp.primaryColor, 0.3f);
			} else {
				VoiceStormApp.setThemeResId(R.style.AppTheme);
			}
			result = true;
		}
		return result;
	}

	@ColorInt
	public static Integer getPrimaryColor() {
		return primaryColor;
	}

	private static VoiceStormApp instance;

	public static VoiceStormApp getInstance() {
		return instance;
	}

	private JobManager jobManager;
	protected final List<Runnable> pendingRunnables = new LinkedList<Runnable>();

	@Override
	public void onCreate() {
		super.onCreate();
		initFlurry();
		initCrashlytics();
		activeCount = 0;
		// The instance is set before the receiver registration below, which reaches the
		// application through getInstance.
		instance = this;
		PicassoHelper.withContext(getApplicationContext()).initPicasso();
		jobManager = JobManagerHelper.getInstance(this).getJobManager();
		// MessagingJobs shares the same job manager that getJobManager returns.
		MessagingJobs.setJobManager(jobManager);

		sparseFlags = new SparseBooleanArray();

		// Register urgent message broadcast receiver
		LocalBroadcastManager.getInstance(getInstance())
				.registerReceiver(new UrgentNotificationBroadcastReceiver(), new IntentFilter(UrgentNotificationBroadcastReceiver.ACTION_NAME));

		registerActivityLifecycleCallbacks(new LifecycleTracker());
	}

	/**
	 * Global access to TargetCallbackRegistry
	 */
	private TargetCallbackRegistry targetCallbackRegistry = new TargetCallbackRegistry();

	public JobManager getJobManager() {
		return jobManager;
	}

	public TargetCallbackRegistry getTargetCallbackRegistry() {
		return targetCallbackRegistry;
	}

	/**
	 * Reapply the current user's language on API levels below 17
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only below API 17 is the current user's language reapplied to the base context, and this
		// happens before the framework handles the new configuration.
		if (Build.VERSION.SDK_INT < 17) {
			if (newConfig != null) {
				DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
				LanguageUtils.updateLanguage(getBaseContext(), currentUser.getUser());
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Initialize CrashLytics
	 */
	private void initCrashlytics() {
		Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false)
				.build())
				.build();
		Fabric.with(this, crashlyticsKit);
	}

	/**
	 * Initialize Flurry
	 */
	private void initFlurry() {
		new FlurryAgent.Builder().withLogEnabled(false).build(this, DsApiCustomization.getApiKey());
	}

	@Override
	public void onTrimMemory(int level) {
		// At TRIM_MEMORY_BACKGROUND and above, queued runnables are dropped without running.
		if (level >= TRIM_MEMORY_BACKGROUND) {
			pendingRunnables.clear();
		}

		Caches.trimCaches(level);
		super.onTrimMemory(level);
	}

	protected void runPendingRunnables() {
		// Each runnable is taken under the lock but run outside it, so a runnable can queue more
		// work, which this loop then picks up until the queue is empty.
		while (true) {
			Runnable runnable = pollPendingRunnable();
			if (runnable != null) {
				runnable.run();
			} else {
				break;
			}
		}
	}

	private Runnable pollPendingRunnable() {
		Runnable result = null;
		synchronized (pendingRunnables) {
			if (!pendingRunnables.isEmpty()) {
				result = pendingRunnables.remove(0);
			}
		}
		return result;
	}

	public void runOrQueue(Runnable runnable) {
		// While an activity is started, the runnable runs synchronously on the caller's thread.
		if (activeCount > 0) {
			runnable.run();
		} else {
			synchronized (pendingRunnables) {
				pendingRunnables.add(runnable);

			}
		}
	}

	public void onEnterForeground() {
		runPendingRunnables();
	}

	public void onEnterBackground() {

	}

	private SparseBooleanArray sparseFlags;

	class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

		@Override
		public void onActivityStarted(Activity activity) {
			// The check comes before the increment, so only the 0 to 1 transition drains the
			// queue; during that drain activeCount is still 0, and a runnable that calls
			// runOrQueue is queued and then run by the same loop.
			if (activeCount == 0) {
				onEnterForeground();
			}
			activeCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {
			// The 1 to 0 transition calls onEnterBackground, which currently does nothing.
			activeCount--;
			if (activeCount == 0) {
				onEnterBackground();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}
	}
}
