/*
 * Shows a post's like, comment and share counts above the like, comment and share controls, hiding
 * each piece that the post or PostViewHelper does not allow. onFinishInflate looks up the child
 * views that bindPost later fills, so inflation must finish before any bind. setFlushMode only has
 * an effect if it is called before bindPost, which reads the flag. bindPost counts the shown
 * metrics and buttons to choose divider backgrounds and to hide the metrics row, the action row or
 * the whole header. Clicks on the controls and on the metrics row go to the DiscussionEvents
 * callback, when one is set.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.utils.ViewUtils;
import com.garlevio.dsapi.v1.type.DsApiPost;
import com.sage.voices.R;

/**
 * Header view for the discussion post that shows total likes, comments, and shares.
 * Allows the user to click on various controls to perform actions against the post.
 */

public class DiscussionHeaderView extends LinearLayout implements View.OnClickListener {
	private AppCompatCheckBox likeCheckBox;
	private View likeCheckBoxContainer;
	private AppCompatCheckBox shareCheckBox;
	private View shareCheckBoxContainer;
	private TextView firstToCommentText;
	private TextView likeCountText;
	private TextView commentCountText;
	private TextView shareCountText;
	private View metricsContainer;
	private ImageButton commentButton;
	private View commentButtonContainer;
	private View metricsBottomBorder;
	private View actionIconsContainer;
	/**
	 * Layout params of the metrics top border, kept so that flush mode can clear its side margins
	 * during bindPost.
	 */
	private ViewGroup.MarginLayoutParams topBorderParams;
	/**
	 * Read only inside bindPost and never reset, so once set it stays on for every later bind.
	 */
	private boolean flushMode = false;
	/**
	 * May be null; every click path checks it before calling.
	 */
	private DiscussionEvents callback;

	public DiscussionHeaderView(Context context) {
		super(context);
	}

	public DiscussionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscussionHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		likeCountText = findViewById(R.id.like_count_text);
		commentCountText = findViewById(R.id.comment_count_text);
		shareCountText = findViewById(R.id.share_count_text);

		// A single tint list built from the primary color is shared by the like and share
		// checkboxes.
		ColorStateList colorStateList =
				ViewUtils.createCheckedColorStateList(getContext(), ViewUtils.getPrimaryColor(this));
		likeCheckBox = findViewById(R.id.discussion_view_like_check_box);
		CompoundButtonCompat.setButtonTintList(likeCheckBox, colorStateList);
		likeCheckBoxContainer = findViewById(R.id.discussion_view_like_check_box_container);

		commentButton = findViewById(R.id.discussion_view_comment_button);
		commentButtonContainer = findViewById(R.id.discussion_view_comment_button_container);

		shareCheckBox = findViewById(R.id.discussion_view_share_check_box);
		CompoundButtonCompat.setButtonTintList(shareCheckBox, colorStateList);
		shareCheckBoxContainer = findViewById(R.id.discussion_view_share_check_box_container);

		actionIconsContainer = findViewById(R.id.discussion_view_action_icons_container);

		metricsContainer = findViewById(R.id.discussion_header_metrics);
		metricsBottomBorder = findViewById(R.id.discussion_header_metrics_bottom_border);

		View topBorder = findViewById(R.id.discussion_header_metrics_top_border);
		// The cast requires the top border's parent to supply MarginLayoutParams; otherwise
		// inflation fails with a ClassCastException.
		topBorderParams = (ViewGroup.MarginLayoutParams) topBorder.getLayoutParams();

		firstToCommentText = findViewById(R.id.first_to_comment);

		// The metrics row gets its listener in bindPost instead, because it is clickable only when
		// counts are shown.
		likeCheckBox.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareCheckBox.setOnClickListener(this);

