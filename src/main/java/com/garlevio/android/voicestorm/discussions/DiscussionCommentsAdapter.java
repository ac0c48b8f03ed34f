/*
 * Shows the discussion comments of one piece of content (a type and id set by setContent) as a
 * RecyclerView list read from Caches, with a single placeholder row when there are none. The row
 * count is held in cachedCount, where -1 means stale; getItemCount rereads the cache lazily, and
 * the cache observer callbacks either adjust the count in place or mark it stale and reset the
 * whole list. Row buttons and the long-press menu reach this adapter through
 * ItemCommentViewBinder.EventHandler, with the row's view holder set as the view's tag. Likes and
 * deletes are queued as background jobs whose request codes come back to onResponse for error
 * toasts. setContent must run before any cache callback, since onCommentsInserted dereferences
 * contentType.
 */
package com.garlevio.android.voicestorm.discussions;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevio.android.voicestorm.BundleBuilder;
import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.ActivityHelper;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.jobs.DeleteDiscussionCommentJob;
import com.garlevio.android.voicestorm.jobs.LikeDiscussionCommentJob;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.sage.voices.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter used to show internal discussion comments. Uses DiscussionCommentViewHolder to populate
 * a list of comments.
 */
public class DiscussionCommentsAdapter extends DsApiAdapter implements Caches.DiscussionCommentsObserver,
        ItemCommentViewBinder.EventHandler {
   /**
    * onAdapterEmpty fires when getItemCount first finds zero comments after a non-empty state.
    * onCommentSelected is called with action -1 from both edit and reply.
    */
   public interface AdapterObserver {
      void onAdapterEmpty();

      void onCommentSelected(final RecyclerView.ViewHolder viewHolder, int action);
   }

   private static final String TAG = DiscussionCommentsAdapter.class.getSimpleName();

   private AdapterObserver observer;

   /**
    * Comments whose replies the user expanded. bind receives membership as its "shown" flag so the
    * show-replies link stays hidden; an entry is dropped when its row is recycled.
    */
   private Set<DsApiDiscussionComment> shownComments = new HashSet<>();

   private HelperActivity activity;

   /**
    * Set only by getItemCount; it starts false, so the first empty count also notifies the
    * observer.
    */
   private boolean empty;

   private String contentType;
   /**
    * 0 stands for no id (setContent given null) and is the only case in which onCommentClick opens
    * a thread.
    */
   private long contentId;

   private DsApiDiscussionComment selectedComment;
   /**
    * Number of comments in the cache for the current content, or -1 when it must be reread at the
    * next getItemCount.
    */
   private int cachedCount;

   public DiscussionCommentsAdapter(HelperActivity activity) {
      this.activity = activity;
      // Stable ids require getItemId to give each row a distinct id; rows use their commentId.
      setHasStableIds(true);
   }

   public void setContent(@NonNull String contentType, Long contentId) {
      cachedCount = -1;
      this.contentType = contentType;
      this.contentId = contentId == null ? 0 : contentId;
      notifyDataSetChanged();
   }

   public boolean matchesContent(@NonNull String contentType, @NonNull Long contentId) {
      // The stored long is boxed before Long.equals compares the values, so content set with a
      // null id matches 0L here.
      return contentType.equals(this.contentType) && contentId.equals(this.contentId);
   }

   public void setObserver(AdapterObserver observer) {
      this.observer = observer;
   }

   int emptyMessageRes;

   void setEmptyMessageRes(@StringRes int resId) {
      emptyMessageRes = resId;
   }

   public boolean isEmpty() {
      return empty;
   }

   /**
    * An empty discussion asks for the keyboard, so the first comment can be typed at once.
    */
   public boolean shouldShowKeyboard() {
      return empty;
   }

   private void trackComment(DsApiDiscussionComment comment) {
      shownComments.add(comment);
   }

   public void setSelectedComment(DsApiDiscussionComment comment) {
      selectedComment = comment;
   }

   /**
    * unbind clears the holder's comment and long-press listener, and forgetting its expansion
    * means a comment rebound later shows its show-replies link again.
    */
   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      if (holder instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder viewHolder = (DiscussionCommentViewHolder) holder;
         viewHolder.unbind();
         shownComments.remove(viewHolder.getComment());
      }
   }

   @Override
   public void onCommentsInserted(String contentType, Long contentId, int position, List<DsApiDiscussionComment> comments) {
      // The long field is compared against the unboxed Long argument; inserts for other content
      // are ignored.
      if (this.contentType.equals(contentType) && this.contentId == contentId) {
         // While the placeholder row is showing or the count is stale, the insert cannot be
         // expressed as a range next to existing rows, so the list is reset instead. Example: with
         // cachedCount 3, inserting 2 comments at position 1 gives cachedCount 5 and
         // notifyItemRangeInserted(1, 2).
         if (empty || cachedCount < 0) {
            onCleared();
         } else {
            cachedCount += comments.size();
            notifyItemRangeInserted(position, comments.size());
         }
      }
   }

   @Override
   public void onCleared() {
      Log.d(TAG, "onDiscussionCommentsChanged()");
      // Forces getItemCount to reread the cache before the full rebind.
      cachedCount = -1;
      notifyDataSetChanged();
   }

   @Override
   public void onCommentAdded(DsApiDiscussionComment comment, int position) {
      // Same rule as onCommentsInserted: a reset while the placeholder row shows or the count is
      // stale, otherwise one more row at the given position.
      if (empty || cachedCount < 0) {
         onCleared();
      } else {
         cachedCount += 1;
         notifyItemInserted(position);
      }
   }

   @Override
   public void onCommentChanged(DsApiDiscussionComment comment, int position, String action) {
      // The action string becomes the change payload, which onBindViewHolder reads to refresh only
      // part of the row.
      notifyItemChanged(position, action);
   }

   @Override
   public void onResponse(DsApiResponse response, int responseCode) {
      // The codes are the request codes given to DeleteDiscussionCommentJob and
      // LikeDiscussionCommentJob below. Each response with one of them shows a toast built from
      // the response error and the matching string resource; any other code is ignored.
      switch (responseCode) {
         case 4855:
            ViewUtils
                    .showToast(getContext(), ErrorUtils.getErrorMessageOrResource(getContext(), R.string.delete_discussion_comment_error, new DsApiError[]{response.error}));
            break;
         case 9857:
            ViewUtils
                    .showToast(getContext(), ErrorUtils.getErrorMessageOrResource(getContext(), R.string.like_discussion_comment_error, new DsApiError[]{response.error}));
            break;
      }
   }

   public Context getContext() {
      return activity;
   }

   @Override
   public void onEditClick(@NonNull View view) {
      // The tag is set to the row's view holder by ItemCommentViewBinder.onMenuItemClick; a view
      // with any other tag is ignored.
      if (view.getTag() instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder holder = (DiscussionCommentViewHolder) view.getTag();
         DsApiDiscussionComment comment = holder.getComment();
         CommentBarFragment commentBarFragment = (CommentBarFragment) getActivity()
                 .getSupportFragmentManager().findFragmentByTag(CommentBarFragment.TAG);
         // With a comment bar on screen the edit happens inline; otherwise the comment screen is
         // opened in edit mode for this comment's id.
         if (commentBarFragment != null) {
            commentBarFragment.startEdit(comment);
         } else {
            // Without a comment bar (the reply screen) the comment screen edits it.
            CommentActivity.start(getActivity(), comment.postId, comment.parentCommentId, comment.commentId, null,
                    CommentActivity.CommentType.EDIT);
         }
         if (observer != null) {
            observer.onCommentSelected((DiscussionCommentViewHolder) view.getTag(), -1);
         }
      }
   }

   @Override
   public void onDeleteClick(@NonNull View view) {
      if (view.getTag() instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder holder = (DiscussionCommentViewHolder) view.getTag();
         final DsApiDiscussionComment discussionComment = holder.getComment();
         // Nothing is deleted until the user confirms; "no" just dismisses the dialog.
         new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                 .setMessage(getActivity().getString(R.string.submit_delete_comment))
                 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       VoiceStormApp.fromActivity(getActivity())
                               .getJobManager()
                               .addJobInBackground(new DeleteDiscussionCommentJob(
                                       getActivity(),
                                       4855,
                                       discussionComment));
                    }
                 })
                 .setNegativeButton(R.string.no, null)
                 .create()
                 .show();
      }
   }

   @Override
   public void onLikeClick(@NonNull View view) {
      if (view.getTag() instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder holder = (DiscussionCommentViewHolder) view.getTag();
         DsApiDiscussionComment comment = holder.getComment();
         // Sends the opposite of the current like state, so a liked comment is unliked and vice
         // versa; this method does not change the row itself.
         VoiceStormApp.fromActivity(getActivity())
                 .getJobManager()
                 .addJobInBackground(new LikeDiscussionCommentJob(
                         getActivity(),
                         9857,
                         comment.postId,
                         comment.parentCommentId,
                         comment.commentId,
                         !comment.isLikedByUser));
      }
   }

   @Override
   public void onViewDiscussionClick(@NonNull View view) {
      if (view.getTag() instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder holder = (DiscussionCommentViewHolder) view.getTag();
         DsApiDiscussionComment comment = holder.getComment();

         ViewDiscussionsActivity.start(getActivity(), comment.postId, comment.parentCommentId, comment.commentId);
      }
   }

   @Override
   public void onReplyClick(@NonNull View view) {
      if (view.getTag() instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder holder = (DiscussionCommentViewHolder) view.getTag();
         DsApiDiscussionComment comment = holder.getComment();
         CommentBarFragment commentBarFragment = (CommentBarFragment) getActivity().getSupportFragmentManager()
                 .findFragmentByTag(CommentBarFragment.TAG);
         if (commentBarFragment != null) {
            commentBarFragment.startReply(comment);
         } else {
            // Without a comment bar the comment screen writes the reply, in the top-level thread.
            CommentActivity.start(getActivity(), comment.postId,
                    DsApiUtilities.isTopLevelComment(comment) ? comment.commentId : comment.parentCommentId, 0,
                    comment.creatorInfo, CommentActivity.CommentType.REPLY);
         }
         if (observer != null) {
            observer.onCommentSelected((DiscussionCommentViewHolder) view.getTag(), -1);
         }
      }
   }

   @Override
   public void onShowRepliesClick(@NonNull View view) {
      if (view.getTag() instanceof DiscussionCommentViewHolder) {
         DiscussionCommentViewHolder holder = (DiscussionCommentViewHolder) view.getTag();
         // Tracked before expanding, so a later full rebind of this comment passes shown as true
         // and keeps the link hidden.
         trackComment(holder.getComment());
         holder.expandReplies();
      }
   }

   /**
    * A tap on a top-level comment of a discussion opens its thread (the comment and its replies)
    * on the reply screen; replies already shown under it are handed on as loaded. Rows of a thread
    * open nothing.
    */
   void onCommentClick(DiscussionCommentViewHolder holder) {
      DsApiDiscussionComment comment = holder.getComment();
      // A null holder comment, a non-zero contentId or a reply row launches nothing.
      if (comment != null && contentId == 0 && DsApiUtilities.isTopLevelComment(comment)) {
         ActivityHelper.launchActivityWithBundle(activity, ActivityHelper.ActivityType.CommentReply, BundleBuilder.fromPairs()
                 .putString("com.garlevio.android.voicestorm.PostId", comment.postId)
                 .putLong("com.garlevio.android.voicestorm.ParentCommentId", comment.commentId)
                 .putBoolean(CommentReplyListFragment.PRELOADED_ARG_KEY, holder.areRepliesExpanded())
                 .build());
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;
      // getItemViewType returns 0 only for the placeholder; any other type, in practice 5,
      // inflates a comment row.
      switch (viewType) {
         // empty view
         case 0:
            TextView emptyView = new TextView(getContext());
            holder = new EmptyCommentViewHolder(this, emptyView);
            break;

         default:
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_internal_discussion_comment, parent, false);
            holder = new DiscussionCommentViewHolder(this, view);
            break;
      }
      return holder;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      super.onBindViewHolder(holder, position, payloads);

      if (holder instanceof EmptyCommentViewHolder) {
         ((EmptyCommentViewHolder) holder).bindEmptyText();
      } else {
         // The comment is read from the cache even for partial refreshes.
         final DsApiDiscussionComment comment = getCommentAt(position);
         String action = getPayloadAction(payloads);
         // "LIKE" and "ADDED_REPLY" arrive as the action passed to notifyItemChanged in
         // onCommentChanged, and refresh only that part of the row.
         switch (action) {
            case "LIKE":
               ((DiscussionCommentViewHolder) holder).bindLike();
               break;
            case "ADDED_REPLY":
               ((DiscussionCommentViewHolder) holder).updateRepliesVisibility();
               break;
            default:
               ((DiscussionCommentViewHolder) holder).bind(comment, shownComments.contains(comment));
               break;
         }
      }
   }

   @NonNull
   private String getPayloadAction(@NonNull List<Object> payloads) {
      String payloadAction = "";
      // Only the first payload is read, so when RecyclerView merges several changes the others are
      // dropped. An empty list, or a first payload that is not a String (the cast throws and is
      // caught), gives "".
      if (payloads.size() >= 1) {
         try {
            payloadAction = (String) payloads.get(0);
         } catch (Exception e) {
            // payload is not an action string
         }
      }
      return payloadAction;
   }

   public DsApiDiscussionComment getSelectedComment() {
      return selectedComment;
   }

   public void clearSelectedComment() {
      selectedComment = null;
   }

   public DsApiDiscussionComment getCommentAt(int position) {
      // Position 0 with a count of zero is the placeholder and has no comment; every other
      // position is looked up in the current cache list.
      if (cachedCount == 0 && position == 0) {
         return null;
      } else {
         return Caches.getDiscussionComments(contentType, contentId).get(position);
      }
   }

   @Override
   public int getItemCount() {
      // a single empty view is shown when there are no comments
      int count = 1;
      // A stale count is refreshed here, so this method also drives the empty flag and the
      // observer callback.
      if (cachedCount < 0) {
         cachedCount = Caches.getDiscussionComments(contentType, contentId).size();
      }
      if (cachedCount == 0) {
         // Example: the cache holds 0 comments and empty is false, so onAdapterEmpty fires once
         // and empty becomes true; later calls return 1 without notifying again.
         if (!empty && observer != null) {
            observer.onAdapterEmpty();
         }
         empty = true;
      } else {
         empty = false;
         count = cachedCount;
      }

      return count;
   }

   @Override
   public int getItemViewType(int position) {
      // 0 marks the placeholder; every comment row is type 5.
      return (cachedCount == 0 && position == 0) ? 0 : 5;
   }

   @Override
   public long getItemId(int position) {
      // -2 is the placeholder's id, while comment rows use their commentId.
      return empty ? -2 : getCommentAt(position).commentId;
   }

   public HelperActivity getActivity() {
      return activity;
   }
}
