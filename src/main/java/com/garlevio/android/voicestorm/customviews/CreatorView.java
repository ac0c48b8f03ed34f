/*
 * Shows who created an item and when, by inflating a data-binding layout into this LinearLayout
 * and passing it a user overview and a date. In the layout editor a plain labelled TextView with
 * an icon is shown instead, and no binding is created.
 */
package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevio.android.voicestorm.VoiceStormApp;
import com.garlevio.android.voicestorm.databinding.CreatorViewBinding;
import com.garlevio.android.voicestorm.utils.DateTimeUtils;
import com.garlevio.dsapi.v1.type.DsApiUserOverview;
import com.sage.voices.R;

import java.util.Date;

public class CreatorView extends LinearLayout {
	private CreatorViewBinding binding;

	public CreatorView(Context context) {
		this(context, null);
	}

	public CreatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateBinding();
	}

	/**
	 * The binding is attached to this view; in edit mode it stays null, so the setters below work
	 * only at runtime.
	 */
	private void inflateBinding() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (!this.isInEditMode()) {
			this.binding = CreatorViewBinding.inflate(inflater, this, true);
		} else {
			TextView tempView = new TextView(getContext());
			tempView.setText(CreatorView.class.getSimpleName());
			tempView.setGravity(Gravity.CENTER_VERTICAL);
			tempView.setCompoundDrawablePadding(15);
			tempView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.channel_drupal), null, null, null);
			addView(tempView);
		}
	}


	/**
	 * Pushes the user into the binding; it throws in edit mode because no binding exists there.
	 */
	public void setUserOverview(DsApiUserOverview user) {
		binding.setUser(user);
	}

	public void setDate(Date date) {
		binding.setDate(date);
	}

	/**
	 * Returns relative time text for the date using the application context, or an empty string
	 * when the date is null.
	 */
	public static CharSequence formatDate(Date date) {
		return date != null
				? DateTimeUtils.getRelativeTime(VoiceStormApp.getInstance(), date.getTime())
				: "";
	}
}
