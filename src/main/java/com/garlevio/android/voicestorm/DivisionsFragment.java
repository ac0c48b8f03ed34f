/*
 * Shows the current user's divisions and lets the user edit and save the selection. The
 * editingDivisions flag survives recreation through the saved-state bundle and is toggled by a
 * custom toolbar icon, and refreshEditState keeps the view and icon in step with it. Divisions
 * come from cached settings or are fetched by a GetDivisionsJob. Results return through callbacks
 * made by createCallback with the names of the @CallbackKeep methods. Saving shows a progress
 * dialog and sends the selection through ProfileTaskFragment. On success it rebinds the user and
 * leaves edit mode. Pull-to-refresh also leaves edit mode and fetches again.
 */
package com.garlevio.android.voicestorm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.databinding.FragmentDivisionsBinding;
import com.garlevio.android.voicestorm.jobs.GetDivisionsJob;
import com.garlevio.android.voicestorm.profile.ProfileTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.sage.voices.R;

import java.util.Collection;

public class DivisionsFragment extends HelperFragment implements SwipeRefreshLayout.OnRefreshListener {
    FragmentDivisionsBinding binding;

    private boolean editingDivisions;
    private ImageView editIconView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        // The flag is restored here, but the icon only shows it once onCreateOptionsMenu calls
        // refreshEditState.
        editingDivisions = (savedInstanceState != null && savedInstanceState.getBoolean("BUNDLE_EDITING_DIVISIONS"));

        binding = FragmentDivisionsBinding.inflate(inflater, container, false);
        binding.swipeRefreshLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        binding.setFragment(this);

        DsApiDivisions divisions = DsApiSettings.getInstance().getDivisions();
        DsApiUser user = DsApiCurrentUser.getInstance().getUser();
        binding.setUser(user);
        // With no cached divisions a fetch starts. With cached divisions whose selection is
        // disabled, nothing is bound.
        if (divisions == null) {
            fetchDivisions();
        } else if (DivisionsView.isSelectionEnabled(divisions)) {
            binding.setDivisions(divisions);
        }

        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.menu_divisions, menu);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A custom action view replaces the plain menu icon so its drawable can switch between
        // edit and done.
        editIconView = (ImageView)inflater.inflate(R.layout.menu_discussion_custom_view, getHelperActivity().getToolbar(), false);
        editIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap enters edit mode. A later tap saves, and edit mode ends only when
                // onSaveDivisions sees a successful response.
                if (!editingDivisions) {
                    editingDivisions = true;
                    refreshEditState();
                } else {
                    // Save only while no error message is shown.
                    if (TextUtils.isEmpty(binding.getErrorMessage())) {
                        saveDivisions(v);
                    }
                }
            }
        });

        MenuItem editMenuItem = menu.findItem(R.id.menu_divisions_edit);
        editMenuItem.setActionView(editIconView);
        // Called here as well because editIconView was null during onCreateView, so the icon now
        // shows the restored state.
        refreshEditState();

        getHelperActivity().applyMenuTint();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView.
        outState.putBoolean("BUNDLE_EDITING_DIVISIONS", editingDivisions);
    }

    @CallbackKeep
    public void fetchDivisions() {
        // Nothing is queued when divisions are disabled for the community, and onDivisions is then
        // never called, so the refresh spinner is stopped here.
        if (DsApiSettings.getInstance().getCommunityInfo().enableDivisons) {
            VoiceStormApp.fromActivity(getActivity()).getJobManager()
                    .addJobInBackground(new GetDivisionsJob(getActivity(), createCallback("onDivisions")));
        } else {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @CallbackKeep
    private void onDivisions(DsApiResponse<DsApiDivisions> response) {
        // Stopped on both outcomes.
        binding.swipeRefreshLayout.setRefreshing(false);
        if (DsApiUtilities.hasResult(response)) {
            binding.setDivisions(response.result);
        } else {
            // If performRequest returns false, the error is shown as a toast. The fetchDivisions
            // callback lets that path run the fetch again.
            if (!performRequest(false, null, createCallback("fetchDivisions"), response.error)) {
                ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageWithDefault(getContext(), null, response.error));
            }
        }
    }

    private void refreshEditState() {
        binding.divisionsView.setEditMode(editingDivisions);

        // editIconView is null until the options menu has been created.
        if (editIconView != null) {
            editIconView.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    editingDivisions ? R.drawable.ic_done_white : R.drawable.ic_edit));
        }
    }

    /**
     * A non-empty message stops the done icon from saving.
     */
    public void showErrorMessage(boolean visible, String errorMessage) {
        binding.setErrorMessage(errorMessage);
    }

    /**
     * The progress dialog opened here is dismissed in onSaveDivisions.
     */
    public void saveDivisions(View v) {
        GenericDialogFragment.showDialog(getActivity(), getString(R.string.progress_bar_saving), false);
        Collection<DsApiDivision> selectedDivisions = binding.divisionsView.getSelectedDivisions();
        ProfileTaskFragment.getOrCreate(getFragmentManager()).updateDivisions(selectedDivisions, createCallback("onSaveDivisions"));
    }

    @CallbackKeep
    private void onSaveDivisions(DsApiResponse<DsApiUser> response) {
        // Dismissed first so the dialog closes whether the save succeeded or failed.
        GenericDialogFragment.dismissFragment(getFragmentManager());

        if (DsApiUtilities.hasResult(response)) {
            // Resets divisionsView's selected ids with null before the refreshed user is bound.
            binding.divisionsView.setSelectedIds(null);

            // We've had a successful change. Refresh data and end edit mode.
            binding.setUser(DsApiCurrentUser.getInstance().getUser());
            editingDivisions = false;
            refreshEditState();
        } else {
            // On failure the fragment stays in edit mode. A message set here stops further saves
            // until it is cleared.
            if (!performRequest(false, null, null, response.error)) {
                binding.setErrorMessage(ErrorUtils.getErrorMessageWithDefault(getContext(), null, response.error));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Leaves edit mode before fetching, which drops any unsaved selection.
        editingDivisions = false;
        refreshEditState();
        fetchDivisions();
    }
}
