/*
 * Lets a broadcast author pick recipients by type-ahead search within the params' division ids, or
 * pick every member at once, before opening the compose screen. onCreate unwraps and copies the
 * PostBroadcastParams from the arguments, and all edits land on that copy, which is then handed to
 * BroadcastComposeHelper.openComposeFragment. Typing two or more characters asks
 * BroadcastComposeTaskFragment for matches, and the reply comes back through
 * onManagedRecipientSearch into the RecipientsAdapter. Each selection change in the adapter calls
 * onSelectionChanged, which refreshes the selected-names text and the Next item's visibility. Next
 * copies the selection into params.
 */
package com.garlevio.android.voicestorm.broadcast;

import static com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.sendBroadcastArgsKey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.PostBroadcastParams;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectRecipientsBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDivision;
import com.garlevio.dsapi.v1.type.DsApiTypeAhead;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.sage.voices.R;

import java.util.List;

import org.parceler.Parcels;

public class BroadcastSelectRecipientFragment extends HelperFragment
		implements View.OnClickListener, RecipientsAdapter.SelectionListener {
	public static final String FRAGMENT_TAG = BroadcastSelectRecipientFragment.class.getName() + "TAG";

	/**
	 * Copy of the argument params; its recipients are cleared and refilled before each navigation,
	 * so they always mirror the latest choice.
	 */
	PostBroadcastParams params;
	FragmentBroadcastSelectRecipientsBinding binding;
	RecipientsAdapter adapter;
	MenuItem nextMenuItem;
	/**
	 * One builder shared by every rebuild of the selected-recipients text, unlike the divisions
	 * line, which builds with a fresh Truss.
	 */
	Truss truss;

	public static BroadcastSelectRecipientFragment newInstance(@NonNull PostBroadcastParams params) {
		Bundle args = BundleBuilder.fromPairs().putParcelable(sendBroadcastArgsKey, Parcels.wrap(params)).build();
		BroadcastSelectRecipientFragment fragment = new BroadcastSelectRecipientFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = (PostBroadcastParams) Parcels.unwrap(getArguments().getParcelable(sendBroadcastArgsKey));
		// work on a copy of the params passed in the arguments
		params = PostBroadcastParams.copyOf(params);
		// Passing savedInstanceState lets the adapter restore its results and selection after
		// recreation; onSaveInstanceState writes that state through saveState.
		adapter = new RecipientsAdapter(savedInstanceState);
		truss = new Truss();
		adapter.setSelectionListener(this);
		setHasOptionsMenu(true);
	}

	@Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentBroadcastSelectRecipientsBinding.inflate(inflater, container, false);
		getActivity().setTitle(R.string.title_fragment_broadcast_select_recipient);
		List<DsApiDivision> divisions = Caches.getDivisions(params.divisionIds);
		// An empty division list hides the divisions line and also clears its text, so no stale
		// names linger.
		if (divisions.size() > 0) {
			binding.selectedDivisions.setVisibility(View.VISIBLE);
			binding.selectedDivisions
					.setText(BroadcastComposeHelper.appendDivisionNames(getContext(), new Truss(), divisions).build());
		} else {
			binding.selectedDivisions.setVisibility(View.GONE);
			binding.selectedDivisions.setText(null);
		}
		binding.selectedRecipients.setMovementMethod(new ScrollingMovementMethod());
		// Starts from a null selection; every later rebuild comes from onSelectionChanged.
		binding.selectedRecipients.setText(BroadcastComposeHelper.appendRecipientNames(getContext(), truss, null).build());
		binding.searchRecipients.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only queries of two or more characters reach the server: typing "a" clears the
				// list, while "ab" searches for "ab".
				if (s.length() > 1) {
					fetchRecipients(s.toString());
				} else {
					adapter.clearResults();
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		binding.selectAllMembers.setOnClickListener(this);
		binding.searchedRecipientsGroups.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
		binding.searchedRecipientsGroups.setAdapter(adapter);
		return binding.getRoot();
	}

	/**
	 * Also the retry target in onManagedRecipientSearch, so it must keep taking just the search
	 * string; the names passed to createCallback match these methods, so a rename must change
	 * both.
	 */
	@CallbackKeep private void fetchRecipients(String search) {
		BroadcastComposeTaskFragment.findOrCreate(getFragmentManager())
				.manageTypeAhead(params.divisionIds, search,
						createCallback("onManagedRecipientSearch"));
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		nextMenuItem = menu.add(Menu.NONE, R.string.broadcast_compose_next, Menu.FIRST, R.string.broadcast_compose_next);
		nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Next shows only while at least one result is selected; onSelectionChanged keeps this in
		// step afterwards.
		nextMenuItem.setVisible(adapter.getSelectedResults().size() > 0);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		switch (item.getItemId()) {
			case R.string.broadcast_compose_next:
				// Clearing first means params end up holding exactly the current selection, with
				// nothing left over from an earlier pass.
				params.clearRecipients();
				for (DsApiTypeAheadResult selectedResult : adapter.getSelectedResults()) {
					params.addResult(selectedResult);
					Caches.putTypeAheadResult(selectedResult);
				}
				BroadcastComposeHelper.openComposeFragment(getHelperActivity(), false, params);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * Handles a type-ahead reply tagged with the query that produced it; e.g. after typing "ab"
	 * then "abc", a reply tagged "ab" no longer matches the field and is ignored.
	 */
	@CallbackKeep private void onManagedRecipientSearch(String search, DsApiResponse<DsApiTypeAhead> response) {
		// A late response for an older query is dropped, toast included.
		if (!Utilities.equalsNullSafe(search, binding.searchRecipients.getText().toString())) {
			return;
		}
		// A successful reply with a null or empty list empties the adapter and shows a no-results
		// toast naming the query.
		if (DsApiUtilities.hasResult(response)) {
			if ((response.result.results != null) && !response.result.results.isEmpty()) {
				adapter.setResults(response.result.results);
			} else {
				adapter.clearResults();
				ViewUtils.showToast(getContext(), getString(R.string.search_no_results, search));
			}
		} else {
			// On failure, performRequest gets a retry callback that reruns fetchRecipients with
			// the same search; the error toast appears only when performRequest returns false.
			if (!performRequest(false, null, createCallback("fetchRecipients").setArgsAndReturn(search), response.error)) {
				ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageWithDefault(getContext(), null, response.error));
			}
		}
	}

	/**
	 * Rebuilds the whole selected-names text from the adapter's current selection on each change.
	 */
	@Override public void onSelectionChanged(RecipientsAdapter adapter) {
		binding.selectedRecipients
				.setText(BroadcastComposeHelper.appendRecipientNames(getContext(), truss, adapter.getSelectedResults()).build());
		nextMenuItem.setVisible(adapter.getSelectedResults().size() > 0);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		// Adapter state goes into the same bundle that a later onCreate passes to the
		// RecipientsAdapter constructor.
		adapter.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_all_members:
				// Select all drops any individual recipients and opens compose with the true flag
				// instead of a recipient list.
				params.clearRecipients();
				BroadcastComposeHelper.openComposeFragment(getHelperActivity(), true, params);
				break;
			default:
				break;
		}
	}
}
