/*
 * Shows one parent comment above a list of its replies and keeps both in step with the shared
 * comment cache. On create it reads the post id, parent comment id and preload flag from the
 * arguments, and snapshots the paging cursors. The view then registers three cache observers: one
 * rebinds the parent comment, one drives the reply adapter, and one toggles the "show earlier" and
 * loading views. Reply pages, the parent comment, likes and deletes are all queued as background
 * jobs tagged with request codes. Results come back through onResponse, which hands retries to the
 * matching @CallbackKeep method by name.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.birbit.android.jobqueue.JobManager;
import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.GenericDialogFragment;
import com.garlevio.android.voicestorm.activity.HelperFragment;
import com.garlevio.android.voicestorm.databinding.FragmentCommentReplyListBinding;
import com.garlevio.android.voicestorm.jobs.DeleteDiscussionCommentJob;
import com.garlevio.android.voicestorm.jobs.GetDiscussionCommentsJob;
import com.garlevio.android.voicestorm.jobs.GetIndividualDiscussionComment;
import com.garlevio.android.voicestorm.jobs.LikeDiscussionCommentJob;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.sage.voices.R;

import java.util.List;

/**
 * Shows a parent comment together with its replies, loading earlier and later replies on demand.
 */
public class CommentReplyListFragment extends HelperFragment
  implements View.OnClickListener,
  Caches.DiscussionCommentsCursorObserver,
  Caches.DiscussionCommentsObserver,
  DsApiAdapter.EventListener,
  GenericDialogFragment.DialogCallback, ItemCommentViewBinder.EventHandler {

  public final static String TAG = CommentReplyListFragment.class.getSimpleName();
  /**
   * When this argument is true, checkAndFetchComments neither clears the cached replies nor starts
   * the first page request, so already cached replies are shown as they are.
   */
  public final static String PRELOADED_ARG_KEY = TAG + "isPreloaded";

  long parentCommentId;
  String postId;
  ItemCommentViewBinder parentCommentBinder;
  DiscussionCommentsAdapter commentsAdapter;
  FragmentCommentReplyListBinding binding;
  /**
   * Snapshot of the before/after paging ids for this parent comment; onLastItemReached and
   * fetchEarlierComments re-read it from the cache before use, because later pages move it.
   */
  DsApiCursors cursors;
  JobManager jobManager;
  boolean isPreloaded;

  /**
   * Both the post id and the parent comment id keys must be present, otherwise this throws
   * IllegalArgumentException; the preload flag is optional and reads as false when missing.
   */
  public static CommentReplyListFragment newInstance(@NonNull Bundle args) {
    if(!args.containsKey("com.garlevio.android.voicestorm.PostId") || !args.containsKey("com.garlevio.android.voicestorm.ParentCommentId")) {
      throw new IllegalArgumentException("args must contain post id and parent comment id");
    }

    CommentReplyListFragment fragment = new CommentReplyListFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArgs();
    postId = args.getString("com.garlevio.android.voicestorm.PostId");
    parentCommentId = args.getLong("com.garlevio.android.voicestorm.ParentCommentId");
    isPreloaded = args.getBoolean(PRELOADED_ARG_KEY);

    jobManager = VoiceStormApp.fromActivity(getActivity()).getJobManager();

    // Read here so that onCreateView can decide whether the "show earlier" row starts visible.
    cursors = Caches.getDiscussionCursors(postId, parentCommentId);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_comment_reply_list, container, false);

    // The shared element name lets an animated transition move the parent comment view from the
    // screen that opened this one.
    ViewCompat.setTransitionName(binding.commentReplyParent.commentContainer, "transitionParentCommentView");

    parentCommentBinder = new ItemCommentViewBinder(getContext(), binding.commentReplyParent);
    // When the parent is not cached yet, it is fetched in the background while the binder is still
    // bound with the null result; onCommentAdded rebinds it once the job puts it in the cache.
    final DsApiDiscussionComment parentComment = Caches.findDiscussionComment(postId, parentCommentId);
    if(parentComment == null) {
      fetchParentComment();
    }

    parentCommentBinder.bind(parentComment, true);
    parentCommentBinder.setEventHandler(this);

    ((LinearLayoutManager)binding.commentReplyList.getLayoutManager()).setReverseLayout(true);
    commentsAdapter = new DiscussionCommentsAdapter(getHelperActivity());
    commentsAdapter.setContent(postId, parentCommentId);
    commentsAdapter.setEmptyMessageRes(R.string.comment_reply_empty_list);
    commentsAdapter.setEventListener(this);
    binding.commentReplyList.setNestedScrollingEnabled(false);
    binding.commentReplyList.setHasFixedSize(false);
    binding.commentReplyList.setAdapter(commentsAdapter);
    binding.commentReplyList.setItemAnimator(ViewUtils.createItemAnimator());

    binding.commentReplyShowEarlierText.setText(getString(R.string.comment_reply_show_earlier_comments));
    // A positive beforeId means the server reported earlier replies than those cached; for example
    // 0 hides the row until onBeforeAvailable shows it.
    binding.commentReplyShowEarlier.setVisibility(cursors.beforeId > 0 ? View.VISIBLE : View.GONE);
    binding.commentReplyShowEarlier.setOnClickListener(this);

    // These three registrations must be matched by the unregistrations in onDestroyView, or the
    // cache would keep calling into a destroyed view and adapter.
    Caches.getDiscussionCommentsObservable(postId).registerObserver(this);
    Caches.getDiscussionCommentsObservable(postId, parentCommentId).registerObserver(commentsAdapter);
    Caches.getDiscussionCursorObservable(postId, parentCommentId).registerObserver(this);

    // The reply button is shown only when commenting is allowed; otherwise its listener is also
    // removed.
    if(PostViewHelper.canCommentOnPost()){
      binding.commentReplyButton.setVisibility(View.VISIBLE);
      binding.commentReplyButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          onReplyClick(view);
        }
      });
    } else {
      binding.commentReplyButton.setVisibility(View.GONE);
      binding.commentReplyButton.setOnClickListener(null);
    }

    setHasOptionsMenu(true);

    // Runs last, after the adapter and observers are in place, so the cache updates from the first
    // page reach them.
    checkAndFetchComments();

    return binding.getRoot();
  }

  @CallbackKeep
  private void checkAndFetchComments() {
    if(!isPreloaded) {
      // Clearing first makes the fresh first page (no before, after or extra ids) replace any
      // stale replies instead of merging with them.
      Caches.clearDiscussionComments(postId, parentCommentId);

      jobManager.addJobInBackground(new GetDiscussionCommentsJob(getContext(), 3213, postId, parentCommentId, null, null, null));
    }
  }

  /**
   * Result arrives in onResponse under request code 5365, where a failure can retry this method
   * through its callback name.
   */
  @CallbackKeep public void fetchParentComment() {
    VoiceStormApp.fromContext(getContext())
      .getJobManager()
      .addJobInBackground(new GetIndividualDiscussionComment(getContext(), 5365, postId, parentCommentId));
  }

  @Override public void onDestroyView() {
    Caches.getDiscussionCommentsObservable(postId).unregisterObserver(this);
    Caches.getDiscussionCommentsObservable(postId, parentCommentId).unregisterObserver(commentsAdapter);
    Caches.getDiscussionCursorObservable(postId, parentCommentId).unregisterObserver(this);

    super.onDestroyView();
  }

  /**
   * After the cache is cleared the parent may no longer be found, so the binder is rebound with
   * whatever the cache now holds, possibly null.
   */
  @Override public void onCleared() {
    parentCommentBinder.bind(Caches.findDiscussionComment(postId, parentCommentId), true);
  }

  @Override public void onCommentsInserted(String postId, Long parentCommentId, int position, List<DsApiDiscussionComment> comments) {
  }

  @Override public void onCommentAdded(DsApiDiscussionComment comment, int index) {
    // Only changes to the parent comment matter here; reply changes reach the list through the
    // adapter's own observer.
    if(comment.commentId == parentCommentId) {
      parentCommentBinder.bind(comment, true);
    }
  }

  @Override public void onCommentChanged(DsApiDiscussionComment comment, int oldIndex, String oldId) {
    if(comment.commentId == parentCommentId) {
      parentCommentBinder.bind(comment, true);
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Clearing the menu after the superclass call removes any items the hosting activity added, so
    // this screen shows none.
    menu.clear();
  }

  @Override public void onResponse(DsApiResponse response, int requestCode) {
    switch(requestCode) {
      case 3213:
        performRequest(true, getString(R.string.get_discussion_comments_error), createCallback("checkAndFetchComments"), response.error);
        break;
      case 5316:
        // A false result from performRequest is followed by a short toast with the error message,
        // used for the later-page and like requests.
        if(!performRequest(false, null, createCallback("onLastItemReached"), response.error)) {
          ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageWithDefault(getContext(), null, response.error));
        }
        break;
      case 4855:
        performRequest(true, getString(R.string.delete_discussion_comment_error), null, response.error);
        break;
      case 84625:
        if(!performRequest(response.error)){
          ViewUtils.showToast(getContext(), ErrorUtils.getErrorMessageWithDefault(getContext(), null, response.error));
        }
        break;
      case 5365:
        performRequest(true, null, createCallback("fetchParentComment"), response.error);
        break;
      case 6513:
        performRequest(true, getString(R.string.get_discussion_comments_error), createCallback("fetchEarlierComments"), response.error);
        break;
    }
  }

  /**
   * Fires when the list is scrolled to its last item, which the reversed layout places at the top.
   * A positive afterId shows the spinner and requests the next page after that id;
   * onAfterAvailable or onAfterExhausted hides the spinner again.
   */
  @CallbackKeep @Override public void onLastItemReached() {
    cursors = Caches.getDiscussionCursors(postId, parentCommentId);
    if(cursors.afterId > 0) {
      binding.commentReplyLoading.setVisibility(View.VISIBLE);
      jobManager.addJobInBackground(new GetDiscussionCommentsJob(getContext(), 5316, postId, parentCommentId, null, cursors.afterId, null));
    }
  }

  @Override public void onFirstItemReached() {
  }

  @Override public void onAfterExhausted() {
    binding.commentReplyLoading.setVisibility(View.GONE);
  }

  /**
   * The cursor observer shows or hides the "show earlier" row as the cache learns whether earlier
   * replies remain.
   */
  @Override public void onBeforeExhausted() {
    binding.commentReplyShowEarlier.setVisibility(View.GONE);
  }

  @Override public void onBeforeAvailable() {
    binding.commentReplyShowEarlier.setVisibility(View.VISIBLE);
  }

  @Override public void onAfterAvailable() {
    binding.commentReplyLoading.setVisibility(View.GONE);
  }

  @Override public void onClick(View v) {
    if(v.getId() == binding.commentReplyShowEarlier.getId()) {
      fetchEarlierComments();
    }
  }

  /**
   * Re-reads the cursors so the request starts from the current beforeId rather than the one seen
   * at create time.
   */
  @CallbackKeep private void fetchEarlierComments() {
    cursors = Caches.getDiscussionCursors(postId, parentCommentId);
    jobManager.addJobInBackground(new GetDiscussionCommentsJob(getContext(), 6513, postId, parentCommentId, cursors.beforeId, null, null));
  }

  @Override public void onLikeClick(View v) {
    // The binder here only shows the parent comment, so likes always act on it; the job sends the
    // opposite of the current isLikedByUser state.
    DsApiDiscussionComment likedComment = Caches.findDiscussionComment(postId, parentCommentId);

    if(likedComment != null) {
      VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(new LikeDiscussionCommentJob(getContext(), 84625, postId, likedComment.commentId, !likedComment.isLikedByUser));
    }
  }

  @Override public void onViewDiscussionClick(View v) {
    DsApiDiscussionComment likedComment = Caches.findDiscussionComment(postId, parentCommentId);

    // The likes list is opened only when the parent has at least one like, and it is pushed onto
    // the back stack.
    if(likedComment != null && likedComment.numberOfLikes >= 1) {
      getFragmentManager()
        .beginTransaction()
        .add(R.id.container, PostDiscussionLikesFragment.newInstance(BundleBuilder.fromPairs().putString("com.garlevio.android.voicestorm.PostId", postId).putLong("com.garlevio.android.voicestorm.ParentCommentId", likedComment.commentId).build()), PostDiscussionLikesFragment.TAG)
        .addToBackStack(PostDiscussionLikesFragment.TAG)
        .commit();
    }
  }

  @Override public void onReplyClick(View v) {
    DsApiDiscussionComment likedComment = Caches.findDiscussionComment(postId, parentCommentId);
    if(likedComment == null) {
      return;
    }
    // A reply passes the parent id as the comment being replied to, 0 for the comment to edit, and
    // the parent's creator info.
    CommentActivity.start(getActivity(), postId, parentCommentId, 0, likedComment.creatorInfo, CommentActivity.CommentType.REPLY);
  }

  @Override public void onEditClick(View v) {
    // An edit swaps the slots: 0 for the parent and this comment's id as the comment to edit.
    CommentActivity.start(getActivity(), postId, 0, parentCommentId, null, CommentActivity.CommentType.EDIT);
  }

  @Override public void onDeleteClick(View v) {
    // The dialog reports back through onDialogButtonPressed, because this fragment is passed as
    // its callback.
    GenericDialogFragment.showConfirm(this, false, null, getContext().getResources().getString(R.string.submit_delete_comment), null, this, null);
  }

  @Override public void onDialogButtonPressed(Bundle data) {
    // Only the positive button deletes; any other button closes the dialog without action.
    switch (data.getInt(GenericDialogFragment.BUTTON_WHICH_KEY)) {
      case DialogInterface.BUTTON_POSITIVE:
        // The lookup uses 0 as the middle argument here, unlike the two-argument lookups used
        // elsewhere in this class.
        DsApiDiscussionComment commentToDelete = Caches.findDiscussionComment(postId, 0, parentCommentId);
        VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(new DeleteDiscussionCommentJob(getContext(), 4855, commentToDelete));
        break;
    }
  }

  @Override public void onShowRepliesClick(View v) {
  }
}
