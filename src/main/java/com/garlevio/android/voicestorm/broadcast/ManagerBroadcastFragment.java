/*
 * Shows the current user's broadcasts in a paged list, loaded through BroadcastComposeTaskFragment
 * in pages of 50 and kept in Caches. When the view is created, it either draws the cached list or,
 * if the cache is stale, requests the first page; pull-to-refresh also requests the first page.
 * Reaching the last row requests the next page starting at loadedCount, and that page is appended
 * to the cache and announced to the adapter as an inserted range. The adapter reads its list from
 * Caches, so the first page must be cached before the adapter is built. Tapping a row opens the
 * report screen for that broadcast id, and the floating button and the menu item open the compose
 * screen.
 */
package com.garlevio.android.voicestorm.broadcast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.FlurryEventEnum;
import com.garlevio.android.voicestorm.ItemDividerDecoration;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.NavigationActivity;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.databinding.FragmentManagerBroadcastBinding;
import com.garlevio.android.voicestorm.databinding.ItemManagerBroadcastBinding;
import com.garlevio.android.voicestorm.picasso.PicassoHelper;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiSettings;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfo;
import com.garlevio.dsapi.v1.type.DsApiBroadcastInfoList;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileCommunityInfo;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.garlevio.dsapi.v1.type.DsApiUserPermissions;
import com.garlevio.dsapi.v1.type.DsApiUserPrivileges;
import com.sage.voices.R;

import java.util.Date;
import java.util.List;

/**
 * Displays broadcast threads for the current user to the user.
 */
