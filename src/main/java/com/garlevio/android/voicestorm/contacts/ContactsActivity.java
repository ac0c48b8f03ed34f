/*
 * Hosts InviteContactsFragment in one of two layouts. A boolean flag in the intent extras chooses
 * between them. In normal mode the action bar shows an Up arrow, which closes the activity. In
 * registration mode the toolbar is hidden, a login title header is inflated into the container,
 * and the fragment goes into that header's inner container. Nothing is set up when the activity
 * helper redirects to the main screen because the session has expired.
 */
package com.garlevio.android.voicestorm.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.databinding.LoginTitleHelperBinding;
import com.sage.voices.R;

public class ContactsActivity extends HelperActivity {
    /**
     * The view that receives the fragment. It is set before the fragment transaction, because
     * registration mode swaps it for the header's container.
     */
    private int containerId;

    @Override
    protected int getTitleRes() {
        return R.string.title_activity_contacts;
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if ( !getActivityHelper().exitToMainOnExpiredSession() ) {
            containerId = R.id.container;

            final Bundle arguments = getIntent().getExtras();

            boolean registrationMode =
                    arguments != null && arguments.getBoolean( "com.garlevio.android.voicestorm.RegistrationMode", false );

            // Registration mode will show the invite detail in a Helper Fragment instead of the normal task page.
            if ( !registrationMode ) {
                final ActionBar actionBar = getSupportActionBar();
                if ( null != actionBar ) {
                    actionBar.setDisplayHomeAsUpEnabled( true );
                }
            } else {
                getToolbar().setVisibility( View.GONE );
                final ViewGroup container = (ViewGroup) findViewById( R.id.container );
                final LoginTitleHelperBinding loginTitleBinding =
                        LoginTitleHelperBinding.inflate( getLayoutInflater(), container, true );

                loginTitleBinding.setTitleResId( VoiceStormApp.getPrimaryColor() );
                loginTitleBinding.setTitleText( getTitle().toString() );

                containerId = R.id.login_helper_container;
            }

            // The fragment is added only on a fresh start. After recreation the fragment manager
            // restores the existing one, and adding another would duplicate it.
            if ( null == savedInstanceState ) {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                final InviteContactsFragment inviteContactsFragment = new InviteContactsFragment();
                // All intent extras, including the registration flag, are passed on to the
                // fragment.
                inviteContactsFragment.setArguments( arguments );
                fragmentManager.beginTransaction()
                        .add( containerId, inviteContactsFragment, InviteContactsFragment.FRAGMENT_TAG )
                        .commit();
            }

            applyToolbarTint();
        }
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                // Up finishes this activity instead of navigating to a parent.
                finish();
                break;
        }

        return super.onOptionsItemSelected( item );
    }
}
