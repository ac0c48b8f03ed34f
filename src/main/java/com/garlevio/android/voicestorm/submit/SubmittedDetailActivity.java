/*
 * Hosts SubmittedDetailFragment for a single post. If the session has expired,
 * exitToMainOnExpiredSession returns true and all setup is skipped. The fragment is added only
 * when the intent extras hold the PostId key; a missing intent, missing extras or missing key
 * leaves the container empty. Up navigation goes through navigateUpOrLaunch with the MyShares
 * activity type.
 */
package com.garlevio.android.voicestorm.submit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class SubmittedDetailActivity extends HelperActivity {

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_submitted_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // SubmittedDetailFragment reads this same key from its arguments in
                        // onCreateView, and the whole extras bundle is forwarded as those
                        // arguments.
                        if (bundle.containsKey("com.garlevio.android.voicestorm.PostId")) {
                            SubmittedDetailFragment submittedDetailFragment = new SubmittedDetailFragment();
                            submittedDetailFragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().add(R.id.container, submittedDetailFragment,
                                    SubmittedDetailFragment.FRAGMENT_TAG).commit();
                        }
                    }
                }
            }
            applyToolbarTint();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled here with MyShares as the target type and null as the third
                // argument; other items go to the superclass.
                ActivityHelper.navigateUpOrLaunch(this, ActivityHelper.ActivityType.MyShares, null);
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
