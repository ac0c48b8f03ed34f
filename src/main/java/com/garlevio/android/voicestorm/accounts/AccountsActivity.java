package com.garlevio.android.voicestorm.accounts;

import android.os.Bundle;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.sage.voices.R;

/**
 * Shows a list of accounts (spheres) the user has signed-in with.
 */
public class AccountsActivity extends HelperActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Everything below runs only when exitToMainOnExpiredSession returns false.
    if (!getActivityHelper().exitToMainOnExpiredSession()) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // The fragment manager restores AccountsFragment after recreation, so adding it again there
      // would put a second copy in the container.
      if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
            .add(R.id.container,
                new AccountsFragment(),
                AccountsFragment.FRAGMENT_TAG)
            .commit();
      }
      applyToolbarTint();
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while no user is logged in.
    if (DsApiHelper.getInstance(this).isLoggedIn()) {
      // Take the user back to whatever activity was on top
      // of the back stack.
      finish();
    }
  }

  @Override
  protected int getTitleRes() {
    return R.string.title_activity_accounts;
  }
}
