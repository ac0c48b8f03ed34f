/*
 * Runs the API requests behind the shares screens off the main thread and hands each response to a
 * callback named by the caller. One headless instance is kept per fragment manager under
 * FRAGMENT_TAG and is retained across configuration changes. This lets a task started before a
 * rotation deliver to the same object afterwards. Each load method starts its own AsyncTask: the
 * background step calls one DsApiMethods request and logs the response. Back on the main thread,
 * the step wraps the callback call in runOrQueue from TaskFragment.
 */
package com.garlevio.android.voicestorm.myshares;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiScheduledShares;

/**
 * Common fragment for tasks dealing with shares/scheduled
 */
public class MySharesTaskFragment extends TaskFragment {
    public static final String FRAGMENT_TAG = MySharesTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or creates one, marks it
     * retained and adds it with no view. commit() schedules the transaction rather than running it
     * at once, so findFragmentByTag sees the new instance only after that pending transaction has
     * executed.
     */
    public static MySharesTaskFragment findOrCreate(FragmentManager inFragmentManager) {
        MySharesTaskFragment result = (MySharesTaskFragment)inFragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (result == null) {
            result = new MySharesTaskFragment();
            result.setRetainInstance(true);
            inFragmentManager.beginTransaction().add(result, FRAGMENT_TAG).commit();
        }
        return result;
    }

    public void loadUserComments(final long inUserId, final FragmentCallback inCallback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostComments>>() {
            @Override
            protected DsApiResponse<DsApiPostComments> doInBackground(Void... voids) {
                // Runs on the AsyncTask's background thread, so this blocking request stays off
                // the main thread.
                DsApiResponse<DsApiPostComments> result = DsApiMethods.getUserComments(inUserId, 0, 50, 2);
                DsApiUtilities.logResponse("GetSharesTaskFragment", "getUserComments", result);
                return result;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiPostComments> inResponse) {
                // onPostExecute runs on the main thread. The callback is not called directly here
                // but through runOrQueue in deliver.
                deliver(inResponse);
            }

            protected void deliver(final DsApiResponse<DsApiPostComments> inResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // getFragmentManager() is read when the runnable actually runs, not when
                        // the task finished. The callback is therefore invoked with the manager
                        // current at that moment.
                        inCallback.invokeWithManager(getFragmentManager(), inResponse);
                    }
                });
            }
        }.execute();
    }

    public void loadScheduledShares(final long inUserId, final FragmentCallback inCallback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiScheduledShares>>() {

            @Override
            protected DsApiResponse<DsApiScheduledShares> doInBackground(Void... params) {
                // This request takes no user id; both of its arguments are passed as null.
                DsApiResponse<DsApiScheduledShares> result = DsApiMethods.getScheduledShares(null, null);
                DsApiUtilities.logResponse("GetScheduledSharesTaskFragment", "shareGetScheduled", result);
                return result;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiScheduledShares> inResponse) {
                // The response is delivered whether it holds a result or an error; the callback
                // has to check which.
                deliver(inResponse);
            }

            protected void deliver(final DsApiResponse<DsApiScheduledShares> inResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        inCallback.invokeWithManager(getFragmentManager(), inResponse);
                    }
                });
            }

        }.execute();
    }

    /**
     * Loads the current user's posts using the `getUserPosts` DsApi method. Callback is invoked with the
     * DsApiResponse wrapping a DsApiPostStream.
     */
    public void loadUserPosts(final FragmentCallback inCallback) {
        // The author id is read on the calling thread before the task starts. The request is
        // therefore made for whoever was signed in when loadUserPosts was called, even if that
        // changes while it runs.
        final long authorId = DsApiCurrentUser.getInstance().getUserId();

        new AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>>() {
            @Override
            protected DsApiResponse<DsApiPostStream> doInBackground(Void... inParams) {
                DsApiResponse<DsApiPostStream> result = DsApiMethods.getUserPosts(authorId, 209, false, 0, 50);
                // The response is logged and then returned unchanged, success or failure.
                DsApiUtilities.logResponse("SubmittedTaskFragment", "getUserPosts", result);
                return result;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiPostStream> inPostStream) {
                deliver(inPostStream);
            }

            protected void deliver(final DsApiResponse<DsApiPostStream> inPostStream) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        inCallback.invokeWithManager(getFragmentManager(), inPostStream);
                    }
                });
            }
        }.execute();
    }

    /**
     * Loads comments for a particular post using the `getPostComments` DsApi method. Callback is
     * invoked with the DsApiResponse wrapping a DsApiPostComments.
     */
    public void loadPostComments(final String postId, final FragmentCallback inCallback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostComments>>() {
            @Override
            protected DsApiResponse<DsApiPostComments> doInBackground(Void... voids) {
                // The post id is captured from the method argument. The numeric and boolean
                // arguments are fixed, so every caller gets the same request shape for a given
                // post.
                DsApiResponse<DsApiPostComments> result = DsApiMethods.getPostComments(postId, 0, 25, 255,
                        true);
                DsApiUtilities.logResponse("SubmittedTaskFragment", "getPostComments", result);
                return result;
            }

            @Override
            protected void onPostExecute(DsApiResponse<DsApiPostComments> inPostStream) {
                deliver(inPostStream);
            }

            protected void deliver(final DsApiResponse<DsApiPostComments> inPostStream) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // As in the other tasks, the fragment manager is looked up only when the
                        // queued runnable executes.
                        inCallback.invokeWithManager(getFragmentManager(), inPostStream);
                    }
                });
            }
        }.execute();
    }

}
