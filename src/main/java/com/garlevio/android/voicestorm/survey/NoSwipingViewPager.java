package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garlevio.android.voicestorm.R;

/**
 * A ViewPager that ignores swipe gestures unless enabled; pages can still be changed from code.
 */
public class NoSwipingViewPager extends ViewPager {
	
	private boolean enableSwiping = false;
	
	/*
		Constructors
	 */
	public NoSwipingViewPager(Context context) {
		this(context, null);
	}
	
	public NoSwipingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	
	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NoSwipingViewPager);
		// Index 0 is the first attribute of the NoSwipingViewPager styleable; when it is absent,
		// swiping stays off.
		setEnableSwiping(typedArray.getBoolean(0, false));
		typedArray.recycle();
	}
	
	/*
		View methods
	 */
	
	public void setEnableSwiping(boolean enable) {
		enableSwiping = enable;
	}
	
	/**
	 * Interception and the pager's own touch handling are blocked, so child views keep receiving the gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only intercept touch events when swiping is enabled
		return enableSwiping && super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only handle touch events when swiping is enabled
		return enableSwiping && super.onTouchEvent(ev);
	}
}
