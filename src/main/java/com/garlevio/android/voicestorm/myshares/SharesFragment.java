/*
 * Shows the signed-in user's shares in a vertical list, each with its post title, channel icons,
 * relative share time and counts. Loading runs in two stages. fetchShares asks a task fragment for
 * the user's shares when the cache is stale, and onUserShares stores them. loadMissingPosts then
 * requests any posts not yet cached, and onLoadPosts receives them. Each path ends in showShares,
 * which reads both lists from Caches. onResume starts a load on every resume, and onRefresh forces
 * a network load by marking the cache stale first.
 */
package com.garlevio.android.voicestorm.myshares;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the current user's shares, fetching the share list and then any posts it refers to that
 * are not yet cached. Shares whose post is not in the cache are left out of the list.
 */
public class SharesFragment extends ProgressFragment {
    public static final String FRAGMENT_TAG = SharesFragment.class.getSimpleName() + ".FRAGMENT_TAG";
    /**
     * Set in onCreateView; showShares and the adapter rely on it being non-null, so loads must not
     * finish before the view exists.
     */
    private RecyclerView sharesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout has to be in place before findChildView looks up the list below.
        transitionState(R.layout.fragment_shares_scheduled);
        sharesList = (RecyclerView) findChildView(R.id.shares_list);

        sharesList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));

        updateState(null, true);
        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume goes through fetchShares. The network is hit only when the share cache is
        // stale; otherwise the list is redrawn from the cache after any missing posts are fetched.
        fetchShares(true);
    }

    @CallbackKeep
    private void fetchShares(boolean autoRetry) {
        // A stale cache triggers a fresh share request. Otherwise cached shares are used, and
        // showShares runs right away only when no post needs fetching.
        if (Caches.isPostCommentsStale()) {
            updateState(null, autoRetry);

            long userId = DsApiHelper.getInstance(getActivity()).getCurrentUser().getUserId();

            MySharesTaskFragment taskFragment = MySharesTaskFragment.findOrCreate(getFragmentManager());

            // The string names the method that receives the result, so it must match onUserShares
            // exactly.
            FragmentCallback callback = FragmentCallback.create("onUserShares")
                    .setFragment(this);

            taskFragment.loadUserComments(userId, callback);
        } else if (!loadMissingPosts(Caches.getPostComments())) {
            // Just show the shares, they are already loaded.
            showShares();
        }
    }

    @CallbackKeep
    private void onUserShares(DsApiResponse<DsApiPostComments> response) {
        // Resets the state before either branch, so each branch then sets the final message or
        // list.
        updateState(null, false);

        if (DsApiUtilities.hasResult(response)) {
            List<DsApiPostComment> list = response.result.comments;
            // The shares are stored before the flag is cleared, so the next fetchShares finds a
            // fresh, filled cache and skips the network.
            Caches.setPostComments(list);
            Caches.setPostCommentsStale(false);

            if (!loadMissingPosts(Caches.getPostComments())) {
                showShares();
            }
        } else {
            // performRequest gets a retry callback that calls fetchShares(false). When it returns
            // false, the default error text is shown instead.
            if (!performRequest(false, null, createCallback("fetchShares").setArgsAndReturn(Boolean.valueOf(false)),
                    response.error)) {
                // Post default error
                String msg = getResources().getString(R.string.shares_load_error_default);
                updateState(msg, false);
            }
        }
    }

    private boolean loadMissingPosts(List<DsApiPostComment> commentList) {
        // Sized for the worst case, where no post is cached. Two shares of the same post add that
        // post id twice.
        ArrayList<String> missingPosts = new ArrayList<>(commentList.size());

        for (DsApiPostComment comment : commentList) {
            if (!Caches.hasPost(comment.postId)) {
                missingPosts.add(comment.postId);
            }
        }

        if (!missingPosts.isEmpty()) {
            FragmentCallback fetchPostsCallback = FragmentCallback.create("onLoadPosts")
                    .setFragment(this);

            PostTaskFragment.findOrCreate(getFragmentManager())
                    .loadPosts(missingPosts, fetchPostsCallback);
        }

        // True means a post request is in flight and onLoadPosts will call showShares later, so
        // callers must not show the list yet. Example: three shares with one uncached post gives a
        // list of one id, and the result is true.
        return !missingPosts.isEmpty();
    }

    @CallbackKeep
    private void onLoadPosts(DsApiResponse<DsApiPosts> response, List<String> ignored) {
        // The second parameter is not read; only the response decides the outcome.
        if (DsApiUtilities.hasResult(response)) {
            Caches.putPosts(response.result.posts);

            // Posts the server did not return are not requested again; showShares leaves out
            // shares whose post is not cached.
            showShares();
        } else {
            // Unlike onUserShares, the retry here calls fetchShares(true).
            if (!performRequest(false, null, createCallback("fetchShares").setArgsAndReturn(Boolean.valueOf(true)),
                    response.error)) {
                // Post default error
                String msg = getResources().getString(R.string.shares_load_error_default);
                updateState(msg, false);
            }
        }
    }

    private void showShares() {
        // Null when no shares have been cached yet; that case falls through to the empty message.
        List<DsApiPostComment> comments = Caches.getPostComments();
        List<DsApiPostComment> shares = new ArrayList<>();
        if (comments != null) {
            for (DsApiPostComment comment : comments) {
                // Only shares whose post is cached are kept, which lets the adapter's bind read
                // the post's title.
                if (Caches.hasPost(comment.postId)) {
                    shares.add(comment);
                }
            }
        }
        // An empty list shows the empty message and hides the list.
        if (shares == null || shares.isEmpty()) {

            String noShares = getString(R.string.shares_shares_empty);
            updateState(noShares, false);
            sharesList.setVisibility(View.GONE);
        } else {
            updateState(null, false);
            sharesList.setVisibility(View.VISIBLE);

            // Got shares
            sharesList.setAdapter(new SharesAdapter(getActivity(), shares));
        }
    }

    public void openShareDetail(int index, DsApiPostComment share) {
        // The detail screen receives the share id and post id under these keys; the index argument
        // is not put in the bundle.
        Bundle bundle = BundleBuilder.fromPairs(new String[0])
                .putLong("com.garlevio.android.voicestorm.ShareId", share.id)
                .putString("com.garlevio.android.voicestorm.PostId", share.postId)
                .build();
        ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ShareDetail, bundle);
    }

    @Override
    public void onRefresh() {
        // Marking the cache stale makes fetchShares take the network branch instead of reusing
        // cached shares.
        Caches.setPostCommentsStale(true);
        fetchShares(false);
    }

    private class SharesAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<DsApiPostComment> shares;
        private int itemSpacing;

        private SharesAdapter(Context context, List<DsApiPostComment> comments) {
            this.context = context;
            this.shares = comments;
            // Stable ids come from getItemId, which uses each share's id.
            this.setHasStableIds(true);
            // 8 dp of spacing, converted to pixels once and applied only above the first row and
            // below the last.
            this.itemSpacing = Utilities.dpToPx(this.context, 8.0F);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            return new ShareViewHolder(inflater.inflate(R.layout.item_share, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DsApiPostComment share = shares.get(position);
            // The post comes from Caches at bind time, relying on showShares having kept only
            // shares whose post was cached.
            DsApiPost post = Caches.getPost(share.postId);
            ((ShareViewHolder) holder).bind(share, post);
        }

        @Override
        public long getItemId(int position) {
            DsApiPostComment comment = this.shares.get(position);
            // A null entry gets -1 as its id.
            return comment != null ? comment.id : -1L;
        }

        @Override
        public int getItemCount() {
            return this.shares.size();
        }

        class ShareViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout channelIcons;
            private TextView titleView, bylineView;

            public ShareViewHolder(View view) {
                super(view);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getAdapterPosition();
                        // Taps that arrive while the holder has no adapter position are ignored,
                        // so the list is never read with a bad index.
                        if (index == RecyclerView.NO_POSITION) {
                            return;
                        }
                        openShareDetail(index, shares.get(index));
                    }
                });

                channelIcons = (LinearLayout) view.findViewById(R.id.share_channel_icons);
                titleView = (TextView) view.findViewById(R.id.post_title);
                bylineView = (TextView) view.findViewById(R.id.post_byline);
            }

            public void bind(DsApiPostComment share, DsApiPost post) {
                // Holders are reused, so icons from the share previously bound here are cleared
                // before the new ones are added.
                this.channelIcons.removeAllViews();
                ChannelTypeHelper.addChannelIcons(SharesAdapter.this.context, this.channelIcons,
                        ChannelTypeHelper.getUniqueCommentProviders(share.channels), true);

                this.titleView.setText(post.title);

                Date primaryDate = share.createdDate;
                // The byline shows the share's creation time relative to now.
                CharSequence friendlyExpiresDate = DateTimeUtils.getRelativeTime(SharesFragment.this.getContext(), primaryDate.getTime());
                String byline = SharesAdapter.this.context.getString(R.string.shares_when, friendlyExpiresDate);

                this.bylineView.setText(byline);

                // Stats
                ((TextView) itemView.findViewById(R.id.post_stats_shares)).setText(Long.toString(share.statistics.shareCount));
                ((TextView) itemView.findViewById(R.id.post_stats_clicks)).setText(Long.toString(share.statistics.clickCount));
                ((TextView) itemView.findViewById(R.id.post_stats_reactions)).setText(Long.toString(share.statistics.reactionCount));
                ((TextView) itemView.findViewById(R.id.post_stats_impressions)).setText(Long.toString(share.statistics.impressionCount));

                // Both paddings are reset on each bind because holders are reused. With three
                // shares, row 0 gets top spacing, row 2 gets bottom spacing and row 1 gets
                // neither. A single share gets both.
                int index = getAdapterPosition();
                int top = index == 0 ? SharesAdapter.this.itemSpacing : 0;
                int bottom = index == SharesAdapter.this.shares.size() - 1 ? SharesAdapter.this.itemSpacing : 0;
                itemView.setPadding(itemView.getPaddingLeft(), top,
                        itemView.getPaddingRight(), bottom);
            }
        }
    }
}
