/*
 * Draws a map-style marker: a bitmap with a stay-time label in white near its top and an index
 * number in black near its bottom. Both labels are centred on the width of the current bounds.
 * setBounds must run before draw, because rectF is only created there. The intrinsic size is the
 * bitmap's size.
 */
package com.ixlenor.zentenia.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

public class LocationDrawable extends Drawable {
    private Bitmap mBitmap;//icon
    private int mStayTime;//时间
    private int mIndex;//第几个地址
    private RectF rectF;
    private Paint mPaint;
    float startX;
    float endX;
    float startY;
    float endY;

    int paintHeight = 0;

    /**
     * These sizes are raw pixels, with no scaling for screen density.
     */
    private final int TXT_OFFSET = 6;
    private final int HALF_TIME_HEIGHT = 18;
    private final float TIME_TXT_SIZE = 14;
    private final float INDEX_TXT_SIZE = 16;

    DecimalFormat df = new DecimalFormat("#.#");

    public LocationDrawable(Bitmap bitmap, int index, int stayTime) {
        mBitmap = bitmap;
        mIndex = index;
        mStayTime = stayTime;

        mPaint = new Paint();
        /*抗锯齿*/
        mPaint.setAntiAlias(true);

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // The height is measured with the Paint's default text size, before either label size is
        // set, and is later used to place the index number.
        paintHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        rectF = new RectF(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn at the canvas origin, not at the bounds' left and top.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        // Colour and text size are set again before each label because both labels share one
        // Paint.
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(TIME_TXT_SIZE);
        String drawTxt = getTimeTxt(mStayTime);
        float txtWidth = mPaint.measureText(drawTxt);
        startX = rectF.width() / 2 - txtWidth / 2;
        startY = HALF_TIME_HEIGHT;
        canvas.drawText(drawTxt, startX, startY, mPaint);

        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(INDEX_TXT_SIZE);
        drawTxt = "" + mIndex;
        txtWidth = mPaint.measureText(drawTxt);
        startX = rectF.width() / 2 - txtWidth / 2 - 1;
        // The index baseline is the bounds height minus paintHeight, plus TXT_OFFSET, minus 1.
        startY = rectF.height() - paintHeight + (float) TXT_OFFSET - 1;
        canvas.drawText(drawTxt, startX, startY, mPaint);
    }

    private String getTimeTxt(int minutes) {
        String ret = null;

        // Under 60 minutes the label shows whole minutes. Otherwise it shows hours with at most
        // one decimal from "#.#": 90 gives "1.5", 120 gives "2" and 100 gives "1.7".
        if (minutes < 60) {
            ret = minutes + "分钟";
        } else {
            float hour = (float) minutes / 60;
            ret = df.format(hour) + "小时";
        }

        return ret;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the bitmap and text do not fill the bounds opaquely.
        return PixelFormat.TRANSLUCENT;
    }
}
