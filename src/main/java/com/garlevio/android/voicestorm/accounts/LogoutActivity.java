package com.garlevio.android.voicestorm.accounts;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.ProgressBarFragment;
import com.garlevio.android.voicestorm.utils.WebViewUtils;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.sage.voices.R;

/**
 * This activity is used to perform a server-side logout, after which,
 * user will be brought to the Login activity.
 * <p/>
 * While that is running it will evict cookies (which is a local operation)
 * and log out of push notifications, if possible.
 */
public class LogoutActivity extends HelperActivity implements LogoutTaskFragment.LogoutTaskCallbacks {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Setup runs only when exitToMainOnExpiredSession returns false.
    if (!getActivityHelper().exitToMainOnExpiredSession()) {
      FragmentManager fm = getSupportFragmentManager();
      // The progress fragment is added only on first creation. The fragment manager restores it
      // after that.
      if (savedInstanceState == null) {
        ProgressBarFragment progressBarFragment =
            ProgressBarFragment.transitionState(R.string.logout_progress_signing_out);
        fm.beginTransaction()
            .add(R.id.container,
                progressBarFragment)
            .commit();
      }
      // Checked by tag on every create, because the retained task fragment survives rotation.
      // Adding a second one would start another logout.
      if (fm.findFragmentByTag(LogoutTaskFragment.FRAGMENT_TAG) == null) {
        LogoutTaskFragment fragment =
            LogoutTaskFragment.newInstance(null);
        fm.beginTransaction()
            .add(fragment,
                LogoutTaskFragment.FRAGMENT_TAG)
            .commit();
      }
      // Runs on every create, recreation included.
      WebViewUtils.clearCookies();
    }
  }

  @Override
  public void onLogout(Bundle optionalArgs) {
    getActivityHelper().dismissFragmentByTag(LogoutTaskFragment.FRAGMENT_TAG);
    // The index is read before it is cleared, so the logged-in account is the one removed.
    int index = DsApiPersister.getCurrentAccountIndex(this);
    DsApiPersister.removeAccount(this, index);
    DsApiPersister.clearCurrentAccountIndex(this);

    // Reset the session and clear cached data.
    DsApiHelper.reset(this);
    Caches.clearAll();

    // There is nowhere for the user to go other than to the login UI,
    // so start it now.
    ActivityHelper.launchActivity(this, ActivityHelper.ActivityType.Login);
  }

  @Override
  protected int getTitleRes() {
    return R.string.app_name;
  }
}
