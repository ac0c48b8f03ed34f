/*
 * Hosts ManagerBroadcastReportFragment, passing it the launching intent's extras, and handles the
 * toolbar's up button. The fragment is added only when there is no saved state, so recreation does
 * not add a second copy. When exitToMainOnExpiredSession returns true, all of this setup is
 * skipped. Up relaunches the screen named in the VerifyCode extra and finishes this one, or acts
 * as back when that name is empty or names this report screen.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * Allows the user to view a broadcast report.
 */
public class ManagerBroadcastReportActivity extends HelperActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The extra holds an ActivityType name, such as "ManagerBroadcast" set by the
                // broadcast list's row click. valueOf maps it back to the type, and the same
                // extras are passed to the relaunched screen.
                String firingScreenName = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
                if (!TextUtils.isEmpty(firingScreenName) && !firingScreenName.equalsIgnoreCase(ActivityHelper.ActivityType.ManagerBroadcastReport.toString())) {
                    ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.valueOf(firingScreenName), getIntent().getExtras());
                    finish();
                } else {
                    onBackPressed();
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            if (savedInstanceState == null) {
                // Add the fragment if we don't have a previous instance.
                Bundle args = getIntent().getExtras();

                ManagerBroadcastReportFragment fragment = new ManagerBroadcastReportFragment();
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, ManagerBroadcastReportFragment.FRAGMENT_TAG)
                        .commit();
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            applyToolbarTint();
        }
    }
}
