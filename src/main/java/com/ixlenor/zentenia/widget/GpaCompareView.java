/*
 * Draws a horizontal line chart of ExamResult scale values on a 0–5 scale, one column per result.
 * update stores the list and requests layout. onMeasure makes the view one column width wide per
 * item, and reserves a bottom strip of four line heights for term labels. onDraw draws the
 * horizontal grid lines first. Then, for each result in list order, it draws the term label, the
 * segment back to the previous point, the coloured point and the value text. The draw helpers
 * share the startX/endX/startY/endY fields as scratch coordinates. They map a score s to the
 * screen y mHeight - (s * ITEM_HEIGHT - baseLineMinus), so a score of n lands on grid line n.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.ExamResult;
import com.ixlenor.zentenia.util.BBSUtil;
import com.ixlenor.zentenia.util.ListUtil;
import com.zcyx.lib.layout.ScreenConfig;

import java.util.List;

public class GpaCompareView extends View {
    private int ITEM_HEIGHT;
    private int ITEM_WIDTH ;
    private int scoreBaseLine = 0;
    private final int SCORE_NUMBER = 5;
    private final int ONE_PAGE_ITEM_NUMBER = 5;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mRealHeight;

    private int mColorHintTxt;
    private int mColorYellow;
    private int mColorDarkYellow;
    private int mColorBlue;
    private int mColorGreen;
    private int mColorRed;

    private int mTextSize;
    private int mRadius;

    Paint mTxtPaint = null;

    float startX;
    float endX;
    float startY;
    float endY;

    int paintHeight = 0;
    int halfPaintHeight = 0;

    int baseLineMinus = 0;

    private List<ExamResult> mScoreList;

    public GpaCompareView(Context context) {
        this(context, null);
    }

    public GpaCompareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpaCompareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Each column is a fifth of ScreenConfig.SCRREN_W, fixed at construction. For example,
        // 1080 gives 216.
        ITEM_WIDTH = ScreenConfig.SCRREN_W / ONE_PAGE_ITEM_NUMBER;

        mColorHintTxt = getResources().getColor(R.color.hint_txt_color);
        mColorYellow = getResources().getColor(R.color.bbs_yellow);
        mColorDarkYellow = getResources().getColor(R.color.bbs_dark_yellow);
        mColorBlue = getResources().getColor(R.color.bbs_blue);
        mColorGreen = getResources().getColor(R.color.title_bg);
        mColorRed = getResources().getColor(R.color.bbs_red);

        mTextSize = (int) getResources().getDimension(R.dimen.sp13);
        mRadius = (int) getResources().getDimension(R.dimen.size5);


        initPaint();
        Paint.FontMetrics fm = mTxtPaint.getFontMetrics();
        paintHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
        halfPaintHeight = paintHeight >> 1;
        // Four line heights are kept at the bottom of the view for the term labels.
        scoreBaseLine = (paintHeight << 2);
        baseLineMinus = paintHeight * 3 >> 2;
    }

    void initPaint() {
        mTxtPaint = new Paint();
        mTxtPaint.setColor(mColorHintTxt);
        mTxtPaint.setTextSize(mTextSize);
    }

    /**
     * Measures again, as the width follows the list's size, and redraws. An empty or null list
     * draws nothing.
     */
    public void update(List<ExamResult> scoreList) {
        mScoreList = scoreList;
        // Layout is requested before the empty check, so a null or empty list still remeasures the
        // view to width 0.
        requestLayout();
        if (ListUtil.isListEmpty(scoreList)) {
            return;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iWidth = MeasureSpec.getSize(widthMeasureSpec);

        int count = mScoreList == null ? 0 : mScoreList.size();
        // The width grows with the list. For example, 7 items at 216 px measure 1512 px, wider
        // than five columns.
        mWidth = ITEM_WIDTH * count;
        mRealHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mRealHeight);
        // The plotting height excludes the label strip. For example, 480 - 80 = 400, so each score
        // unit is 80 px.
        mHeight = mRealHeight - scoreBaseLine;
        ITEM_HEIGHT = mHeight / SCORE_NUMBER;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (ListUtil.isListEmpty(mScoreList)) {
            return;
        }
        drawScoreBase(canvas);

        int index = 0;
        for (ExamResult result : mScoreList) {
            // Each label is the school year, followed by the name BBSUtil returns for the term
            // index, followed by "季".
            drawYearTerm(canvas, result.schoolYear + BBSUtil.getTermNameByIndex(result.term) + "季", index);
            drawLine(canvas, result, index);
            drawPoint(canvas, result, index);
            drawPointTxt(canvas, result, index);
            index++;
        }
    }


    private void drawYearTerm(Canvas canvas, String txt, int index) {
        startY = mRealHeight;
        // Centres the text in its column. For column 2 at 216 px the centre is 432 + 108 = 540,
        // less half the text width.
        startX = ITEM_WIDTH * index + (ITEM_WIDTH >> 1) - ((int) mTxtPaint.measureText(txt) >> 1);
        // The baseline sits one line height above the full bottom edge, inside the reserved strip.
        startY -= paintHeight;
        canvas.drawText(txt, startX, startY, mTxtPaint);
    }

    void drawLine(Canvas canvas, ExamResult curItem, int index) {
        // The first item has no predecessor, so segments run from each later point back to the
        // previous column's centre.
        if (index == 0) {
            return;
        }
        ExamResult preItem = mScoreList.get(index - 1);

        startX = ITEM_WIDTH * index + (ITEM_WIDTH >> 1);
        endX = startX - ITEM_WIDTH;

        // Scale is parsed as a float, so a non-numeric scale throws NumberFormatException and
        // stops onDraw. For example, 3.5 * 80 - 15 = 265 gives y = 400 - 265 = 135.
        startY = Float.parseFloat(curItem.scale) * ITEM_HEIGHT;
        startY -= baseLineMinus;

        endY = Float.parseFloat(preItem.scale) * ITEM_HEIGHT;
        endY -= baseLineMinus;
        canvas.drawLine(startX, mHeight - startY, endX, mHeight - endY, mTxtPaint);
    }

    /**
     * The bands are inclusive at the top: up to 1 is red, up to 2 dark yellow, up to 3 yellow, up
     * to 4 blue and up to 5 green. Anything above 5 or NaN keeps the hint colour.
     */
    int getColorByScore(float iScore) {
        int color = mColorHintTxt;

        if (iScore <= 1.0f) {
            color = mColorRed;
        } else if (iScore <= 2.0f) {
            color = mColorDarkYellow;
        } else if (iScore <= 3.0f) {
            color = mColorYellow;
        } else if (iScore <= 4.0f) {
            color = mColorBlue;
        } else if (iScore <= 5.0f) {
            color = mColorGreen;
        }

        return color;
    }
    void drawPoint(Canvas canvas, ExamResult curItem, int index) {
        float score = Float.parseFloat(curItem.scale);

        Paint paint = new Paint();
        paint.setColor(getColorByScore(score));
        startX = ITEM_WIDTH * index + (ITEM_WIDTH >> 1);
        // The circle centre is half a radius to the right of the column centre.
        startX += mRadius >> 1;
        startY = ITEM_HEIGHT * score;
        startY -= baseLineMinus;
        canvas.drawCircle(startX, mHeight - startY, mRadius, paint);
    }

    void drawPointTxt(Canvas canvas, ExamResult curItem, int index) {
        float score = Float.parseFloat(curItem.scale);

        startX = ITEM_WIDTH * index + (ITEM_WIDTH >> 1);
        startX = startX - (mTxtPaint.measureText(curItem.scale) / 2);
        startY = ITEM_HEIGHT * score;
        // The text baseline uses a different y than the point, with no baseLineMinus and the
        // radius subtracted instead. The value text therefore sits near the point rather than on a
        // grid line.
        startY = startY - mRadius;
        canvas.drawText(curItem.scale, startX, mHeight - startY, mTxtPaint);
    }

    void drawScoreBase(Canvas canvas) {
        for (int index = 0; index <= SCORE_NUMBER; index++) {
            // Grid line i uses the same y mapping as the points, so a score equal to i sits on it.
            startY = ITEM_HEIGHT * index;
            startY = startY - baseLineMinus;
            canvas.drawLine(0, mHeight - startY, mWidth, mHeight - startY + .1f, mTxtPaint);
        }
    }
}
