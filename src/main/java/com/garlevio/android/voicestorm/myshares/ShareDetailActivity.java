/*
 * Hosts ShareDetailFragment for one scheduled share, with an up button that leads to My Shares.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class ShareDetailActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When exitToMainOnExpiredSession returns true, setup stops here.
        if (getActivityHelper().exitToMainOnExpiredSession()) {
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Both ids are required. If either is missing, no fragment is added and the
                    // container stays empty.
                    if (extras.containsKey("com.garlevio.android.voicestorm.ShareId")
                            && extras.containsKey("com.garlevio.android.voicestorm.PostId")) {
                        ShareDetailFragment fragment = new ShareDetailFragment();
                        fragment.setArguments(extras);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, fragment, ShareDetailFragment.FRAGMENT_TAG)
                                .commit();
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        applyToolbarTint();
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home goes to My Shares through navigateUpOrLaunch; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityHelper.navigateUpOrLaunch(this, ActivityHelper.ActivityType.MyShares, null);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_shares;
    }
}
