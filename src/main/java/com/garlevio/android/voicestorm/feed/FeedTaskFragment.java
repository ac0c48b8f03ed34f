/*
 * Runs feed-related API requests off the main thread and hands each response back to a
 * FragmentCallback. obtain finds or adds one retained, UI-less instance under FRAGMENT_TAG. Each
 * load method builds a one-off AsyncTask: doInBackground calls a DsApiMethods request and logs the
 * response, and onPostExecute wraps the delivery in a Runnable passed to runOrQueue. Every call
 * starts its own task on the shared thread pool, so concurrent requests may complete in any order.
 */
package com.garlevio.android.voicestorm.feed;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.garlevio.dsapi.v1.type.DsApiPostStreamDefinitions;
import com.garlevio.dsapi.v1.type.DsApiSearch;

/**
 * Post related API calls.
 */
public class FeedTaskFragment extends TaskFragment {
  /**
   * The simple class name plus a suffix, giving "FeedTaskFragment.FRAGMENT_TAG".
   */
  public static final String FRAGMENT_TAG = FeedTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

  /**
   * Returns the instance already registered with fm under FRAGMENT_TAG, or creates, retains and
   * adds a new one. Retaining keeps the same object across configuration changes, so tasks started
   * through it still have a target when the activity is recreated. The add is committed, not
   * executed immediately.
   */
  public static FeedTaskFragment obtain(FragmentManager fm) {
    FeedTaskFragment f = (FeedTaskFragment) fm.findFragmentByTag(FRAGMENT_TAG);
    if (f == null) {
      f = new FeedTaskFragment();
      f.setRetainInstance(true);
      fm.beginTransaction().add(f, FRAGMENT_TAG).commit();
    }
    return f;
  }

  /**
   * Fetches the stream definitions. The callback receives the fragment manager and the response.
   */
  public void loadStreamDefinitions(final FragmentCallback callback) {
    AsyncTask<Void, Void, DsApiResponse<DsApiPostStreamDefinitions>> asyncTask = new AsyncTask<Void, Void, DsApiResponse<DsApiPostStreamDefinitions>>() {
      @Override
      protected DsApiResponse<DsApiPostStreamDefinitions> doInBackground(Void... v) {
        return fetchInBackground(v);
      }

      @Override
      protected void onPostExecute(final DsApiResponse<DsApiPostStreamDefinitions> response) {
        deliverResult(response);
      }

      protected DsApiResponse<DsApiPostStreamDefinitions> fetchInBackground(Void... v) {
        DsApiResponse<DsApiPostStreamDefinitions> response = DsApiMethods.getStreamDefinitions();
        DsApiUtilities.logResponse("FeedTaskFragment", "getStreamsDefinitions", response);
        return response;
      }

      protected void deliverResult(final DsApiResponse<DsApiPostStreamDefinitions> response) {
        // getFragmentManager() is read inside run(), so the callback gets the manager current at
        // delivery time, not the one present when the request started.
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            callback.invokeWithManager(getFragmentManager(), response);
          }
        });
      }
    };
    // THREAD_POOL_EXECUTOR lets this task run alongside others instead of waiting on AsyncTask's
    // default serial executor.
    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Fetches one page of a stream. offset and limit are boxed and passed through unchanged, so
   * callers may pass null. The callback receives streamId alongside the response.
   */
  public void loadStream(final String streamId, final Integer offset, final Integer limit, final FragmentCallback callback) {
    AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>> asyncTask = new AsyncTask<Void, Void, DsApiResponse<DsApiPostStream>>() {
      @Override
      protected DsApiResponse<DsApiPostStream> doInBackground(Void... v) {
        return fetchInBackground(v);
      }

      @Override
      protected void onPostExecute(final DsApiResponse<DsApiPostStream> response) {
        deliverResult(response);
      }

      protected DsApiResponse<DsApiPostStream> fetchInBackground(Void... v) {
        // The remaining arguments are the same on every stream request: 209, false and null.
        DsApiResponse<DsApiPostStream> response = DsApiMethods
            .getStream(streamId, 209, false, offset, limit, null);
        DsApiUtilities.logResponse("FeedTaskFragment", "getStream", response);
        return response;
      }

      protected void deliverResult(final DsApiResponse<DsApiPostStream> response) {
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            callback.invokeWithManager(getFragmentManager(), streamId, response);
          }
        });
      }
    };
    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Runs a relevance-sorted post search for one page of results. page and perPage go to the API as
   * given, and the callback receives searchText with the response.
   */
  public void searchPosts(final String searchText, final FragmentCallback callback, final int page, final int perPage) {
    AsyncTask<Void, Void, DsApiResponse<DsApiSearch>> asyncTask = new AsyncTask<Void, Void, DsApiResponse<DsApiSearch>>() {
      @Override
      protected DsApiResponse<DsApiSearch> doInBackground(Void... v) {
        return fetchInBackground(v);
      }

      @Override
      protected void onPostExecute(final DsApiResponse<DsApiSearch> response) {
        deliverResult(response);
      }

      protected DsApiResponse<DsApiSearch> fetchInBackground(Void... v) {
        DsApiResponse<DsApiSearch> response = DsApiMethods
            .search(searchText, DsApiEnums.SearchRequestType.Post, DsApiEnums.ArticleSearchSortModeEnum.Relevance,
                page, perPage, 209);
        DsApiUtilities.logResponse("FeedTaskFragment", "postSearch", response);
        return response;
      }

      protected void deliverResult(final DsApiResponse<DsApiSearch> response) {
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            callback.invokeWithManager(getFragmentManager(), searchText, response);
          }
        });
      }
    };
    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

}
