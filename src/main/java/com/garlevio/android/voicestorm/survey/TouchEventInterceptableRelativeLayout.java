/*
 * A RelativeLayout that hands the decision to take over a touch gesture from its children to a
 * pluggable listener, which receives this layout and the event.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchEventInterceptableRelativeLayout extends RelativeLayout implements TouchEventInterceptable {

	private OnInterceptTouchEventListener listener;

	public TouchEventInterceptableRelativeLayout(Context context) {
		super(context);
	}

	public TouchEventInterceptableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchEventInterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * RelativeLayout offers this constructor only on API 21 and above.
	 */
	public TouchEventInterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		OnInterceptTouchEventListener l = getOnInterceptTouchEventListener();
		// With no listener it never intercepts, so children get every event; the superclass's own
		// interception is never consulted.
		if (l != null) {
			return l.shouldIntercept(this, ev);
		} else {
			return false;
		}
	}

	public OnInterceptTouchEventListener getOnInterceptTouchEventListener() {
		return listener;
	}

	@Override
	public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener l) {
		listener = l;
	}
}
