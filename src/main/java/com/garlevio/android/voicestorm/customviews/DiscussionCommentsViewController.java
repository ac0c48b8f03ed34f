package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.HelperActivity;
import com.garlevio.android.voicestorm.activity.ViewCallback;
import com.garlevio.android.voicestorm.databinding.ControllerViewDiscussionCommentsBinding;
import com.garlevio.android.voicestorm.discussions.DiscussionCommentViewHolder;
import com.garlevio.android.voicestorm.discussions.DiscussionCommentsAdapter;
import com.garlevio.android.voicestorm.jobs.GetDiscussionCommentsJob;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiDiscussionComment;
import com.sage.voices.R;

import java.util.List;

/**
 * Main controller for displaying and managing comments for a discussion post.
 * Loads comments into a RecyclerView with a LinearLayoutManager.
 */

public class DiscussionCommentsViewController extends FrameLayout
		implements Caches.DiscussionCommentsObserver, DiscussionCommentsAdapter.AdapterObserver {
	private static final String logTag = DiscussionCommentsViewController.class.getSimpleName();

	String discussionKey;
	long discussionId;
	DiscussionCommentsAdapter commentsAdapter;
	Caches.DiscussionCommentsObservable commentsObservable;
	private ControllerViewDiscussionCommentsBinding binding;

	private HelperActivity helperActivity;

	public DiscussionCommentsViewController(@NonNull Context context) {
		super(context);
		initBinding();
	}

	public DiscussionCommentsViewController(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initBinding();
	}

	public DiscussionCommentsViewController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBinding();
	}

	private void initBinding() {
		// Inflated without attaching. setupChildViews adds the root, so the list and message views
		// stay off screen until it runs.
		binding = ControllerViewDiscussionCommentsBinding.inflate(LayoutInflater.from(getContext()), this, false);
	}

	public void setupChildViews(@NonNull HelperActivity activity) {
		helperActivity = activity;

		// Vertical, reversed layout
		LinearLayoutManager mgr = new LinearLayoutManager(getContext(), 1, true);
		binding.commentsRecyclerView.setLayoutManager(mgr);
		binding.commentsRecyclerView.setItemAnimator(ViewUtils.createItemAnimator());
		binding.commentsRecyclerView.setNestedScrollingEnabled(true);
		binding.commentsRecyclerView.setHasFixedSize(false);

		addView(binding.getRoot());

		commentsAdapter = new DiscussionCommentsAdapter(getHelperActivity());
		// setDiscussion dereferences the adapter, so it cannot run before this point. On a first
		// call the key and id passed here are therefore still null and 0.
		commentsAdapter.setContent(discussionKey, discussionId);
		commentsAdapter.setObserver(this);
		binding.commentsRecyclerView.setAdapter(commentsAdapter);
	}

	public void setDiscussion(String discussionKey, long discussionId) {
		this.discussionKey = discussionKey;
		this.discussionId = discussionId;

		commentsAdapter.setContent(discussionKey, discussionId);

		// The observable is assigned only here, and the attach and detach callbacks dereference
		// it. So setDiscussion must be called before the view is attached to a window.
		commentsObservable = Caches.getDiscussionCommentsObservable(discussionKey, discussionId);
	}

	/**
	 * Highlights the given comment and scrolls to it once the list is laid out.
	 * If the comment is a reply, its parent comment is scrolled to instead.
	 */

	public void setCommentToHighlight(final DsApiDiscussionComment comment) {
		if (comment != null) {
			commentsAdapter.setSelectedComment(comment);
			// If the comment is part of the list, then scroll to it.
			binding.commentsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Global layout can fire before the list is laid out, so the listener
							// stays registered until a pass where it is. It is then removed
							// whether or not a matching comment was found, so the scroll is
							// attempted once.
							if (binding.commentsRecyclerView.isLaidOut()) {
								long targetId = comment.commentId;
								if (!DsApiUtilities.isTopLevelComment(comment)) {
									targetId = comment.parentCommentId;
								}
								DiscussionCommentsAdapter adapter = (DiscussionCommentsAdapter) binding.commentsRecyclerView.getAdapter();
								// The loop does not stop at a match. Every row with the target id
								// starts a smooth scroll, so the last match wins.
								for (int i = 0; i < adapter.getItemCount(); i++) {
									if (adapter.getCommentAt(i).commentId == targetId) {
										binding.commentsRecyclerView.smoothScrollToPosition(i);
									}
								}
								// Only do this once.
								binding.commentsRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
					});
		}
	}

	/**
	 * Allow the comment observable to push events to the adapter and controller.
	 */

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		commentsObservable.registerObserver(commentsAdapter);
		commentsObservable.registerObserver(this);
	}

	/**
	 * Disallow the comment observable to push events to the adapter and controller.
	 */

	@Override
	protected void onDetachedFromWindow() {
		// Only observers that are actually registered get unregistered.
		if (commentsObservable.containsObserver(commentsAdapter)) {
			commentsObservable.unregisterObserver(commentsAdapter);
		}
		if (commentsObservable.containsObserver(this)) {
			commentsObservable.unregisterObserver(this);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Returns the activity passed to setupChildViews().
	 */

	private HelperActivity getHelperActivity() {
		return helperActivity;
	}

	/**
	 * Allow access to the comment adapter.
	 */

	public DiscussionCommentsAdapter getAdapter() {
		return commentsAdapter;
	}

	/**
	 * Shows the given message in place of the comments list, or hides it when the message is empty.
	 * The loading indicator is shown while the flag is set.
	 */

	private void setLoadingState(String message, boolean canDismiss) {
		// Null and "" both count as empty. With an empty message and the flag set, the list keeps
		// its current visibility and only the progress indicator is shown.
		if (TextUtils.isEmpty(message)) {
			binding.messageText.setVisibility(GONE);
			if (!canDismiss) {
				binding.commentsRecyclerView.setVisibility(VISIBLE);
			}
		} else {
			binding.messageText.setText(message);
			binding.messageText.setVisibility(VISIBLE);
			binding.commentsRecyclerView.setVisibility(GONE);
		}
		binding.loadingProgress.setVisibility(canDismiss ? VISIBLE : GONE);
	}

	/**
	 * Primary action for retrieving the initial set of comments for a post or refreshing them.
	 * Clears the existing comments and retrieves the most-recent set of comments.
	 */

	@CallbackKeep
	public void fetchDiscussionComments() {
		// The loading message hides the list until onCleared shows it again.
		setLoadingState(getContext().getString(R.string.progress_bar_loading), true);
		// The cached comments are cleared before the job is queued. Null cursors request the
		// newest page. 8001 is the job type id that onResponse matches.
		Caches.clearDiscussionComments(discussionKey, discussionId);
		GetDiscussionCommentsJob job = new GetDiscussionCommentsJob(getContext(), 8001, discussionKey, discussionId, null, null, null);
		VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(job);
	}

	/**
	 * Retrieves an additional page of comments before the current cursor.
	 */

	@CallbackKeep
	public void fetchMoreDiscussionComments() {
		binding.loadMoreProgress.setVisibility(VISIBLE);
		// Pages from the cached beforeId cursor. The cursors are dereferenced, so they must
		// already be cached. 8953 is matched in onResponse, which hides loadMoreProgress on
		// failure.
		DsApiCursors cursors = Caches.getDiscussionCursors(discussionKey, discussionId);
		GetDiscussionCommentsJob job = new GetDiscussionCommentsJob(
				getContext(),
				8953,
				discussionKey,
				discussionId,
				Long.valueOf(cursors.beforeId),
				null,
				null);
		VoiceStormApp.fromActivity(getHelperActivity()).getJobManager().addJobInBackground(job);
	}

	/**
	 * Scrolls to a top-level comment shortly after its view holder is reported.
	 */

	@Override
	public void onCommentSelected(RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof DiscussionCommentViewHolder &&
				DsApiUtilities.isTopLevelComment(((DiscussionCommentViewHolder) viewHolder).getComment())) {
			final RecyclerView.ViewHolder holder = viewHolder;
			// The position is read from the holder when the runnable runs, 300 ms later, rather
			// than taken from the argument. Inserts made during the delay are therefore reflected.
			binding.commentsRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					binding.commentsRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());
				}
			}, 300);
		}
	}

	/**
	 * Scrolls the comment list to a newly added comment.
	 */

	@Override
	public void onCommentAdded(DsApiDiscussionComment comment, int position) {
		// Jumps without animation, unlike the smooth scrolls used elsewhere in this class.
		binding.commentsRecyclerView.scrollToPosition(position);
	}

	/**
	 * Nothing to do when a comment changes.
	 */

	@Override
	public void onCommentChanged(DsApiDiscussionComment comment, int position, String listKey) {
	}

	/**
	 * Clears the loading state and shows the comments list.
	 */

	@Override
	public void onCleared() {
		setLoadingState(null, false);
	}

	/**
	 * Hides the paging indicator once comments are inserted past the start of the list.
	 */

	@Override
	public void onCommentsInserted(String discussionKey, Long discussionId, int position, List<DsApiDiscussionComment> comments) {
		// Inserts at position 0 leave the paging indicator as it is; only inserts further in hide
		// it.
		if (position > 0) {
			binding.loadMoreProgress.setVisibility(GONE);
		}
	}

	/**
	 * Reports errors of comment requests and offers a retry.
	 */

	@Override
	public void onResponse(DsApiResponse response, int jobTypeId) {
		// These ids must match the ones queued by the two fetch methods; responses for other ids
		// are ignored. The retry callbacks name their methods by string, so renaming
		// fetchDiscussionComments or fetchMoreDiscussionComments breaks the retry.
		switch (jobTypeId) {
			case 8001:
				getHelperActivity().handleErrors(
						true,
						getResources().getString(R.string.get_discussion_comments_error),
						new ViewCallback("fetchDiscussionComments", this),
						response.error);
				break;
			case 8953:
				binding.loadMoreProgress.setVisibility(GONE);
				getHelperActivity().handleErrors(
						true,
						getResources().getString(R.string.get_discussion_comments_error),
						new ViewCallback("fetchMoreDiscussionComments", this),
						response.error);
				break;
			default:
				break;
		}
	}

	@Override
	public void onAdapterEmpty() {
	}
}
