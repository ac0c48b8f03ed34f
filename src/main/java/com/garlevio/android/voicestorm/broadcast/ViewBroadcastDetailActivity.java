/*
 * Hosts the broadcast detail fragment and controls up and back navigation. onCreate adds the
 * fragment only while the session is still usable. The fragment later calls setHomeUpEnabled, and
 * the shared backEnabled flag then governs both the toolbar up arrow and the back press.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * Activity for viewing detail of an article broadcast.
 */
public class ViewBroadcastDetailActivity extends HelperActivity {

    /**
     * Starts true, so navigation works until the fragment turns it off.
     */
    boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Don't launch if the session is no longer valid or not logged in
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            // The tag lookup stops a recreated activity, which already has its fragment restored,
            // from adding a second copy.
            if (getSupportFragmentManager().findFragmentByTag(ViewBroadcastDetailFragment.TAG) == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container,
                                ViewBroadcastDetailFragment.newInstance(getIntent().getExtras()),
                                ViewBroadcastDetailFragment.TAG)
                        .commit();
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
            applyToolbarTint();
        }
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The extra holds an ActivityHelper.ActivityType constant name, and valueOf throws
                // if no constant has that name.
                String firingScreenName = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
                if (!TextUtils.isEmpty(firingScreenName)) {
                    ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.valueOf(firingScreenName), getIntent().getExtras());
                    finish();
                } else {
                    // With no screen name, up acts like back and so also honours backEnabled.
                    onBackPressed();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void setHomeUpEnabled(boolean enabled) {
        backEnabled = enabled;
        getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
    }

    @Override
    public void onBackPressed() {
        // While navigation is disabled, the press is ignored and the activity stays open.
        if (backEnabled) {
            super.onBackPressed();
        }
    }
}
