/*
 * Screen that hosts the survey welcome fragment, with the launching intent's extras as its
 * arguments, and offers a toolbar up button; setup is skipped when exitToMainOnExpiredSession
 * reports true.
 */
package com.garlevio.android.voicestorm.survey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class SurveyWelcomeActivity extends HelperActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_survey_welcome;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Finishing first and then starting the named screen replaces this one instead of
				// stacking on it; an empty or missing extra only closes the screen.
				finish();

				// Reopen the screen named in the extras, if any
				String firingScreenName = getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode");
				if (!TextUtils.isEmpty(firingScreenName)) {
					ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.valueOf(firingScreenName), getIntent().getExtras());
				}
				break;
			}
			default: {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            // Only a fresh start adds the fragment; after recreation the manager has already
            // restored it.
            if (savedInstanceState == null) {
                SurveyWelcomeFragment fragment = new SurveyWelcomeFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, SurveyWelcomeFragment.FRAGMENT_TAG)
                        .commit();
            }

            // Unlike the questions screen, this keeps the default up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            applyToolbarTint();
        }
    }

}
