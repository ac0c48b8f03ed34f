/*
 * A HelperActivity variant with the dark theme, no title resource and the accent bar hidden.
 * Whatever color it is given, it sets the accent to white, and it uses a status bar color only
 * when that color is dark, with black otherwise.
 */
package com.garlevio.android.voicestorm.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.garlevio.android.voicestorm.utils.Utilities;
import com.sage.voices.R;

public class AccentlessActivity extends HelperActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBinding().accentBar.setVisibility(View.GONE);
	}

	@Override
	protected int getThemeRes() {
		return R.style.AppTheme_Dark;
	}

	@Override
	protected int getTitleRes() {
		return 0;
	}

	@Override
	public void setPrimaryColor(@ColorInt Integer color) {
		// The argument is ignored; every call binds white.
		binding.setAccentColor(Color.WHITE);
	}

	@Override
	public void setStatusBarColor(@ColorInt Integer color) {
		// Status bar colors exist only from API 21, so older versions keep the default bar.
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			if (null != color && !Utilities.isLightColor(color)) {
				// The color for status bar is dark
				ActivityHelper.setStatusBarColor(this, color);
			} else {
				// No color or a light one: use black
				ActivityHelper.setStatusBarColor(this, Color.BLACK);
			}
		}
	}
}
