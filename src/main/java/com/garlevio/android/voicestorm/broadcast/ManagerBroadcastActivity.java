/*
 * Hosts the manager broadcast flow: on first creation with a live session it adds
 * ManagerBroadcastFragment to the container, passing the launching intent's extras as arguments,
 * and it supplies the screen title.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class ManagerBroadcastActivity extends HelperActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a saved state the fragment manager restores the existing fragment, so adding
		// another here would duplicate it.
		if (!getActivityHelper().exitToMainOnExpiredSession() && (savedInstanceState == null)) {
			Bundle args = getIntent().getExtras();
			ManagerBroadcastFragment fragment = new ManagerBroadcastFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, ManagerBroadcastFragment.FRAGMENT_TAG)
					.commit();
		}
	}

	@Override protected int getTitleRes() {
		return R.string.title_activity_manager_broadcast;
	}
}
