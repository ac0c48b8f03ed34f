/*
 * Hosts the notification settings screen, adding NotificationSettingsFragment on first creation
 * and sending the up button to Home.
 */
package com.garlevio.android.voicestorm.notification;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class NotificationSettingsActivity extends HelperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An expired session ends onCreate before the action bar and fragment are set up.
        if (getActivityHelper().exitToMainOnExpiredSession()) {
            return;
        }

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            NotificationSettingsFragment fragment = new NotificationSettingsFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, NotificationSettingsFragment.FRAGMENT_TAG)
                    .commit();
        }

        applyToolbarTint();
    }

    @Override
    protected int getTitleRes() {
        return R.string.fragment_title_notification_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        // Up launches the Home activity rather than just finishing this one.
        if (item.getItemId() == android.R.id.home) {
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
