/*
 * Hosts the details of one scheduled share. On first creation, and only while the session is
 * valid, it gives the launching intent's extras unchanged to a new ScheduledDetailFragment as its
 * arguments. An intent without extras leaves the container empty. Up returns to the MyShares
 * screen.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * Scheduled share details
 */
public class ScheduledDetailActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Skipped after recreation, because the fragment manager restores the fragment
            // together with its saved arguments.
            if (inSavedInstanceState == null) {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        ScheduledDetailFragment fragment = new ScheduledDetailFragment();
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, ScheduledDetailFragment.FRAGMENT_TAG).commit();
                    }
                }
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_shares_scheduled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem inItem) {
        boolean result;
        switch (inItem.getItemId()) {
            case android.R.id.home:
                // Up opens the MyShares screen through ActivityHelper with a null bundle instead
                // of finishing, and reports the item as handled.
                ActivityHelper.launchActivityWithBundle(this, ActivityHelper.ActivityType.MyShares, null);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(inItem);
                break;
        }
        return result;
    }
}
