/*
 * Shows one leaderboard's rankings in a RecyclerView, with a toolbar spinner to switch boards and
 * a header row for the current user's own rank. fetchAll starts up to three loads through
 * LeaderboardTaskFragment, each only when its Caches flag is stale, and counts them in
 * pendingRequests. Each callback stores its result in Caches, updates the view and calls
 * onRequestFinished, which stops the refresh indicator. The Adapter reads rankings straight from
 * Caches on every call, sizes the rank and points columns from the data, and reports those widths
 * so the header row lines up.
 */
package com.garlevio.android.voicestorm.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ToolbarSpinnerAdapter;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentLeaderboardBinding;
import com.garlevio.android.voicestorm.databinding.ItemLeaderboardBinding;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiImageInfo;
import com.garlevio.dsapi.v1.type.DsApiLeaderboard;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardList;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardRanking;
import com.garlevio.dsapi.v1.type.DsApiLeaderboardUser;
import com.garlevio.dsapi.v1.type.DsApiUser;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboardMember;
import com.garlevio.dsapi.v1.type.DsApiUserLeaderboards;
import com.sage.voices.R;

import java.util.List;
import java.util.Map;

public class LeaderboardFragment extends HelperFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener {
    /**
     * Tag under which LeaderboardActivity adds this fragment.
     */
    public static final String FRAGMENT_TAG =
            LeaderboardFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    private FragmentLeaderboardBinding binding;
    /**
     * Loads in flight since the last fetchAll; it is reset there, raised for each load started and
     * lowered by each callback.
     */
    private int pendingRequests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    /**
     * Overwrites the width in the view's current layout params, in pixels; the view must already
     * have layout params, or this throws.
     */
    static void setViewWidth(View v, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = width;
        v.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentLeaderboardBinding.inflate(inflater, container, false);
        binding.setFragment(this);
        binding.refreshLayout.setColorSchemeColors(VoiceStormApp.getPrimaryColor());
        binding.refreshLayout.setOnRefreshListener(this);

        Adapter adapter = new Adapter(getContext());
        binding.setAdapter(adapter);

        // Keeps the header row's rank and points cells the same width as the list columns measured
        // by the adapter.
        adapter.setWidthsListener(new Adapter.OnRankAndPointsWidthsListener() {
            @Override
            public void onWidthsChanged(int rankWidthPixels, int pointsWidthPixels) {
                setViewWidth(binding.itemBinding.rankView, rankWidthPixels);
                setViewWidth(binding.itemBinding.pointsView, pointsWidthPixels);
            }
        });

        // A positive id in the arguments replaces the cached selection; a zero or missing id keeps
        // what Caches already holds.
        long id = getArgs().getLong("com.garlevio.android.voicestorm.LeaderboardId");
        if (0L < id) {
            Caches.setSelectedLeaderboardId(id);
        }

        fetchAll();

        return binding.getRoot();
    }

    @CallbackKeep
    private void fetchAll() {
        // Reset so each round starts counting from zero; callbacks from an earlier round can then
        // push it below zero, which onRequestFinished treats the same as zero.
        pendingRequests = 0; // reset
        if (Caches.isLeaderboardsStale()) {
            // Each stale flag is cleared before its load starts, so an overlapping call does not
            // issue the same load twice. A failed load marks its flag stale again.
            Caches.setLeaderboardsStale(false);
            FragmentCallback callback = FragmentCallback.create("onLeaderboards").setFragment(this);
            LeaderboardTaskFragment.obtainFragment(getFragmentManager()).loadLeaderboards(callback);
            pendingRequests++;
        } else {
            // With a fresh list the spinner is built now; otherwise onLeaderboards builds it once
            // the list arrives.
            setupSpinner(Caches.getSelectedLeaderboardId());
        }

        if (Caches.isUserLeaderboardMembersStale()) {
            Caches.setUserLeaderboardMembersStale(false);
            FragmentCallback callback =
                    FragmentCallback.create("onUserRankings").setFragment(this);
            LeaderboardTaskFragment.obtainFragment(getFragmentManager()).loadUserRankings(callback);
            pendingRequests++;
        }

        // Rankings need a selected board, so a selection of zero or Long.MIN_VALUE skips them
        // here; a later spinner selection reaches fetchRankings through refreshView.
        if (Caches.isLeaderboardUsersStale() && 0L < Caches.getSelectedLeaderboardId()) {
            fetchRankings();
        }
    }

