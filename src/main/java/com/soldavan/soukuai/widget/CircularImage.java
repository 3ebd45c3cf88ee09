/*
 * Replaces ImageView drawing entirely. onDraw turns the drawable into a bitmap via toBitmap,
 * scales it so its shorter side matches the circle, centers it and paints a circle with a clamped
 * bitmap shader. Bitmaps from a BitmapDrawable are used directly; any other drawable is rendered
 * once into a cached bitmap, reused until a different drawable is set.
 */
package com.soldavan.soukuai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its image center-cropped into a circle. */
public class CircularImage extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * super.onDraw is not called, so scaleType and the image matrix have no effect; only the
	 * circle is painted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		float diameter = Math.min(width, height);
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		// Worked case: a 200×100 content area and a 400×300 bitmap give diameter 100 with left
		// offset 50 and scale 100/300 ≈ 0.333. The scaled image is 133×100, and an x shift of
		// -16.7 puts the middle of the image in the circle.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(left + (diameter - bitmap.getWidth() * scale) / 2f,
				top + (diameter - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(left + diameter / 2f, top + diameter / 2f, diameter / 2f, paint);
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != cachedDrawable || cachedBitmap == null) {
			// Drawables with no intrinsic size report -1 and are rendered at the content size
			// instead.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
			cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cachedBitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			cachedDrawable = drawable;
		}
		return cachedBitmap;
	}
}
