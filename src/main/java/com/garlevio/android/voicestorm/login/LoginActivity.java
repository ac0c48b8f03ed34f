package com.garlevio.android.voicestorm.login;

import android.content.Intent;
import android.os.Bundle;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;

/**
 * Hosts the login screens in R.id.container, starting with the e-mail/community screen; the
 * retained LoginTaskFragment does the work and calls onCleared once the user is signed in.
 * Extras: Title (shown in the toolbar), SphereId (the community to log in to) and MainIntent (the
 * launch to carry on with after login).
 */
public class LoginActivity extends HelperActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String title = getIntent().getStringExtra("com.garlevio.android.voicestorm.Title");
    if (title != null) {
      setTitle(title);
    }
    if (savedInstanceState == null) {
      LoginTaskFragment.obtain(getSupportFragmentManager()).showEmailCommunity(null);
    }
  }

  @Override
  protected int getTitleRes() {
    return 0;
  }

  /**
   * Sign-in is complete: the launch that led here (a notification or link) is handed back to
   * MainActivity, otherwise Home starts as a new task.
   */
  public void onCleared() {
    Intent mainIntent = getIntent().getParcelableExtra("com.garlevio.android.voicestorm.MainIntent");
    if (mainIntent != null) {
      startActivity(new Intent(mainIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    } else {
      ActivityHelper.launchActivityWithFlags(this, ActivityHelper.ActivityType.Home, null,
          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    finish();
  }
}
