/*
 * Shows one styled text row when a discussion's comment list has nothing to display. The
 * constructor styles the TextView once, and bindEmptyText picks the message from the adapter and
 * the post's comment permission.
 */
package com.garlevio.android.voicestorm.discussions;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.TextView;

import com.garlevio.android.voicestorm.PostViewHelper;
import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

/**
 * Holds the TextView that is also its item view, plus the adapter that supplies the context and an
 * optional custom empty message.
 */
class EmptyCommentViewHolder extends RecyclerView.ViewHolder {
	private TextView textView;
	private DiscussionCommentsAdapter adapter;

	public EmptyCommentViewHolder(DiscussionCommentsAdapter adapter, TextView textView) {
		super(textView);
		this.textView = textView;
		this.adapter = adapter;
		// Styling is applied once per holder: 12sp gray text, with 20dp left and 18dp top padding
		// converted to pixels.
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		this.textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.secondary_gray));
		this.textView.setPadding(Utilities.dpToPx(textView.getContext(), 20f), Utilities.dpToPx(
				textView.getContext(), 18f), 0, 0);
	}

	public void bindEmptyText() {
		// If commenting is allowed, a positive adapter.emptyMessageRes wins and 0 falls back to
		// the default text. If commenting is not allowed, the cannot-comment text is shown
		// whatever emptyMessageRes holds.
		textView.setText(adapter.getContext().getString(
				PostViewHelper.canCommentOnPost()
						? (adapter.emptyMessageRes > 0 ? adapter.emptyMessageRes : R.string.empty_comment_list_text)
						: R.string.empty_comment_list_text_cannot_comment));
	}
}