    private void fetchRankings() {
        // Cleared before the load starts; onLeaderboardRankings sets it back to stale on failure.
        Caches.setLeaderboardUsersStale(false);
        LeaderboardTaskFragment taskFragment =
                LeaderboardTaskFragment.obtainFragment(getFragmentManager());
        FragmentCallback callback =
                FragmentCallback.create("onLeaderboardRankings").setFragment(this);
        // Loads rankings for whichever board is selected at the moment of the call.
        taskFragment.loadLeaderboardRankings(Caches.getSelectedLeaderboardId(), callback);
        pendingRequests++;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's item id is the leaderboardId (see getItemId in setupSpinner), so it can be
        // stored directly.
        Caches.setSelectedLeaderboardId(id);
        bindCurrentUser();
        refreshView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Long.MIN_VALUE means no selection, which fetchAll's 0L < id test treats as nothing to
        // load.
        Caches.setSelectedLeaderboardId(Long.MIN_VALUE);
        refreshView();
        bindCurrentUser();
    }

    @CallbackKeep
    private void onLeaderboards(final DsApiResponse<DsApiLeaderboardList> response) {
        if (DsApiUtilities.hasResult(response)) {
            Caches.setLeaderboards(response.result.leaderboards);
            // Rebuilt with the board that was selected before, so the spinner keeps its place
            // after a reload.
            setupSpinner(Caches.getSelectedLeaderboardId());
        } else {
            Caches.setLeaderboardsStale(true);
            // On failure the flag goes back to stale and fetchAll is the callback handed to
            // performRequest; the other two handlers do the same.
            performRequest(true, getString(R.string.leaderboard_load_error_default),
                    createCallback("fetchAll"), response.error);
        }
        // Counted down on success and on failure alike, so a failed load still lets the refresh
        // indicator stop.
        onRequestFinished();
    }

    @CallbackKeep
    private void onUserRankings(final DsApiResponse<DsApiUserLeaderboards> response) {
        if (DsApiUtilities.hasResult(response)) {
            Caches.setUserLeaderboardMembers(response.result.leaderboards);
            // The header row depends on these memberships, so it is rebound as soon as they
            // arrive.
            bindCurrentUser();
        } else {
            Caches.setUserLeaderboardMembersStale(true);
            performRequest(true, getString(R.string.leaderboard_load_error_default),
                    createCallback("fetchAll"), response.error);
        }
        onRequestFinished();
    }

    @CallbackKeep
    private void onLeaderboardRankings(final DsApiResponse<DsApiLeaderboardRanking> response) {
        if (DsApiUtilities.hasResult(response)) {
            Caches.setLeaderboardUsers(response.result.rankings);
            refreshView();
        } else {
            Caches.setLeaderboardUsersStale(true);
            performRequest(true, getString(R.string.leaderboard_load_error_default),
                    createCallback("fetchAll"), response.error);
        }
        onRequestFinished();
    }

    private void setupSpinner(long id) {
        // No title is shown; the spinner shows the board name instead.
        getActivity().setTitle(null);

        // addSpinner can return null, in which case the spinner setup is skipped.
        final Spinner spinner = ToolbarSpinnerAdapter.addSpinner(activity);
        if (spinner != null) {
            spinner.setAdapter(
                    new ToolbarSpinnerAdapter<>(activity.getSupportActionBar().getThemedContext(),
                            Caches.getSortedLeaderboards(),
                            true, new ToolbarSpinnerAdapter.Delegate<DsApiLeaderboard>() {
                        @Override
                        public CharSequence getLabel(final DsApiLeaderboard leaderboard) {
                            return leaderboard.title;
                        }

                        @Override
                        public long getItemId(final DsApiLeaderboard leaderboard) {
                            return leaderboard.leaderboardId;
                        }
                    }));

            // A non-positive id leaves the spinner's current selection unchanged.
            if (0L < id) {
                spinner.setSelection(Caches.indexOfLeaderboard(id));
            }
            spinner.setOnItemSelectedListener(this);
        }
    }

