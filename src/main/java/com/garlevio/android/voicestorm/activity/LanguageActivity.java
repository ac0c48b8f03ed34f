/*
 * Shows LanguageFragment in R.id.container, but only for a valid session; an expired session makes
 * onCreate return early.
 */
package com.garlevio.android.voicestorm.activity;

import android.os.Bundle;

import com.sage.voices.R;

public class LanguageActivity extends HelperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper activityHelper = getActivityHelper();
		if (activityHelper.exitToMainOnExpiredSession()) {
			return;
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// After recreation the fragment manager restores the existing fragment, so it is added
		// only on first creation.
		if (savedInstanceState == null) {
			LanguageFragment fragment = new LanguageFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, LanguageFragment.FRAGMENT_TAG)
					.commit();
		}

		applyToolbarTint();

	}

	@Override
	protected int getTitleRes() {
		return R.string.title_activity_language;
	}
}
