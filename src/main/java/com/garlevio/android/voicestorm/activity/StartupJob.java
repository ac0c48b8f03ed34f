/*
 * Background job that runs an automatic login for one user and community and reports the outcome
 * through a TargetCallback. A finished run sends the login result, and a cancellation sends a
 * stand-alone InitAccountResult in its place, so the caller hears back either way.
 */
package com.garlevio.android.voicestorm.activity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garlevio.android.voicestorm.TargetCallback;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.dsapi.v1.android.DsApiHelper;

public class StartupJob extends Job {
    private final long userId;
    private final long communityId;
    private TargetCallback callback;

    public StartupJob(long userId, long communityId, TargetCallback callback) {
        // Params(10) sets this job's priority in the job queue.
        super(new Params(10));
        this.userId = userId;
        this.communityId = communityId;
        this.callback = callback;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Runs off the main thread inside the job queue; the result goes straight to
        // deliverResult.
        DsApiHelper.InitAccountResult initAccountResult = DsApiHelper.attemptAutoLogin(VoiceStormApp.getInstance(), userId, communityId);
        deliverResult(initAccountResult);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null; // null = don't retry
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // onRun() never completed; deliver a cancelled result back to the caller.
        Log.w("StartupJob", "onCancel: cancelReason: " + cancelReason, throwable);
        DsApiHelper.InitAccountResult initAccountResult = new DsApiHelper.InitAccountResult();
        // There is no login attempt result here, so a fresh result with loginResult set to -3 is
        // sent instead.
        initAccountResult.loginResult = -3;
        deliverResult(initAccountResult);
    }

    private void deliverResult(DsApiHelper.InitAccountResult initAccountResult) {
        // With no callback the result is dropped; otherwise the callback receives the app's
        // registry and the user ID with the result.
        if (callback != null) {
            callback.dispatchTo(VoiceStormApp.getInstance().getTargetCallbackRegistry(), userId, initAccountResult);
        }
    }
}
