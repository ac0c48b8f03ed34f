/*
 * Lets the user pick exactly one reporting manager through a user search, then moves on to
 * organization selection. onCreate copies the PostBroadcastParams from the arguments; typing two
 * or more characters runs BroadcastComposeTaskFragment.searchUsers, whose reply reaches
 * onManagedReportingManagerSearch and fills a SingleSelectAdapter. That adapter narrows
 * RecipientsAdapter to one choice by deselecting the previous pick whenever a new one is checked,
 * and it saves that pick under its own bundle keys. Next stores the chosen result's id in
 * params.timestamp, caches the result and replaces the container with
 * BroadcastSelectOrganizationFragment on the back stack.
 */
package com.garlevio.android.voicestorm.broadcast;

import static com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.sendBroadcastArgsKey;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.broadcast.BroadcastComposeHelper.PostBroadcastParams;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectReportingManagerBinding;
import com.garlevio.android.voicestorm.databinding.ItemRecipientsBinding;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.type.DsApiTypeAheadResult;
import com.sage.voices.R;

import java.util.List;

import org.parceler.Parcels;

public class BroadcastSelectReportingManagerFragment extends HelperFragment implements RecipientsAdapter.SelectionListener {
	public static final String FRAGMENT_TAG = BroadcastSelectReportingManagerFragment.class.getName() + "TAG";

	PostBroadcastParams params;
	FragmentBroadcastSelectReportingManagerBinding binding;
	SingleSelectAdapter adapter;

	MenuItem nextMenuItem;

	public static BroadcastSelectReportingManagerFragment newInstance(@NonNull PostBroadcastParams params) {
		Bundle args = BundleBuilder.fromPairs().putParcelable(sendBroadcastArgsKey, Parcels.wrap(params)).build();
		BroadcastSelectReportingManagerFragment fragment = new BroadcastSelectReportingManagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = (PostBroadcastParams) Parcels.unwrap(getArguments().getParcelable(sendBroadcastArgsKey));
		// work on a copy of the params passed in the arguments
		params = PostBroadcastParams.copyOf(params);
		// With a null savedInstanceState the last pick stays unset; otherwise the adapter restores
		// its results, selection and last pick.
		adapter = new SingleSelectAdapter(savedInstanceState);
		adapter.setSelectionListener(this);
		setHasOptionsMenu(true);
	}

	@Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentBroadcastSelectReportingManagerBinding.inflate(inflater, container, false);
		getActivity().setTitle(R.string.title_fragment_broadcast_select_organization_manager);
		binding.searchReportingManager.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fewer than two characters clears results instead of searching; e.g. "j" clears,
				// "jo" searches.
				if (s.length() > 1) {
					BroadcastComposeTaskFragment.findOrCreate(getFragmentManager())
							.searchUsers(s.toString(),
									createCallback("onManagedReportingManagerSearch"));
				} else {
					adapter.clearResults();
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		binding.searchedReportingManagers.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
		binding.searchedReportingManagers.setAdapter(adapter);
		return binding.getRoot();
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		nextMenuItem = menu.add(Menu.NONE, R.string.broadcast_compose_next, Menu.FIRST, R.string.broadcast_compose_next);
		nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Hidden until something is selected, so the get(0) calls in onOptionsItemSelected have an
		// element when the visible Next is tapped.
		nextMenuItem.setVisible(adapter.getSelectedResults().size() > 0);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		switch (item.getItemId()) {
			case R.string.broadcast_compose_next:
				// The selected id is parsed as a decimal long; a non-numeric id makes
				// Long.parseLong throw NumberFormatException.
				params.timestamp = Long.parseLong(adapter.getSelectedResults().get(0).id);
				Caches.putTypeAheadResult(adapter.getSelectedResults().get(0));
				// Replacing with a back-stack entry lets Back return to this screen, played with
				// the reverse slide animations.
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit,
								R.anim.slide_right_enter, R.anim.slide_right_exit)
						.replace(R.id.container, BroadcastSelectOrganizationFragment.newInstance(params))
						.addToBackStack(BroadcastSelectOrganizationFragment.FRAGMENT_TAG)
						.commit();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * Results arrive as a plain list tagged with their query; a null or empty list both clear the
	 * adapter and show a no-results toast.
	 */
	@CallbackKeep private void onManagedReportingManagerSearch(String search, List<DsApiTypeAheadResult> results) {
		// Responses to older queries are dropped, toast included.
		if (!Utilities.equalsNullSafe(search, binding.searchReportingManager.getText().toString())) {
			return;
		}
		if ((results != null) && !results.isEmpty()) {
			adapter.setResults(results);
		} else {
			adapter.clearResults();
			ViewUtils.showToast(getContext(), getString(R.string.search_no_results, search));
		}
	}

	/**
	 * There is no selected-names text on this screen, so only Next's visibility follows the
	 * selection.
	 */
	@Override public void onSelectionChanged(RecipientsAdapter adapter) {
		nextMenuItem.setVisible(adapter.getSelectedResults().size() > 0);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		if (adapter != null) {
			adapter.saveState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	private class SingleSelectAdapter extends RecipientsAdapter {
		/**
		 * The checked result and its adapter position are tracked so that a new pick can uncheck
		 * and redraw the old row.
		 */
		DsApiTypeAheadResult lastSelectedResult;
		int lastSelectedPosition;

		public SingleSelectAdapter(Bundle outState) {
			super(outState);
			if (outState != null) {
				// These keys must match the ones written in saveState; here the parameter is the
				// saved bundle being read back.
				lastSelectedResult = (DsApiTypeAheadResult) Parcels.unwrap(outState.getParcelable("BUNDLE_LAST_SELECTED_ITEM"));
				lastSelectedPosition = outState.getInt("BUNDLE_LAST_SELECTED_ITEM_POS");
			}
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SingleSelectViewHolder(
					ItemRecipientsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
		}

		/**
		 * Base binding runs first, then bind loads this position's result; every holder this
		 * adapter creates is a SingleSelectViewHolder.
		 */
		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
			super.onBindViewHolder(holder, position);
			if (holder instanceof SingleSelectViewHolder) {
				((SingleSelectViewHolder) holder).bind(getResult(position));
			}
		}

		@Override public void saveState(Bundle outState) {
			// Base state is written first, so both sets of keys share one bundle that the
			// constructor reads back.
			super.saveState(outState);
			outState.putParcelable("BUNDLE_LAST_SELECTED_ITEM", Parcels.wrap(lastSelectedResult));
			outState.putInt("BUNDLE_LAST_SELECTED_ITEM_POS", lastSelectedPosition);
		}

		class SingleSelectViewHolder extends RecipientViewHolder implements View.OnClickListener {
			SingleSelectViewHolder(ItemRecipientsBinding binding) {
				super(binding);
			}

			@Override public void onClick(final View v) {
				// An unchecked box means this click selects: the old pick is deselected and its
				// row redrawn before this row is recorded. A checked box means this click
				// unselects, so the record is cleared and the position reset to 0. Either way the
				// base handler then runs.
				if (!binding.checkBox.isChecked()) {
					if (lastSelectedResult != null) {
						deselect(lastSelectedResult);
						notifyItemChanged(lastSelectedPosition);
					}
					lastSelectedResult = result;
					lastSelectedPosition = getAdapterPosition();
				} else {
					lastSelectedResult = null;
					lastSelectedPosition = 0;
				}
				super.onClick(v);
			}
		}
	}
}
