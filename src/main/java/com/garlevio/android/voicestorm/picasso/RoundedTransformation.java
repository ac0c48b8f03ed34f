package com.garlevio.android.voicestorm.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of the bitmap. The radii are given for a round rect (usually the target
 * view's size) and scaled to the bitmap; without a rect the corners are rounded by a tenth of
 * the shorter side.
 */
public class RoundedTransformation implements Transformation {
	private static final RoundedTransformation instance = new RoundedTransformation();
	private RectF roundRect;
	private int radiusX;
	private int radiusY;

	public static Transformation getInstance() {
		return instance;
	}

	/**
	 * A new instance, for callers that set their own round rect.
	 */
	public static RoundedTransformation obtain() {
		return new RoundedTransformation();
	}

	public void setRoundRect(RectF roundRect, int radiusX, int radiusY) {
		this.roundRect = roundRect;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}

	@Override public Bitmap transform(Bitmap source) {
		final int width = source.getWidth(), height = source.getHeight();
		float rx, ry;
		if (roundRect != null && roundRect.width() > 0 && roundRect.height() > 0) {
			rx = radiusX * width / roundRect.width();
			ry = radiusY * height / roundRect.height();
		} else {
			rx = ry = Math.min(width, height) / 10f;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), rx, ry, paint);
		source.recycle();
		return result;
	}

	@Override public String key() {
		return "rounded(" + roundRect + "," + radiusX + "," + radiusY + ")";
	}
}
