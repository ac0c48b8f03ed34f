/*
 * Starts a LeaderboardFragment with the launching intent's extras, such as the selected
 * leaderboard id, as its arguments. The title is cleared after creation, and the fragment puts a
 * leaderboard spinner into the toolbar. The up arrow goes to the all-leaderboards screen.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * Hosts a {@link LeaderboardFragment}.
 */
public class LeaderboardActivity extends HelperActivity {
    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When exitToMainOnExpiredSession returns true, setup stops here, so no action bar change
        // is made and no fragment is added.
        if (getActivityHelper().exitToMainOnExpiredSession()) {
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            final LeaderboardFragment detailFrag = new LeaderboardFragment();
            detailFrag.setArguments(getIntent().getExtras());
            // The fragment is added only when savedInstanceState is null, so recreation does not
            // add a second copy; the tag lets it be found again by FRAGMENT_TAG.
            fm.beginTransaction().add(R.id.container, detailFrag, LeaderboardFragment.FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Clear the title after onCreate().
        setTitle(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.AllLeaderboards);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
