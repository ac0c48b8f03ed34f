/*
 * Supplies a Picasso transformation that widens a bitmap and draws a channel icon over its
 * bottom-right corner. Instances are shared per provider and enabled state through `forProvider`.
 * `key()` includes both values, so Picasso's cache keeps the different badge variants apart.
 */
package com.garlevio.android.voicestorm.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;

import com.garlevio.android.voicestorm.ChannelTypeHelper;
import com.garlevio.android.voicestorm.VoiceStormApp;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

public class BadgeTransformation implements Transformation {
	/**
	 * Created lazily by `forProvider`. It is keyed by `Pair`, which compares both members with
	 * equals, so the same provider string with a different flag gets its own instance.
	 */
	private static Map<Pair<String, Boolean>, BadgeTransformation> instances;
	private String provider;
	private boolean enabled;

	public static BadgeTransformation forProvider(final String provider, final boolean enabled) {
		final Pair<String, Boolean> pair = new Pair<>(provider, enabled);
		BadgeTransformation bt;

		// The first call only creates the map and then falls through to build an instance. A key
		// that maps to null is logged and then overwritten below.
		if(instances == null) instances = new HashMap<>();
		else if(instances.containsKey(pair)) {
			bt = instances.get(pair);
			if(bt != null) return bt;
			else Log.w("BadgeTransformation", "forProvider: null transformation for " + describeKey(provider, enabled));
		}

		bt = new BadgeTransformation(provider, enabled);
		instances.put(new Pair<>(provider, enabled), bt);
		return bt;
	}

	@NonNull private static String describeKey(final String provider, final boolean enabled) {
		return "(" + provider + ":" + (enabled ? "enabled" : "disabled") + ")";
	}

	public BadgeTransformation(final String provider, final boolean enabled) {
		this.provider = provider;
		this.enabled = enabled;
	}

	@Override public Bitmap transform(final Bitmap source) {
		VoiceStormApp app = VoiceStormApp.getInstance();
		final int baseWidth = Math.min(source.getWidth(), source.getHeight());
		// The badge side is a fixed fraction of the shorter source side. For a 120x100 source,
		// `baseWidth` is 100 and `badgeDimen` is `round(41.67)`, which is 42.
		final int badgeDimen = Math.round(baseWidth * 0.41666666F);

		Bitmap result;
		// The output is widened by half a badge so the icon overhangs the right edge. For 120x100,
		// the size is 141x100 and the badge bounds are (99,58)-(141,100).
		final int width = Math.round(source.getWidth() + badgeDimen/2f),
				height = source.getHeight();

		try {
			result = Bitmap.createBitmap(width, height, source.getConfig());
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(source, null, new Rect(0, 0, source.getWidth(), source.getHeight()), null);

			final Rect bounds = new Rect(width-badgeDimen, height-badgeDimen, width, height);
			// The icon resource is chosen from provider and enabled state. If no drawable is
			// found, the result is still the widened bitmap, only without a badge.
			final Drawable d = ContextCompat.getDrawable(app, ChannelTypeHelper.getChannelIconResId(app, provider, enabled));
			if(d != null) {
				d.setBounds(bounds);
				d.draw(canvas);
			}
			// Picasso expects the source to be recycled when a transformation returns a different
			// bitmap.
			source.recycle();
			result = Bitmap.createBitmap(result);
		} catch(NullPointerException ex) {
			Log.w("BadgeTransform Null", ex.getMessage());
			result = source;
		}

		return result;
	}

	@Override public String key() {
		// For example the class name followed by `(provider:enabled)`, so the enabled and disabled
		// variants cache separately.
		return this.getClass().getSimpleName() + describeKey(provider, enabled);
	}
}