public class ManagerBroadcastFragment extends ProgressFragment implements TabLayout.OnTabSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag under which the fragment manager can find this fragment, built from the simple class
     * name as "ManagerBroadcastFragment.FRAGMENT_TAG".
     */
    public static final String FRAGMENT_TAG = ManagerBroadcastFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    private FragmentManagerBroadcastBinding binding;

    /**
     * Action codes passed to fetchManagerBroadcast and showBroadcasts. They tell a first-page load
     * (replace the cache and build a new adapter) from a next-page load (append to the cache and
     * notify an insert).
     */
    private static final int FETCH_MANAGER_BROADCASTS = 131141;
    private static final int FETCH_MORE_BROADCASTS = 218151;
    private FloatingActionButton fab;

    /**
     * Number of broadcasts loaded so far, used both as the offset of the next page request and as
     * the insert position. It is static, so every instance of the fragment shares it and it
     * outlives view recreation.
     */
    private static int loadedCount = 0;

    /**
     * <p>
     * Creates an instance of the ManagerBroadcastFragment.
     * </p>
     *
     * @return a new ManagerBroadcastFragment
     */
    public static ManagerBroadcastFragment newInstance() {
        return new ManagerBroadcastFragment();
    }

    /**
     * Inflates the data-bound layout, sets up the list, the floating button and its scroll
     * behaviour, then shows cached broadcasts or starts a load, and registers for tab reselection;
     * onDestroyView removes that listener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentManagerBroadcastBinding.inflate(inflater, container, false);
        setContentView(binding.getRoot());

        setHasOptionsMenu(true);

        binding.setFragment(this);
        binding.setTextColor(VoiceStormApp.getPrimaryColor());

        binding.listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The divider decoration adds a top margin before the first row and draws a 1 dp line in
        // the divider colour between rows.
        binding.listView.addItemDecoration(new ItemDividerDecoration.WithTopMarginForFirstItem(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin),  Utilities.dpToPx(getContext(), 1.0F), ContextCompat.getColor(getContext(), R.color.divider)));

        // The button is inflated without attaching it to the root (attachToRoot false) and is then
        // handed to addSwipeChildView.
        fab = (FloatingActionButton) inflater.inflate(R.layout.include_fab, (ViewGroup) binding.getRoot(), false);
        fab.setBackgroundTintList(ColorStateList.valueOf(VoiceStormApp.getPrimaryColor()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                composeBroadcast();
            }
        });

        addSwipeChildView(fab);

        binding.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (positive dy) hides the button and scrolling up shows it again.
                // The visibility checks stop hide or show from being called again while the button
                // is already in that state.
                if (dy > 0 && fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                } else if (dy < 0 && fab.getVisibility() == View.GONE) {
                    fab.show();
                }
            }
        });

        DsApiUserPermissions permissions = DsApiCurrentUser.getInstance().getPermissions();
        DsApiUserPrivileges privileges = DsApiCurrentUser.getInstance().getPrivileges();
        DsApiPrivateMobileCommunityInfo privateMobileCommunityInfo = DsApiSettings.getInstance().getPrivateMobileCommunityInfo();
        if (!permissions.editBroadcast && privateMobileCommunityInfo.isOrganizationalHierarchyEnabled && privileges.canManageOrganization) {
        }

        // Look up my broadcasts.
        if (Caches.isBroadcastsStale()) {
            // A stale cache shows a loading message and requests the first page, whose callback
            // fills the cache; otherwise the cached list is drawn with no request.
            updateState(getResources().getString(R.string.manager_broadcast_loading_message), true);
            fetchManagerBroadcast(FETCH_MANAGER_BROADCASTS);
        } else {
            showBroadcasts(Caches.getBroadcasts(), FETCH_MANAGER_BROADCASTS);
        }

        // The cast requires the hosting activity to be a NavigationActivity; the listener lets
        // onTabReselected scroll the list back to the top.
        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        navigationActivity.addTabSelectedListener(this);

        return getRootView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_manager_broadcast_compose:
                composeBroadcast();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Each time the fragment becomes active, it logs an analytics view event and sets the activity
     * title.
     */
    @Override
    protected void onActive() {
        super.onActive();

        // Log the activity for analytics.
        FlurryEventEnum.ViewedManagerBroadcast.log();
        getActivity().setTitle(getString(R.string.title_activity_manager_broadcast));
    }

    @Override
    public void onRefresh() {
        // Refreshing reloads from offset 0, so showBroadcasts replaces the cache and resets
        // loadedCount to the new page size.
        fetchManagerBroadcast(FETCH_MANAGER_BROADCASTS);
    }

    public void composeBroadcast() {
        // The VerifyCode extra of this activity's intent is forwarded unchanged in the compose
        // screen's bundle.
        Bundle extras = BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.VerifyCode", getActivity().getIntent().getStringExtra("com.garlevio.android.voicestorm.VerifyCode")).build();
        ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.BroadcastCompose, extras);
    }

    /**
     * Requests 50 broadcasts through the task fragment. The first page starts at offset 0 and
     * reports to onManagerBroadcasts; a next page starts at loadedCount (for example 50 after one
     * full page) and reports to onMoreBroadcasts. Callbacks are looked up by their string names,
     * so these method names must match the strings passed to createCallback. Any other action code
     * does nothing.
     */
    @CallbackKeep private void fetchManagerBroadcast(int action) {
        switch (action) {
            case FETCH_MANAGER_BROADCASTS: {
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcasts(createCallback("onManagerBroadcasts"), 0, 50);
                break;
            }
            case FETCH_MORE_BROADCASTS: {
                BroadcastComposeTaskFragment.findOrCreate(getFragmentManager()).getManagerBroadcasts(createCallback("onMoreBroadcasts"), loadedCount, 50);
                break;
            }
        }
    }
    /**
     * A result is shown as the first page. Otherwise performRequest gets a retry callback bound to
     * the first-page code, and if it returns false the default error message replaces the loading
     * state.
     */
    @CallbackKeep private void onManagerBroadcasts(DsApiResponse<DsApiBroadcastInfoList> response) {
        if (DsApiUtilities.hasResult(response)) {
            showBroadcasts(response.result.broadcasts, FETCH_MANAGER_BROADCASTS);
        } else if(!performRequest(false, null, createCallback("fetchManagerBroadcast").setArgsAndReturn(FETCH_MANAGER_BROADCASTS), response.error)) {
            // Otherwise have an unexpected error to surface.
            updateState(getResources().getString(R.string.manager_broadcast_error_default), false);
        }
    }
    /**
     * An empty page means there is nothing more to load, so only the bottom loading indicator is
     * hidden. On error, performRequest gets true, the default error text and a retry callback for
     * the next-page code.
     */
    @CallbackKeep private void onMoreBroadcasts(DsApiResponse<DsApiBroadcastInfoList> response) {
        if (DsApiUtilities.hasResult(response)) {
            if (response.result.broadcasts.size() != 0) {
                showBroadcasts(response.result.broadcasts, FETCH_MORE_BROADCASTS);
            } else {
                findChildView(R.id.lower_broadcast_loading).setVisibility(View.GONE);
            }
        } else {
            performRequest(true, getString(R.string.manager_broadcast_error_default),
                    createCallback("fetchManagerBroadcast").setArgsAndReturn(FETCH_MORE_BROADCASTS), response.error);
        }
    }

    private void showBroadcasts(List<DsApiBroadcastInfo> broadcasts, int action) {
        // Both visibilities follow only the page passed in. For a next-page call onMoreBroadcasts
        // passes only non-empty pages, so the list stays visible.
        binding.emptyCard.setVisibility((broadcasts == null || broadcasts.isEmpty()) ? View.VISIBLE : View.GONE);
        binding.listView.setVisibility((broadcasts == null || broadcasts.isEmpty()) ? View.INVISIBLE : View.VISIBLE);

        switch (action) {
            case FETCH_MANAGER_BROADCASTS: {
                // On a first page the cache is replaced, the loading state is cleared and
                // loadedCount is set to the page size. A new adapter is built only when the page
                // has items.
                Caches.setBroadcasts(broadcasts);
                updateState(null, false);
                loadedCount = (broadcasts != null) ? broadcasts.size() : 0;
                if (broadcasts != null && !broadcasts.isEmpty()) {
                    binding.listView.setAdapter(new BroadcastAdapter(getActivity()));
                }
                break;
            }
            case FETCH_MORE_BROADCASTS: {
                Caches.addBroadcasts(broadcasts);
                findChildView(R.id.lower_broadcast_loading).setVisibility(View.GONE);
                // The insert is announced at the old count before loadedCount advances. For
                // example, with 50 loaded and 20 new, positions 50 to 69 are notified and
                // loadedCount becomes 70.
                binding.listView.getAdapter().notifyItemRangeInserted(loadedCount, broadcasts.size());
                loadedCount += broadcasts.size();
                break;
            }
        }
    }

    /**
     * Returns an empty string for a null date; otherwise the date's epoch milliseconds are
     * formatted by DateTimeUtils.getRelativeTime.
     */
    public CharSequence formatDate(Date date) {
        return (date != null) ? DateTimeUtils.getRelativeTime(VoiceStormApp.getInstance(), date.getTime()) : "";
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // nop
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // nop
    }

    /**
     * Only reselecting this fragment's own tab scrolls the list back to the first row.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (NavigationActivity.isTabInstanceOf(tab, this)) {
            binding.listView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the tab listener added in onCreateView, so the activity stops calling into
        // this fragment after its view is gone.
        super.onDestroyView();

        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        navigationActivity.removeTabSelectedListener(this);
    }

    /**
     * Draws the cached broadcasts with a single view type, 0. The EventListener set in the
     * constructor reports when the last item is reached, and that starts the next-page load.
     */
    private class BroadcastAdapter extends DsApiAdapter implements DsApiAdapter.EventListener {
        private final LayoutInflater inflater;
        private List<DsApiBroadcastInfo> broadcasts;

        public BroadcastAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // The list is taken from Caches at construction, so showBroadcasts builds the adapter
            // only after it has stored the first page.
            broadcasts = Caches.getBroadcasts();
            setEventListener(this);
        }

        public BroadcastAdapter(int positionStart, int itemCount) {
            inflater = LayoutInflater.from(getContext());
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onLastItemReached() {
            // Shows the bottom loading indicator before requesting the next page; onMoreBroadcasts
            // or showBroadcasts hides it again.
            findChildView(R.id.lower_broadcast_loading).setVisibility(View.VISIBLE);
            fetchManagerBroadcast(FETCH_MORE_BROADCASTS);
        }

        @Override
        public void onFirstItemReached() {
            // nop
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view type 0 produces a holder; any other type returns null.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0: // my broadcast
                    ItemManagerBroadcastBinding binding = ItemManagerBroadcastBinding.inflate(inflater);
                    holder = new BroadcastViewHolder(binding);
                    break;
                default:
                    // This should never happen.
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            switch (holder.getItemViewType()) {
                case 0: // my broadcast
                    BroadcastViewHolder viewHolder = (BroadcastViewHolder) holder;
                    DsApiBroadcastInfo broadcast = broadcasts.get(position);
                    // A null entry leaves the holder unbound.
                    if (broadcast != null) {
                        viewHolder.bind(broadcast);
                    }
                    break;

                default:
                    // This should never happen.
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list held by this adapter, which was taken from Caches at construction.
            return broadcasts.size();
        }

        /**
         * Holds one row's binding and the id of the broadcast bound to it, which the click handler
         * uses to open the report.
         */
        class BroadcastViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ItemManagerBroadcastBinding binding;

            private long broadcastId;

            public BroadcastViewHolder(ItemManagerBroadcastBinding binding) {
                super(binding.getRoot());

                this.binding = binding;
                this.binding.getRoot().setOnClickListener(this);
            }

            private void bind(DsApiBroadcastInfo object) {
                broadcastId = object.id;
                binding.setFragment(ManagerBroadcastFragment.newInstance());
                binding.setBroadcastInfo(object);
                binding.setUserOverview(object.senderInfo);
                binding.setCommunityInfo(DsApiSettings.getInstance().getCommunityInfo());
                binding.setCreatedDate(object.sentDate);
                // The priority flag is true when the broadcast has at least one survey id or
                // newsletter id. For example, one survey and no newsletters gives true.
                binding.setPriority((object.surveyIds != null && object.surveyIds.size() > 0) || (object.newsletterIds != null && object.newsletterIds.size() > 0));

                loadSenderAvatar(object);
                applyPriorityIcon(object);
            }

            private void loadSenderAvatar(DsApiBroadcastInfo object) {
                // A missing sender or a userId of zero or less gets the default image; otherwise
                // the sender's avatar is loaded through PicassoHelper.
                if (isInvalidUser(object.senderInfo)) {
                    PicassoHelper.loadDefaultImage(binding.creatorIcon);
                } else {
                    PicassoHelper.loadUserAvatar(object.senderInfo, binding.unreadIcon);
                }
            }

            /**
             * Normal priority gets no icon. Any other priority looks up a drawable named
             * "ic_priority_" plus the lowercased priority, so "High" looks up ic_priority_high. An
             * id above zero shows that drawable; otherwise the icon is cleared and hidden. Returns
             * whether the icon is shown.
             */
            private boolean applyPriorityIcon(DsApiBroadcastInfo object) {
                final boolean shouldBeVisible;
                final int imageDrawableResId;
                if (object.getPriority() == DsApiEnums.UserNotificationPriorityEnum.Normal) {
                    imageDrawableResId = 0;
                } else {
                    imageDrawableResId = Utilities.getResourceId(getContext(), "ic_priority_" + object.priority.toLowerCase(), "drawable");
                }

                if (imageDrawableResId > 0) {
                    shouldBeVisible = true;
                    binding.priorityIcon.setVisibility(View.VISIBLE);
                    binding.priorityIcon.setImageDrawable(Utilities.getDrawable(getContext(), imageDrawableResId));
                } else {
                    shouldBeVisible = false;
                    binding.priorityIcon.setImageDrawable(null);
                    binding.priorityIcon.setVisibility(View.GONE);
                }

                return shouldBeVisible;
            }

            @Override
            public void onClick(View view) {
                // Only ids above zero open the report. The bundle carries the id, plus the
                // ManagerBroadcast type name under VerifyCode, which the report screen's up button
                // uses to pick where to return.
                if (0L < broadcastId) {
                    Bundle extras = BundleBuilder.fromPairs()
                            .putLong("com.garlevio.android.voicestorm.BroadcastId", broadcastId)
                            .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.ManagerBroadcast.toString()).build();
                    ActivityHelper.launchActivityWithBundle(getContext(), ActivityHelper.ActivityType.ManagerBroadcastReport, extras);
                }
            }
        }
    }

    /**
     * A sender counts as invalid when it is null or its userId is zero or less.
     */
    private boolean isInvalidUser(DsApiUserOverview sender) {
        return sender == null || sender.userId <= 0;
    }
}
