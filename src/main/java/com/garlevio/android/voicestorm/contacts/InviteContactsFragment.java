/*
 * Shows a prompt naming the community and, when the private mobile community has whitelisted
 * domains, lists them. The continue button checks the READ_CONTACTS permission and then starts the
 * import, or asks for the permission first. The phone's contacts are imported and then posted
 * through the shared ContactsTaskFragment. Depending on the counts that come back, this fragment
 * is replaced by a contact chooser, an error screen or a plain message. The strings given to
 * createCallback ("onGetMobileContacts", "onPostContacts", "startTask") match the names of the
 * public @CallbackKeep methods below. startTaskOnResume carries a permission grant that arrives
 * while the fragment is not resumed over to onResume.
 */
package com.garlevio.android.voicestorm.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.activity.TextViewFragment;
import com.garlevio.android.voicestorm.customviews.LinkButton;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.sage.voices.R;

import java.util.ArrayList;

public class InviteContactsFragment extends HelperFragment {
    public static final String FRAGMENT_TAG = InviteContactsFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Set only when the permission is granted while the fragment is not resumed; onResume starts
     * the task and then clears it.
     */
    private boolean startTaskOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo =
                                            DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
        // Without private mobile community info no view is built, so the fragment shows nothing.
        if (privateMobileCommunityInfo == null)
            return null;

        View v = inflater.inflate(R.layout.fragment_invite_contacts, container, false);
        assert (v != null);

        // Each view lookup is null-checked, so a layout lacking one of these ids just skips that
        // part of the setup.
        TextView contactsPrompt = (TextView)v.findViewById(R.id.contacts_prompt);
        if (contactsPrompt != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getResources().getString(R.string.contacts_prompt));

            // The community name goes on its own line after the prompt, drawn 1.2 times the
            // prompt's text size.
            SpannableString communityName = new SpannableString(getCommunityName());
            communityName.setSpan(new RelativeSizeSpan(1.2F), 0, communityName.length(),
                                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n").append(communityName);

            contactsPrompt.setText(ssb);
        }

        TextView contactsDomainHelp = (TextView)v.findViewById(R.id.contacts_domain_help);
        TextView contactsDomainList = (TextView)v.findViewById(R.id.contacts_domain_list);
        if (contactsDomainHelp != null && contactsDomainList != null) {
            // Help and list are shown only for a non-null, non-empty whitelist; otherwise both are
            // GONE so they take no space.
            if (privateMobileCommunityInfo.whitelistDomains != null &&
                        !privateMobileCommunityInfo.whitelistDomains.isEmpty()) {
                contactsDomainHelp.setVisibility(View.VISIBLE);
                contactsDomainList.setVisibility(View.VISIBLE);
                contactsDomainList.setText(getDomainList());
            } else {
                contactsDomainHelp.setVisibility(View.GONE);
                contactsDomainList.setVisibility(View.GONE);
            }
        }

