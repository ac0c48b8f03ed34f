/*
 * Tests inviting the phone's contacts. A ContentProvider registered under the contacts authority
 * serves rows from the static phone array, which each test must set before the screen reads it.
 * readPhoneContacts registers that provider, signs in and reaches home through Drawer, grants
 * READ_CONTACTS, opens the invite screen and presses continue. The tests then poll the screen and
 * check which names are offered, the counts shown, and which addresses reached the store's invited
 * set.
 */
package com.garlevio.android.voicestorm.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Drawer;
import com.garlevio.android.voicestorm.StandIn;
import com.garlevio.android.voicestorm.Views;
import com.garlevio.android.voicestorm.feed.HomeActivity;
import com.sage.voices.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.Store;

/** J36: the phone's contacts are uploaded, members among them are shown, and chosen others invited. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /** The phone's contacts: contact id, mime type, data1 (e-mail or given name), data3 (family name). */
    private static final String[][] COLLEAGUES = {
            {"1", StructuredName.CONTENT_ITEM_TYPE, "Mark", "Manager"},
            {"1", Email.CONTENT_ITEM_TYPE, "mark@acme.example", null},
            {"2", StructuredName.CONTENT_ITEM_TYPE, "Nora", "New"},
            {"2", Email.CONTENT_ITEM_TYPE, "nora.new@acme.example", null},
            {"3", StructuredName.CONTENT_ITEM_TYPE, "Otto", "Other"},
            {"3", Email.CONTENT_ITEM_TYPE, "otto.other@acme.example", null},
            {"4", StructuredName.CONTENT_ITEM_TYPE, "Fred", "Friend"},
            {"4", Email.CONTENT_ITEM_TYPE, "fred@elsewhere.example", null},
            {"5", StructuredName.CONTENT_ITEM_TYPE, "No", "Mail"},
    };
    /**
     * The provider object is created by Robolectric, so rows reach it only through this static
     * field; it must be set before readPhoneContacts runs.
     */
    private static String[][] phone;

    /** A contacts provider holding PHONE, answering the queries that a contacts reader makes. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.addRow needs exactly one value per projected column, so the rows below
            // assume the reader asks for five columns of contacts, one column of e-mail data and
            // two of name data.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The contacts query returns one row per contact that has a name row, with only its id
            // filled in; the fifth contact is listed even though it has no e-mail.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                for (String[] row : phone) {
                    if (row[1].equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        cursor.addRow(new Object[]{row[0], null, null, null, null});
                    }
                }
                return cursor;
            }
            // Data rows: "mimetype = ? AND contact_id = ?"
            for (String[] row : phone) {
                // Any other URI is treated as a data query, where args[0] is the mime type and
                // args[1] the contact id. An e-mail row yields its address, and a name row yields
                // the given and family names.
                if (row[1].equals(args[0]) && row[0].equals(args[1])) {
                    cursor.addRow(args[0].equals(Email.CONTENT_ITEM_TYPE) ? new Object[]{row[2]} : new Object[]{row[2], row[3]});
                }
            }
            return cursor;
        }

        /**
         * The provider is read-only: getType, insert, delete and update change nothing and report
         * null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void phoneContactsAreMatchedAndTheChosenOneInvited() {
        // With all nine rows, the list must offer two contacts to invite and show one as already
        // joined. The contact on the other domain and the one without an e-mail must not appear.
        phone = COLLEAGUES;
        final ContactsActivity contacts = readPhoneContacts();

        StandIn.waitUntil("the contacts to choose from", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = contacts.findViewById(R.id.contacts_list);
                if (list != null) {
                    // A RecyclerView only has row views once it is laid out, so the list is laid
                    // out on each poll before it is searched.
                    Drawer.layout(list);
                }
                return list != null && Views.find(list, TextView.class, "Nora New") != null;
            }
        });
        RecyclerView chooser = contacts.findViewById(R.id.contacts_list);
        assertNotNull(Views.find(chooser, TextView.class, "2 contacts to invite"));
        assertNotNull(Views.find(chooser, TextView.class, "1 contact has already joined"));
        assertNotNull(Views.find(chooser, TextView.class, "Mark Manager"));
        assertNull(Views.find(chooser, TextView.class, "Fred Friend"));
        assertNull(Views.find(chooser, TextView.class, "No Mail"));

        // Invite with nobody chosen asks nothing.
        View invite = contacts.findViewById(R.id.contacts_invite_button);
        invite.performClick();
        assertNull(StandIn.fragment(contacts, ChooseContactsFragment.ConfirmDialogFragment.FRAGMENT_TAG));

        ((View) Views.find(chooser, TextView.class, "Nora New").getParent().getParent()).performClick();
        assertTrue(invite.isEnabled());
        invite.performClick();
        // Invite then shows a confirmation dialog and a result dialog, each accepted with its
        // positive button, after which the screen must finish.
        press(contacts, ChooseContactsFragment.ConfirmDialogFragment.FRAGMENT_TAG);
        press(contacts, ChooseContactsFragment.ResultDialogFragment.FRAGMENT_TAG);
        StandIn.waitUntil("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.isFinishing();
            }
        });

        Store store = StandIn.server().store();
        synchronized (store) {
            // Only the chosen address may be in the store's invited set, not the other invitable
            // one.
            assertTrue(store.invited.contains("nora.new@acme.example"));
            assertFalse(store.invited.contains("otto.other@acme.example"));
        }
    }

    @Test
    public void withNobodyToInviteTheScreenSaysWhyAndListsTheDomains() {
        // Keeps rows 0, 1, 6 and 7, the first and fourth contacts with their e-mails, leaving
        // nobody to invite. The screen must explain why with the plural text for a count of 1 and
        // list one domain.
        phone = new String[][]{COLLEAGUES[0], COLLEAGUES[1], COLLEAGUES[6], COLLEAGUES[7]};
        final ContactsActivity contacts = readPhoneContacts();
        StandIn.waitUntil("the reason", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contacts.findViewById(R.id.contacts_ok) != null;
            }
        });
        assertEquals(contacts.getResources().getQuantityString(R.plurals.contacts_exists_but_no_domain_match, 1, 1),
                ((TextView) contacts.findViewById(R.id.contacts_domain_help)).getText().toString());
        assertEquals("@acme.example", ((TextView) contacts.findViewById(R.id.contacts_domain_list)).getText().toString());
        contacts.findViewById(R.id.contacts_ok).performClick();
        assertTrue(contacts.isFinishing());
    }

    /** Opens the invite screen from the drawer, with the phone's contacts readable, and continues. */
    private static ContactsActivity readPhoneContacts() {
        // The provider is registered and the permission granted before the invite screen is
        // launched, so the screen's first read already finds both.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = Drawer.home(StandIn.MEMBER_EMAIL, StandIn.MEMBER_PASSWORD);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = StandIn.launch(Drawer.open(home, R.string.profile_community_drawer_item_invite_contacts));
        contacts.findViewById(R.id.contacts_continue).performClick();
        return contacts;
    }

    /** Waits for a dialog and presses its OK button. */
    private static void press(final ContactsActivity contacts, final String tag) {
        StandIn.waitUntil(tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIn.fragment(contacts, tag) != null;
            }
        });
        // The cast to android.app.AlertDialog fails if the fragment's dialog is of another class,
        // such as the support library's AlertDialog.
        DialogFragment dialog = (DialogFragment) StandIn.fragment(contacts, tag);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
