/*
 * Shows the users who liked a post, or one comment on a post, as a paged vertical list. onCreate
 * reads the post id and optional parent comment id from the arguments, and onCreateView builds the
 * list and starts the first fetchUsers call. Each fetch runs as a background job and hands its
 * result back through the job's mainHandler, either to handleUsersLoaded or to showFetchError. The
 * request code passed through fetchUsers decides how results land. 216546 replaces the adapter's
 * users and cursors, and 654894 appends a page. Scrolling to the last row calls onLastItemReached,
 * which asks for the next page after the adapter's stored afterId.
 */
package com.garlevio.android.voicestorm.discussions;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.ItemDividerDecoration;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.databinding.ItemUserBinding;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiContinuableUserOverview;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class PostDiscussionLikesFragment extends ProgressFragment implements DsApiAdapter.EventListener {
    public static final String TAG = PostDiscussionLikesFragment.class.getName();
    /**
     * Required argument. newInstance refuses a Bundle without its key.
     */
    String postId;
    LikesAdapter likesAdapter;
    /**
     * Bundle.getLong returns 0 for a missing key, so 0 means "likes of the post itself" in
     * fetchUsers.
     */
    long parentCommentId;

    /**
     * Fails fast with a RuntimeException when the post id key is absent. The parent comment id key
     * is optional.
     */
    public static PostDiscussionLikesFragment newInstance(Bundle args) {
        if (!args.containsKey("com.garlevio.android.voicestorm.PostId")) {
            throw new RuntimeException(TAG + " args must have key com.garlevio.android.voicestorm.PostId");
        } else {
            PostDiscussionLikesFragment fragment = new PostDiscussionLikesFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.postId = this.getArguments().getString("com.garlevio.android.voicestorm.PostId");
        this.parentCommentId = this.getArguments().getLong("com.garlevio.android.voicestorm.ParentCommentId");
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        assert fragmentView != null;

        fragmentView.setBackgroundResource(R.color.app_bg);
        RecyclerView discussionsList = new RecyclerView(this.getContext());
        discussionsList.setAdapter(this.likesAdapter = new LikesAdapter());
        // -1 is MATCH_PARENT, so the list fills the progress container in both directions.
        discussionsList.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        discussionsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Draws a 1dp divider in the container_border colour between rows.
        discussionsList.addItemDecoration(new ItemDividerDecoration(Utilities.dpToPx(getContext(), 1.0F), ContextCompat.getColor(getContext(), R.color.container_border)));
        // The adapter reports first and last rows reached to this fragment, which drives
        // pagination.
        likesAdapter.setEventListener(this);
        this.setContentView(discussionsList);
        this.getHelperActivity().getSupportActionBar().setTitle(R.string.title_fragment_post_discussion_likes);
        this.setHasOptionsMenu(true);

        // The first page is fetched with no cursors. Its request code makes handleUsersLoaded
        // replace, not append.
        fetchUsers(null, null, 216546);

        // The loading state stays until handleUsersLoaded clears it with updateState(null, false),
        // or showFetchError replaces it with a message.
        this.updateState(this.getString(R.string.progress_bar_loading), true);

        return fragmentView;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu so this screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * showFetchError finds this method by the string "fetchUsers" through createCallback, so
     * renaming it or changing its parameters breaks the retry path.
     */
    @CallbackKeep
    private void fetchUsers(final Long beforeId, final Long afterId, final int requestCode) {
        DsApiNetworkJob<DsApiContinuableUserOverview> job = new DsApiNetworkJob<DsApiContinuableUserOverview>(this.getContext()) {
            @Override
            public DsApiResponse<DsApiContinuableUserOverview> executeRequest() {
                super.executeRequest();
                // Picks the endpoint. A post id plus a positive parent comment id asks for that
                // comment's likes, a post id alone asks for the post's likes, and otherwise no
                // request is made. Pages are 10 users, positioned by the before and after cursors.
                return PostDiscussionLikesFragment.this.postId != null && PostDiscussionLikesFragment.this.parentCommentId > 0L ? DsApiMethods.getPostDiscussionCommentLikes(PostDiscussionLikesFragment.this.postId, PostDiscussionLikesFragment.this.parentCommentId, 10, beforeId, afterId) : (PostDiscussionLikesFragment.this.postId != null ? DsApiMethods.getPostLikes(PostDiscussionLikesFragment.this.postId, 10, beforeId, afterId) : null);
            }

            @Override
            protected void onSuccess() {
                super.onSuccess();
                // The job runs off the UI, so the result is handed to the fragment by posting to
                // the job's mainHandler rather than touching views inline.
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        PostDiscussionLikesFragment.this.handleUsersLoaded(((DsApiContinuableUserOverview) getResponse().result).users, ((DsApiContinuableUserOverview) getResponse().result).cursors, requestCode);
                    }
                });
            }

            @Override
            protected void onFailure() {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        PostDiscussionLikesFragment.this.showFetchError(getResponse(), requestCode);
                    }
                });
            }
        };
        VoiceStormApp.fromContext(this.getContext()).getJobManager().addJobInBackground(job);
    }

    /**
     * Any successful load, first page or next page, hides the progress state first.
     */
    private void handleUsersLoaded(List<DsApiUserOverview> users, DsApiCursors cursors, int requestCode) {
        this.updateState(null, false);
        switch(requestCode) {
            case 216546:
                this.likesAdapter.setUsers(users, cursors);
                break;
            case 654894:
                this.likesAdapter.appendUsers(users, cursors);
        }

    }

    public void showFetchError(DsApiResponse response, int requestCode) {
        String defaultErrorMessage = this.getString(R.string.fragment_post_discussion_likes_error_default);
        // Uses the server error's message when ErrorUtils can derive one, otherwise the default
        // likes error text.
        String description = ErrorUtils.getErrorMessageWithDefault(this.getContext(), defaultErrorMessage, new DsApiError[]{response.error});
        switch(requestCode) {
            case 216546:
                // If performRequest returns false, the first-page error text replaces the list
                // area. Otherwise the callback re-runs fetchUsers(null, null, 216546).
                boolean performRequest = this.performRequest(false, null, this.createCallback("fetchUsers").setArgsAndReturn(null, null, Integer.valueOf(216546)), response.error);
                if (!performRequest) {
                    this.updateState(description, false);
                }
                break;
            case 654894:
                // The pagination retry reuses the adapter's current afterId. Its failure shows
                // only a toast so the rows already loaded stay visible.
                boolean performRequestPagination = this.performRequest(false, null, this.createCallback("fetchUsers").setArgsAndReturn(null, Long.valueOf(this.likesAdapter.cursors.afterId), Integer.valueOf(654894)), response.error);
                if (!performRequestPagination) {
                    ViewUtils.showToast(this.getContext(), description);
                }
        }


    }

    public void onLastItemReached() {
        // A positive afterId means the server has more users. A value of 0 or less stops paging.
        if (this.likesAdapter.cursors.afterId > 0L) {
            this.fetchUsers(null, this.likesAdapter.cursors.afterId, 654894);
        }

    }

    @Override
    public void onFirstItemReached() {
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the loaded users in list order plus the cursors of the latest page.
     */
    private class LikesAdapter extends DsApiAdapter {
        protected List<DsApiUserOverview> users = new ArrayList<>();
        protected DsApiCursors cursors = new DsApiCursors();

        public LikesAdapter() {
            // Row ids come from userId, so each user must appear only once across all loaded
            // pages.
            this.setHasStableIds(true);
        }

        public void setUsers(List<DsApiUserOverview> users, DsApiCursors cursors) {
            // Takes the caller's list as its own. Later appendUsers calls add to this same list.
            this.users = users;
            this.cursors = cursors;
            this.notifyDataSetChanged();
        }

        public void appendUsers(List<DsApiUserOverview> users, DsApiCursors cursors) {
            this.users.addAll(users);
            // Only afterId is carried forward from a new page, so the other cursor fields keep the
            // first page's values.
            this.cursors.afterId = cursors.afterId;
            // For example, 10 users held and 10 appended gives size 20, so rows are inserted at
            // position 10, count 10.
            this.notifyItemRangeInserted(this.users.size() - users.size(), users.size());
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LikesAdapter.UserViewHolder((ItemUserBinding) DataBindingUtil.inflate(LayoutInflater.from(PostDiscussionLikesFragment.this.getContext()), R.layout.item_user, parent, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder instanceof LikesAdapter.UserViewHolder) {
                ((LikesAdapter.UserViewHolder)holder).bindUser((DsApiUserOverview)this.users.get(position));
            }

        }

        public int getItemCount() {
            return this.users.size();
        }

        public long getItemId(int position) {
            // Supplies the stable id declared in the constructor.
            return ((DsApiUserOverview)this.users.get(position)).userId;
        }

        private class UserViewHolder extends RecyclerView.ViewHolder {
            ItemUserBinding binding;

            public UserViewHolder(ItemUserBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            /**
             * Pushes name, profile images and user id into the item_user binding.
             */
            public void bindUser (DsApiUserOverview user) {
                binding.setName(user.displayName);
                binding.setImages(user.profilePictureImages);
                binding.setUserId(user.userId);
            }
        }
    }
}
