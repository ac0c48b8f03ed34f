/*
 * Runs the subscription-related server calls off the main thread and hands each response back
 * through a Callback. obtain finds, or adds, a retained headless instance under FRAGMENT_TAG, so
 * callers share one object that outlives activity recreation. Each request method starts an
 * AsyncTask on the thread pool. The background step calls one DsApiMethods request and logs the
 * response. onPostExecute then passes a delivery Runnable to the inherited runOrQueue, which
 * invokes the callback on the fragment's current activity. Two linear search helpers find
 * categories by id in a list.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiCategories;
import com.garlevio.dsapi.v1.type.DsApiCategory;
import com.garlevio.dsapi.v1.type.DsApiPostStream;

import java.util.List;

public class SubscriptionsTaskFragment extends TaskFragment {
    public static final String FRAGMENT_TAG = SubscriptionsTaskFragment.class.getName() + ".FRAGMENT_TAG";

    /**
     * setRetainInstance keeps the instance across configuration changes. commitAllowingStateLoss
     * lets the add go through even after the activity has saved its state.
     */
    public static SubscriptionsTaskFragment obtain(FragmentManager fragMgr) {
        SubscriptionsTaskFragment stf = (SubscriptionsTaskFragment) fragMgr.findFragmentByTag(FRAGMENT_TAG);
        if (stf == null) {
            stf = new SubscriptionsTaskFragment();
            stf.setRetainInstance(true);
            fragMgr.beginTransaction()
                    .add(stf, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
        return stf;
    }

    /**
     * Uses THREAD_POOL_EXECUTOR, so this request can run in parallel with the others instead of
     * waiting on AsyncTask's default serial executor.
     */
    public void getCategories(final Callback callback) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiCategories>>() {
            @Override
            protected DsApiResponse<DsApiCategories> doInBackground(Void... ignored) {
                DsApiResponse<DsApiCategories> dsApiResponse = DsApiMethods.getCategories();
                DsApiUtilities.logResponse("ManageFeedSubscriptionFragment", "getCategories", dsApiResponse);
                return dsApiResponse;
            }

            protected void onPostExecute(DsApiResponse<DsApiCategories> dsApiResponse) {
                deliverResponse(dsApiResponse);
            }

            protected void deliverResponse(final DsApiResponse<DsApiCategories> dsApiResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // The response is wrapped as the callback's only argument. getActivity is
                        // read when the delivery runs, not when the request started.
                        callback.invokeActivity(getActivity(), new Object[]{dsApiResponse});
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * categoryIds is passed through by reference, not copied here. ManageFeedSubscriptionFragment
     * passes its static selection list directly.
     */
    public void putCategories(final Callback callback, final long userId, final List<Long> categoryIds) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiCategories>>() {
            @Override
            protected DsApiResponse<DsApiCategories> doInBackground(Void... ignored) {
                DsApiResponse<DsApiCategories> dsApiResponse = DsApiMethods.updateUserSubscriptions(userId, categoryIds);
                DsApiUtilities.logResponse("SubscriptionTaskFragment", "putCategories", dsApiResponse);
                return dsApiResponse;
            }

            protected void onPostExecute(DsApiResponse<DsApiCategories> dsApiResponse) {
                deliverResponse(dsApiResponse);
            }

            protected void deliverResponse(final DsApiResponse<DsApiCategories> dsApiResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), new Object[]{dsApiResponse});
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as getCategories, for the given user's subscriptions.
     */
    public void getUserSubscriptions(final Callback callback, final long userId) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiCategories>>() {
            @Override
            protected DsApiResponse<DsApiCategories> doInBackground(Void... ignored) {
                DsApiResponse<DsApiCategories> dsApiResponse = DsApiMethods.getUserSubscriptions(userId);
                DsApiUtilities.logResponse("SubscriptionTaskFragment", "getUserSubscriptions", dsApiResponse);
                return dsApiResponse;
            }

            protected void onPostExecute(DsApiResponse<DsApiCategories> dsApiResponse) {
                deliverResponse(dsApiResponse);
            }

            protected void deliverResponse(final DsApiResponse<DsApiCategories> dsApiResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), new Object[]{dsApiResponse});
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The boxed parameters may be null and are passed to getCategoryPostStream unchanged.
     */
    public void getPostStream(final Callback callback,
                                   final long categoryId,
                                   final int postStreamId,
                                   final Boolean includeChildCategories,
                                   final Integer page,
                                   final Integer pageSize) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>>() {
            @Override
            protected DsApiResponse<DsApiPostStream> doInBackground(Void... ignored) {
                DsApiResponse<DsApiPostStream> dsApiResponse = DsApiMethods.getCategoryPostStream(categoryId,
                        postStreamId,
                        includeChildCategories,
                        page,
                        pageSize);
                DsApiUtilities.logResponse("SubscriptionTaskFragment", "getPostsCategories", dsApiResponse);
                return dsApiResponse;
            }

            protected void onPostExecute(DsApiResponse<DsApiPostStream> dsApiResponse) {
                deliverResponse(dsApiResponse);
            }

            protected void deliverResponse(final DsApiResponse<DsApiPostStream> dsApiResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        // categoryId is delivered with the response, so the receiver can tell
                        // which category's stream came back.
                        callback.invokeActivity(getActivity(), new Object[]{dsApiResponse, categoryId});
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Linear search returning the first index whose id matches, or -1 if none does. Example: ids
     * [5, 9, 12] with Id 9 returns 1.
     */
    public int indexOfCategory(List<DsApiCategory> categoryList, long Id) {
        for (int i = 0 ; i < categoryList.size() ; i++) {
            if (Id == categoryList.get(i).id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches only the given list, not the childCategories beneath it. Returns the first match,
     * or null.
     */
    public DsApiCategory findCategory(List<DsApiCategory> categoryList, long Id) {
        for (DsApiCategory category : categoryList) {
            if (Id == category.id) {
                return category;
            }
        }
        return null;
    }

    /**
     * Passes userId to DsApiMethods.getCategory, and delivers userId with the response as a second
     * callback argument.
     */
    public void getLandingPageDefaultCategory(final Callback callback, final long userId) {
        new AsyncTask<Void, Void, DsApiResponse<DsApiCategory>>() {
            @Override
            protected DsApiResponse<DsApiCategory> doInBackground(Void... ignored) {
                DsApiResponse<DsApiCategory> dsApiResponse = DsApiMethods.getCategory(userId);
                DsApiUtilities.logResponse("SubscriptionTaskFragment", "getLandingPageDefaultCategory", dsApiResponse);
                return dsApiResponse;
            }

            protected void onPostExecute(DsApiResponse<DsApiCategory> dsApiResponse) {
                deliverResponse(dsApiResponse);
            }

            protected void deliverResponse(final DsApiResponse<DsApiCategory> dsApiResponse) {
                runOrQueue(new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity(getActivity(), new Object[]{dsApiResponse, userId});
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
