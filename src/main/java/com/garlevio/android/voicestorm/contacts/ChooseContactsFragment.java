/*
 * Shows two lists of contacts in one RecyclerView, those that can be invited and those that have
 * already joined, and lets the user pick emails to invite. Each list gets a header row. A search
 * box filters both lists by the start of a word and bolds the matching text. The selected emails
 * are kept in selectedEmails while the adapter is rebuilt on each filter and while state is saved.
 * The invite button starts a chain: a confirm dialog, then an invite request through
 * ContactsTaskFragment, then a result dialog, which finishes the activity on success. Each step
 * reaches the next through a named callback made with createCallback.
 */
package com.garlevio.android.voicestorm.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiSuccess;
import com.sage.voices.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseContactsFragment extends HelperFragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = ChooseContactsFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    /**
     * Argument keys under which the caller passes the two Parcelable contact lists that onCreate
     * reads.
     */
    public static final String INVITE_CONTACTS_KEY = FRAGMENT_TAG + "INVITE_CONTACTS";
    public static final String JOINED_CONTACTS_KEY = FRAGMENT_TAG + "JOINED_CONTACTS";

    //saved instance state args
    private static final String SAVE_SEARCH_VIEW_TEXT = "SAVE_SEARCH_VIEW_TEXT";
    private static final String SAVE_SELECTED_EMAILS = "SAVE_SELECTED_EMAILS";

    /**
     * Full unfiltered lists from the arguments. Their Contact objects are shared with every
     * adapter built, and their matched and selected flags and text spans are changed in place.
     */
    private List<Contact> invitableContacts;
    private List<Contact> joinedContacts;

    private RecyclerView contactsList;
    private Button inviteButton;

    private Adapter adapter;

    private String searchText;
    /**
     * Lowercase emails are not assumed here; entries are compared with the exact email text, with
     * spans removed by toString.
     */
    private Set<String> selectedEmails;

    /**
     * Asks the user to confirm the invite count. OK passes the email list to the callback; any
     * other button passes null.
     */
    public static class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static final String FRAGMENT_TAG = ConfirmDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

        private static final String BUNDLE_CALLBACK = "BUNDLE_CALLBACK";
        private static final String BUNDLE_EMAILS = "BUNDLE_EMAILS";

        @Override
        public @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArgumentsOrEmpty(this);
            List<String> emails = args.getStringArrayList(BUNDLE_EMAILS);

            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            String message = getResources().getQuantityString(R.plurals.contacts_confirm_message, emails.size(), emails.size());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, this);
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Bundle args = getArgumentsOrEmpty(this);

            // The negative button has no listener, so in practice only OK reaches here. The null
            // branch still covers any other button value, and inviteContactsConfirmed ignores
            // null.
            ArrayList<String> emails = (which == DialogInterface.BUTTON_POSITIVE) ? args.getStringArrayList(BUNDLE_EMAILS) : null;

            com.garlevio.android.voicestorm.activity.Callback callback = args.getParcelable(BUNDLE_CALLBACK);
            if (callback != null) {
                callback.invokeActivity(getActivity(), new Object[]{emails});
            }
        }
    }

    /**
     * Reports whether the invite succeeded. It cannot be cancelled, so OK is the only way out, and
     * it hands success and the emails to onResultDialog.
     */
    public static class ResultDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static final String FRAGMENT_TAG = ResultDialogFragment.class.getSimpleName() + ".FRAGMENT_TAG";

        private static final String BUNDLE_CALLBACK = "BUNDLE_CALLBACK";
        private static final String BUNDLE_EMAILS = "BUNDLE_EMAILS";
        private static final String BUNDLE_SUCCESS = "BUNDLE_SUCCESS";

        @Override
        public @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArgumentsOrEmpty(this);
            boolean success = args.getBoolean(BUNDLE_SUCCESS, false);
            List<String> emails = args.getStringArrayList(BUNDLE_EMAILS);

            String message = getResources().getQuantityString(success ? R.plurals.contacts_success_message : R.plurals.contacts_failure_message, emails.size());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Bundle args = getArgumentsOrEmpty(this);

            // The emails are passed along with the flag, but onResultDialog only acts on the
            // success flag.
            ArrayList<String> emails = (which == DialogInterface.BUTTON_POSITIVE) ? args.getStringArrayList(BUNDLE_EMAILS) : null;
            boolean success = args.getBoolean(BUNDLE_SUCCESS, false);

            com.garlevio.android.voicestorm.activity.Callback callback = args.getParcelable(BUNDLE_CALLBACK);
            if (callback != null) {
                callback.invokeActivity(getActivity(), new Object[]{success, emails});
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required, or onCreateOptionsMenu would never be called and no search item would appear.
        setHasOptionsMenu(true);

        // Either list may come back null from the arguments. applyFilter and markMatches iterate
        // both lists directly, so the caller is expected to supply both.
        invitableContacts = getArgs().getParcelableArrayList(INVITE_CONTACTS_KEY);
        joinedContacts = getArgs().getParcelableArrayList(JOINED_CONTACTS_KEY);

        //emails of the selected contacts, kept across adapter rebuilds and saved instance state
        selectedEmails = new HashSet<>();

        // On recreation the search text and selected emails come back here. onStart then applies
        // them through applyFilter, which also restores the selection into the new adapter.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(SAVE_SEARCH_VIEW_TEXT);

            ArrayList<String> savedSelectedEmails = savedInstanceState.getStringArrayList(SAVE_SELECTED_EMAILS);
            if (savedSelectedEmails != null) {
                selectedEmails.addAll(savedSelectedEmails);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //note: the search menu is only added once the adapter is initialized
        if (adapter != null) {
            inflater.inflate(R.menu.menu_contacts, menu);

            final MenuItem menuItem = menu.findItem(R.id.menu_contacts_search);
            // The action view is the SearchView declared for this menu item. Its inner plate view
            // is recoloured below so it stays readable against the app's primary colour.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            //update the colors for the primary color since we can't use the default icon/text/plate
            View plate = searchView.findViewById(R.id.search_plate);
            int primaryColor = VoiceStormApp.getPrimaryColor();
            if (primaryColor == Color.WHITE) {
                //if the primary color is white, tint the icon and darken the plate
                Drawable icon = menuItem.getIcon();
                DrawableCompat.setTint(icon, getHelperActivity().getInverseColor());
                plate.setBackgroundResource(R.color.darken);
            } else {
                //otherwise lighten the plate
                plate.setBackgroundResource(R.color.lighten);
            }

            // The query listener is attached only after setQuery, so setQuery does not reach
            // onQueryTextChange here. That is why the restored text is filtered explicitly.
            if (!TextUtils.isEmpty(searchText)) {
                //set the saved search text, but don't submit the query - we'll just apply filtered list
                searchView.setIconified(false);
                searchView.setQuery(searchText, false);
                applyFilter(searchText);
            } else {
                //we're not currently showing a search view, so make sure to iconify by default
                searchView.setIconifiedByDefault(true);
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    //user pressed enter/search on the keyboard
                    //we don't need to do anything if we're filtering as the user enters
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    //user set the query programmatically, or changed it directly in the view
                    searchText = newText;
                    // The filter is applied on every keystroke. Typing "an" rebuilds the adapter
                    // with only the contacts that have a word starting with "an".
                    applyFilter(newText);
                    return true;
                }
            });

            // Returning true from both handlers lets the action view expand and collapse normally.
            MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    //user closed the search text field, so remove the text entirely and remove filter
                    searchText = null;
                    // Null shows the full lists and clears the highlights left from the last
                    // search.
                    applyFilter(null);
                    // A collapse also clears searchText, so the next onSaveInstanceState stores no
                    // query.
                    return true;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Empty text is not saved, so after recreation searchText stays null and the lists show
        // unfiltered.
        if (!TextUtils.isEmpty(searchText)) {
            outState.putString(SAVE_SEARCH_VIEW_TEXT, searchText);
        }

        // The live adapter's flags are merged first, so selectedEmails matches what the user sees.
        // Emails of contacts hidden by the current filter stay in the set because saveSelection
        // only touches displayed contacts.
        if (adapter != null) {
            adapter.saveSelection(selectedEmails);
        }
        outState.putStringArrayList(SAVE_SELECTED_EMAILS, new ArrayList<>(selectedEmails));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choose_contacts, container, false);
        if (root == null) {
            return null;
        }

        contactsList = (RecyclerView) root.findViewById(R.id.contacts_list);
        inviteButton = (Button) root.findViewById(R.id.contacts_invite_button);
        if (contactsList == null
                || inviteButton == null) {
            return null;
        }

        // These static colours must be set before any ContactHolder.bind runs. The first adapter
        // is only attached later, in onStart.
        Adapter.primaryTextColor = ContextCompat.getColor(getContext(), R.color.app_fg);
        Adapter.minorTextColor = ContextCompat.getColor(getContext(), R.color.app_fg_minor);

        int dividerHeight = Utilities.dpToPx(getActivity(), 1);
        int dividerColor = ContextCompat.getColor(getContext(), R.color.container_border);
        // Adds a 1dp line under each contact row except the last row of each section.
        contactsList.addItemDecoration(new DividerDecoration(dividerHeight, dividerColor));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactsList.setLayoutManager(layoutManager);

        inviteButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        if (adapter == null) {
            return;
        }

        if (v == inviteButton) {
            // A fresh set is used, so only contacts that are selected and currently displayed are
            // invited. Selections hidden by the active filter are left out.
            Set<String> selectedEmails = new HashSet<>();
            adapter.saveSelection(selectedEmails);
            if (selectedEmails == null || selectedEmails.isEmpty()) {
                return;
            }

            List<String> invitingEmails = new ArrayList<>(selectedEmails);
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            // The confirm dialog calls back into inviteContactsConfirmed on this fragment with the
            // list of emails, or with null if it was not confirmed.
            dialogFragment.setArguments(BundleBuilder.fromPairs()
                    .putParcelable(ConfirmDialogFragment.BUNDLE_CALLBACK, createCallback("inviteContactsConfirmed"))
                    .putStringList(ConfirmDialogFragment.BUNDLE_EMAILS, invitingEmails)
                    .build());
            dialogFragment.show(getFragmentManager(), ConfirmDialogFragment.FRAGMENT_TAG);
        }
    }

    @CallbackKeep
    private void inviteContactsConfirmed(List<String> invitingEmails) {
        // Null comes from a dismissed confirm dialog. An empty list has nothing to send.
        if (invitingEmails == null || invitingEmails.isEmpty()) {
            return;
        }

        // The task fragment is found or created by the fragment manager, so the request is not
        // tied to this fragment's view. Its reply arrives in onInviteContacts.
        ContactsTaskFragment fragment = ContactsTaskFragment.findOrCreate(getFragmentManager());
        fragment.inviteContacts(invitingEmails, createCallback("onInviteContacts"));
    }

    @CallbackKeep
    private void onInviteContacts(DsApiResponse<DsApiSuccess> response, List<String> inviteEmails) {
        ResultDialogFragment dialog = new ResultDialogFragment();

        Bundle args = BundleBuilder.fromPairs()
                .putParcelable(ResultDialogFragment.BUNDLE_CALLBACK, createCallback("onResultDialog"))
                .putStringList(ResultDialogFragment.BUNDLE_EMAILS, inviteEmails)
                .build();
        // There are three outcomes. A result means success, and the success dialog is shown.
        // Otherwise performRequest gets the error along with a callback that reruns
        // inviteContactsConfirmed with the same emails. If performRequest returns true, it handled
        // the error and no dialog is shown; if it returns false, the failure dialog is shown.
        if (DsApiUtilities.hasResult(response)) {
            args.putBoolean(ResultDialogFragment.BUNDLE_SUCCESS, true);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), ResultDialogFragment.FRAGMENT_TAG);
        } else if (performRequest(false, null, createCallback("inviteContactsConfirmed").setArgsAndReturn(inviteEmails), response.error)) {
            //the error was handled, so no result dialog is required
        } else {
            //show the dialog with error
            args.putBoolean(ResultDialogFragment.BUNDLE_SUCCESS, false);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), ResultDialogFragment.FRAGMENT_TAG);
        }
    }

    @CallbackKeep
    public void onResultDialog(boolean lastAttemptSuccess, List<String> invitingEmails) {
        if (lastAttemptSuccess) {
            // Whether this screen is part of registration is read from the arguments under a fixed
            // key. It decides whether the activity reports RESULT_OK before finishing.
            boolean registrationMode = getArgs().getBoolean("com.garlevio.android.voicestorm.RegistrationMode", false);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (registrationMode) {
                    // After a failure nothing happens, so the user stays on the list and can try
                    // again.
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // applyFilter runs on every start. It creates the first adapter after onCreateView and
        // rebuilds it when the fragment becomes visible again.
        getActivity().setTitle(R.string.title_activity_contacts_2nd);

        //attach an adapter with the lists filtered by the current search text, if any
        applyFilter(searchText);
    }

    /**
     * Rebuilds the adapter from the full lists (null text) or from the contacts that markMatches
     * flagged. The current selection is carried over through selectedEmails. Empty text is not
     * null, so it takes the filtering branch. There markMatches builds no pattern and flags every
     * contact that has at least one non-null name or email field.
     */
    private void applyFilter(String text) {
        List<Contact> displayInviteContacts;
        List<Contact> displayJoinedContacts;

        if (text == null) {
            //just show all lists un-filtered, clearing any highlights from a previous search
            markMatches(null);
            displayInviteContacts = invitableContacts;
            displayJoinedContacts = joinedContacts;
        } else {
            //update lists to be filtered
            markMatches(text);

            List<Contact> filteredInviteContacts = new ArrayList<>();
            List<Contact> filteredJoinedContacts = new ArrayList<>();

            // This relies on markMatches having just set matched on every contact in both lists.
            for (Contact contact : invitableContacts) {
                if (contact.matched) {
                    filteredInviteContacts.add(contact);
                }
            }

            for (Contact contact : joinedContacts) {
                if (contact.matched) {
                    filteredJoinedContacts.add(contact);
                }
            }

            displayInviteContacts = filteredInviteContacts;
            displayJoinedContacts = filteredJoinedContacts;
        }

        //only show the list and invite button if we have items to show
        boolean hasContacts = !(displayInviteContacts.isEmpty() && displayJoinedContacts.isEmpty());

        // When nothing matches, the list and button are hidden. The old adapter is kept, and its
        // selection is saved on the next rebuild.
        contactsList.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        // The old adapter's flags are saved before the new adapter overwrites them in
        // restoreSelection. Both adapters share the same Contact objects, so skipping the save
        // would lose the latest clicks.
        if (hasContacts) {
            if (adapter != null) {
                //save current selection from outgoing adapter
                adapter.saveSelection(selectedEmails);
            }

            //attach new adapter with current lists
            adapter = new Adapter(displayInviteContacts, displayJoinedContacts, new Adapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(int totalSelectableContacts, int totalSelectedContacts) {
                    boolean isButtonEnabled = totalSelectedContacts > 0;
                    if (isButtonEnabled != inviteButton.isEnabled()) {
                        inviteButton.setEnabled(isButtonEnabled);
                    }
                }
            });
            // This sets the selected flags from the saved emails, refreshes the select-all box,
            // and fires the listener, which updates whether the invite button is enabled.
            adapter.restoreSelection(selectedEmails);

            contactsList.setVisibility(View.VISIBLE);
            contactsList.setAdapter(adapter);
        }
    }

    /**
     * Sets matched on every contact and rebuilds its bold spans. With null or empty text no
     * pattern is built, so all spans are cleared and the highlights of the last search disappear.
     */
    private void markMatches(String subSeq) {
        Pattern pattern = null;
        if (!TextUtils.isEmpty(subSeq)) {
            // "\b" anchors the quoted text at a word boundary, and quoting makes characters like
            // "." literal. With "an", "Anna" and "Mary Ann" match case-insensitively, but "Joan"
            // does not.
            String regex = "\\b" + Pattern.quote(subSeq);
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }

        for (Contact contact : invitableContacts) {
            contact.matched = matchesContact(contact, pattern);
        }

        for (Contact contact : joinedContacts) {
            contact.matched = matchesContact(contact, pattern);
        }
    }

    /**
     * All three fields are always passed through highlightMatches, even when an earlier one has
     * already matched. That way each field gets its spans cleared and rehighlighted.
     */
    private static boolean matchesContact(Contact contact, Pattern pattern) {
        boolean emailMatch = highlightMatches(contact.email, pattern);
        boolean firstNameMatch = highlightMatches(contact.firstName, pattern);
        boolean lastNameMatch = highlightMatches(contact.lastName, pattern);

        return (emailMatch || firstNameMatch || lastNameMatch);
    }

    /**
     * Removes the old spans and then bolds every match. It returns true when a non-null span has a
     * match, or when the pattern is null. A null span never matches.
     */
    private static boolean highlightMatches(SpannableString span, Pattern pattern) {
        boolean hasMatch = false;

        if (span != null) {
            clearSpans(span);

            if (pattern != null) {
                Matcher matcher = pattern.matcher(span);
                while (matcher.find()) {
                    span.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hasMatch = true;
                }
            } else {
                // With no pattern, any non-null field counts as a match, which keeps every contact
                // in an unfiltered list.
                hasMatch = true;
            }
        }

        return hasMatch;
    }

    /**
     * Every span of any type is removed, not only the bold StyleSpans added by highlightMatches.
     */
    private static void clearSpans(SpannableString span) {
        Object[] spans = span.getSpans(0, span.length(), Object.class);
        if (spans != null && spans.length > 0) {
            for (Object obj : spans) {
                span.removeSpan(obj);
            }
        }
    }

    /**
     * Only contact rows get divider space, and the last row of each section gets none.
     * getItemOffsets reserves the space, and onDrawOver fills it.
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration {

        private int dividerHeight;
        private int dividerColor;

        public DividerDecoration(int dividerHeight, int dividerColor) {
            this.dividerHeight = dividerHeight;
            this.dividerColor = dividerColor;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The rect is reset for every view, so headers and last rows end up with a zero
            // offset.
            outRect.setEmpty();

            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            if (viewHolder.getItemViewType() == Adapter.VIEW_TYPE_ITEM_CONTACT) {
                Adapter.ContactHolder itemHolder = (Adapter.ContactHolder) viewHolder;
                if (!itemHolder.isLastItem()) {
                    outRect.bottom = dividerHeight;
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int leftSidePadding = parent.getPaddingLeft();
            // This is the right edge of the content area, an x coordinate rather than a padding
            // width.
            int rightSidePadding = parent.getWidth() - parent.getPaddingRight();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dividerColor);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                if (viewHolder.getItemViewType() == Adapter.VIEW_TYPE_ITEM_CONTACT) {
                    Adapter.ContactHolder childHolder = (Adapter.ContactHolder) viewHolder;
                    if (!childHolder.isLastItem()) {
                        RecyclerView.LayoutParams childParams = (RecyclerView.LayoutParams) child.getLayoutParams();

                        // The divider starts just below the child's bottom margin and spans
                        // dividerHeight pixels, matching the space reserved in getItemOffsets.
                        int back = child.getBottom() + childParams.bottomMargin;
                        int front = back + dividerHeight;

                        c.drawRect(leftSidePadding, back, rightSidePadding, front, paint);
                    }
                }
            }
        }
    }

    /**
     * Lays out the rows as: invite header, invite contacts, joined header, joined contacts. A
     * section is left out entirely when its list is empty. With 3 invitable and 2 joined contacts
     * there are 7 rows: 0 header, 1 to 3 invitable, 4 header, 5 to 6 joined.
     */
    private static class Adapter extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_ITEM_CONTACT = 0;
        public static final int VIEW_TYPE_HEADER_CONTACT = 1;

        private List<Contact> invitableContacts;
        private List<Contact> joinedContacts;

        /**
         * Only the invite-section header is kept here, and it backs select-all and the check state
         * refreshed in refreshSelectionState. It stays null until position 0 is bound.
         */
        private Adapter.HeaderHolder headerHolder;
        private CheckBox selectAllBox;

        /**
         * These are static, so they are shared by all adapters. onCreateView sets them from the
         * theme colours.
         */
        public static int primaryTextColor;
        public static int minorTextColor;

        public interface OnSelectionChangedListener {
            void onSelectionChanged(int totalSelectableContacts, int totalSelectedContacts);
        }

        private OnSelectionChangedListener selectionListener;

        /**
         * A null list becomes an empty list, so the count and bind methods need no null checks.
         */
        public Adapter(List<Contact> invitableContacts, List<Contact> joinedContacts, OnSelectionChangedListener selectionListener) {
            this.invitableContacts = invitableContacts;
            if (this.invitableContacts == null) {
                this.invitableContacts = new ArrayList<>();
            }
            this.joinedContacts = joinedContacts;
            if (this.joinedContacts == null) {
                this.joinedContacts = new ArrayList<>();
            }
            this.selectionListener = selectionListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The result stays null if the parent has no context or the view type is unknown.
            RecyclerView.ViewHolder viewHolder = null;

            Context context = parent.getContext();
            if (context != null) {
                switch (viewType) {
                    case VIEW_TYPE_ITEM_CONTACT:
                        View contactView = LayoutInflater.from(context).inflate(R.layout.item_contacts, parent, false);
                        viewHolder = new ContactHolder(contactView);
                        break;

                    case VIEW_TYPE_HEADER_CONTACT:
                        View headerView = LayoutInflater.from(context).inflate(R.layout.item_contacts_header, parent, false);
                        viewHolder = new HeaderHolder(headerView);
                        break;
                }
            }

            return viewHolder;
        }

        /**
         * Position 0 belongs to the invite header whenever that section exists, so the invite rows
         * take positions 1 to size. The joined block then starts at invite size plus 1; with 3
         * invitable contacts, position 4 maps to joinedPosition 0, its header.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //each section (invite list and joined), has a header + list, so we need to keep track of
            //relative position relative to each list

            boolean hasInviteSection = false;

            if (!invitableContacts.isEmpty()) {
                hasInviteSection = true;
                // The bound holder is remembered so select-all clicks and selection refreshes can
                // reach this header's checkbox.
                if (position == 0) {
                    headerHolder = (Adapter.HeaderHolder) holder;
                    headerHolder.bindHeader(R.plurals.contacts_count_to_invite, invitableContacts.size(), true);
                    selectAllBox = headerHolder.selectAllCheckBox;
                } else if (0 < position && position <= invitableContacts.size()) {
                    ContactHolder itemHolder = (ContactHolder) holder;
                    // The flag is true for the last invitable row, which tells the divider
                    // decoration to skip the line under it.
                    itemHolder.bind(invitableContacts.get(position - 1), position == invitableContacts.size());
                }
            }

            // For positions inside the invite block, joinedPosition is zero or negative. With the
            // invite section present, both branches here are skipped unless the position falls
            // inside the joined block.
            if (!joinedContacts.isEmpty()) {
                //adjust position for the first header view
                int joinedPosition = position - (hasInviteSection ? invitableContacts.size() + 1 : 0);

                if (joinedPosition == 0) {
                    Adapter.HeaderHolder header = (Adapter.HeaderHolder) holder;
                    header.bindHeader(R.plurals.contacts_count_already_joined, joinedContacts.size(), false);
                } else if (0 < joinedPosition && joinedPosition <= joinedContacts.size()) {
                    ContactHolder itemHolder = (ContactHolder) holder;
                    itemHolder.bind(joinedContacts.get(joinedPosition - 1), joinedPosition == joinedContacts.size());
                }
            }
        }

        @Override
        public int getItemCount() {
            // Each non-empty list adds one header row, so an empty list adds nothing, not even a
            // header.
            int count = 0;
            if (!invitableContacts.isEmpty()) {
                //add the size of the list plus header
                count += invitableContacts.size() + 1;
            }
            if (!joinedContacts.isEmpty()) {
                //add the size of the list plus header
                count += joinedContacts.size() + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The position is shifted by the invite block so the joined check below tests the
            // joined header at relative 0. With 3 invitable contacts, position 4 becomes 0 and
            // returns a header.
            if (!invitableContacts.isEmpty()) {
                if (position == 0) {
                    return VIEW_TYPE_HEADER_CONTACT;
                }
                //adjust offset to reference joined contacts list block,
                //since we know the header is taken up by a block in the invite list
                position -= invitableContacts.size() + 1;
            }
            if (!joinedContacts.isEmpty()) {
                if (position == 0) {
                    return VIEW_TYPE_HEADER_CONTACT;
                }
            }
            return VIEW_TYPE_ITEM_CONTACT;
        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Refreshing here pushes the initial selected count to the listener, so the invite
            // button's enabled state is set as soon as the adapter is attached.
            refreshSelectionState();
        }

        /**
         * A row for one contact. The whole row is the touch target, and the checkbox only shows
         * the state.
         */
        private class ContactHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private CompoundButton invitedCheck;
            private TextView nameText;
            private TextView emailText;
            private ImageView profileImage;

            private boolean lastItem;

            public ContactHolder(View contactView) {
                super(contactView);

                if (itemView != null) {
                    profileImage = (ImageView) itemView.findViewById(R.id.item_contact_profile_image);
                    nameText = (TextView) itemView.findViewById(R.id.item_contact_name);
                    emailText = (TextView) itemView.findViewById(R.id.item_contact_email);
                    invitedCheck = (CompoundButton) itemView.findViewById(R.id.item_contact_invited);
                    // The checkbox must not take clicks itself. Clicks go to the row's onClick,
                    // which toggles it and updates the contact.
                    invitedCheck.setClickable(false);
                }
            }

            public void bind(Contact contact, boolean lastItem) {
                // Stored for the divider decoration, which reads it through isLastItem.
                this.lastItem = lastItem;

                //build the display name from the first and last name
                SpannableStringBuilder name = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(contact.firstName)) {
                    name.append(contact.firstName);
                }
                if (!TextUtils.isEmpty(contact.lastName)) {
                    if (name.length() > 0) {
                        name.append(" ");
                    }
                    name.append(contact.lastName);
                }
                nameText.setText(name);

                if (!TextUtils.isEmpty(contact.email)) {
                    emailText.setText(contact.email);
                }

                //updated item views, based on whether or not it's invitable, and saved selection
                if (contact.result == DsApiEnums.MergedContactResultEnum.AlreadyExists) {
                    //already existing users do not have a check box and remain faded
                    nameText.setTextColor(minorTextColor);
                    // These rows stay visible but cannot be selected. The click listener is
                    // removed in case this recycled holder previously showed an invitable contact.
                    invitedCheck.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    itemView.setClickable(false);
                } else {
                    nameText.setTextColor(primaryTextColor);
                    invitedCheck.setVisibility(View.VISIBLE);
                    invitedCheck.setChecked(contact.selected);
                    itemView.setOnClickListener(this);
                }

                // The photo view is shown only after Picasso loads the image and is hidden on
                // failure. With no URI it is hidden right away.
                if (!TextUtils.isEmpty(contact.photoUri)) {
                    Picasso.with(profileImage.getContext())
                            .load(contact.photoUri)
                            .into(profileImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    profileImage.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    profileImage.setVisibility(View.GONE);
                                }
                            });
                } else {
                    profileImage.setVisibility(View.GONE);
                }
            }

            public boolean isLastItem() {
                return lastItem;
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Only positions 1 to the invitable count map to invitable contacts, and index
                // position minus 1 picks the contact. Joined rows never attach this listener.
                if (position >= 1 && position <= invitableContacts.size()) {
                    //contact item was clicked so toggle and update
                    invitedCheck.toggle();
                    // This rebinds the row. The bind reads contact.selected, which is set just
                    // below, before the rebind runs on the next layout pass.
                    notifyItemChanged(position);

                    Contact contact = invitableContacts.get(position - 1);
                    // The checkbox state is copied into the contact, because the flag is what
                    // saveSelection and refreshSelectionState read.
                    contact.selected = invitedCheck.isChecked();

                    refreshSelectionState();
                }
            }
        }

        private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView contactsText;
            private TextView selectAllLabel;
            private CheckBox selectAllCheckBox;

            public HeaderHolder(View view) {
                super(view);

                if (itemView != null) {
                    contactsText = (TextView) itemView.findViewById(R.id.item_contacts_text);
                    selectAllLabel = (TextView) itemView.findViewById(R.id.item_contacts_select_all_label);
                    selectAllCheckBox = (CheckBox) itemView.findViewById(R.id.item_contacts_select_all);
                }
            }

            /**
             * volatileData is true only for the invite header. Only that header shows and wires
             * the select-all label and checkbox. The joined header shows just its count.
             */
            public void bindHeader(int plurals, int quantity, boolean volatileData) {
                Context context = itemView.getContext();
                String countText = context.getResources().getQuantityString(plurals, quantity, quantity);

                contactsText.setText(countText);

                //update header item so select all is available when viewing selectable contacts
                selectAllLabel.setVisibility(volatileData ? View.VISIBLE : View.GONE);
                selectAllLabel.setOnClickListener(volatileData ? this : null);
                selectAllCheckBox.setVisibility(volatileData ? View.VISIBLE : View.GONE);
                selectAllCheckBox.setOnClickListener(volatileData ? this : null);
                selectAllCheckBox.setClickable(volatileData);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Only the invite header sits at position 0, so the joined header's controls are
                // ignored even if they were clicked.
                if (position == 0) {
                    //only respond to click if this is the header at position zero - no other headers are interactive
                    switch (v.getId()) {
                        // A click on the checkbox has already toggled it, so its new state is
                        // applied. A click on the label flips the current state instead.
                        case R.id.item_contacts_select_all:
                            //clicking the checkbox itself set that check state on the contacts
                            selectAll(headerHolder.selectAllCheckBox.isChecked());
                            break;

                        case R.id.item_contacts_select_all_label:
                            //clicking the text toggle state of the checkbox
                            selectAll(!headerHolder.selectAllCheckBox.isChecked());
                            break;
                    }
                }
            }

            public void setSelectAllChecked(boolean checked) {
                selectAllCheckBox.setChecked(checked);
            }
        }

        /**
         * Sets every displayed invitable contact to the given state. It then syncs the header box
         * and rebinds the invite rows at positions 1 to size so their checkboxes redraw.
         */
        private void selectAll(boolean checked) {
            //mark all invitable contacts with the new state
            setAllContactsChecked(checked);

            //update buttons/header to new state
            headerHolder.selectAllCheckBox.setChecked(checked);
            notifyItemRangeChanged(1, invitableContacts.size());
        }

        private void setAllContactsChecked(boolean checked) {
            for (Contact contact : invitableContacts) {
                contact.selected = checked;
            }

            refreshSelectionState();
        }

        /**
         * Recounts the selected flags, ticks select-all only when every invitable contact is
         * selected, and reports the counts. The listener only needs the selected count, since the
         * button is enabled whenever it is above zero.
         */
        private void refreshSelectionState() {
            //count the contacts that are currently selected
            int totalSelectedContacts = 0;
            for (Contact contact : invitableContacts) {
                if (contact.selected) {
                    ++totalSelectedContacts;
                }
            }

            if (headerHolder != null) {
                headerHolder.setSelectAllChecked(totalSelectedContacts == invitableContacts.size());
            }

            notifySelectionCount(totalSelectedContacts);
        }

        /**
         * The listener gets both the selectable total and the selected total.
         */
        private void notifySelectionCount(int totalSelectedContacts) {
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(invitableContacts.size(), totalSelectedContacts);
            }
        }

        /**
         * Rebuilds each displayed invitable contact's selected flag from the email set. Each
         * invitable contact must have a non-null email, since toString is called on it.
         */
        public void restoreSelection(Set<String> selectedEmails) {
            for (Contact contact : invitableContacts) {
                //use emails to track what was selected from prior adapter state
                contact.selected = selectedEmails.contains(contact.email.toString());
            }

            refreshSelectionState();
            notifyItemRangeChanged(1, invitableContacts.size());
        }

        /**
         * Adds the emails of selected contacts and removes those of unselected displayed contacts.
         * Entries for contacts not in this adapter are left as they are, which keeps selections
         * hidden by a filter.
         */
        public void saveSelection(Set<String> emails) {
            for (Contact contact : invitableContacts) {
                if (contact.selected) {
                    emails.add(contact.email.toString());
                } else {
                    emails.remove(contact.email.toString());
                }
            }
        }
    }
}
