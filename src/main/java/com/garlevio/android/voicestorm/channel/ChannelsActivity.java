/*
 * Builds the channel picker screen: it checks the session through the activity helper, then turns
 * on Up, adds the channel fragment once with the launching intent's extras as its arguments, and
 * tints the toolbar.
 */
package com.garlevio.android.voicestorm.channel;

import android.os.Bundle;
import android.view.MenuItem;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

/**
 * Hosts ChannelsFragment. Started for a result; the fragment sets the selected channel ids and
 * finishes this activity.
 */
public class ChannelsActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this call returns true, the whole setup is skipped, the toolbar tint included.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A recreated activity gets its fragment back from the fragment manager, so adding one
            // here again would stack a duplicate under the same tag.
            if (savedInstanceState == null) {
                ChannelsFragment fragment = new ChannelsFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, ChannelsFragment.FRAGMENT_TAG)
                        .commit();
            }
            applyToolbarTint();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves without a result, like the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getTitleRes() {
        return R.string.profile_community_drawer_item_social_accounts;
    }
}
