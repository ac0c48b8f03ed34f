/*
 * Builds one square, numbered marker for a survey question: the number is 1-based, size and margin
 * are pixels for a LinearLayout parent, and the color shows how the question relates to the
 * answered and current ones.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garlevio.android.voicestorm.VoiceStormApp;

public class SurveyQuestionIndex extends AppCompatTextView {
	
	public SurveyQuestionIndex(Context context, int position, int lastPosition, int lastAnswered, int size, int margin) {
		super(context);
		setText(Integer.toString(position + 1));
		setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		setLayoutParams(params);
		
		// Answered questions and the current one are highlighted; e.g. lastAnswered 2 and
		// lastPosition 5 accent markers 1, 2, 3 and 6 and dim 4 and 5.
		if (position <= lastAnswered || position == lastPosition) {
			applyAccentStyle();
		} else {
			applyDimmedStyle();
		}
	}
	
	private void applyAccentStyle() {
		setBackgroundColor(VoiceStormApp.getPrimaryColor());
		setTextColor(Color.WHITE);
	}
	
	private void applyDimmedStyle() {
		setBackgroundColor(Color.parseColor("#D2D2D2"));
		setTextColor(Color.BLACK);
	}
}
