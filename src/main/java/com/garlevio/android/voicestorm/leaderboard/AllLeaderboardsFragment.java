/*
 * Shows a table of leaderboards, five rows at first plus a show-more button, with each row bound
 * to the current user's membership on that board. updateLeaderboards drives everything: it loads
 * leaderboards if they are stale, else user rankings if any leaderboards exist and those are
 * stale, else it fills the table. Each load's callback stores its result in Caches and calls
 * updateLeaderboards again, so the loads run one after another until nothing is stale. On failure
 * the matching stale flag is set again. All data and flags live in Caches, which
 * LeaderboardFragment shares.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.databinding.ItemAllLeaderboardBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;
import com.sage.voices.R;

import java.util.List;
import java.util.Map;

public class AllLeaderboardsFragment extends ProgressFragment {
    Button showMoreButton;
    /**
     * Number of rows drawn; starts at 5 and is raised to the full list size by the show-more
     * button. It is not saved, so a new fragment starts at 5 again.
     */
    int visibleCount = 5;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        transitionState(R.layout.fragment_all_leaderboards);
        showMoreButton = (Button) findChildView(R.id.show_more_leaderboards);

        // The loading message stays until populateLeaderboards clears it with updateState(null,
        // false), or an error message replaces it.
        updateState(getString(R.string.progress_bar_loading), true);
        updateLeaderboards();
        return view;
    }


    @CallbackKeep
    private void updateLeaderboards() {
        // Entry point: reloads whatever is stale, then populates the view.
        if (Caches.isLeaderboardsStale()) {
            // The flag is cleared before the load starts; onLeaderboards sets it back to stale if
            // the load fails. Example with both flags stale: this call loads leaderboards, the
            // next one loads user rankings, the third one fills the table.
            Caches.setLeaderboardsStale(false);
            LeaderboardTaskFragment.obtainFragment(getFragmentManager()).loadLeaderboards(createCallback("onLeaderboards"));
        } else if (Caches.getLeaderboardCount() > 0 && Caches.isUserLeaderboardMembersStale()) {
            Caches.setUserLeaderboardMembersStale(false);
            LeaderboardTaskFragment.obtainFragment(getFragmentManager()).loadUserRankings(createCallback("onUserRankings"));
        } else {
            populateLeaderboards();
        }
    }

    @CallbackKeep
    private void onLeaderboards(final DsApiResponse<DsApiLeaderboardList> response) {
        if (DsApiUtilities.hasResult(response)) {
            Caches.setLeaderboards(response.result.leaderboards);
            // Calling back in re-checks the flags; with leaderboards now fresh, this moves on to
            // the user rankings or to populating.
            updateLeaderboards();
        } else {
            Caches.setLeaderboardsStale(true);
            // updateLeaderboards is the callback handed to performRequest; when performRequest
            // returns false, the error message replaces the loading state instead.
            if (!performRequest(true, getString(R.string.profile_load_error_default),
                    createCallback("updateLeaderboards"), response.error)) {
                updateState(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.leaderboard_load_error_default, response.error), false);
            }
        }
    }

    @CallbackKeep
    private void onUserRankings(final DsApiResponse<DsApiUserLeaderboards> response) {
        if (DsApiUtilities.hasResult(response)) {
            Caches.setUserLeaderboardMembers(response.result.leaderboards);
            updateLeaderboards();
        } else {
            Caches.setUserLeaderboardMembersStale(true);
            // Same failure handling as onLeaderboards, with the user-ranking flag put back to
            // stale.
            if (!performRequest(true, getString(R.string.profile_load_error_default), createCallback("updateLeaderboards"), response.error)) {
                updateState(ErrorUtils.getErrorMessageOrResource(getContext(), R.string.leaderboard_load_error_default, response.error), false);
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Marking the list stale makes updateLeaderboards start over from the leaderboard load.
        Caches.setLeaderboardsStale(true);
        Caches.setLeaderboardUsersStale(true);
        updateLeaderboards();
    }

    private void populateLeaderboards() {
        updateState(null, false);
        // Repeats updateLeaderboards' stale test; if something became stale in between, control
        // goes back to updateLeaderboards instead of drawing from stale data.
        if (!Caches.isLeaderboardsStale()
                && !(Caches.getLeaderboardCount() > 0 && Caches.isUserLeaderboardMembersStale())) {
            final List<DsApiLeaderboard> leaderboards = Caches.getSortedLeaderboards();
            // May be null
            final Map<Long, DsApiUserLeaderboardMember> members = Caches.getUserLeaderboardMembers();
            final ViewGroup layout = (ViewGroup) findChildView(R.id.all_leaderboards_table);
            // Rows are rebuilt from scratch on every call, so populating again after show-more
            // does not duplicate them.
            layout.removeAllViews();
            // Example: with 8 leaderboards and visibleCount 5, rows 0 to 4 are drawn and the
            // button is shown; after a click visibleCount is 8, all eight rows are drawn and the
            // button is hidden.
            for (int i = 0; i < visibleCount && i < leaderboards.size(); i++) {
                final ItemAllLeaderboardBinding binding = ItemAllLeaderboardBinding.inflate(LayoutInflater.from(getContext()), layout, true);
                // When no memberships are cached, every row gets a null member.
                binding.setMember(members == null ? null : members.get(leaderboards.get(i).leaderboardId));
                binding.setLeaderboard(leaderboards.get(i));
                binding.setFragment(this);
            }
            ViewUtils.animateLayoutChange((ViewGroup) getRootView());

            if (leaderboards.size() > visibleCount) {
                showMoreButton.setVisibility(View.VISIBLE);
                showMoreButton.setText(getString(R.string.all_leaderboards_show_more));
                showMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // show all available
                        visibleCount = leaderboards.size();
                        // Goes back through updateLeaderboards, which ends in populateLeaderboards
                        // when nothing is stale.
                        updateLeaderboards();
                    }
                });
            } else {
                showMoreButton.setVisibility(View.GONE);
            }
        } else {
            updateLeaderboards();
        }
    }


    @CallbackKeep
    public void onLeaderboardClick(final View view) {
        // The row's tag must hold a DsApiLeaderboard, since it is cast to one; a view without a
        // tag is ignored.
        final Object tag = view.getTag();
        if (tag != null) {
            final DsApiLeaderboard leaderboard = (DsApiLeaderboard) tag;
            // The leaderboard id is passed under this key, which LeaderboardFragment reads from
            // its arguments in onCreateView.
            ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.Leaderboard,
                    BundleBuilder.fromPairs()
                            .putLong("com.garlevio.android.voicestorm.LeaderboardId", leaderboard.leaderboardId)
                            .build());

        }
    }


}
