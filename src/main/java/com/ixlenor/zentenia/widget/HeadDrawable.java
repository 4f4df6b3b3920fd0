/*
 * Draws in two layers: the background bitmap at its own size, then a circle filled with the head
 * bitmap through a BitmapShader. The shader matrix scales the head so that its shorter side equals
 * the circle's diameter. It then shifts the head so that its top-left corner meets the circle's
 * bounding box, so the head's top-left square fills the circle. Alpha and the colour filter go to
 * both paints.
 */
package com.ixlenor.zentenia.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A map marker: the background bitmap with the head image drawn as a circle in its upper part.
 */
public class HeadDrawable extends Drawable {
	private Bitmap mBackground;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mHeadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	public HeadDrawable(Bitmap background, Bitmap head) {
		mBackground = background;
		// The circle spans the background's width less an eighth on each side, at the top.
		int width = background.getWidth();
		mRadius = width * 3 / 8f;
		BitmapShader shader = new BitmapShader(head, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Example: a 64 px wide background gives radius 24 and diameter 48. A 96×120 head scales
		// by 0.5 to 48×60, and after the 8 px shift its top 48×48 square covers the circle
		// exactly.
		float scale = mRadius * 2 / Math.min(head.getWidth(), head.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(width / 8f, width / 8f);
		shader.setLocalMatrix(matrix);
		mHeadPaint.setShader(shader);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(mBackground, 0, 0, mPaint);
		float center = mBackground.getWidth() / 2f;
		canvas.drawCircle(center, center, mRadius, mHeadPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBackground.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBackground.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		mHeadPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		mHeadPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
