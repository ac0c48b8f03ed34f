/*
 * Runs the account screen's network work on background threads and hands results back to the
 * activity through a `Callback`. The fragment is retained and found by tag through `obtain`, so
 * work started before a rotation can still deliver afterwards. `fetchSpheres` sends one sphere
 * request per id in parallel and waits for all of them before delivering the list.
 * `unregisterMobileDevice` restores the session and, if that succeeds, makes the device call, then
 * delivers the result code and response. Each delivery goes through `runOrQueue`, and
 * `unregisterMobileDevice` also starts its work through it.
 */
package com.garlevio.android.voicestorm.accounts;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.Pair;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.fcm.PushNotificationHelper;
import com.garlevio.dsapi.v1.DsApiAuthMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiAuthGetSphere;
import com.garlevio.dsapi.v1.type.DsApiSuccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Persists multi-threaded accounts tasks across rotation.
 */
public class AccountsTaskFragment extends TaskFragment {
  public static final String FRAGMENT_TAG = AccountsTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

  /**
   * Reuses the fragment already registered under the tag; otherwise creates one retained across
   * configuration changes and adds it without a view.
   */
  public static AccountsTaskFragment obtain(FragmentManager fm) {
    AccountsTaskFragment accountsTaskFragment = (AccountsTaskFragment) fm.findFragmentByTag(AccountsTaskFragment.FRAGMENT_TAG);
    if (accountsTaskFragment == null) {
      accountsTaskFragment = new AccountsTaskFragment();
      accountsTaskFragment.setRetainInstance(true);
      fm.beginTransaction()
          .add(accountsTaskFragment, AccountsTaskFragment.FRAGMENT_TAG)
          .commit();
    }
    return accountsTaskFragment;
  }

  // Runs all the requests and returns the results when all are done.
  public void fetchSpheres(Collection<Long> sphereIds, final Callback callback) {
    new AsyncTask<Void, Void, List<DsApiResponse<DsApiAuthGetSphere>>>() {
      @Override
      protected List<DsApiResponse<DsApiAuthGetSphere>> doInBackground(Void... params) {
        return loadSpheres(params);
      }

      @Override
      protected void onPostExecute(List<DsApiResponse<DsApiAuthGetSphere>> responses) {
        deliverResults(responses);
      }

      protected List<DsApiResponse<DsApiAuthGetSphere>> loadSpheres(Void... params) {
        // Filled from several pool threads at once.
        final List<DsApiResponse<DsApiAuthGetSphere>> responses =
            Collections.synchronizedList(new ArrayList<DsApiResponse<DsApiAuthGetSphere>>(sphereIds.size()));
        // One count per id; an empty collection gives a zero count and an empty list at once.
        final CountDownLatch countDownLatch = new CountDownLatch(sphereIds.size());
        for (long accountId : sphereIds) {
          final long sphereId = accountId;
          THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
              DsApiResponse<DsApiAuthGetSphere> sphereResponse = DsApiAuthMethods.getById(sphereId);
              DsApiUtilities.logResponse("AccountsTaskFragment", "getDirectorGetById(" + sphereId + ")", sphereResponse);
              responses.add(sphereResponse);
              countDownLatch.countDown();
            }
          });
        }
        // Loops because an interrupted `await` only logs and must wait again until every request
        // has counted down.
        while (0 < countDownLatch.getCount()) {
          try {
            countDownLatch.await();
          } catch (InterruptedException ie) {
            Log.e("AccountsTaskFragment", "CountDownLatch.await: InterruptedException", ie);
          }
        }
        return responses;
      }

      protected void deliverResults(final List<DsApiResponse<DsApiAuthGetSphere>> responses) {
        runOrQueue(new Runnable() {
          @Override
          public void run() {
            // The list is passed as a single argument, matching the one-parameter target method.
            callback.invokeActivity(getActivity(), new Object[]{responses});
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void unregisterMobileDevice(final Callback callback) {
    // The whole start is deferred through `runOrQueue`, since it needs `getContext()` to get the
    // application context.
    runOrQueue(new Runnable() {
      @Override
      public void run() {
        // Only the application context goes into the background task, not the fragment or
        // activity.
        final Context applicationContext = getContext().getApplicationContext();
        new AsyncTask<Void, Void, Pair<Integer, DsApiResponse<DsApiSuccess>>>() {
          @Override
          protected Pair<Integer, DsApiResponse<DsApiSuccess>> doInBackground(Void... params) {
            return unregisterInBackground(params);
          }

          @Override
          protected void onPostExecute(Pair<Integer, DsApiResponse<DsApiSuccess>> pair) {
            deliverResult(pair);
          }

          protected Pair<Integer, DsApiResponse<DsApiSuccess>> unregisterInBackground(Void... params) {
            // Stays null when session restore fails; the result code (negative in that case) is
            // still returned so the caller can report it.
            DsApiResponse<DsApiSuccess> deleteResponse = null;
            int resultCode = DsApiHelper.restoreSession(applicationContext);
            if (resultCode >= 0) {
              deleteResponse = PushNotificationHelper.getMobileDevice(applicationContext);
              DsApiUtilities.logResponse("AccountsTaskFragment", "unregisterMobileDeviceFromServer", deleteResponse);
            } else {
              Log.w("AccountsTaskFragment", "deleteMobileDevice: DsApiHelper.attemptAutoLogin failed: " + resultCode);
            }
            return new Pair<>(resultCode, deleteResponse);
          }

          protected void deliverResult(final Pair<Integer, DsApiResponse<DsApiSuccess>> pair) {
            runOrQueue(new Runnable() {
              @Override
              public void run() {
                // The result code and response follow any arguments bound on the callback, so the
                // target gets its bound values first, then these two.
                callback.invokeActivity(getActivity(), new Object[]{pair.first, pair.second});
              }
            });
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });
  }
}
