/*
 * Hosts FingerprintFragment, which performs the fingerprint check and sets the success result. The
 * result starts as RESULT_CANCELED, so leaving the screen any other way reports a cancel. The up
 * button is shown only when no web host is configured and at least one account is stored. Pressing
 * it resets the current user, opens the Accounts screen and finishes with result 1.
 */
package com.garlevio.android.voicestorm.fingerprint;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.AccentlessActivity;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.android.DsApiPersister;
import com.garlevio.dsapi.v1.android.customization.DsApiCustomization;
import com.sage.voices.R;

@RequiresApi(api = 23)
public class FingerprintActivity extends AccentlessActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getActivityHelper().exitToMainOnExpiredSession()) {
      return;
    }
    setResult(RESULT_CANCELED);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      boolean homeUpEnabled = DsApiCustomization.getWebHost() == null && DsApiPersister.getAccountCount(getContext()) > 0;
      actionBar.setDisplayHomeAsUpEnabled(homeUpEnabled);
    }

    // The fragment is added only on first creation. After recreation the fragment manager restores
    // it, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      FingerprintFragment fragment = new FingerprintFragment();
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.container, fragment, FingerprintFragment.FRAGMENT_TAG)
          .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        DsApiCurrentUser.getInstance().reset();
        ActivityHelper.launchActivity(this, ActivityHelper.ActivityType.Accounts);
        setResult(1);
        finish();
        return true;
      default:
        // fall-through...
    }
    return super.onOptionsItemSelected(item);
  }
}
