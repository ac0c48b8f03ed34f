/*
 * Lets a user with broadcast rights pick target divisions, then moves on to recipient selection.
 * It asks the task fragment for the user's permissions and the division list, and keeps only the
 * divisions the user may broadcast to. The kept divisions are cached and shown in the
 * DivisionsView. Selection changes update a text summary and the visibility of the Next menu item.
 * Moving on writes the chosen division ids into the params and replaces this screen with
 * BroadcastSelectRecipientFragment on the back stack.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.customviews.DivisionsView;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectDivisionsBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiDivisions;
import com.garlevio.dsapi.v1.type.DsApiUserPermissionsInfo;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BroadcastSelectDivisionFragment extends HelperFragment implements DivisionsView.OnSelectionChangedListener {
	public static final String FRAGMENT_TAG = BroadcastSelectDivisionFragment.class.getName() + "TAG";

	FragmentBroadcastSelectDivisionsBinding binding;
	MenuItem nextMenuItem;
	Truss selectionSummary;
	BroadcastComposeHelper.PostBroadcastParams postBroadcastParams;

	/**
	 * Null params are stored as a null parcelable; onCreateView then starts from fresh params.
	 */
	public static BroadcastSelectDivisionFragment newInstance(@Nullable BroadcastComposeHelper.PostBroadcastParams postBroadcastParams) {
		BroadcastSelectDivisionFragment fragment = new BroadcastSelectDivisionFragment();
		fragment.setArguments(
				BundleBuilder.fromPairs(new String[0]).putParcelable(BroadcastComposeHelper.sendBroadcastArgsKey, postBroadcastParams != null ? Parcels.wrap(BroadcastComposeHelper.PostBroadcastParams.class, postBroadcastParams) : null).build()
		);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentBroadcastSelectDivisionsBinding.inflate(inflater, container, false);
		getActivity().setTitle(R.string.title_fragment_broadcast_select_division);

		binding.divisionsView.setOnSelectionChangedListener(this);
		binding.setFragment(this);
		setHasOptionsMenu(true);

		// The params are read again each time the view is created. Missing params become new ones;
		// otherwise the result of PostBroadcastParams.copyOf is what this screen edits.
		postBroadcastParams = Parcels.unwrap(getArgs().getParcelable(BroadcastComposeHelper.sendBroadcastArgsKey));
		if (postBroadcastParams == null) {
			postBroadcastParams = new BroadcastComposeHelper.PostBroadcastParams();
		} else {
			postBroadcastParams = BroadcastComposeHelper.PostBroadcastParams.copyOf(postBroadcastParams);
		}

		fetchManagedDivisionsForBroadcasting();

		return binding.getRoot();
	}

	@CallbackKeep
	private void fetchManagedDivisionsForBroadcasting() {
		BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).fetchUserPermissions(createCallback("onManagedDivisionsForBroadcasting"));
	}

	@CallbackKeep
	public void onManagedDivisionsForBroadcasting(DsApiResponse<DsApiUserPermissionsInfo> permissionsResponse, DsApiResponse<DsApiDivisions> divisionsResponse) {
		// Both responses must have results. If either fails, performRequest receives both errors
		// and uses this fetch as the retry.
		if (DsApiUtilities.hasResult(permissionsResponse) && DsApiUtilities.hasResult(divisionsResponse)) {
			if (!Utilities.isListEmpty(permissionsResponse.result.editBroadcast) && !Utilities.isListEmpty(divisionsResponse.result.divisions)) {
				List<DsApiDivision> divisions = new ArrayList<>();
				for (DsApiDivision division : divisionsResponse.result.divisions) {
					// Keeps only divisions whose id is in the editBroadcast list. For example,
					// divisions A, B and C with editBroadcast [B] show and cache only B.
					if (permissionsResponse.result.editBroadcast.contains(division.divisionId)) {
						divisions.add(division);
					}
				}
				Caches.putDivisions(divisions);
				binding.divisionsView.setDivisions(divisions);
			} else {
				// User doesn't manage any division, no need for this screen
				ViewUtils.showToast(getContext(), getString(R.string.divisions_error_none));
				// Skips ahead with no divisions, so the recipient screen is opened with an empty
				// divisionIds list.
				proceedWithDivisions(null);
			}
		} else {
			performRequest(true, null, createCallback("fetchManagedDivisionsForBroadcasting"), permissionsResponse.error, divisionsResponse.error);
		}
	}

	@Override
	public void onSelectionChanged(boolean selected, String errorMessage) {
		if (selectionSummary == null) {
			selectionSummary = new Truss();
		}

		BroadcastComposeHelper.appendDivisionNames(getContext(), selectionSummary, binding.divisionsView.getOrderedSelectedDivisions());
		binding.selectedDivisions.setText(selectionSummary.build());
		nextMenuItem.setVisible(selected);
	}

	public void onNextClick(View v) {
		binding.divisionsView.setSelectedIds(null);
		proceedWithDivisions(binding.divisionsView.getOrderedSelectedDivisions());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item id is the string resource id, which onOptionsItemSelected matches. The item
		// starts hidden until onSelectionChanged reports a selection.
		nextMenuItem = menu.add(0, R.string.broadcast_compose_next, 1, R.string.broadcast_compose_next);
		nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		nextMenuItem.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.string.broadcast_compose_next:
				proceedWithDivisions(binding.divisionsView.getOrderedSelectedDivisions());
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Clears divisionIds first, so ids from an earlier visit to this screen do not remain. A null
	 * list leaves the params with no divisions.
	 */
	public void proceedWithDivisions(@Nullable List<DsApiDivision> selectedDivisions) {
		postBroadcastParams.divisionIds.clear();

		if (selectedDivisions != null) {
			for (DsApiDivision d : selectedDivisions) {
				postBroadcastParams.divisionIds.add(d.divisionId);
			}
		}

		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_left_enter,
						R.anim.slide_left_exit,
						R.anim.slide_right_enter,
						R.anim.slide_right_exit)
				.replace(R.id.container, BroadcastSelectRecipientFragment.newInstance(postBroadcastParams))
				.addToBackStack(BroadcastSelectRecipientFragment.FRAGMENT_TAG)
				.commit();
	}
}
