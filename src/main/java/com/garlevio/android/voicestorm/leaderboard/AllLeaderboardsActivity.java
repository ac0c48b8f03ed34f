/*
 * Shows the list of all leaderboards by hosting an AllLeaderboardsFragment in R.id.container. The
 * action bar's up arrow goes to the Home screen.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * All Leaderboards Activity
 */
public class AllLeaderboardsActivity extends HelperActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_activity_all_leaderboards;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new AllLeaderboardsFragment()).commit();
        }

        applyToolbarTint();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
