/*
 * Shows the user's profile by placing a ProfileFragment into the container view, with the action
 * bar's up arrow leading to the home activity. All setup in onCreate runs only when the helper's
 * session check returns false.
 */
package com.garlevio.android.voicestorm.profile;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * User profile; hosts ProfileFragment
 *
 */
public class ProfileActivity extends HelperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            // Allow navigation up to the home screen
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The fragment is added only on first creation; after recreation the fragment manager
            // restores the existing one, and adding again would stack a second fragment under the
            // same tag.
            if (savedInstanceState == null) {
                ProfileFragment fragment = new ProfileFragment();
                // The launching intent's extras become the fragment's arguments.
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment, ProfileFragment.FRAGMENT_TAG)
                        .commit();
            }

            applyToolbarTint();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_profile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            // Up opens the home activity through ActivityHelper rather than the default handling,
            // and the event is reported as consumed.
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