    private void refreshView() {
        // Stale rankings are reloaded, and their callback calls refreshView again; fresh ones just
        // zero the column widths and redraw, so widths are measured again from the current data.
        if (Caches.isLeaderboardUsersStale()) {
            fetchRankings();
        } else {
            binding.getAdapter().resetWidths();
        }
    }

    private void bindCurrentUser() {
        long leaderboardId = Caches.getSelectedLeaderboardId();
        DsApiUserLeaderboardMember member = Caches.getUserLeaderboardMember(leaderboardId);

        if (member != null) {
            // Copies the membership's leaderboard id, title, rank and points into a
            // DsApiLeaderboardUser paired with the current user's own user record.
            DsApiLeaderboardUser user = new DsApiLeaderboardUser();
            user.leaderboardId = member.leaderboardId;
            user.title = member.title;
            user.user = DsApiCurrentUser.getInstance().getUser();
            user.rank = member.rank;
            user.points = member.points;
            binding.setUser(user);

            DsApiLeaderboard leaderboard = Caches.getLeaderboard(leaderboardId);
            if (leaderboard != null) {
                // All-time boards are dated from their creation date, other boards from their
                // start date.
                CharSequence dateString = DateTimeUtils.Leaderboards.formatDate(
                        DsApiEnums.DurationEnum.AllTime == leaderboard.getDuration()
                                ? leaderboard.createdDate
                                : leaderboard.startDate);
                binding.setHeaderText(getString(R.string.leaderboard_date_format, dateString));
            }
        } else {
            // With no membership for the selected board the header row is cleared, while the
            // header text keeps its last value.
            binding.setUser(null);
        }
    }

    @Override
    public void onRefresh() {
        // All three flags are set so that fetchAll reloads everything.
        Caches.setLeaderboardsStale(true);
        Caches.setUserLeaderboardMembersStale(true);
        Caches.setLeaderboardUsersStale(true);
        fetchAll();
    }

    private void onRequestFinished() {
        pendingRequests--;
        // The test is < 1 rather than == 0, so a count that went negative also stops the refresh
        // indicator.
        if (pendingRequests < 1) {
            binding.refreshLayout.setRefreshing(false);
        }
    }

    public static Map<String, DsApiImageInfo> getProfileImages(DsApiLeaderboardUser user) {
        Map<String, DsApiImageInfo> profileImages = null;
        // Returns null when the entry or its nested user is missing.
        if (user == null || user.user == null) return profileImages;

        DsApiCurrentUser currentUser = DsApiCurrentUser.getInstance();
        // For the current user the images come from DsApiCurrentUser rather than from the ranking
        // entry.
        if (currentUser.getUserId() == user.user.id) {
            // current user: use its own image map
            profileImages = currentUser.getProfileImages();
        } else {
            // use intrinsic map in returned item
            profileImages = user.user.profilePictureImages;
        }
        return profileImages;
    }

    public static String getDisplayName(@NonNull Context context, DsApiUser user) {
        // Returns null for a null user instead of calling getDisplayName.
        return user != null ? DsApiCurrentUser.getDisplayName(context, user) : null;
    }

    /**
     * Holds no list of its own: every count, id and bind reads Caches.getLeaderboardUsers, so new
     * data shows after notifyDataSetChanged.
     */
    public static class Adapter extends RecyclerView.Adapter {
        /**
         * Measured column widths in pixels; 0 means not measured yet.
         */
        private int rankWidth = 0;
        private int pointsWidth = 0;
        private OnRankAndPointsWidthsListener widthsListener;
        private long currentUserId;
        private Context context;
        private LayoutInflater inflater;

