/*
 * Hosts a DivisionsFragment in R.id.container, passing the intent extras in as its arguments, and
 * sends the Up button to the home screen.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class DivisionsActivity extends HelperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session has expired, the helper leaves for the main screen and none of the
        // setup below runs.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Added only on first creation. After recreation, the fragment manager restores the
            // existing fragment, and adding another would stack a duplicate.
            if (savedInstanceState == null) {
                DivisionsFragment frag = new DivisionsFragment();

                // Pass the intent extras into the fragment's arguments.
                frag.setArguments(getIntent().getExtras());

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, frag, null)
                        .commit();
            }

            applyToolbarTint();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up launches the Home activity instead of just finishing this one.
        if (item.getItemId() == android.R.id.home) {
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_divisions;
    }
}
