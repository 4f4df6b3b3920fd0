/*
 * Runs a 60-second countdown on a text view. countDown disables the view and sends a message whose
 * what field is the number of seconds left. handleMessage shows that number with an "s" suffix and
 * sends it again one lower after 1000 ms. At zero it puts back the text captured at construction
 * and enables the view again, so the enabled flag also marks whether a countdown is running.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zcyx.lib.utils.MyHandler;

public class CountupTextView extends TextView implements MyHandler.HandleMessageListener {
    final int COUNT_TIME = 60;
    private String mInitTxt = "";
    private MyHandler mHandler = new MyHandler(this);

    public CountupTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The text is captured once here, so the countdown's own setText calls never replace the
        // text that is restored at zero.
        mInitTxt = "" + getText();
    }

    public CountupTextView(Context context) {
        this(context, null);
    }

    public CountupTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            setText(mInitTxt);
            setEnabled(true);
        } else {
            setText(msg.what + "s");
            mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
        }
    }

    public void countDown() {
        // While a countdown is running the view is disabled, so a second call has no effect.
        if (isEnabled()) {
            setEnabled(false);
            mHandler.sendEmptyMessage(COUNT_TIME);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        setEnabled(false);
    }
}
