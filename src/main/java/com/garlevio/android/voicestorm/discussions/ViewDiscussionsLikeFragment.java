/*
 * Shows the users who liked a post or one of its discussion comments, with a check box to like or
 * unlike the post. onCreate reads the ids from the arguments and takes the post from Caches.
 * onCreateView builds the list, registers the fragment as a post observer and starts the first
 * page fetch. Fetches run as background jobs: success hands users to displayUsers on the main
 * thread, and failure goes to onResponse, which may retry. Three request codes share this path:
 * 4854 for the like toggle, 216546 for the first page and 654894 for each later page.
 */
package com.garlevio.android.voicestorm.discussions;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlevio.android.voicestorm.Caches;
import com.garlevio.android.voicestorm.DsApiAdapter;
import com.garlevio.android.voicestorm.DsApiNetworkJob;
import com.garlevio.android.voicestorm.LinearLayoutManager;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.activity.CallbackKeep;
import com.garlevio.android.voicestorm.activity.ProgressFragment;
import com.garlevio.android.voicestorm.databinding.ItemUserBinding;
import com.garlevio.android.voicestorm.jobs.LikePostJob;
import com.garlevio.android.voicestorm.utils.ErrorUtils;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.DsApiError;
import com.garlevio.dsapi.v1.DsApiMethods;
import com.garlevio.dsapi.v1.DsApiResponse;
import com.garlevio.dsapi.v1.DsApiUtilities;
import com.garlevio.dsapi.v1.type.DsApiContinuableUserOverview;
import com.garlevio.dsapi.v1.type.DsApiCursors;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import java.util.ArrayList;
import java.util.List;

