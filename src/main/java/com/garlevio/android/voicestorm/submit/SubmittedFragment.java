/*
 * Shows the user's submitted posts in a vertical list, with share, click, reaction and impression
 * counts for each post. The posts come from the shared post stream in Caches. When the view is
 * created, the list is shown straight from that cache unless Caches reports that a refresh is
 * needed. In that case MySharesTaskFragment loads the posts and passes the result to onUserPosts,
 * which it finds by name through a FragmentCallback. Each bound row registers its holder as an
 * observer of that post in Caches, and the adapter tracks these holders so they can be
 * unregistered later.
 */
package com.garlevio.android.voicestorm.submit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.myshares.MySharesTaskFragment;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostStream;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class SubmittedFragment extends ProgressFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String FRAGMENT_TAG = SubmittedFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        transitionState(R.layout.fragment_submitted);
        recyclerView = (RecyclerView) findChildView(R.id.submitted_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // When a refresh is needed, the stale flag is reset and the fragment enters its loading
        // state before the request starts. Otherwise the cached stream is displayed without any
        // request.
        if (Caches.needsPostsRefresh()) {
            Caches.setPostStreamStale(false);
            updateState(null, true);

            fetchUserPosts();
        } else {
            showPosts();
        }

        return getRootView();
    }

    /**
     * This method is public and kept because createCallback("fetchUserPosts") uses it by name as
     * the retry action. Its result reaches onUserPosts through the string "onUserPosts", so
     * renaming either method breaks the callback wiring.
     */
    @CallbackKeep
    public void fetchUserPosts() {
        MySharesTaskFragment socialTaskFragment = MySharesTaskFragment.findOrCreate(getFragmentManager());
        socialTaskFragment.loadUserPosts(FragmentCallback.create("onUserPosts").setFragment(this));
    }

    @Override
    public void onRefresh() {
        Caches.setPostStreamStale(true);
        fetchUserPosts();
    }

    @CallbackKeep
    private void onUserPosts(DsApiResponse<DsApiPostStream> response) {
        if (DsApiUtilities.hasResult(response)) {
            updateState(null, false);
            Caches.setPostStream(response.result.posts);
            showPosts();
        } else {
            final boolean displayedError = performRequest(false, null, createCallback("fetchUserPosts"),
                    response.error);
            if (!displayedError) {
                showLoadError(response.error);
            }
        }
    }

    /**
     * Posts are read from Caches rather than from a response, so this method serves both the
     * cached path and a fresh load. A null or empty stream hides the list and shows the empty
     * message. Otherwise a new adapter is built on every call, using the screen width in pixels.
     */
    public void showPosts() {
        List<DsApiPost> posts = Caches.getPostStream();
        if (posts != null && !posts.isEmpty()) {
            updateState(null, false);
            recyclerView.setVisibility(View.VISIBLE);
            final int displayWidth = getResources().getDisplayMetrics().widthPixels;
            final RecyclerView.Adapter adapter = new PostAdapter(getActivity(), displayWidth, posts);
            recyclerView.setAdapter(adapter);
        } else {
            updateState(getString(R.string.submitted_post_empty), false);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The state view gets the text that ErrorUtils derives from the API error together with the
     * default load-error string.
     */
    private void showLoadError(DsApiError baseError) {
        updateState(ErrorUtils.getErrorMessageOrResource(getContext(),
                R.string.submitted_post_post_load_error_default, baseError), false);
    }

    /**
     * The detail screen receives the post id and the name of the SubmittedPost activity type as
     * extras.
     */
    public void openPostDetail(DsApiPost post) {
        Bundle extras = BundleBuilder
                .fromPairs("com.garlevio.android.voicestorm.PostId", post.postId)
                .putString("com.garlevio.android.voicestorm.VerifyCode",
                        ActivityHelper.ActivityType.SubmittedPost.toString())
                .build();
        ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.SubmittedDetail,
                extras);
    }

    @Override
    public void onDestroyView() {
        if (recyclerView.getAdapter() != null) {
            ((PostAdapter) recyclerView.getAdapter()).clearHolders();
        }
        super.onDestroyView();
    }

    /**
     * This adapter works over a fixed list with a single view type. The holders list records each
     * holder on bind, so that its observer registration can be undone on recycle or on destroy.
     */
    private class PostAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int width;
        private List<DsApiPost> posts;
        private int padding;
        List<PostViewHolder> holders;

        public PostAdapter(Context context, int width, List<DsApiPost> posts) {
            this.inflater = LayoutInflater.from(context);
            this.width = width;
            this.posts = posts;
            // This 8dp padding is added above the first row and below the last row only.
            padding = Utilities.dpToPx(context, 8);

            holders = new ArrayList<>();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // The containsObserver check avoids unregistering a holder that is not registered. The
            // holder is also dropped from the tracked list.
            if (holder instanceof PostViewHolder) {
                final Caches.PostObservable postObservable = Caches
                        .getPostObservable(((PostViewHolder) holder).postId);
                if (postObservable.containsObserver((PostViewHolder) holder)) {
                    postObservable.unregisterObserver((PostViewHolder) holder);
                }
                holders.remove(holder);
            }
        }

        public void clearHolders() {
            for (PostViewHolder holder : holders) {
                if (Caches.getPostObservable(holder.postId).containsObserver(holder)) {
                    Caches.getPostObservable(holder.postId).unregisterObserver(holder);
                }
            }
            holders.clear();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // getItemViewType is not overridden, so RecyclerView's default of 0 applies and every
            // row is a PostViewHolder.
            switch (viewType) {
                case 0:
                    holder = new PostViewHolder(inflater.inflate(R.layout.item_submitted, parent, false));
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    final PostViewHolder postViewHolder = (PostViewHolder) holder;
                    DsApiPost post = posts.get(position);
                    // A null entry is skipped, so the holder keeps showing whatever it last bound.
                    if (post != null) {
                        postViewHolder.bind(post);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        class PostViewHolder extends RecyclerView.ViewHolder implements Caches.PostObserver,
                DefaultVideoPlayerEventListener.Handler, PostView.ViewCallback {
            PostView postView;
            String postId;

            PostViewHolder(View itemView) {
                super(itemView);
                postView = (PostView) itemView.findViewById(R.id.post_view);
                postView.setViewCallback(this);
            }

            /**
             * Binds a post and registers this holder for that post. The PostView is sized to the
             * screen width minus 16dp, so on a 1080px screen at density 3 it gets 1032px.
             */
            void bind(DsApiPost post) {
                postId = post.postId;
                postView.bind(post, width - Utilities.dpToPx(inflater.getContext(), 16));
                postView.setVideoPlayerEventListener(new DefaultVideoPlayerEventListener(this));

                ((TextView) this.itemView.findViewById(R.id.post_stats_shares)).setText(Long.toString(post.statistics.shareCount));
                ((TextView) this.itemView.findViewById(R.id.post_stats_clicks)).setText(Long.toString(post.statistics.clickCount));
                ((TextView) this.itemView.findViewById(R.id.post_stats_reactions)).setText(Long.toString(post.statistics.reactionCount));
                ((TextView) this.itemView.findViewById(R.id.post_stats_impressions)).setText(Long.toString(post.statistics.impressionCount));

                // Only the list ends get extra padding. With 3 posts, position 0 gets 8dp on top,
                // position 2 gets 8dp at the bottom, and position 1 gets neither. A single post
                // gets both.
                int position = getAdapterPosition();
                int topPadding = position == 0 ? padding : 0;
                int bottomPadding = position == posts.size() - 1 ? padding : 0;
                this.itemView.setPadding(this.itemView.getPaddingLeft(), topPadding,
                        this.itemView.getPaddingRight(), bottomPadding);
                Caches.getPostObservable(post.postId).registerObserver(this);
                holders.add(this);
            }

            @Override
            public void onPostChanged(DsApiPost post, int changes, Object... params) {
            }

            @Override
            public void onPostClicked() {
                openPostDetail(posts.get(getAdapterPosition()));
            }

            @Override
            public void onResponse(DsApiResponse response, int requestId) {
                // 9083: the like request
                if (9083 == requestId) {
                    performRequest(true, getString(R.string.like_post_error), null, response.error);
                }
            }

            @Override
            public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
                if (isVisibleState()) {
                    DefaultVideoPlayerEventListener.reportMediaEvent(getHelperActivity(), eventType, postId, null, null);
                }
            }

            @Override
            public void onPostCleared() {
            }
        }
    }
}
