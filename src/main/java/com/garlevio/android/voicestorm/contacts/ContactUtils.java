/*
 * Reads the device's contacts through the Android contacts provider and turns them into server
 * contact records, one per distinct email address, together with a map from email to the contact's
 * photo URI. Small helpers build AND'd equality queries against the provider's data table and read
 * cursors into string arrays. MobileContactsAsyncTask runs the load off the main thread and shows
 * a horizontal progress dialog. It locks screen orientation before starting, restores it on finish
 * or cancel, and passes the result to a FragmentCallback. A separate check tests a contact's email
 * against the community's whitelist domains.
 */
package com.garlevio.android.voicestorm.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.garlevio.android.voicestorm.StringArrayBuilder;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContact;
import com.sage.voices.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUtils {
    private static final String TAG = ContactUtils.class.getSimpleName();

    /**
     * Whether the contact's email address contains any of the whitelist domains.
     *
     * @param contact Contact being evaluated.
     * @return <var>true</var> if the phone contact's email account in the white list.
     */
    static boolean isWhitelisted( final Contact contact ) {
        // A null list means no contact is whitelisted. The test is a plain substring match, so a
        // domain entry matches if it appears anywhere in the address, not only after the '@'.
        List< String > whitelistDomains =
                DsApiSettings.getInstance().getPrivateMobileCommunityInfo().whitelistDomains;
        if ( null != whitelistDomains ) {
            for ( final String s : whitelistDomains ) {
                if ( null != contact.email && contact.email.toString().contains( s ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * args holds pairs of column and value, so its length must be even, or args[i + 1] goes out of
     * bounds. Example: ("mimetype", m, "contact_id", "7") becomes selection "mimetype = ? AND
     * contact_id = ?" with arguments [m, "7"]. With no args the selection is empty.
     */
    static Cursor queryWithArgs( final ContentResolver cr, final Uri contentUri,
                                 final String[] projection, final String... args ) {
        // Construct query with all search parameters AND'd together.
        final StringBuilder queryBuilder = new StringBuilder();
        final StringArrayBuilder queryArgsBuilder = StringArrayBuilder.of();
        for ( int i = 0; i < args.length; i += 2 ) {
            if ( queryBuilder.length() > 0 ) {
                queryBuilder.append( " AND " );
            }
            // Values are bound through ? placeholders and never concatenated into the selection
            // text.
            queryBuilder.append( args[ i ] ).append( " = ?" );
            queryArgsBuilder.append( args[ i + 1 ] );
        }
        return cr.query( contentUri, projection, queryBuilder.toString(),
                queryArgsBuilder.build(), null );
    }

    static Cursor queryContactData( final ContentResolver cr, final String[] projection,
                                    final String mime, final String... args ) {
        // Puts the MIME type pair first, so only rows of one data kind, such as email or
        // structured name, are returned.
        return queryWithArgs( cr, ContactsContract.Data.CONTENT_URI, projection,
                StringArrayBuilder.of( ContactsContract.Data.MIMETYPE, mime )
                        .append( args ).build() );
    }

    /**
     * Get the first row from the cursor.
     *
     * @param cursor Cursor presumably of multiple rows.
     * @return The first row of data or empty list.
     */
    static String[] getFirstRow( final Cursor cursor ) {
        // A cursor with no columns is only logged. The loop below then appends nothing, and the
        // result is an empty array.
        final int columns = cursor.getColumnCount();
        if ( columns < 1 ) {
            Log.w( TAG, "getFirstRow: no columns" );
        }

        final StringArrayBuilder b = StringArrayBuilder.of();

        // Only the first row is read and any extra rows are just logged. With no rows the array is
        // empty, so callers must check its length before indexing.
        if ( cursor.moveToFirst() ) {
            if ( !cursor.isLast() ) {
                Log.w( TAG, "getFirstRow: more rows available: " + cursor.getCount() );
            }
            for ( int i = 0; i < columns; i++ ) {
                b.append( cursor.getString( i ) );
            }
        } else {
            Log.w( TAG, "getFirstRow: no rows" );
        }

        return b.build();
    }

    /**
     * Reads column col from every row. Extra columns are only logged, and the other columns are
     * ignored.
     */
    static String[] getColumn( final Cursor cursor, final int col ) {
        final int cols = cursor.getColumnCount();
        if ( cols < 1 ) {
            Log.w( TAG, "getColumn: no columns" );
        }
        if ( 1 < cols ) {
            Log.w( TAG, "getColumn: more columns available: " + cols );
        }

        final StringArrayBuilder b = StringArrayBuilder.of();

        // moveToFirst positions on the first row, and the do-while reads it before moveToNext
        // advances.
        if ( cursor.moveToFirst() ) {
            do {
                b.append( cursor.getString( col ) );

            } while ( cursor.moveToNext() );
        } else {
            Log.w( TAG, "getColumn: no rows" );
        }

        return b.build();
    }

    static String[] getColumnNamed( final Cursor cursor, final String name ) {
        return getColumn( cursor, cursor.getColumnIndex( name ) );
    }

    /**
     * photoUris is keyed by email. It stores each contact's photo URI and also records which
     * emails have already been added, so duplicates can be skipped.
     */
    public static class GetMobileContactsResult {
        List< DsApiPrivateMobileContact > contacts = new ArrayList<>();
        Map< String, String > photoUris = new HashMap<>();
    }

    public static class MobileContactsAsyncTask extends
            AsyncTask< Void, Integer, GetMobileContactsResult > {
        FragmentCallback callback;
        /**
         * A weak reference, so a long-running task does not keep the activity alive by itself.
         */
        WeakReference< Activity > activityRef;
        ProgressDialog progressDialog;

        public MobileContactsAsyncTask( final Activity activity, final FragmentCallback callback ) {
            this.callback = callback;
            this.activityRef = new WeakReference<>( activity );

            progressDialog = new ProgressDialog( activity );
            progressDialog.setIndeterminate( false );
            progressDialog.setProgressNumberFormat( null );
            progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
            progressDialog.setMessage( activity.getString( R.string.contacts_importing_mobile_contacts ) );
            // Any dismissal of the dialog asks the task to cancel. This includes the dismiss in
            // deliverResult after completion. The loading loop checks isCancelled once per contact
            // row.
            progressDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss( final DialogInterface dialogInterface ) {
                    MobileContactsAsyncTask.this.cancel( true );
                }
            } );
        }

        @Override
        protected void onPreExecute() {
            // Prevent orientation change
            activityRef.get().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_NOSENSOR );
            progressDialog.show();
        }

        @Override
        protected GetMobileContactsResult doInBackground( final Void... params ) {
            return loadMobileContacts( params );
        }

        protected GetMobileContactsResult loadMobileContacts( final Void... params ) {
            final ContentResolver cr = activityRef.get().getContentResolver();

            // Columns are read by position below: index 0 is _ID and index 3 is PHOTO_URI.
            // Reordering this projection changes which values are read.
            final Cursor contactCursor = cr.query( ContactsContract.Contacts.CONTENT_URI,
                    StringArrayBuilder.asArray( ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.PHOTO_ID,
                            ContactsContract.Contacts.PHOTO_FILE_ID,
                            ContactsContract.Contacts.PHOTO_URI,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI ),
                    null, null, null );

            final GetMobileContactsResult result = new GetMobileContactsResult();
            // A null cursor or a device with no contacts gives an empty result.
            if ( contactCursor != null && contactCursor.moveToFirst() ) {
                do {
                    // Get the contact id
                    final String compId = contactCursor.getString( 0 );

                    // Query the contact's email addresses
                    final Cursor emailCursor = queryContactData( cr,
                            StringArrayBuilder.asArray( ContactsContract.CommonDataKinds.Email.DATA ),
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.Data.CONTACT_ID, compId );

                    // One entry per email data row for this contact, so a contact with three
                    // addresses yields three emails.
                    final String[] emails = getColumnNamed( emailCursor, ContactsContract.CommonDataKinds.Email.DATA );

                    emailCursor.close();

                    // This typically generates multiple rows for the same contact, once for each email. Skip entries without an email.
                    // Construct the contact object and populate the name from the name cursor. Skip if the email address already exists.
                    // Report progress using the row number from the contact cursor.
                    if ( emails != null && emails.length >= 1 ) {
                        final Cursor nameCursor = queryContactData( cr, StringArrayBuilder.asArray(
                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME ),
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                ContactsContract.Data.CONTACT_ID, compId );

                        // A contact with no structured-name row gives an empty array. Its names
                        // then fall back to "" below. getString can also return null for a null
                        // column value.
                        final String[] names = getFirstRow( nameCursor );
                        nameCursor.close();

                        for ( final String email : emails ) {
                            // An email already taken from an earlier contact is skipped. The first
                            // contact's names and photo are kept for that address.
                            if ( !result.photoUris.containsKey( email ) ) {
                                final DsApiPrivateMobileContact contact =
                                        new DsApiPrivateMobileContact();

                                contact.firstName = names.length > 0 ? names[ 0 ] : "";
                                contact.lastName = names.length > 1 ? names[ 1 ] : "";
                                contact.email = email;

                                result.contacts.add( contact );
                                // The photo URI comes from column 3 of the contact row and may be
                                // null.
                                result.photoUris.put( email, contactCursor.getString( 3 ) );
                            }
                        }

                        // Progress is the percentage of contact rows processed. Example: position
                        // 4 of 10 rows gives (4 + 1) * 100 / 10 = 50. It is reported only for
                        // contacts that have at least one email.
                        publishProgress( ( contactCursor.getPosition() + 1 ) * 100 / contactCursor.getCount() );
                    }
                } while ( contactCursor.moveToNext() && !isCancelled() );

                // The loop ends at the last row or after a cancel request. The contact cursor is
                // closed in both cases.
                contactCursor.close();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate( final Integer... values ) {
            updateProgress( values );
        }

        /**
         * values[0] is the percentage sent by publishProgress.
         */
        protected void updateProgress( final Integer... values ) {
            if ( progressDialog != null ) {
                progressDialog.setProgress( values[ 0 ] );
            }
        }

        @Override
        protected void onPostExecute( final GetMobileContactsResult result ) {
            deliverResult( result );
        }

        /**
         * Dismissing here fires the dismiss listener's cancel, but only after the result has been
         * produced.
         */
        protected void deliverResult( final GetMobileContactsResult result ) {
            if ( progressDialog != null ) {
                progressDialog.dismiss();
            }

            callback.invokeActivity( activityRef.get(), result );

            restoreOrientation();
        }

        @Override
        protected void onCancelled( final GetMobileContactsResult result ) {
            handleCancelled( result );
        }

        /**
         * On cancel, any partial result is dropped and the callback is not invoked. Only
         * orientation is restored.
         */
        protected void handleCancelled( final GetMobileContactsResult result ) {
            restoreOrientation();
        }

        protected void restoreOrientation() {
            // Allow orientation changes
            activityRef.get().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
        }
    }
}
