package com.garlevio.android.voicestorm.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garlevio.android.voicestorm.R;
import com.garlevio.android.voicestorm.VoiceStormApp;

public class AccentColorButton extends AppCompatButton {
	/**
	 * Evaluated once per process; it decides both whether the background is wrapped and how many
	 * states createColorStateList builds.
	 */
	static boolean preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	Drawable backgroundDrawable;

	public AccentColorButton(Context context) {
		super(context);
		applyTextColorAttr(context, null, 0);
	}

	public AccentColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextColorAttr(context, attrs, 0);
	}

	public AccentColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTextColorAttr(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The background is read only after inflation, so one set in XML is already present. A
		// null background leaves the button untinted.
		backgroundDrawable = getBackground();
		if (backgroundDrawable != null) {
			if (preLollipop) {
				// Before Lollipop the drawable is wrapped so DrawableCompat tinting takes effect,
				// and the wrapped drawable must be set back as the background.
				this.backgroundDrawable = DrawableCompat.wrap(this.backgroundDrawable);
			}
			// Needs a non-null accent color, because the Integer is unboxed to int here.
			DrawableCompat.setTintList(backgroundDrawable, createColorStateList(getAccentColor()));
			setBackground(backgroundDrawable);
		}
	}

	/**
	 * Outside layout preview a null primary color is passed through unchanged. In the editor a
	 * fixed color replaces null so the preview can render.
	 */
	private Integer getAccentColor() {
		Integer accentColor = VoiceStormApp.getPrimaryColor();
		if (accentColor == null && isInEditMode()) {
			accentColor = 0xFF18BCCE;
		}
		return accentColor;
	}

	private void applyTextColorAttr(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AccentColorButton,
				defStyleAttr, 0);
		// Only the accent flag is read. When it is false, the text color from the style stays.
		boolean accented = styledAttrs.getBoolean(0, false);
		styledAttrs.recycle();
		if (accented) {
			// The accent color is unboxed to int here, so it must be non-null when the flag is
			// set.
			setTextColor(getAccentColor());
		}
	}

	/**
	 * Generates a ColorStateList suitable for a button with the assumption that the background will consist entirely
	 * of the provided color.
	 * <p/>
	 * <p>On pre-Lollipop builds, the disabled version will be the provided color itself, the pressed and focused
	 * versions will be the provided color composited over itself, and the default version will be the provided
	 * color itself.
	 * <p/>
	 * <p>On Lollipop and higher, the disabled version will be a copy of the provided color with its alpha scaled by
	 * {@link android.R.attr#disabledAlpha disabledAlpha}, and the default version will be the provided color itself.
	 */
	public ColorStateList createColorStateList(@ColorInt int color) {
		// Array sizes must match the entries filled below: 4 before Lollipop (disabled, pressed,
		// focused, default) and 2 otherwise. ColorStateList uses the first matching state set, so
		// the empty default set must stay last.
		final int[][] states = new int[preLollipop ? 4 : 2][];
		final int[] colors = new int[!preLollipop ? 2 : 4];

		int i = 0;
		// Disabled state
		states[i] = new int[] {-android.R.attr.state_enabled};
		colors[i] = preLollipop ? color : withDisabledAlpha(getContext(), color);
		i++;

		if (preLollipop) {
			// Pressed state
			states[i] = new int[] {android.R.attr.state_pressed};
			colors[i] = compositePressedColor(getContext(), color);
			i++;

			// Focused state
			states[i] = new int[] {android.R.attr.state_focused};
			// Focused reuses the pressed color.
			colors[i] = colors[i - 1];
			i++;
		}

		// Default enabled state
		states[i] = new int[] {};
		colors[i] = color;

		return new ColorStateList(states, colors);
	}

	@ColorInt
	private static int withDisabledAlpha(Context context, int color) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
		// Example: with color alpha 255 and disabledAlpha 0.5, the new alpha is round(127.5) =
		// 128.
		float alpha = Color.alpha(color);
		return ColorUtils.setAlphaComponent(color, Math.round(value.getFloat() * alpha));
	}

	@ColorInt
	private static int compositePressedColor(Context context, @ColorInt int color) {
		// An opaque color composited over itself comes back unchanged. Only translucent colors get
		// darker or more opaque.
		return ColorUtils.compositeColors(color, color);
	}

}
