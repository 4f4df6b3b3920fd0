/*
 * Draws a vertical column of score labels from 0 to 5 that lines up with a chart drawn in the same
 * way. init derives a line height from the font metrics. onMeasure keeps the full size as the
 * measured size but takes a bottom strip off the drawing height and splits the rest into five
 * bands. onDraw then writes one digit per band boundary.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlenor.zentenia.R;

public class GpaCompareIndexView extends View {
    private int ITEM_HEIGHT;
    private final int SCORE_NUMBER = 5;
    private int mWidth;
    private int mHeight;
    Paint mTxtPaint = null;
    float startX;
    float startY;

    int paintHeight = 0;

    private int scoreBaseLine = 0;

    int baseLineMinus = 0;

    public GpaCompareIndexView(Context context) {
        this(context, null);
    }

    public GpaCompareIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpaCompareIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        initPaint();
        Paint.FontMetrics fm = mTxtPaint.getFontMetrics();
        // Line height is the text's top-to-descent span rounded up, plus 2. For example, top -14.1
        // and descent 3.6 give ceil(17.7) + 2 = 20, so baseLineMinus is 60 >> 2 = 15 and
        // scoreBaseLine is 80.
        paintHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
        baseLineMinus = paintHeight * 3 >> 2;
        scoreBaseLine = (paintHeight << 2);
    }

    void initPaint() {
        mTxtPaint = new Paint();
        mTxtPaint.setColor(getResources().getColor(R.color.hint_txt_color));
        mTxtPaint.setTextSize((int) getResources().getDimension(R.dimen.sp13));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        // This runs after setMeasuredDimension, so the view keeps its full height and only the
        // label area shrinks. For example, 480 - 80 = 400, which gives ITEM_HEIGHT 80.
        mHeight -= scoreBaseLine;
        ITEM_HEIGHT = mHeight / SCORE_NUMBER;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawScoreBase(canvas);
    }

    void drawScoreBase(Canvas canvas) {
        for (int index = 0; index <= SCORE_NUMBER; index++) {
            // Every label is centred using the width of "0", which suits single-digit labels.
            startX = mWidth / 2 - mTxtPaint.measureText("0") / 2;
            startY = ITEM_HEIGHT * index - paintHeight;
            // The baseline is mHeight - ITEM_HEIGHT * index + paintHeight. With the numbers above,
            // label 0 sits at 420 and label 5 at 20.
            canvas.drawText("" + index, startX, mHeight - startY, mTxtPaint);
        }
    }
}
