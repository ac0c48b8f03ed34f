/*
 * Shows one submitted post with its statistics and share comments, reading from Caches and
 * fetching whatever is missing. onCreateView reads the PostId argument, binds the PostView, calls
 * updateContent and registers as an observer of that post. updateContent chooses what to show by
 * approval state and loads the post through PostTaskFragment or the comments through
 * MySharesTaskFragment when the cache lacks them; the load callbacks store the results in the
 * cache and render again. Callbacks are named by string ("onLoadPost", "fetchPost",
 * "fetchPostComments", "onPostCommentsTaskComplete") and must keep matching these @CallbackKeep
 * methods. The post observer is removed in onDestroyView and the back-stack listener in onDestroy.
 */
package com.garlevio.android.voicestorm.submit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.DefaultVideoPlayerEventListener;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.Truss;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.FragmentCallback;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.customviews.PostView;
import com.garlevio.android.voicestorm.myshares.MySharesTaskFragment;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.android.DsApiHelper;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiPostComment;
import com.garlevio.dsapi.v1.type.DsApiPostComments;
import com.garlevio.dsapi.v1.type.DsApiPosts;
import com.sage.voices.R;

import java.util.List;

public class SubmittedDetailFragment extends ProgressFragment
        implements FragmentManager.OnBackStackChangedListener, Caches.PostObserver,
        DefaultVideoPlayerEventListener.Handler, PostView.ViewCallback {
    public static final String FRAGMENT_TAG = SubmittedDetailFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    /**
     * Taken from the arguments in onCreateView; it is the key for every cache lookup, fetch and
     * observer registration in this fragment.
     */
    private String postId;
    private PostView postView;
    /**
     * 8 dp converted to pixels in onCreate; it is used as the top padding of the first comment row
     * and the bottom padding of the last.
     */
    private int padding;

    public SubmittedDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        padding = Utilities.dpToPx(getContext(), 8.0F);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_view, menu);
        getHelperActivity().applyMenuTint();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        FragmentActivity activity = getActivity();
        // The post can still be null here before it loads; canShowPostActions decides whether the
        // post menu item stays visible, and showPost calls invalidateOptionsMenu so this check
        // runs again once the post is cached.
        DsApiPost post = Caches.getPost(postId);
        boolean canShowPostActions = PostTaskFragment.canShowPostActions(activity, post);
        if (!canShowPostActions) {
            menu.findItem(R.id.menu_post).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.menu_post:
                DsApiPost post = Caches.getPost(postId);
                PostTaskFragment postTaskFragment = PostTaskFragment.findOrCreate(getFragmentManager());
                postTaskFragment.openPostMenu(post);
                consumed = true;
                break;
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_submitted_detail, container, false);
        setContentView(view);
        postId = getArgs().getString("com.garlevio.android.voicestorm.PostId");
        initPostView(view);
        updateContent();
        // Registered after the first render; onPostChanged has an empty body, so change
        // notifications do not redraw anything.
        Caches.getPostObservable(postId).registerObserver(this);
        return getRootView();
    }

    private void initPostView(View view) {
        postView = (PostView) view.findViewById(R.id.post_view);
        postView.setViewCallback(this);
        ViewCompat.setElevation(postView, Utilities.dpToPx(getContext(), 4.0F));
    }

    private void updateContent() {
        DsApiPost post = Caches.getPost(postId);
        if (post != null) {
            // Only the three states listed are handled, and any other approval state leaves the
            // view as it is. Published shows the post, its four statistics and its comments, while
            // Pending and Excluded show a message through updateState with true and false
            // respectively.
            switch (post.getApprovalState()) {
                case Published:
                    showPost(post);
                    ((TextView) findChildView(R.id.post_stats_shares)).setText(Long.toString(post.statistics.shareCount));
                    ((TextView) findChildView(R.id.post_stats_clicks)).setText(Long.toString(post.statistics.clickCount));
                    ((TextView) findChildView(R.id.post_stats_reactions)).setText(Long.toString(post.statistics.reactionCount));
                    ((TextView) findChildView(R.id.post_stats_impressions)).setText(Long.toString(post.statistics.impressionCount));
                    // A null list means the comments have not been loaded, so they are fetched; an
                    // empty list counts as loaded and adds no rows.
                    List<DsApiPostComment> postComments = Caches.getPostCommentsForPost(postId);
                    if (postComments != null) {
                        showComments(postComments);
                    } else {
                        fetchPostComments();
                    }
                    break;
                case Pending:
                    updateState(getString(R.string.view_post_detail_error_post_pending), true);
                    break;
                case Excluded:
                    updateState(getString(R.string.view_post_detail_error_post_excluded), false);
                    break;
            }
        } else {
            // A cache miss starts a fetch; onLoadPost stores the result and calls updateContent
            // again, which then finds the post in the cache.
            fetchPost();
        }
    }

    @CallbackKeep
    private void fetchPost() {
        PostTaskFragment taskFragment = PostTaskFragment.findOrCreate(getFragmentManager());
        taskFragment.loadPost(postId, createCallback("onLoadPost"));
    }

    @CallbackKeep
    private void fetchPostComments() {
        MySharesTaskFragment taskFragment = MySharesTaskFragment.findOrCreate(getFragmentManager());
        // postId is given to setArgsAndReturn, and onPostCommentsTaskComplete receives a String
        // postId as its first parameter before the response.
        taskFragment.loadPostComments(postId, FragmentCallback.create("onPostCommentsTaskComplete").setFragment(this).setArgsAndReturn(postId));
    }

    @CallbackKeep
    private void onLoadPost(DsApiResponse<DsApiPosts> response, List<String> postIds) {
        // On success the posts are cached and the content is rendered again. On failure
        // performRequest gets fetchPost as its retry callback; when it returns false, the error
        // state shows the response's error message or the default post-load string.
        if (DsApiUtilities.hasResult(response)) {
            Caches.putPosts(response.result.posts);
            updateContent();
        } else {
            String errorMessage = getString(R.string.post_load_error_default);
            if (!performRequest(true, errorMessage, createCallback("fetchPost"),
                    response.error)) {
                updateState(ErrorUtils.getErrorMessageOrResource(getContext(),
                        R.string.post_load_error_default, response.error), false);
            }
        }
    }

    private void showPost(DsApiPost post) {
        // A new listener is set on each bind; it routes media events back to onMediaViewEvent.
        postView.setVideoPlayerEventListener(new DefaultVideoPlayerEventListener(this));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The full screen width in pixels is the width the post view lays out for.
        postView.bind(post, screenWidth);
        // The share button animates in only when the post is shareable and the current user has
        // the canSharePosts permission; only then is the back-stack listener added.
        if (PostViewHelper.isShareable(post)) {
            DsApiHelper dsApiHelper = DsApiHelper.getInstance(getContext());
            if (dsApiHelper.getCurrentUser().getPermissions().canSharePosts) {
                getFragmentManager().addOnBackStackChangedListener(this);
                postView.animateShareFab(true);
            }
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onMediaViewEvent(DsApiEnums.MediaViewEventTypeEnum eventType) {
        // Media events are reported only while the fragment is in its visible state.
        if (isVisibleState()) {
            DefaultVideoPlayerEventListener.reportMediaEvent(getHelperActivity(), eventType, postId, null, null);
        }
    }

    @Override
    public void onPostChanged(DsApiPost post, int changedFlags, Object... more) {
        // noinspection EmptyMethod
    }

    @Override
    public void onBackStackChanged() {
        // The options menu is rebuilt whenever the back stack changes, so onPrepareOptionsMenu
        // runs again.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same postId that onCreateView used, before the superclass tears
        // down the view.
        Caches.getPostObservable(postId).unregisterObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentManager fm = getFragmentManager();
        fm.removeOnBackStackChangedListener(this);
    }

    @Override
    public void onResponse(DsApiResponse dsApiResponse, int taskCode) {
        // Only responses carrying task code 3945 are handled, through performRequest with the
        // like-post error text and no retry callback; any other code is ignored.
        if (3945 == taskCode) {
            String errorMessage = getString(R.string.like_post_error);
            performRequest(true, errorMessage, null, dsApiResponse.error);
        }
    }

    @Override
    public void onPostCleared() {

    }

    @CallbackKeep
    private void onPostCommentsTaskComplete(String postId, DsApiResponse<DsApiPostComments> response) {
        if (DsApiUtilities.hasResult(response)) {
            // The list shown is read back from the cache after storing it, not taken straight from
            // the response.
            Caches.putPostCommentsForPost(postId, response.result.comments);
            showComments(Caches.getPostCommentsForPost(postId));
        } else {
            // A failure passes no message and fetchPostComments as the retry callback.
            performRequest(true, null, createCallback("fetchPostComments"), response.error);
        }
    }

    private void showComments(List<DsApiPostComment> postComments) {
        // Each comment row is appended to the post view's parent, after whatever that parent
        // already holds.
        ViewGroup rootView = (ViewGroup) postView.getParent();
        for (int i = 0; i < postComments.size(); i++) {
            DsApiPostComment comment = postComments.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View shareView = inflater.inflate(R.layout.item_submitted_share, rootView, false);
            LinearLayout channelIcons = (LinearLayout) shareView.findViewById(R.id.submitted_share_channel_icons);
            TextView shareCommentView = (TextView) shareView.findViewById(R.id.submitted_share_comment);
            ImageView imageView = (ImageView) shareView.findViewById(R.id.submitted_share_profile_image);
            TextView bylineView = (TextView) shareView.findViewById(R.id.submitted_share_byline);

            channelIcons.removeAllViews();
            ChannelTypeHelper.addChannelIcons(inflater.getContext(), channelIcons,
                    ChannelTypeHelper.getUniqueCommentProviders(comment.channels), true);
            shareCommentView.setText(comment.comment);
            bylineView.setText(buildCommentByline(comment));

            // Only the outer rows get vertical padding: with three comments row 0 gets top
            // padding, row 2 gets bottom padding and row 1 gets none, while a single comment gets
            // both. Left and right padding keep the layout's values.
            int paddingTop = 0;
            int paddingBottom = 0;
            if (i == 0) {
                paddingTop = padding;
            }
            if (i == postComments.size() - 1) {
                paddingBottom = padding;
            }
            shareView.setPadding(shareView.getPaddingLeft(), paddingTop, shareView.getPaddingRight(), paddingBottom);
            rootView.addView(shareView);
        }
    }

    /**
     * The byline is the poster's display name, two spaces, then the comment's creation time
     * written relative to now.
     */
    private CharSequence buildCommentByline(DsApiPostComment comment) {
        return new Truss().append(comment.postUser.displayName)
                .append("  ")
                .append(DateTimeUtils.getRelativeTime(getContext(), comment.createdDate.getTime()))
                .build();
    }

    @Override
    public void onPostClicked() {
        // Opens the full post view with this post's id, and with the SubmittedPost activity type
        // as a string under the VerifyCode key.
        Bundle bundle = BundleBuilder.fromPairs()
                .putString("com.garlevio.android.voicestorm.PostId", postId)
                .putString("com.garlevio.android.voicestorm.VerifyCode", ActivityHelper.ActivityType.SubmittedPost.toString())
                .build();
        ActivityHelper.launchActivityWithBundle(getActivity(), ActivityHelper.ActivityType.ViewPostFull, bundle);
    }
}
