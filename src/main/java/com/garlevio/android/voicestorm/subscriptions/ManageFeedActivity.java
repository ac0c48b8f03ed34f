/*
 * Hosts ManageFeedSubscriptionFragment under the manage-subscription title, passing the launching
 * intent's extras to it as arguments.
 */
package com.garlevio.android.voicestorm.subscriptions;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class ManageFeedActivity extends HelperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only when the session has not expired and only on first creation.
        // After a restore, the fragment manager already holds it under FRAGMENT_TAG.
        if (!getActivityHelper().exitToMainOnExpiredSession()) {
            if (savedInstanceState == null){
                Bundle args = getIntent().getExtras();

                ManageFeedSubscriptionFragment fragment = new ManageFeedSubscriptionFragment();
                fragment.setArguments(args);

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.container, fragment, ManageFeedSubscriptionFragment.FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.manage_subscription;
    }
}
