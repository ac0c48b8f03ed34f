/*
 * Hosts SubmittedFragment, passing the launching intent's extras to it as its arguments. When
 * exitToMainOnExpiredSession returns true, all setup is skipped, including the action bar and the
 * fragment. Up navigation launches the Home activity instead of returning to the previous screen.
 */
package com.garlevio.android.voicestorm.submit;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class SubmittedActivity extends HelperActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_submitted_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores it, and adding it again would stack a second copy in the container.
            if (savedInstanceState == null) {
                Bundle bundle = getIntent().getExtras();
                SubmittedFragment submittedFragment = new SubmittedFragment();
                submittedFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, submittedFragment,
                        SubmittedFragment.FRAGMENT_TAG).commit();
            }
            applyToolbarTint();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The home (up) item launches Home and counts as handled; every other item falls through
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            ActivityHelper.launchActivity(getContext(), ActivityHelper.ActivityType.Home);
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
