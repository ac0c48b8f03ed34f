/*
 * Crops the centre square of a bitmap into a circle on a new bitmap, through one shared instance
 * whose key never changes.
 */
package com.garlevio.android.voicestorm.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the bitmap to a circle; the corners become transparent.
 */
public class CircleTransformation implements Transformation {
	private static final CircleTransformation instance = new CircleTransformation();

	public static Transformation getInstance() {
		return instance;
	}

	@Override public Bitmap transform(Bitmap source) {
		final int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Example: a 300x200 source gives a size of 200 and a shift of (-50, 0), so columns 50 to
		// 250 fill the circle.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		final float radius = size / 2f;
		new Canvas(result).drawCircle(radius, radius, radius, paint);
		// The source is recycled, so callers must not use it after transform.
		source.recycle();
		return result;
	}

	@Override public String key() {
		return "circle";
	}
}
