/*
 * Shows the current user's scheduled shares in a vertical RecyclerView, using the shared state in
 * Caches. On resume or refresh, fetchShares either asks MySharesTaskFragment for fresh shares when
 * the cache is marked stale, or reuses the cached list. In both paths loadMissingPosts first
 * requests any posts that are not yet cached, and showShares waits for that answer, because each
 * row's title comes from the cached post. Callbacks are named by string (onScheduledShares,
 * onLoadPosts, fetchShares, onScheduledOptions), and those methods carry @CallbackKeep. Failed
 * loads pass the error to performRequest with a fetchShares(true) retry.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.activity.ScheduledOptionsDialogFragment;
import com.garlevio.android.voicestorm.sharepost.SharePostTaskFragment;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.garlevio.dsapi.v1.type.DsApiScheduledShare;
import com.garlevio.dsapi.v1.type.DsApiScheduledShares;
import com.garlevio.dsapi.v1.type.DsApiUserChannel;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the current user's scheduled shares from Caches. The list is shown only once the
 * referenced posts have been requested, because each row reads its title from the cached post.
 */
public class ScheduledFragment extends ProgressFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag built from the simple class name, giving "ScheduledFragment.FRAGMENT_TAG".
     */
    public static final String FRAGMENT_TAG = ScheduledFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    private RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        transitionState(R.layout.fragment_shares_scheduled);
        // listView is looked up only after this layout has been put in place.
        listView = (RecyclerView) findChildView(R.id.shares_list);

        // Vertical list that is not reversed.
        RecyclerView.LayoutManager layout = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layout);

        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but fetchShares contacts the server only when the cache is stale.
        // Otherwise it redraws from the cached shares and posts.
        fetchShares(true);
    }

    /**
     * With a stale cache it clears the flag before requesting, so a call that arrives before the
     * answer takes the cached path instead of requesting again. It then loads the user's shares
     * with onScheduledShares as the callback. With a fresh cache it shows the cached list, first
     * requesting any missing posts. showProgress is false only for swipe refresh.
     */
    @CallbackKeep
    private void fetchShares(boolean showProgress) {
        if (Caches.isScheduledSharesStale()) {
            Caches.setScheduledSharesStale(false);

            updateState(null, showProgress);
            long userId = DsApiHelper.getInstance(getActivity()).getCurrentUser().getUserId();

            MySharesTaskFragment fragment = MySharesTaskFragment.findOrCreate(getFragmentManager());
            fragment.loadScheduledShares(userId, FragmentCallback.create("onScheduledShares")
                    .setFragment(this));
        } else {
            // loadMissingPosts returns true when it started a post request, and in that case
            // showShares waits for onLoadPosts.
            if (!loadMissingPosts(Caches.getScheduledShares())) {
                showShares();
            }
        }
    }

    /**
     * Stores the fetched shares, then shows them either now or after the missing posts arrive. On
     * failure the stale flag that fetchShares cleared is set again, so the retry goes back to the
     * server.
     */
    @CallbackKeep
    private void onScheduledShares(DsApiResponse<DsApiScheduledShares> response) {
        updateState(null, false);
        if (DsApiUtilities.hasResult(response)) {
            Caches.setScheduledShares(response.result.shares);

            if (!loadMissingPosts(Caches.getScheduledShares())) {
                showShares();
            }
        } else {
            Caches.setScheduledSharesStale(true);
            performRequest(true, getString(R.string.shares_load_error_default), createCallback("fetchShares")
                    .setArgsAndReturn(true), response.error);
        }
    }

    /**
     * Collects the post ids of shares whose post is not cached and requests them all in one
     * loadPosts call. Returns whether a request was started. For example, three shares with two
     * cached posts give one id and true, and an empty share list gives false. Ids are not merged,
     * so two shares of the same uncached post add that id twice.
     */
    private boolean loadMissingPosts(List<DsApiScheduledShare> shares) {
        ArrayList<String> postIds = new ArrayList<>();
        for (DsApiScheduledShare share : shares) {
            if (!Caches.hasPost(share.postId)) {
                postIds.add(share.postId);
            }
        }

        if (!postIds.isEmpty()) {
            PostTaskFragment taskFragment = PostTaskFragment.findOrCreate(getFragmentManager());
            taskFragment.loadPosts(
                    postIds,
                    createCallback("onLoadPosts"));
        }

        return !postIds.isEmpty();
    }

    /**
     * Caches the returned posts and shows the list. On failure the list stays unshown and the
     * error is offered with a fetchShares(true) retry.
     */
    @CallbackKeep
    private void onLoadPosts(DsApiResponse<DsApiPosts> response, List<String> postIds) {
        if (DsApiUtilities.hasResult(response)) {
            Caches.putPosts(response.result.posts);

            // Posts the server did not return are not requested again; the list is shown now.
            showShares();
        } else {
            performRequest(true, getString(R.string.shares_load_error_default), createCallback("fetchShares")
                    .setArgsAndReturn(true), response.error);
        }
    }

    /**
     * Reads the shares from Caches rather than taking a parameter, so it behaves the same after
     * either fetch path. A null or empty list shows the empty message and hides the list;
     * otherwise a new adapter is set on every call.
     */
    private void showShares() {
        List<DsApiScheduledShare> shares = Caches.getScheduledShares();
        if (shares == null || shares.isEmpty()) {
            updateState(getString(R.string.shares_scheduled_empty), false);
            listView.setVisibility(View.GONE);
        } else {
            updateState(null, false);
            listView.setVisibility(View.VISIBLE);

            ScheduledShareAdapter adapter = new ScheduledShareAdapter(getActivity(), shares);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Opens the scheduled-share detail screen with the share id and post id, under the same two
     * keys that ShareDetailActivity requires. position is not used.
     */
    public void openShareDetail(int position, DsApiScheduledShare item) {
        Bundle extras = BundleBuilder.fromPairs()
                .putLong("com.garlevio.android.voicestorm.ShareId", item.id)
                .putString("com.garlevio.android.voicestorm.PostId", item.postId)
                .build();
        ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ScheduledDetail, extras);
    }

    /**
     * Opens the scheduling options for this single share. Its next share date is passed both as
     * the dialog's starting date and as the original date, and onScheduledOptions is the callback.
     * position is not used.
     */
    public void openEditOptions(int position, DsApiScheduledShare item) {
        Bundle bundle = BundleBuilder.fromPairs()
                .putLong(ScheduledOptionsDialogFragment.dateKey, item.nextShareDate.getTime())
                .putLong(SharePostTaskFragment.ORIGINAL_SCHEDULED_DATE, item.nextShareDate.getTime())
                .putLongArray("SHARE_IDS", new long[]{item.id})
                .putBoolean("NO_CONFIRMATION", true)
                .build();
        SharePostTaskFragment.getOrCreate(getFragmentManager())
                .showScheduledOptions(bundle, FragmentCallback.create("onScheduledOptions").setFragment(this));
    }

    @CallbackKeep
    public void onScheduledOptions(Bundle args) {
        // Marking the cache stale makes the following fetchShares reload from the server.
        Caches.setScheduledSharesStale(true);
        fetchShares(true);
    }

    /**
     * Swipe refresh forces a server reload without showing progress.
     */
    @Override
    public void onRefresh() {
        Caches.setScheduledSharesStale(true);
        fetchShares(false);
    }

    /**
     * Binds the share list taken from Caches when showShares ran to item_scheduled rows.
     */
    private class ScheduledShareAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<DsApiScheduledShare> shares;
        private int edgePadding;

        private ScheduledShareAdapter(Context context, List<DsApiScheduledShare> shares) {
            this.context = context;
            this.shares = shares;

            // Stable ids rely on getItemId, which returns share.id, so rows keep their identity
            // across rebinds.
            setHasStableIds(true);

            // 8dp converted to pixels once; bind uses it for the first and last rows.
            edgePadding = Utilities.dpToPx(this.context, 8.0F);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(context).inflate(R.layout.item_scheduled, parent, false);
            return new ScheduledShareViewHolder(holderView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DsApiScheduledShare share = shares.get(position);
            // bind reads post.title from the post cached by loadMissingPosts before the adapter
            // was created, if the server returned it.
            DsApiPost post = Caches.getPost(share.postId);

            ((ScheduledShareViewHolder)holder).bind(share, post);
        }

        @Override
        public long getItemId(int position) {
            DsApiScheduledShare share = shares.get(position);
            // A null entry gets -1.
            return share != null ? share.id : -1;
        }

        @Override
        public int getItemCount() {
            return shares.size();
        }

        class ScheduledShareViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout shareIcons;
            private TextView titleView;
            private TextView dateView;
            private Button editButton;

            public ScheduledShareViewHolder(View itemView) {
                super (itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is NO_POSITION when the row has no current adapter
                        // position, such as during a pending update, and such clicks are ignored.
                        final int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        openShareDetail(pos, shares.get(pos));
                    }
                });

                shareIcons = (LinearLayout)itemView.findViewById(R.id.share_channel_icons);
                titleView = (TextView)itemView.findViewById(R.id.post_title);
                dateView = (TextView)itemView.findViewById(R.id.scheduled_date);
                editButton = (Button)itemView.findViewById(R.id.scheduled_edit);
                editButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        final int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        openEditOptions(pos, shares.get(pos));
                    }
                });
            }

            /**
             * Icons are removed first because a recycled row still holds the previous share's
             * icons. The title is null when the post is not cached, and the date is the first
             * non-null entry of shareDates.
             */
            public void bind(DsApiScheduledShare share, DsApiPost post) {
                shareIcons.removeAllViews();

                List<DsApiUserChannel> channels = DsApiCurrentUser.getInstance().getChannels(share.userChannelIds);
                // Channels are reduced to their unique providers before the icons are added.
                ChannelTypeHelper.addChannelIcons(context, shareIcons, ChannelTypeHelper.getUniqueProviders(channels), true);

                titleView.setText(post != null ? post.title : null);

                Date nextDate = Utilities.firstNonNull(share.shareDates);
                String whenText = context.getString(R.string.shares_scheduled_when, DateTimeUtils.Scheduled.getScheduledLabel(getContext(), nextDate));
                dateView.setText(whenText);

                // extra padding above the first item and below the last one
                int pos = getAdapterPosition();
                // Padding is set on every bind, zero included, so a recycled row that used to be
                // first or last loses its extra padding. A one-item list gets both paddings.
                int topPadding = pos == 0 ? edgePadding : 0;
                int bottomPadding = pos == (shares.size() - 1) ? edgePadding : 0;
                itemView.setPadding(itemView.getPaddingLeft(), topPadding, itemView.getPaddingRight(), bottomPadding);
            }
        }
    }
}
