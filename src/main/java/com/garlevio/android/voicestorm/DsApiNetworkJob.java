/*
 * A base job for the job queue that runs one API request. onRun stores the result of
 * executeRequest and calls onSuccess or onFailure, depending on whether that response has a
 * result. Cancellation sets succeeded to false and calls onFailure. A throwable never causes a
 * retry, because the retry limit is 0 and shouldReRunOnThrowable always cancels.
 */
package com.garlevio.android.voicestorm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;

import java.lang.ref.WeakReference;

public class DsApiNetworkJob<T> extends Job {
    protected static final String logTag = DsApiNetworkJob.class.getSimpleName();
    /**
     * Bound to the main looper, so subclasses can post work to the UI thread.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected boolean succeeded;

    /**
     * Transient, so it is left out if the job is serialized.
     */
    protected transient DsApiResponse<T> response;
    /**
     * A weak reference, so a queued job does not keep the context alive. It stays null with the
     * constructors that take no context.
     */
    protected WeakReference<Context> contextRef;

    public DsApiNetworkJob() {
        // Params(5) sets the job priority to 5.
        super(new Params(5));
    }

    public DsApiNetworkJob(Context context) {
        super(new Params(5));
        contextRef = new WeakReference<>(context);
    }

    public DsApiNetworkJob(Params params) {
        super(params);
    }

    public DsApiNetworkJob(Context context, Params params) {
        super(params);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        response = executeRequest();
        notifyResult(DsApiUtilities.hasResult(response));
    }

    /**
     * Subclasses override this. The base returns null.
     */
    public DsApiResponse<T> executeRequest() {
        return null;
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        succeeded = false;
        notifyResult(false);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return 0;
    }

    public DsApiResponse<T> getResponse() {
        return response;
    }

    protected void notifyResult(boolean result) {
        succeeded = result;

        if (succeeded) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    protected void onSuccess() { }
    protected void onFailure() { }

    protected Context getRequestContext() {
        // Throws a NullPointerException for jobs built without a context, and returns null once
        // the context has been collected.
        return contextRef.get();
    }
}
