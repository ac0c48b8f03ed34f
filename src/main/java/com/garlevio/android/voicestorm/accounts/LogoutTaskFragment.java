package com.garlevio.android.voicestorm.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.garlevio.android.voicestorm.fcm.PushNotificationHelper;
import com.garlevio.dsapi.v1.android.DsApiHelper;

/**
 * Logs out of the server in a background thread.
 * <p/>
 * The receiving activity will clear the task fragment,
 * and go to the login page.
 */
public class LogoutTaskFragment extends Fragment {

  /**
   * Tag that LogoutActivity checks to avoid starting a second task.
   */
  public static final String FRAGMENT_TAG = LogoutTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

  /**
   * Callback interface that the owning activity must implement
   */
  public interface LogoutTaskCallbacks {
    /**
     * Called when the logout task has finished.
     *
     * @param args arguments corresponding to this task as supplied to newInstance(),
     *             or null
     */
    void onLogout(Bundle args);
  }

  /**
   * Callback interface
   */
  private LogoutTaskCallbacks callbacks;

  // Static constructor
  public static LogoutTaskFragment newInstance(Bundle args) {
    LogoutTaskFragment fragment = new LogoutTaskFragment();
    // With null args, getArguments stays null, and onLogout receives null.
    if (args != null) {
      fragment.setArguments(args);
    }
    return fragment;
  }

  /**
   * Keeps the activity as the callback target.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The activity must implement LogoutTaskCallbacks, or attaching fails.
    callbacks = (LogoutTaskCallbacks) activity; // will throw ClassCastException if not implemented
  }

  /**
   * Drops the callback target when detaching from the activity.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    // callbacks is null between detach and the next attach. onLogoutFinished checks for that.
    callbacks = null;
  }

  /**
   * Starts the logout task.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A retained fragment is not created again on rotation, so the task starts once per instance.
    setRetainInstance(true);

    // The task keeps only the application context, not the activity.
    new LogoutAsyncTask(getActivity()).execute();
  }

  private class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {
    private Context appContext;

    private LogoutAsyncTask(Context context) {
      appContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
      return unregisterDevice(arg0);
    }

    @Override
    protected void onPostExecute(Void result) {
      onLogoutFinished(result);
    }

    protected Void unregisterDevice(Void... arg0) {
      // Restore the session so the device can be unregistered.
      int resultCode = DsApiHelper.restoreSession(appContext);
      if (resultCode >= 0) {
        PushNotificationHelper.getMobileDevice(appContext);
      } else {
        Log.w("Accounts", "doInBackground: auto login FAILED");
      }
      return null;
    }

    protected void onLogoutFinished(Void result) {
      if (callbacks != null) {
        // Passes the bundle given to newInstance, or null.
        callbacks.onLogout(getArguments());
      }
    }
  }
}
