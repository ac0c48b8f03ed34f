/*
 * Offers the ways a broadcast audience can be chosen and routes each choice to the matching next
 * step. The option list depends on the params: with no manager set, it shows the user's own
 * reporting scopes plus options gated by privileges and permissions. With a manager set, it shows
 * that manager's reporting scopes and the manager's name. Reporting-scope choices store a search
 * type in the params' query and open the compose screen. Other choices push the division,
 * recipient or reporting-manager fragment with the same params.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentBroadcastSelectOrganizationBinding;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.sage.voices.R;

import org.parceler.Parcels;

public class BroadcastSelectOrganizationFragment extends HelperFragment implements AdapterView.OnItemClickListener {
	public static final String FRAGMENT_TAG = BroadcastSelectOrganizationFragment.class.getName();
	private static final String MANAGER_ID_KEY = FRAGMENT_TAG + ".BUNDLE_MANAGER_ID";

	BroadcastComposeHelper.PostBroadcastParams postBroadcastParams;
	FragmentBroadcastSelectOrganizationBinding binding;

	public static BroadcastSelectOrganizationFragment newInstance(BroadcastComposeHelper.PostBroadcastParams postBroadcastParams) {
		BroadcastSelectOrganizationFragment fragment = new BroadcastSelectOrganizationFragment();
		fragment.setArguments(
				BundleBuilder.fromPairs(new String[0]).putParcelable(BroadcastComposeHelper.sendBroadcastArgsKey, Parcels.wrap(postBroadcastParams)).build()
		);
		return fragment;
	}

	/**
	 * Without params in the arguments, a fresh PostBroadcastParams is used, so later code can rely
	 * on postBroadcastParams being non-null.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postBroadcastParams = Parcels.unwrap(getArgs().getParcelable(BroadcastComposeHelper.sendBroadcastArgsKey));
		if (postBroadcastParams == null) {
			postBroadcastParams = new BroadcastComposeHelper.PostBroadcastParams();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = FragmentBroadcastSelectOrganizationBinding.inflate(inflater, container, false);
		getActivity().setTitle(R.string.title_fragment_broadcast_select_organization);

		OptionsAdapter adapter = new OptionsAdapter(getContext(), android.R.layout.simple_list_item_1);
		// A timestamp of zero or less means no reporting manager is chosen, so the user's own
		// options are listed and the manager label is hidden.
		if (postBroadcastParams.timestamp <= 0) {
			adapter.addStringResource(R.string.broadcast_select_direct_reports);
			adapter.addStringResource(R.string.broadcast_select_extended_reports);
			adapter.addStringResource(R.string.broadcast_select_organization);
			binding.reportingManager.setVisibility(View.GONE);

			DsApiCurrentUser user = DsApiCurrentUser.getInstance();
			// The divisions-or-groups option needs both the community-management privilege and the
			// edit-broadcast permission. Its label, and so the next screen, depends on whether the
			// community has divisions enabled.
			if (user.getPrivileges().canManageCommunity && user.getPermissions().editBroadcast) {
				if (DsApiSettings.getInstance().getCommunityInfo().enableDivisons) {
					adapter.addStringResource(R.string.broadcast_select_divisions_groups_members);
				} else {
					adapter.addStringResource(R.string.broadcast_select_groups_members);
				}
			}

			if (user.getPermissions().communitySettings) {
				adapter.addStringResource(R.string.broadcast_select_organizational_hierarchy);
			}
		} else {
			adapter.addStringResource(R.string.broadcast_select_manager_direct_reports);
			adapter.addStringResource(R.string.broadcast_select_manager_extended_reports);
			adapter.addStringResource(R.string.broadcast_select_manager_organization);
			binding.reportingManager.setVisibility(View.VISIBLE);
			// Shows the manager's name, looked up in the type-ahead cache by the string form of
			// timestamp, after a bold prefix.
			binding.reportingManager.setText(
					new Truss()
							.pushSpan(new StyleSpan(Typeface.BOLD))
							.append(getString(R.string.broadcast_selected_organization_organizational_manager_prefix))
							.append(" ")
							.popSpan()
							.append(Caches.getTypeAheadResult(String.valueOf(postBroadcastParams.timestamp)).name)
							.build());
		}

		binding.selectionOptions.setAdapter(adapter);
		binding.selectionOptions.setOnItemClickListener(this);

		return binding.getRoot();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (((int) id)) {
			case R.string.broadcast_select_direct_reports:
			case R.string.broadcast_select_manager_direct_reports:
				selectSearchType(DsApiEnums.OrganizationalSearchTypeEnum.DirectReports);
				break;
			case R.string.broadcast_select_extended_reports:
			case R.string.broadcast_select_manager_extended_reports:
				selectSearchType(DsApiEnums.OrganizationalSearchTypeEnum.ExtendedReports);
				break;
			case R.string.broadcast_select_organization:
			case R.string.broadcast_select_manager_organization:
				selectSearchType(DsApiEnums.OrganizationalSearchTypeEnum.FullOrganization);
				break;
			case R.string.broadcast_select_groups_members:
				// Clearing the query means recipients are picked explicitly on the next screen,
				// not by an organizational search.
				postBroadcastParams.query = null;
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_left_enter,
								R.anim.slide_left_exit,
								R.anim.slide_right_enter,
								R.anim.slide_right_exit)
						.replace(R.id.container, BroadcastSelectRecipientFragment.newInstance(postBroadcastParams))
						.addToBackStack(BroadcastSelectRecipientFragment.FRAGMENT_TAG)
						.commit();
				break;
			case R.string.broadcast_select_divisions_groups_members:
				postBroadcastParams.query = null;
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_left_enter,
								R.anim.slide_left_exit,
								R.anim.slide_right_enter,
								R.anim.slide_right_exit)
						.replace(R.id.container, BroadcastSelectDivisionFragment.newInstance(postBroadcastParams))
						.addToBackStack(BroadcastSelectDivisionFragment.FRAGMENT_TAG)
						.commit();
				break;
			case R.string.broadcast_select_organizational_hierarchy:
				getFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_left_enter,
								R.anim.slide_left_exit,
								R.anim.slide_right_enter,
								R.anim.slide_right_exit)
						.replace(R.id.container, BroadcastSelectReportingManagerFragment.newInstance(postBroadcastParams))
						.addToBackStack(BroadcastSelectReportingManagerFragment.FRAGMENT_TAG)
						.commit();
				break;
		}
	}

	/**
	 * Stores the enum constant's name as the query (for example, DirectReports becomes
	 * "DirectReports"), then opens the compose screen with the updated params.
	 */
	private void selectSearchType(DsApiEnums.OrganizationalSearchTypeEnum enumValue) {
		postBroadcastParams.query = enumValue.name();
		BroadcastComposeHelper.openComposeFragment(getHelperActivity(), false, postBroadcastParams);
	}
}