        Button contactsContinue = (Button)v.findViewById(R.id.contacts_continue);
        if (contactsContinue != null) {
            contactsContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkContactsPermission();
                }
            });
        }

        LinkButton contactsSkip = (LinkButton)v.findViewById(R.id.contacts_skip);
        if (contactsSkip != null) {
            // The skip link appears only when the arguments carry RegistrationMode true; it
            // finishes the activity with RESULT_OK without importing anything.
            if (getArgs().getBoolean("com.garlevio.android.voicestorm.RegistrationMode", false)) {
                contactsSkip.setVisibility(View.VISIBLE);
                contactsSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                });
            } else {
                contactsSkip.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Returns null when no community info is stored.
     */
    static String getCommunityName() {
        DsApiCommunityInfo communityInfo = DsApiSettings.getInstance().getCommunityInfo();
        return communityInfo == null ? null : communityInfo.communityName;
    }

    static String getDomainList() {
        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo =
                DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
        if (privateMobileCommunityInfo == null)
            return null;

        StringBuilder sb = new StringBuilder();
        if (privateMobileCommunityInfo.whitelistDomains != null) {
            for (String domain : privateMobileCommunityInfo.whitelistDomains) {
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append("@").append(domain);
            }
        }

        return sb.toString();
    }

    /**
     * Starts the import at once if already granted; otherwise asks with request code 52, whose
     * answer arrives in onRequestPermissionsResult.
     */
    private void checkContactsPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            startTask();
        } else {
            requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 52);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reacts only to request code 52 with the first result granted; a denial or an empty
        // result array leaves the user on this screen.
        if (requestCode == 52 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant can arrive before the fragment is resumed, so starting is deferred through
            // the flag in that case.
            if (isResumed()) {
                startTask();
            } else {
                startTaskOnResume = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.title_activity_contacts);

        if (startTaskOnResume) {
            // The task starts before the flag is cleared, so a deferred grant runs it exactly
            // once.
            startTask();
            startTaskOnResume = false;
        }
    }

    /**
     * Also passed as the retry callback from onPostContacts, so a retry reruns both the import and
     * the post from the start.
     */
    @CallbackKeep
    public void startTask() {
        ContactsTaskFragment.findOrCreate(getFragmentManager()).importMobileContacts(getActivity(),
                                                            createCallback("onGetMobileContacts"));
    }

    @CallbackKeep
    public void onGetMobileContacts(ContactUtils.GetMobileContactsResult getMobileContactsResult) {
        // Null or empty contacts replace this fragment's container with a text message;
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        if (getMobileContactsResult.contacts == null || getMobileContactsResult.contacts.isEmpty()) {
            // There are no contacts on the phone.
            getFragmentManager().beginTransaction().replace(getId(),
                                                            TextViewFragment.newInstanceWithResId(R.string.contacts_none)
                                                          ).commitAllowingStateLoss();
        } else {
            // Non-empty contacts are posted, and the outcome is handled in onPostContacts.
            ContactsTaskFragment.findOrCreate(getFragmentManager()).postContacts(getMobileContactsResult,
                    createCallback("onPostContacts"));
        }
    }

    @CallbackKeep
    public void onPostContacts(ContactsTaskFragment.PostContactsResult postContactsResult) {
        // Without a server result, the server error, a default message and startTask as callback
        // go to performRequest.
        if (DsApiUtilities.hasResult(postContactsResult.response)) {
            // When any contact can be invited, the chooser gets the invited and the already-joined
            // lists. The raw ArrayList casts need both lists to be ArrayList instances at runtime.
            if (postContactsResult.invitedCount > 0) {
                ChooseContactsFragment chooseContactsFragment = new ChooseContactsFragment();
                chooseContactsFragment.setArguments(new BundleBuilder()
                        .putParcelableArrayList(ChooseContactsFragment.INVITE_CONTACTS_KEY,
                                                                    (ArrayList) postContactsResult.invitedContacts)
                        .putParcelableArrayList(ChooseContactsFragment.JOINED_CONTACTS_KEY,
                                                                    (ArrayList) postContactsResult.existingContacts)
                        .build());
                // Added to the back stack so that Back returns to this screen.
                getFragmentManager().beginTransaction()
                        .replace(getId(), chooseContactsFragment,
                                                            ChooseContactsFragment.FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
            } else {
                // There are no eligible contacts on the phone.
                String errorMessage;
                // existingCount both picks the plural form and is formatted into it; e.g. 3
                // existing contacts with 2 outside the domains gives the
                // contacts_exists_but_no_domain_match form for 3, showing 3. With no existing
                // contacts, the fixed contacts_no_domain_match string is used.
                if (postContactsResult.existingCount > 0) {
                    // There are some contacts that already have accounts on the community
                    if (postContactsResult.notInDomainCount > 0) {
                        // There are other Contacts that do not have accounts on the community
                        errorMessage = getResources().
                                            getQuantityString(R.plurals.contacts_exists_but_no_domain_match,
                                                                                    postContactsResult.existingCount,
                                                                                    postContactsResult.existingCount);
                    } else {
                        // There are no other Contacts
                        errorMessage = getResources().
                                            getQuantityString(R.plurals.contacts_exists_but_no_other,
                                                                                    postContactsResult.existingCount,
                                                                                    postContactsResult.existingCount);
                    }
                } else {
                    // There are no contacts on the device that have accounts on the community
                    errorMessage = getString(R.string.contacts_no_domain_match);
                }
                // Puts the error screen into the R.id.container view without a back stack entry.
                getFragmentManager().beginTransaction().replace(R.id.container,
                                                                ContactsErrorFragment.newInstance(errorMessage)
                                                               ).commitAllowingStateLoss();
            }
        } else {
            performRequest(true, getString(R.string.contacts_post_server_error_default),
                            createCallback("startTask"), postContactsResult.response.error);
        }
    }

    /**
     * Shows the message from its arguments above the whitelisted domain list, with an OK button
     * that closes the activity.
     */
    public static class ContactsErrorFragment extends HelperFragment {
        public static final String FRAGMENT_TAG = ContactsErrorFragment.class.getSimpleName() +
                                                                            ".FRAGMENT_TAG";

        public static ContactsErrorFragment newInstance(String errorMessage) {
            ContactsErrorFragment fragment = new ContactsErrorFragment();
            // The message is kept in the arguments under "ARG_MESSAGE", which are restored when
            // the fragment is recreated.
            fragment.setArguments(BundleBuilder.fromPairs(new String[]{ "ARG_MESSAGE",
                                                                        errorMessage }).build());
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_error_contacts, container, false);

            TextView contactsExists = (TextView)v.findViewById(R.id.contacts_exists);

            TextView contactsDomainHelp = (TextView)v.findViewById(R.id.contacts_domain_help);
            // Unlike the outer fragment, these lookups aren't null-checked, so the layout must
            // contain every id used here.
            contactsDomainHelp.setText(getArguments().getString("ARG_MESSAGE"));
            TextView contactsDomainList = (TextView)v.findViewById(R.id.contacts_domain_list);
            contactsDomainList.setText(getDomainList());

            View contactsOk = v.findViewById(R.id.contacts_ok);
            contactsOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK finishes the activity without setting a result.
                    getActivity().finish();
                }
            });

            return v;
        }
    }
}
