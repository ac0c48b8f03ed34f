package com.garlevio.android.voicestorm.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.util.SparseArray;

import com.squareup.picasso.Transformation;

/**
 * Fills the background of the bitmap with a colour: the colour shows wherever the image is
 * transparent, such as around a placeholder icon.
 */
public class BackgroundColorTransformation implements Transformation {
	private static final SparseArray<BackgroundColorTransformation> instances = new SparseArray<>();
	@ColorInt private final int color;

	private BackgroundColorTransformation(@ColorInt int color) {
		this.color = color;
	}

	/**
	 * One shared instance per colour.
	 */
	public static synchronized Transformation forColor(@ColorInt int color) {
		BackgroundColorTransformation transformation = instances.get(color);
		if (transformation == null) {
			transformation = new BackgroundColorTransformation(color);
			instances.put(color, transformation);
		}
		return transformation;
	}

	@Override public Bitmap transform(Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(color);
		canvas.drawBitmap(source, 0, 0, null);
		source.recycle();
		return result;
	}

	@Override public String key() {
		return "background(" + Integer.toHexString(color) + ")";
	}
}