        public Adapter(Context context) {
            // Read once at construction; rows whose user id matches are highlighted in bind.
            currentUserId = DsApiHelper.getInstance(context)
                    .getCurrentUser()
                    .getUserId();
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Stable ids are each ranking entry's user id, from getItemId.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(ItemLeaderboardBinding.inflate(inflater, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List<DsApiLeaderboardUser> rankings = Caches.getLeaderboardUsers();
            // With no cached rankings nothing is bound; getItemCount is 0 in that case.
            if (rankings != null) {
                DsApiLeaderboardUser user = rankings.get(position);
                ((ItemViewHolder) holder).bind(user);
            }
        }

        @Override
        public int getItemCount() {
            List<DsApiLeaderboardUser> rankings = Caches.getLeaderboardUsers();
            return rankings == null ? 0 : rankings.size();
        }

        @Override
        public long getItemId(int position) {
            // Long.MIN_VALUE is the id returned for an out-of-range position or when no rankings
            // are cached.
            long id = Long.MIN_VALUE;
            List<DsApiLeaderboardUser> rankings = Caches.getLeaderboardUsers();
            if (0 <= position && rankings != null && rankings.size() > position) {
                id = rankings.get(position).user.id;
            }
            return id;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            ((ItemViewHolder) holder).unbind();
        }

        public void resetWidths() {
            // Zeroed widths make the next bind measure again from the data.
            pointsWidth = rankWidth = 0;
            notifyDataSetChanged();
        }

        public void setWidthsListener(OnRankAndPointsWidthsListener widthsListener) {
            this.widthsListener = widthsListener;
            // A listener set after widths were already measured receives them right away.
            if (0 < rankWidth || 0 < pointsWidth) {
                this.widthsListener.onWidthsChanged(rankWidth, pointsWidth);
            }
        }

        public interface OnRankAndPointsWidthsListener {
            void onWidthsChanged(int rankWidthPixels, int pointsWidthPixels);
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private final ItemLeaderboardBinding binding;

            ItemViewHolder(ItemLeaderboardBinding itemBinding) {
                super(itemBinding.getRoot());
                binding = itemBinding;
                binding.setSubtitle(null);
                // A new holder takes on any widths already measured.
                applyWidths();
            }

            void bind(DsApiLeaderboardUser user) {
                binding.setLeaderboardUser(user);
                if (currentUserId == user.user.id) {
                    int color = ContextCompat.getColor(context, R.color.leaderboard_hilite);
                    binding.setRank(color);
                } else {
                    binding.setRank(null);
                }
                // Widths are measured only while either one is unset, so after a reset one row
                // measures and every later row reuses the result.
                if (0 >= rankWidth || 0 >= pointsWidth) {
                    // set widths from data
                    measureWidths();
                }
                applyWidths();
            }

            /**
             * Points width comes from the first entry and rank width from the last one. Example:
             * first entry with 1250 points and last entry with rank 87 give the text widths of
             * "1250" and of rank 87 in the rank format.
             */
            void measureWidths() {
                List<DsApiLeaderboardUser> rankings = Caches.getLeaderboardUsers();
                if (rankings != null) {
                    TextPaint p = binding.pointsView.getPaint();
                    DsApiLeaderboardUser user = rankings.get(0);
                    pointsWidth = Math.round(p.measureText(Long.toString(user.points)));
                    p = binding.rankView.getPaint();
                    user = rankings.get(rankings.size() - 1);
                    rankWidth = Math.round(p.measureText(formatString(R.string.leaderboard_rank_format, user.rank)));
                    if (widthsListener != null) {
                        // Reports the new widths so the header row's cells can be sized to match.
                        widthsListener.onWidthsChanged(rankWidth, pointsWidth);
                    }
                }
            }

            String formatString(@StringRes int resourceId, Object... args) {
                // String.format uses the default locale here.
                return String.format(context.getString(resourceId), args);
            }

            void applyWidths() {
                // A zero width leaves the layout's own width in place.
                if (0 < rankWidth) {
                    setViewWidth(binding.rankView, rankWidth);
                }
                if (0 < pointsWidth) {
                    setViewWidth(binding.pointsView, pointsWidth);
                }
            }

            void unbind() {
                // Drops the row's data when the holder is recycled.
                binding.setLeaderboardUser(null);
            }
        }
    }
}
