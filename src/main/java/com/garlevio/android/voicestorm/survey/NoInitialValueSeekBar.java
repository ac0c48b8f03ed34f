/*
 * A SeekBar that shows no thumb until the user first touches it, so an untouched bar reads as
 * unanswered instead of showing its starting progress. Setup keeps the themed thumb, tints it and
 * the track with the app's primary color, and builds a transparent thumb of the same size; the
 * hasNoValue flag picks which of the two is installed. The bar listens to itself, and the first
 * touch clears the flag and brings the real thumb back.
 */
package com.garlevio.android.voicestorm.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garlevio.android.voicestorm.VoiceStormApp;

public class NoInitialValueSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Thumb taken from the theme before any swap; it is put back whenever a value exists.
	 */
	private Drawable normalThumb;
	private Drawable noValueThumb;
	private boolean hasNoValue;
	
	/*
		Constructors
	 */
	public NoInitialValueSeekBar(Context context) {
		this(context, null);
	}
	
	public NoInitialValueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeWithPrimaryColor();
	}
	
	public NoInitialValueSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initializeWithPrimaryColor();
	}
	
	/*
		Initialization
	 */
	private void initializeWithPrimaryColor() {
		
		// Must run before setHasNoValue(true) below replaces the thumb, or getThumb would return
		// the transparent one.
		normalThumb = getThumb();
		
		getProgressDrawable().setColorFilter(VoiceStormApp.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		normalThumb.setColorFilter(VoiceStormApp.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		// Use a "virtual" drawable to act as an empty thumb
		// To perform this trick, the per-pixel-alpha color (00000000) is assigned
		// and then we override the virtual size to be that of the normalThumb
		noValueThumb = new ColorDrawable(Color.TRANSPARENT) {
			// A plain ColorDrawable reports no intrinsic size, so mirroring the real thumb keeps
			// the thumb offset and bar height unchanged when the two are swapped.
			@Override
			public int getIntrinsicWidth() {
				return normalThumb.getIntrinsicWidth();
			}
			
			@Override
			public int getIntrinsicHeight() {
				return normalThumb.getIntrinsicHeight();
			}
		};
		
		setHasNoValue(true);
		// The bar is its own listener; a later setOnSeekBarChangeListener call would replace it,
		// and the thumb would then stay hidden on touch.
		setOnSeekBarChangeListener(this);
	}
	
	public boolean getHasNoValue() {
		return hasNoValue;
	}
	
	public void setHasNoValue(boolean hasNoValue) {
		this.hasNoValue = hasNoValue;
		applyThumbForState();
	}
	
	private void applyThumbForState() {
		if (hasNoValue) {
			setThumb(noValueThumb);
			// With no visible thumb the track is drawn whole; split mode would leave a gap where
			// the hidden thumb sits.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// requires >= API 21
				setSplitTrack(false);
			}
		} else {
			setThumb(normalThumb);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// requires >= API 21
				setSplitTrack(true);
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// This fires on the first press, even before any drag, so a tap alone counts as giving a
		// value.
		setHasNoValue(false);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
