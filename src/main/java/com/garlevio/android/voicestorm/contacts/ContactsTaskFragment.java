/*
 * A retained fragment with no view that runs three background jobs: loading device contacts
 * through MobileContactsAsyncTask, posting them to the server and sorting the reply, and sending
 * invitations to chosen emails. Each job runs on AsyncTask's thread pool executor and reports to
 * the activity through a callback. The expected order is import, then post, then invite.
 * postContacts needs the GetMobileContactsResult from the import, because it matches photo URIs to
 * the server's reply by email. PostContactsResult holds the sorted contacts and per-outcome
 * counts.
 */
package com.garlevio.android.voicestorm.contacts;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.garlevio.android.voicestorm.activity.Callback;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.TaskFragment;
import com.garlevio.android.voicestorm.contacts.ContactUtils.GetMobileContactsResult;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactImport;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactsImport;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsTaskFragment extends TaskFragment {
    /** Fragment tag. */
    public static final String FRAGMENT_TAG = ContactsTaskFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Find an existing fragment, or create a new one.
     *
     * @param fm {@link FragmentManager}.
     * @return A new or existing fragment with the given tag and type.
     */
    public static ContactsTaskFragment findOrCreate( final FragmentManager fm ) {
        // The cast assumes no other fragment type is registered under this tag.
        ContactsTaskFragment f = (ContactsTaskFragment) fm.findFragmentByTag( FRAGMENT_TAG );

        // If the Fragment is non-null, then it is currently being retained across a configuration change.
        if ( f == null ) {
            f = new ContactsTaskFragment();
            // Retained so its running tasks keep the same fragment across configuration changes.
            // getActivity then returns the new activity.
            f.setRetainInstance( true );

            // Added without a container, because this fragment has no view.
            fm.beginTransaction().add( f, FRAGMENT_TAG ).commit();
        }

        return f;
    }

    /**
     * Import locally stored mobile contacts.
     *
     * @param activity     Activity.
     * @param fragmentCallback  Callback to the activity if necessary.
     */
    public void importMobileContacts( final Activity activity, final FragmentCallback fragmentCallback ) {
        // Runs on the thread pool executor so the load can proceed in parallel with other
        // AsyncTasks.
        new ContactUtils.MobileContactsAsyncTask( activity, fragmentCallback ).
                executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    /**
     * Post contacts to server and wait for the returned status.
     *
     * @param mobileContactsResult  Contacts result from the local import, with photoUris.
     * @param fragmentCallback       Callback
     */
    public void postContacts( final GetMobileContactsResult mobileContactsResult, final FragmentCallback fragmentCallback ) {
        new AsyncTask< GetMobileContactsResult, Void, PostContactsResult >() {
            private DialogFragment dialog;

            @Override
            protected void onPreExecute() {
                // handleResult finds the dialog again by its tag instead of relying on this
                // reference.
                dialog = GenericDialogFragment.showDialog( getActivity(),
                        getString( R.string.contacts_post_server ), false );
            }

            @Override
            protected PostContactsResult doInBackground( final GetMobileContactsResult... params ) {
                return postContactsInBackground( params );
            }

            protected PostContactsResult postContactsInBackground( final GetMobileContactsResult... params ) {
                final GetMobileContactsResult mobileContactsResult = params[ 0 ];
                final DsApiResponse< DsApiPrivateMobileContactsImport > response =
                        DsApiMethods.importPrivateMobileContacts( mobileContactsResult.contacts );

                final PostContactsResult result = new PostContactsResult( response );

                // Without a result, the returned object has empty lists and zero counts, but it
                // still holds the response for the caller to inspect.
                if ( DsApiUtilities.hasResult( response ) ) {
                    for ( final DsApiPrivateMobileContactImport pmci : response.result.contacts ) {
                        // Cancellation is checked for each contact, and the partly filled result
                        // is returned.
                        if ( isCancelled() ) {
                            return result;
                        }

                        // The photo is looked up by the email as the server returns it. An address
                        // the import map does not hold gives a null photo URI.
                        final String photoUri = mobileContactsResult.photoUris.get( pmci.email );
                        final Contact contact = new Contact( pmci, photoUri );

                        // Ok contacts are always invited. AlreadyInvited contacts count as invited
                        // only when their email matches a whitelist domain. AlreadyExists contacts
                        // go to the existing list. NotInDomain contacts are only counted, and any
                        // other outcome is ignored.
                        switch ( contact.result ) {
                            case Ok:
                                result.invitedContacts.add( contact );
                                result.invitedCount++;
                                break;

                            case AlreadyInvited:
                                if ( ContactUtils.isWhitelisted( contact ) ) {
                                    result.invitedContacts.add( contact );
                                    result.invitedCount++;
                                }
                                break;

                            case AlreadyExists:
                                result.existingContacts.add( contact );
                                result.existingCount++;
                                break;

                            case NotInDomain:
                                result.notInDomainCount++;
                                break;
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute( final PostContactsResult result ) {
                handleResult( result );
            }

            protected void handleResult( final PostContactsResult result ) {
                // A null fragment manager means the fragment is detached, so the result is
                // dropped. commitAllowingStateLoss lets the removal go through even after the
                // activity has saved its state.
                if ( null != getFragmentManager() ) {
                    dialog = (DialogFragment) getFragmentManager().findFragmentByTag( GenericDialogFragment.FRAGMENT_TAG );
                    if ( null != dialog ) {
                        getFragmentManager().beginTransaction().remove( dialog ).commitAllowingStateLoss();
                    }

                    fragmentCallback.invokeActivity( getActivity(), result );
                }
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, mobileContactsResult );
    }

    /**
     * Invite contacts to join.
     *
     * @param invitees        Invitees.
     * @param callback        Activity callback.
     */
    public void inviteContacts( final List< String > invitees, final Callback callback ) {
        new AsyncTask< Void, Void, DsApiResponse< DsApiSuccess > >() {
            @Override
            protected DsApiResponse< DsApiSuccess > doInBackground( final Void... params ) {
                return requestInvites( params );
            }

            @Override
            protected void onPostExecute( final DsApiResponse< DsApiSuccess > response ) {
                handleResponse( response );
            }

            // The value returned by logResponse, called with this class and method name, is what
            // reaches the activity.
            protected DsApiResponse< DsApiSuccess > requestInvites( final Void... params ) {
                final DsApiResponse< DsApiSuccess > response =
                        DsApiMethods.inviteMobileContacts( invitees );

                return DsApiUtilities.logResponse( "ContactsTaskFragment", "postPrivateMobileInvitecontacts", response );
            }

            protected void handleResponse( final DsApiResponse< DsApiSuccess > response ) {
                // Delivery goes through the base class's runOrQueue instead of calling the
                // callback directly. The activity is looked up only when the runnable runs.
                runOrQueue( new Runnable() {
                    @Override
                    public void run() {
                        callback.invokeActivity( getActivity(), response, invitees );
                    }
                } );
            }
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }

    /**
     * Counts are kept apart from the lists. NotInDomain outcomes have a count but no list.
     */
    public static class PostContactsResult {
        public List< Contact > existingContacts = new ArrayList<>();
        public List< Contact > invitedContacts = new ArrayList<>();
        public DsApiResponse< DsApiPrivateMobileContactsImport > response;
        /**
         * As filled here, this always equals invitedContacts.size(). The same holds for
         * existingCount and existingContacts.
         */
        int invitedCount = 0;
        int existingCount = 0;
        int notInDomainCount = 0;

        public PostContactsResult( final DsApiResponse< DsApiPrivateMobileContactsImport > response ) {
            this.response = response;
        }
    }
}
