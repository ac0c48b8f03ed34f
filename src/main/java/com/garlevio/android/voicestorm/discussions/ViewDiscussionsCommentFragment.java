/*
 * Shows one post's comment thread as a paging list with, when commenting is allowed, a comment bar
 * below it. Arguments give the post id, an optional comment to highlight and whether to open the
 * keyboard. The view controller fetches the first page when the view is created. It fetches
 * further pages when the last item is reached, unless the cursor callbacks have set loadingMore.
 * The cursor observer is registered in onCreateView and unregistered in onDestroyView.
 */
package com.garlevio.android.voicestorm.discussions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.PostTaskFragment;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.customviews.DiscussionCommentsViewController;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

public class ViewDiscussionsCommentFragment extends ProgressFragment implements
        Caches.DiscussionCommentsCursorObserver, DsApiAdapter.EventListener {

    public static final String FRAGMENT_TAG = ViewDiscussionsCommentFragment.class.getSimpleName() + ".FRAGMENT_TAG";

    DiscussionCommentsViewController commentsView;
    public DsApiDiscussionComment highlightComment;
    private View commentBarContainer;
    CommentBarFragment commentBar;
    String postId;
    boolean showKeyboardOnLoad;
    /** While set, reaching the last item does not fetch more comments. */
    private boolean loadingMore;

    public static ViewDiscussionsCommentFragment newInstance(Bundle extras) {
        ViewDiscussionsCommentFragment fragment = new ViewDiscussionsCommentFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArgs();
        postId = args.getString("com.garlevio.android.voicestorm.PostId");
        showKeyboardOnLoad = args.getBoolean("BUNDLE_SHOW_KEYBOARD", false);
        // A stub comment carrying only the two ids tells the list which item to highlight. It is
        // built only when both keys are present, and the parent id falls back to 0.
        if (args.containsKey("com.garlevio.android.voicestorm.ParentCommentId") && args.containsKey("com.garlevio.android.voicestorm.CurrentCommentId")) {
            // Highlight the comment given by the extras.
            highlightComment = new DsApiDiscussionComment();
            highlightComment.commentId = args.getLong("com.garlevio.android.voicestorm.CurrentCommentId");
            highlightComment.parentCommentId = args.getLong("com.garlevio.android.voicestorm.ParentCommentId", 0);
        }

        ActivityHelper.logMissingReportData(args);
        enableOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        transitionState(R.layout.fragment_view_discussion_comment);
        // Pull-to-refresh is turned off for this list.
        swipeLayout.setEnabled(false);

        DsApiPost post = Caches.getPost(postId);
        assert post != null;

        updateState(null, false);

        commentsView = (DiscussionCommentsViewController) findChildView(R.id.post_internal_discussion_comments);
        commentsView.setupChildViews(getHelperActivity());
        // The controller and the comment bar below are both given parent id 0 for this post.
        commentsView.setDiscussion(postId, 0);
        commentsView.fetchDiscussionComments();
        commentsView.getAdapter().setEventListener(this);
        commentsView.setCommentToHighlight(highlightComment);

        commentBarContainer = findChildView(R.id.comment_bar_container);

        // Without permission commentBar stays null, which onActive checks before focusing it.
        if (PostViewHelper.canCommentOnPost()) {
            setCommentBarVisible(View.VISIBLE);

            commentBar = CommentBarFragment.newInstance(postId, 0);

            getFragmentManager().beginTransaction()
                    .add(R.id.comment_bar_container, commentBar, CommentBarFragment.TAG)
                    .commit();
        } else {
            setCommentBarVisible(View.GONE);
        }

        Caches.getDiscussionCursorObservable(postId).registerObserver(this);

        return getRootView();
    }

    /**
     * Show or hide the comment bar container.
     * <P/>
     * NOTE: This also adjusts the bottom margin of the comment list to make room for the
     * comment bar.
     *
     * @param visibility the visibility for the comment bar
     */
    private void setCommentBarVisible(int visibility) {
        // Visible sets the list's bottom margin to the bar height plus the container's top and
        // bottom padding; e.g. a 48px bar with 8px padding each side gives 64px. Any other
        // visibility sets it to 0.
        commentBarContainer.setVisibility(visibility);

        if (commentsView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)commentsView.getLayoutParams();
            // New MATCH_PARENT by WRAP_CONTENT params are used when the list has none yet.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            if (visibility != View.VISIBLE) {
                params.bottomMargin = 0;
            } else {
                int commentBarHeight = getResources().getDimensionPixelSize(R.dimen.bar_bottom_action_comment);
                params.bottomMargin = commentBarHeight + commentBarContainer.getPaddingTop() +
                        commentBarContainer.getPaddingBottom();
            }

            commentsView.setLayoutParams(params);
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // A discussion-viewed event with the Organic reason is sent each time the fragment becomes
        // active.
        PostTaskFragment.findOrCreate(getFragmentManager()).sendEventDiscussionViewed(postId,
                DsApiEnums.UserActivityReasonEnum.Organic.toString(), null);

        // The flag stays set once the arguments or the adapter ask for the keyboard. Focusing and
        // showing it are delayed by the anim_time resource.
        showKeyboardOnLoad |= commentsView.getAdapter().shouldShowKeyboard();
        if (showKeyboardOnLoad && commentBar != null) {
            commentBarContainer.postDelayed(() -> {
                commentBar.focusInput();
                getHelperActivity().showKeyboard(null);
            }, getResources().getInteger(R.integer.anim_time));
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView for the same postId.
        Caches.getDiscussionCursorObservable(postId).unregisterObserver(this);
        super.onDestroyView();
    }


    @Override
    public void onAfterExhausted() {

    }

    @Override
    public void onBeforeExhausted() {
        // Set before the cursor reports exhaustion, so onLastItemReached stops requesting pages.
        loadingMore = true;
    }

    @Override
    public void onBeforeAvailable() {
        // Cleared before the cursor reports more items available, re-enabling paging.
        loadingMore = false;
    }

    @Override
    public void onAfterAvailable() {

    }

    @Override
    public void onFirstItemReached() {

    }


    @Override
    public void onLastItemReached() {
        // Requests the next page only while loadingMore is false.
        if (!loadingMore) {
            commentsView.fetchMoreDiscussionComments();
        }
    }
}