public class ViewDiscussionsLikeFragment
		extends ProgressFragment
		implements Caches.PostObserver, DsApiAdapter.EventListener {

	/**
	 * The fully qualified class name, used as an error prefix and as the prefix of the argument
	 * key below.
	 */
	public static final String TAG = ViewDiscussionsLikeFragment.class.getName();

	/**
	 * The argument key for the visibility of the like check box's container, read in onCreate.
	 */
	public static final String likeButtonVisibilityKey = TAG + ".BUNDLE_USER_LIKE_BTN_VISIBILITY";

	DsApiPost post;
	/**
	 * Both comment ids come from Bundle.getLong, so they are 0 when the arguments lack them.
	 * fetchUsers treats 0 as "no comment" and then lists the likes of the post.
	 */
	long parentCommentId;
	long currentCommentId;

	LikesAdapter likesAdapter;
	CompoundButton likeCheckBox;
	/**
	 * Starts visible and is overwritten from the arguments in onCreate.
	 */
	int likeButtonVisibility = View.VISIBLE;

	public static ViewDiscussionsLikeFragment newInstance(Bundle args) {
		// Only the post id is required; the comment ids and the visibility value are optional.
		if (!args.containsKey("com.garlevio.android.voicestorm.PostId")) {
			throw new RuntimeException(TAG + " args must have key com.garlevio.android.voicestorm.PostId");
		}

		ViewDiscussionsLikeFragment f = new ViewDiscussionsLikeFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String postId = getArguments().getString("com.garlevio.android.voicestorm.PostId");
		this.parentCommentId = getArguments().getLong("com.garlevio.android.voicestorm.ParentCommentId");
		this.currentCommentId = getArguments().getLong("com.garlevio.android.voicestorm.CurrentCommentId");
		// Defaults to visible when the key is absent.
		this.likeButtonVisibility = getArguments().getInt(likeButtonVisibilityKey, View.VISIBLE);
		this.post = Caches.getPost(postId);
		enableOptionsMenu();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		transitionState(R.layout.fragment_view_discussion_like);
		View rootView = getRootView();
		swipeLayout.setEnabled(false);

		likesAdapter = new LikesAdapter();

		RecyclerView rvLikes = (RecyclerView) findChildView(R.id.fragment_view_discussion_likes);
		LinearLayoutManager lmLikes = new LinearLayoutManager(getContext(), 1, true);
		lmLikes.setStackFromEnd(true);
		rvLikes.setLayoutManager(lmLikes);
		rvLikes.setAdapter(likesAdapter);

		likeCheckBox = (CompoundButton) findChildView(R.id.fragment_view_discussion_like_check_box);
		// Must run after likeCheckBox is assigned, because setLikeButtonVisibility works through
		// its parent.
		setLikeButtonVisibility(likeButtonVisibility);
		CompoundButtonCompat.setButtonTintList(likeCheckBox,
				ViewUtils.createCheckedColorStateList(getContext(), VoiceStormApp.getPrimaryColor()));
		likeCheckBox.setOnClickListener(v -> {
			// The box stays disabled until onPostChanged re-enables it, which blocks repeated
			// toggles while a like job is pending.
			likeCheckBox.setEnabled(false);
			// The job asks for the opposite of the cached like state, so each click toggles. Its
			// code, 4854, is the one onResponse handles for like failures.
			VoiceStormApp.fromActivity(getActivity()).getJobManager().addJobInBackground(
					new LikePostJob(getContext(), 4854, post.postId, !post.isLikedByUser));
		});
		likeCheckBox.setTextColor(VoiceStormApp.getPrimaryColor());

		updateLikeState();
		likesAdapter.setEventListener(this);

		// Paired with the unregister call in onDestroyView.
		Caches.getPostObservable(post.postId).registerObserver(this);
		// Null cursors request the first page. Code 216546 makes displayUsers replace the whole
		// list.
		fetchUsers(null, null, 216546);
		// The loading state stays until displayUsers or an error clears it.
		updateState(getString(R.string.progress_bar_loading), true);

		return rootView;
	}

	@Override
	protected void onActive() {
		super.onActive();
		getHelperActivity().hideKeyboard(null);
	}

	/**
	 * Update the like check box from the post's like state.
	 */
	private void updateLikeState() {
		likeCheckBox.setChecked(post.isLikedByUser);
		likeCheckBox.setText(post.isLikedByUser ? getString(R.string.post_liked) : getString(R.string.post_like));
	}

	public void setLikeButtonVisibility(int visibility) {
		// Hides or shows the whole container, not just the check box.
		View containerView = (View) likeCheckBox.getParent();
		containerView.setVisibility(visibility);
	}

	/**
	 * onResponse looks this method up by the name "fetchUsers" through createCallback to retry, so
	 * renaming it breaks retries.
	 */
	@CallbackKeep
	private void fetchUsers(final Long beforeId, final Long afterId, final int requestCode) {
		VoiceStormApp.fromContext(getContext()).getJobManager().addJobInBackground(
				new DsApiNetworkJob<DsApiContinuableUserOverview>(getContext()) {

					@Override
					public DsApiResponse<DsApiContinuableUserOverview> executeRequest() {
						super.executeRequest();
						// Both comment branches make the same call. A comment's likes are listed
						// whenever currentCommentId > 0, and the post's likes otherwise, 10 per
						// page. With no post, no request is made.
						if (post != null && parentCommentId > 0 && currentCommentId > 0) {
							return DsApiMethods.getPostDiscussionCommentLikes(post.postId,
									currentCommentId,
									10, beforeId, afterId
							);
						} else if (post != null && currentCommentId > 0) {
							return DsApiMethods.getPostDiscussionCommentLikes(post.postId,
									currentCommentId,
									10, beforeId, afterId
							);
						} else if (post != null) {
							return DsApiMethods.getPostLikes(post.postId,
									10, beforeId, afterId);
						}

						return null;
					}

					@Override
					protected void onSuccess() {
						super.onSuccess();
						// Results are handed to the main handler because displayUsers touches
						// views.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								displayUsers(
										getResponse().result.users,
										getResponse().result.cursors,
										requestCode);
							}
						});
					}

					@Override
					protected void onFailure() {
						// Failures reach onResponse on the main thread with the same request code,
						// so it can choose the right retry.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								onResponse(getResponse(), requestCode);
							}
						});
					}
				});
	}

	/**
	 * Clears the loading state first. Request codes other than the two listed are ignored.
	 */
	private void displayUsers(List<DsApiUserOverview> users, DsApiCursors cursor, int requestCode) {
		updateState(null, false);

		switch (requestCode) {
			case 216546:
				likesAdapter.setUsers(users, cursor);
				break;

			case 654894:
				likesAdapter.appendUsers(users, cursor);
				break;
		}
	}

	@Override
	public void onPostChanged(DsApiPost post, int status, Object... info) {
		// Only status 0 updates the view; other statuses are ignored.
		if (status == 0) {
			this.post = post;
			updateLikeState();
			likeCheckBox.setEnabled(true);

			DsApiCurrentUser user = DsApiCurrentUser.getInstance();
			// Mirrors the like locally instead of refetching. Liking appends an overview built
			// from the current user, and unliking removes the first row with that user id.
			if (post.isLikedByUser) {
				DsApiUserOverview userOverview = new DsApiUserOverview();
				userOverview.displayName = user.getDisplayName(getContext());
				userOverview.profilePictureImages = user.getUser().profilePictureImages;
				userOverview.userId = user.getUserId();
				likesAdapter.addUser(userOverview);
			} else {
				likesAdapter.removeUser(user.getUserId());
			}
		}
	}

	@Override
	public void onPostCleared() {

	}

	@Override
	public void onResponse(DsApiResponse response, int requestCode) {
		// Falls back to the default likes error text when the error yields no message.
		String errorMessage = ErrorUtils.getErrorMessageWithDefault(getContext(), getString(R.string.fragment_post_discussion_likes_error_default),
				new DsApiError[]{response.error});

		switch (requestCode) {
			case 4854:
				// No retry callback is given for a failed like. When performRequest returns false,
				// the message replaces the view state.
				if (performRequest(
						false, null,
						null, new DsApiError[]{response.error})) {
				} else {
					updateState(errorMessage, false);
				}
				break;

			case 216546:
				// The retry repeats the first page fetch with the same arguments.
				if (performRequest(
						false, null,
						createCallback("fetchUsers").setArgsAndReturn(null, null, 216546), new DsApiError[]{response.error})) {
				} else {
					updateState(errorMessage, false);
				}
				break;

			case 654894:
				// The retry reuses the adapter's current afterId. Failure shows a toast instead of
				// replacing the view, so the rows already loaded stay visible.
				if (performRequest(
						false, null,
						createCallback("fetchUsers").setArgsAndReturn(null, likesAdapter.cursors.afterId, 654894), new DsApiError[]{response.error})) {
				} else {
					ViewUtils.showToast(getContext(), errorMessage);
				}
				break;
		}
	}

	/**
	 * Loads more data at the end of the recycler view.
	 */
	@Override
	public void onLastItemReached() {
		// An afterId of 0 means there are no further pages. For example, with afterId 0 nothing is
		// fetched, and with afterId 57 the page after 57 is requested.
		if (likesAdapter.cursors.afterId > 0) {
			fetchUsers(null, likesAdapter.cursors.afterId, 654894);
		}
	}

	/**
	 * Not used in this implementation.
	 */
	@Override
	public void onFirstItemReached() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Caches.getPostObservable(post.postId).unregisterObserver(this);
	}

	/**
	 * Keeps only liker ids, in display order; the user overviews themselves live in Caches.
	 * isEmpty turns the list into a single placeholder row.
	 */
	private class LikesAdapter extends DsApiAdapter {

		List<Long> likerIds = new ArrayList<>();
		DsApiCursors cursors = new DsApiCursors();
		private boolean isEmpty;

		LikesAdapter() {
			// Stable ids come from getItemId: the user id, or -2 for the placeholder.
			setHasStableIds(true);
		}

		/**
		 * Replaces the ids and the whole cursor object.
		 */
		void setUsers(List<DsApiUserOverview> likers, DsApiCursors cursors) {
			likerIds = Caches.putUserOverviews(likers);
			isEmpty = likerIds.size() == 0;
			this.cursors = cursors;
			notifyDataSetChanged();
		}

		/**
		 * Only afterId is copied from the new cursors. With 10 rows and 10 appended, likerIds
		 * grows to 20 and the inserted range starts at 10 with count 10.
		 */
		void appendUsers(List<DsApiUserOverview> likers, DsApiCursors cursors) {
			likerIds.addAll(Caches.putUserOverviews(likers));
			isEmpty = likerIds.size() == 0;
			this.cursors.afterId = cursors.afterId;
			notifyItemRangeInserted(likerIds.size() - likers.size(), likers.size());
		}

		/**
		 * If the list was empty, the placeholder at position 0 is removed before the new row is
		 * inserted. From empty: size 1, wasEmpty true, isEmpty false, remove 0, then insert 0.
		 */
		void addUser(DsApiUserOverview userOverview) {
			likerIds.add(Caches.putUserOverview(userOverview));
			boolean wasEmpty = isEmpty;
			isEmpty = likerIds.size() == 0;
			if (wasEmpty != isEmpty) {
				notifyItemRemoved(0);
			}
			notifyItemInserted(likerIds.size() - 1);
		}

		/**
		 * Removing the last id sets isEmpty, so the placeholder is inserted at position 0 in the
		 * same pass. An id that is not present changes nothing.
		 */
		void removeUser(long userId) {
			boolean removeEmpty = false;
			for (int i = 0; i < likerIds.size(); i++) {
				if (likerIds.get(i).longValue() == userId) {
					likerIds.remove(i);
					removeEmpty = likerIds.size() == 0;
					isEmpty = removeEmpty;
					notifyItemRemoved(i);
					if (removeEmpty) {
						notifyItemInserted(0);
					}
					break;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// View type 0 is the placeholder; every other type, in practice 5, is a user row.
			switch (viewType) {
				case 0:
					return new EmptyViewHolder(
							new TextView(ViewDiscussionsLikeFragment.this.getContext()));
				default:
					return new UserViewHolder(
							(ItemUserBinding) DataBindingUtil.inflate(LayoutInflater.from(ViewDiscussionsLikeFragment.this.getContext()),
									R.layout.item_user, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			if (holder instanceof UserViewHolder) {
				DsApiUserOverview user = Caches.getUserOverview(likerIds.get(position));
				((UserViewHolder) holder).bind(user);
			} else if (holder instanceof EmptyViewHolder) {
				((EmptyViewHolder) holder).bindEmptyText();
			}
		}

		@Override
		public int getItemCount() {
			// Returns 1 when empty so that the placeholder row shows.
			return isEmpty ? 1 : likerIds.size();
		}

		@Override
		public long getItemId(int position) {
			return isEmpty ? -2L : likerIds.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the placeholder only while isEmpty is set; every other case is a user
			// row.
			return (isEmpty && position == 0) ? 0 : 5;
		}

		/**
		 * Styled like the comment placeholder, but always shows the empty likes text.
		 */
		class EmptyViewHolder extends RecyclerView.ViewHolder {
			private TextView textView;

			public EmptyViewHolder(TextView textView) {
				super(textView);
				this.textView = textView;
				this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
				this.textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.secondary_gray));
				this.textView.setPadding(Utilities.dpToPx(ViewDiscussionsLikeFragment.this.getContext(), 20f),
						Utilities.dpToPx(ViewDiscussionsLikeFragment.this.getContext(), 18f), 0, 0);
			}

			public void bindEmptyText() {
				textView.setText(ViewDiscussionsLikeFragment.this.getContext().getString(
						R.string.empty_like_list_text));
			}
		}

		private class UserViewHolder extends RecyclerView.ViewHolder {
			ItemUserBinding binding;

			public UserViewHolder(ItemUserBinding binding) {
				super(binding.getRoot());
				this.binding = binding;
			}

			/**
			 * Fills the user item binding: the display name as subtitle, the profile pictures and
			 * the user id.
			 */
			public void bind(DsApiUserOverview user) {
				binding.setSubtitle(DsApiUtilities.getDisplayName(ViewDiscussionsLikeFragment.this.getContext(), user));
				binding.setImages(user.profilePictureImages);
				binding.setUserId(user.userId);
			}
		}
	}
}
