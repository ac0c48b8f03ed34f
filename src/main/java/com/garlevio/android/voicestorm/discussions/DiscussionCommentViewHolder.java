/*
 * Binds one row of a discussion list and manages an optional nested list of that comment's
 * replies. Binding also checks the adapter's selected comment: the selected row fades from a
 * tinted background, and the parent of a selected reply expands its replies after a short delay.
 * expandReplies creates a DiscussionCommentsViewController, loads the replies and registers this
 * holder for cursor updates. unbind undoes this by unregistering and dropping the controller, so
 * it must run before the holder is reused.
 */
package com.garlevio.android.voicestorm.discussions;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.customviews.DiscussionCommentsViewController;
import com.garlevio.android.voicestorm.databinding.ItemInternalDiscussionCommentBinding;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.sage.voices.R;

public class DiscussionCommentViewHolder extends RecyclerView.ViewHolder
  implements Caches.DiscussionCommentsCursorObserver {
  private static final String TAG = DiscussionCommentViewHolder.class.getSimpleName();

  private DsApiDiscussionComment comment;
  private DiscussionCommentsAdapter adapter;
  private ItemCommentViewBinder binder;
  private DiscussionCommentsViewController repliesController;
  /**
   * Non-null only while a delayed expand is queued, which stops repeated binds from queuing a
   * second one.
   */
  private Runnable pendingExpand;

  DiscussionCommentViewHolder(DiscussionCommentsAdapter adapter, View view) {
    super(view);
    this.adapter = adapter;
    final ItemInternalDiscussionCommentBinding binding = DataBindingUtil.bind(view);
    binder = new ItemCommentViewBinder(view.getContext(), binding);
    binder.setEventHandler(adapter);
    binding.commentContainer.setOnClickListener(v -> adapter.onCommentClick(this));
  }

  /**
   * Passing null for expanded leaves an existing replies controller's visibility as it is; true
   * also points the controller at this comment's replies.
   */
  public void bind(DsApiDiscussionComment comment, Boolean expanded) {
    this.comment = comment;
    binder.bind(comment, false);
    binder.getBinding().setViewHolder(this);

    highlightOrScheduleReplies();

    if(repliesController != null && expanded != null) {
      if(expanded) {
        repliesController.setVisibility(View.VISIBLE);
        repliesController.setDiscussion(this.comment.postId, this.comment.commentId);
      } else {
        repliesController.setVisibility(View.GONE);
      }
    }
  }

  private void highlightOrScheduleReplies() {
    final DsApiDiscussionComment selected = adapter.getSelectedComment();

    if(selected != null) {
      if(selected.commentId == comment.commentId) {
        // The start color is the primary color with alpha 0x23 (35 of 255, about 14% opacity), and
        // it fades to the same color with alpha 0, fully transparent, over 2 seconds.
        final ValueAnimator fadeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), (VoiceStormApp.getPrimaryColor() & 0xFFFFFF) | 0x23000000, VoiceStormApp.getPrimaryColor() & 0xFFFFFF);
        fadeAnimator.setDuration(2000L);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override public void onAnimationUpdate(ValueAnimator animation) {
            binder.getBinding().getRoot().setBackgroundColor((int) fadeAnimator.getAnimatedValue());
          }
        });

        // Clearing the selection before the animation starts keeps a later rebind of this row from
        // highlighting it again.
        adapter.clearSelectedComment();
        fadeAnimator.start();
      } else if(selected.parentCommentId == comment.commentId && pendingExpand == null && !areRepliesExpanded()) {
        // Expand the replies shortly afterwards rather than while binding.
        binder.getBinding().commentShowPreviousReplies.postDelayed(pendingExpand = new Runnable() {
          @Override public void run() {
            pendingExpand = null;
            // The holder may have been rebound to another comment during the 500 ms delay, so the
            // parent match is checked again against the current comment.
            if(selected.parentCommentId == comment.commentId) {
              expandReplies();
            }
          }
        }, 500L);
      }
    }
  }

  /**
   * Must be called while comment is still set, since the cursor observable is looked up by its
   * post and comment ids.
   */
  void unbind() {
    Caches.DiscussionCommentsCursorObservable observable = Caches.getDiscussionCursorObservable(comment.postId, comment.commentId);

    if(observable.containsObserver(this)) {
      Log.d(TAG, "unregisterObserver() for " + comment.commentText);

      observable.unregisterObserver(this);
    }
    binder.getBinding().commentRepliesContainer.removeView(repliesController);

    repliesController = null;
  }

  public void bindLike() {
    binder.bindLikeState();
  }

  public void clearBinding() {
    binder.unbind();
  }

  /**
   * Lets the binder redraw its replies summary only when no nested reply list is showing.
   */
  public void updateRepliesVisibility() {
    if(repliesController == null || repliesController.getVisibility() != View.VISIBLE) {
      binder.bindReplies();
    }
  }

  public void expandReplies() {
    if(repliesController == null) {
      repliesController = new DiscussionCommentsViewController(adapter.getActivity());
      repliesController.setupChildViews(adapter.getActivity());
    }

    binder.getBinding().commentRepliesContainer.setVisibility(View.VISIBLE);

    // If the controller already shows this comment's replies, only the next page is fetched.
    // Otherwise it is pointed at this comment, told which reply to highlight, and loaded from the
    // start, and this holder registers for the cursor events handled below.
    if(repliesController.getAdapter().matchesContent(comment.postId, comment.commentId)) {
      repliesController.fetchMoreDiscussionComments();
    } else {
      repliesController.setDiscussion(comment.postId, comment.commentId);
      repliesController.setCommentToHighlight(adapter.getSelectedComment());
      repliesController.fetchDiscussionComments();

      Caches.getDiscussionCursorObservable(this.comment.postId, this.comment.commentId).registerObserver(this);
    }

    // The container is emptied before the controller is added, so it never holds the controller
    // twice.
    binder.getBinding().commentRepliesContainer.removeAllViews();
    binder.getBinding().commentRepliesContainer.addView(repliesController);
  }

  public boolean areRepliesExpanded() {
    return binder.getBinding().commentRepliesContainer.getVisibility() == View.VISIBLE;
  }

  @Override public void onAfterExhausted() {
  }

  @Override public void onBeforeExhausted() {
    binder.getBinding().commentShowPreviousReplies.setVisibility(View.GONE);
  }

  @Override public void onBeforeAvailable() {
    // Number of replies not yet loaded, stored as the container's tag; for example 10 replies with
    // 3 loaded gives 7.
    long cursorDesired = comment.numberOfReplies - repliesController.getAdapter().getItemCount();
    binder.getBinding().commentShowPreviousReplies.setVisibility(View.VISIBLE);
    binder.getBinding().commentContainer.setTag(cursorDesired);
    binder.getBinding().commentShowPreviousReplies.setText(adapter.getActivity().getString(R.string.comment_show_previous_replies));
  }

  @Override public void onAfterAvailable() {
  }

  public DsApiDiscussionComment getComment() {
    return comment;
  }
}
