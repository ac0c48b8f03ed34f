/*
 * Shows the user's notification preferences as a list of switches in a mobile group and an email
 * group, keeps the user's toggles as pending changes, and saves them on request. When the view is
 * created it either shows the cached preferences or asks the retained NotificationTaskFragment to
 * load them. The result comes back by name to onUserNotificationPreferences, which caches it and
 * builds the adapter. Each switch toggle writes the preference id and new state into
 * changedPreferences and rebuilds the options menu so a Save item appears. Save sends that map to
 * savePreferences, and onPostUserNotificationPreferences caches the response and leaves the
 * screen.
 */
package com.garlevio.android.voicestorm.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiUserNotificationPreference;
import com.sage.voices.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class NotificationSettingsFragment extends ProgressFragment {

    public static final String FRAGMENT_TAG = NotificationSettingsFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    RecyclerView recyclerView;
    /**
     * Pending edits keyed by preference id, holding only the latest state per id. An entry is kept
     * even if the switch is toggled back to its server value, so Save stays visible once anything
     * was touched.
     */
    Map<String, Boolean> changedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            changedPreferences = new HashMap<>();
        } else {
            // Restores the map that onSaveInstanceState wrapped with Parceler, so pending toggles
            // survive activity recreation; the key must match the one used there.
            changedPreferences = Parcels.unwrap(savedInstanceState.getParcelable("CHANGED_NOTIFICATION_PREFERENCES"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        transitionState(R.layout.fragment_notification_setting);

        recyclerView = (RecyclerView) findChildView(R.id.notification_settings_recycler);
        getActivity().setTitle(getString(R.string.fragment_title_notification_settings));
        // Without this, onPrepareOptionsMenu is never called for this fragment and the Save item
        // could not appear.
        setHasOptionsMenu(true);

        // Loads from the network only when the cache is stale; otherwise the adapter is built
        // straight from the cached result.
        if (Caches.isNotificationPreferencesStale()) {
            fetchPreferences();
        } else {
            showPreferences();
        }

        return getRootView();
    }

    /**
     * Also used as the retry action: onUserNotificationPreferences passes
     * createCallback("fetchPreferences"), so renaming this method breaks that string lookup.
     */
    @CallbackKeep
    protected void fetchPreferences() {
        updateState(getString(R.string.progress_bar_loading), true);
        // The callback is resolved by method name, so onUserNotificationPreferences must keep that
        // exact name.
        NotificationTaskFragment.getOrCreateFragment(getFragmentManager()).loadPreferences(createCallback("onUserNotificationPreferences"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("CHANGED_NOTIFICATION_PREFERENCES", Parcels.wrap(changedPreferences));
        super.onSaveInstanceState(outState);
    }

    private void showPreferences() {
        updateState(null, false);
        // Reads from Caches, so it relies on fetch or an earlier load having stored a result
        // first.
        recyclerView.setAdapter(new NotificationAdapter(Caches.getNotificationPreferences()));
    }

    /**
     * On success the result is cached before showPreferences, because showPreferences reads it
     * back from the cache. On failure the error is shown with fetchPreferences as the retry
     * callback.
     */
    @CallbackKeep
    public void onUserNotificationPreferences(NotificationTaskFragment.NotificationPreferenceResult result) {
        if (DsApiUtilities.hasResult(result.response)) {
            // re-load
            Caches.setNotificationPreferences(result);
            showPreferences();
        } else {
            performRequest(true, null, createCallback("fetchPreferences"), result.response.error);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every invalidate, so Save exists only while at least
        // one change is pending.
        menu.clear();
        if (changedPreferences.size() > 0) {
            menu.add(getString(R.string.notification_settings_save)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Does not check which item was chosen; the only item this fragment adds is Save. Returning
     * true marks the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NotificationTaskFragment.getOrCreateFragment(getFragmentManager()).savePreferences(changedPreferences, createCallback("onPostUserNotificationPreferences"));
        return true;
    }

    /**
     * On success the saved preferences replace the cache, a toast is shown and the screen is
     * popped. On failure the error is shown with no retry callback, and changedPreferences is left
     * as it was, so Save remains available.
     */
    @CallbackKeep
    public void onPostUserNotificationPreferences(NotificationTaskFragment.NotificationPreferenceResult result) {
        if (DsApiUtilities.hasResult(result.response)) {
            // back out
            Caches.setNotificationPreferences(result);
            ViewUtils.showToast(getContext(), getString(R.string.success));
            getActivity().onBackPressed();
        } else {
            performRequest(true, null, null, result.response.error);
        }
    }

    /**
     * Flattens the two lists into one: mobile header and items first, then email header and items.
     * A group with no preferences gets no header at all.
     */
    private class NotificationAdapter extends RecyclerView.Adapter {

        private final int viewTypeHeader = 0;
        private final int viewTypeItem = 1;

        List<DsApiUserNotificationPreference> emailPreferences;
        List<DsApiUserNotificationPreference> mobilePreferences;

        public NotificationAdapter(NotificationTaskFragment.NotificationPreferenceResult result) {
            emailPreferences = result.emailPreferences;
            mobilePreferences = result.mobilePreferences;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Any type other than the header type falls through to a switch row.
            switch(viewType) {
                case viewTypeHeader:
                    holder = new HeaderViewHolder(LayoutInflater.from(getContext()).inflate(
                            android.R.layout.simple_list_item_1, parent, false));
                    break;
                case viewTypeItem:
                default:
                    holder = new SwitchViewHolder(LayoutInflater.from(getContext()).inflate(
                            R.layout.item_switchable, parent, false));
                    break;
            }
            return holder;
        }

        /**
         * Positions are mapped the same way as in getItemViewType. For example, with 2 mobile and
         * 3 email preferences, position 0 is the mobile header and 1–2 are mobile rows. Position 3
         * is the email header and 4–6 are email rows. Position 4 fails the mobile range check, is
         * shifted by 2+1 to 1, and binds emailPreferences.get(0).
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!mobilePreferences.isEmpty()) {
                if (position == 0) {
                    ((HeaderViewHolder) holder).setTitle(getString(R.string.notification_settings_header_mobile));
                } else if (position > 0 && position <= mobilePreferences.size()) {
                    ((SwitchViewHolder) holder).bind(mobilePreferences.get(position - 1));
                }
                // Rebases the position so the email group starts at 0. For a mobile row this makes
                // it negative, so the email branch below binds nothing.
                position -= mobilePreferences.size() + 1;
            }

            if (!emailPreferences.isEmpty()) {
                if (position == 0) {
                    ((HeaderViewHolder) holder).setTitle(getString(R.string.notification_settings_header_email));
                } else if (position > 0 && position <= emailPreferences.size()) {
                    ((SwitchViewHolder) holder).bind(emailPreferences.get(position - 1));
                }
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (!mobilePreferences.isEmpty()) {
                // add a header for the group
                count += mobilePreferences.size() + 1;
            }
            if (!emailPreferences.isEmpty()) {
                // add a header for the group
                count += emailPreferences.size() + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (!mobilePreferences.isEmpty()) {
                if (position == 0) {
                    return viewTypeHeader;
                }
                position -= mobilePreferences.size() + 1;
            }

            if (!emailPreferences.isEmpty() && position == 0) {
                return viewTypeHeader;
            }

            return viewTypeItem;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof SwitchViewHolder) {
                // we need to keep our state clear to not broadcast
                ((SwitchViewHolder) holder).switchView.setOnCheckedChangeListener(null);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(android.R.id.text1);
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            }

            public void setTitle(String title) {
                titleView.setText(title);
            }
        }

        /**
         * One preference row: shows its name, reflects the pending or server state, records
         * toggles, and shows the description on long press.
         */
        private class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

            SwitchCompat switchView;
            TextView textView;
            DsApiUserNotificationPreference preference;

            public SwitchViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.item_switchable_text);
                switchView = (SwitchCompat) view.findViewById(R.id.item_switchable_switch);
                view.setOnLongClickListener(this);
            }

            public void bind(DsApiUserNotificationPreference preference) {
                this.preference = preference;
                textView.setText(preference.displayName);
                // A pending edit wins over the server value, so a row scrolled away and back keeps
                // the user's choice.
                if (changedPreferences.containsKey(preference.id)) {
                    switchView.setChecked(changedPreferences.get(preference.id));
                } else {
                    switchView.setChecked(preference.enabled);
                }
                // Attached only after setChecked, so binding the row does not itself record a
                // change.
                switchView.setOnCheckedChangeListener(this);
            }

            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                        .setMessage(preference.description)
                        .create().show();
                return true;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changedPreferences.put(preference.id, isChecked);
                // Triggers onPrepareOptionsMenu again so the Save item appears after the first
                // toggle.
                getActivity().invalidateOptionsMenu();
            }
        }
    }
}