		// These need to be set so accessibility devices can handle
		// setting the correct text when the state changes.
		((DsApiCheckBox) likeCheckBox).setContentDescriptionForCheckedState(getContext().getString(R.string.post_unlike_description));
	}

	/**
	 * Constructs the engagement metrics for the post.  These include numbers of likes, comments,
	 * and shares.  It also shows the like, comment, and share controls.
	 */

	public void bindPost(DsApiPost post) {
		ViewUtils.animateLayoutChange(this);

		// metricsCount counts the visible count texts, plus the first-to-comment text; numButtons
		// counts the allowed controls. Both decide dividers and the final visibility.
		int metricsCount = 0;
		int numButtons = 0;

		boolean showInternalDiscussion = PostViewHelper.isInternalDiscussionsEnabled(post);
		if (showInternalDiscussion) {
			// The like count and the like checkbox both depend on canComment, so neither shows
			// without it.
			if (PostViewHelper.canComment()) {
				// Update like count
				if (post.statistics.likeCount > 0) {
					// The long count is cast to int only to pick the plural form. The formatted
					// number is still the long, so a count of 3 uses the plural form with 3.
					likeCountText.setText(
							getResources().getQuantityString(
									R.plurals.internal_discussions_likes_count,
									(int) post.statistics.likeCount,
									post.statistics.likeCount));
					likeCountText.setVisibility(View.VISIBLE);
					metricsCount++;
				} else {
					likeCountText.setText(null);
					likeCountText.setVisibility(View.GONE);
				}

				// Update like checkbox
				likeCheckBoxContainer.setVisibility(VISIBLE);
				likeCheckBox.setChecked(post.isLikedByUser);
				likeCheckBox.setEnabled(true);
				numButtons++;
			} else {
				likeCheckBoxContainer.setVisibility(GONE);
				likeCountText.setVisibility(View.GONE);
			}

			if (PostViewHelper.canCommentOnPost()) {
				// The left divider is used only when a like button sits before the comment button.
				if (numButtons > 0) {
					commentButtonContainer.setBackgroundResource(R.drawable.bg_left_vertical_divider);
				} else {
					commentButtonContainer.setBackground(null);
				}
				commentButtonContainer.setVisibility(View.VISIBLE);
				numButtons++;
			} else {
				commentButtonContainer.setVisibility(View.GONE);
			}

			// Update comment count
			if (post.statistics.commentCount > 0) {
				commentCountText.setText(
						getResources().getQuantityString(
								R.plurals.internal_discussions_comments_count,
								(int) post.statistics.commentCount,
								post.statistics.commentCount));
				commentCountText.setVisibility(View.VISIBLE);
				metricsCount++;
			} else {
				commentCountText.setText(null);
				commentCountText.setVisibility(View.GONE);
			}
		} else {
			likeCountText.setVisibility(View.GONE);
			likeCheckBoxContainer.setVisibility(View.GONE);
			commentCountText.setVisibility(View.GONE);
			commentButtonContainer.setVisibility(View.GONE);
		}
		// This is set before the share count is added, so a row whose only count is shares gets no
		// click listener.
		metricsContainer.setOnClickListener(metricsCount > 0 ? this : null);

		// Determine whether share count should be displayed
		if (PostViewHelper.canShowShareOption(post)) {
			if (PostViewHelper.hasShares(post)) {
				// Update share count
				shareCountText.setText(
						getResources().getQuantityString(
								R.plurals.post_view_shares_count,
								(int) post.statistics.shareCount,
								post.statistics.shareCount));
				shareCountText.setVisibility(View.VISIBLE);
				metricsCount++;
			} else {
				shareCountText.setText(null);
				shareCountText.setVisibility(View.GONE);
			}

			// If another button comes first, the share control shows only its icon behind a
			// divider. If it stands alone, it shows a "share" or "share again" label with a
			// leading drawable.
			if (numButtons > 0) {
				shareCheckBoxContainer.setBackgroundResource(R.drawable.bg_left_vertical_divider);
				shareCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				shareCheckBox.setText(null);
			} else {
				shareCheckBoxContainer.setBackground(null);
				shareCheckBox.setText(getResources().getString(post.isSharedByUser ? R.string.post_share_again : R.string.post_share));
				shareCheckBox.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.margin), null, null, null);
			}
			if (PostViewHelper.isShareable(post)) {
				shareCheckBoxContainer.setVisibility(View.VISIBLE);
				shareCheckBox.setChecked(post.isSharedByUser);
			} else {
				shareCheckBoxContainer.setVisibility(View.GONE);
			}
			// This is counted whenever the share option is allowed, including when isShareable has
			// hidden the container.
			numButtons++;
		} else {
			shareCheckBoxContainer.setVisibility(View.GONE);
			shareCountText.setVisibility(View.GONE);
		}

		// The first-to-comment text appears only in flush mode, with internal discussions on and
		// no counts shown. Counting it keeps the metrics row visible.
		if (flushMode && (metricsCount == 0) && showInternalDiscussion) {
			firstToCommentText.setVisibility(View.VISIBLE);
			metricsCount++;
		} else {
			firstToCommentText.setVisibility(View.GONE);
		}

		if (flushMode) {
			// These margins are never restored, which matches flushMode never being cleared.
			topBorderParams.setMarginEnd(0);
			topBorderParams.setMarginStart(0);
		}

		// If no metrics or buttons, hide the header view altogether
		int metricsAndButtons = metricsCount + numButtons;
		// Example: with internal discussions off and the share option not allowed, both counts are
		// 0 and the whole header is hidden.
		if (metricsAndButtons == 0) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			if (metricsCount == 0) {
				metricsContainer.setVisibility(View.GONE);
				metricsBottomBorder.setVisibility(View.GONE);
			} else {
				metricsContainer.setVisibility(View.VISIBLE);
				metricsBottomBorder.setVisibility(View.VISIBLE);
			}
			if (numButtons == 0) {
				actionIconsContainer.setVisibility(View.GONE);
			} else {
				actionIconsContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Initializes callbacks for user interactions.
	 */

	public void setCallback(DiscussionEvents callback) {
		this.callback = callback;
	}

	/**
	 * Manually enables or disables the like button.
	 */

	public void setEnabledForLike(boolean toEnable) {
		likeCheckBox.setEnabled(toEnable);
	}

	/**
	 * Sets the Flush Mode on.  The top border of the metrics loses its side margins, and the
	 * first-to-comment element is shown when there are no other metrics to show.
	 */

	public void setFlushMode() {
		flushMode = true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.discussion_view_like_check_box:
				// A CompoundButton flips its own checked state before calling onClick, so this
				// flip puts the previous state back. The callback and the next bindPost then
				// decide the real state.
				likeCheckBox.setChecked(likeCheckBox.isChecked() ? false : true);
				if (callback != null) {
					callback.onLikeClick();
				}
				break;
			case R.id.discussion_view_comment_button:
				if (callback != null) {
					callback.onCommentClick();
				}
				break;
			case R.id.discussion_view_share_check_box:
				shareCheckBox.setChecked(shareCheckBox.isChecked() ? false : true);
				if (callback != null) {
					callback.onShareClick();
				}
				break;
			// Any other view that uses this listener, which here is only the metrics row, is
			// treated as a metrics click.
			default:
				if (callback != null) {
					callback.onMetricsClick();
				}
				break;
		}
	}

	/**
	 * Callbacks for clicks on the like, comment and share controls and on the post metrics.
	 */

	public interface DiscussionEvents {
		/**
		 * Sent after the like checkbox's click toggle has been undone.
		 */
		void onLikeClick();
		void onCommentClick();
		/**
		 * Sent after the share checkbox's click toggle has been undone.
		 */
		void onShareClick();
		/**
		 * Sent only while the metrics row has a listener, meaning a like or comment count is
		 * shown.
		 */
		void onMetricsClick();
	}
}
