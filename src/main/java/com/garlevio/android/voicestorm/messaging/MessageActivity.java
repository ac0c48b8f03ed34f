/*
 * Hosts the messaging screens in one container, starting with the conversation list.
 */
package com.garlevio.android.voicestorm.messaging;

import android.os.Bundle;

import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.sage.voices.R;

public class MessageActivity extends HelperActivity {

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!getActivityHelper().exitToMainOnExpiredSession()) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            MessageDetailFragment detailFragment = (MessageDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag(MessageDetailFragment.FRAGMENT_TAG);

            // After recreation, a restored detail fragment is left in place. Only when none is
            // found is a new list put in the container, with the launching intent's extras as its
            // arguments.
            if(detailFragment == null) {
                ConversationListFragment fragment = new ConversationListFragment();
                fragment.setArguments(getIntent().getExtras());

                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, ConversationListFragment.FRAGMENT_TAG).commit();
            }
        }
    }
}
