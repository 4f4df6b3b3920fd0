/*
 * Wraps a Button filling the frame and a centred ProgressBar, which starts hidden. A click runs
 * the caller's listener and then switches to a loading look: the button is disabled, its text is
 * moved into its tag and cleared, and the spinner is shown. finishLoading reverses this 200 ms
 * later on a Handler created the first time it is called. That Handler is built with the calling
 * thread's Looper, so the first call must come from a thread that has one. Clicks do nothing for
 * the caller until setOnButtonClickListener has been called.
 */
package com.ixlenor.zentenia.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressButton extends FrameLayout {
    private Button mButton;
    private ProgressBar mProgressbar;

    private boolean mIsLoading = false;
    private Handler mHandler;

    public ProgressButton(Context context) {
        super(context);

        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        mButton = new Button(getContext());
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mButton.setLayoutParams(buttonParams);
        addView(mButton);

        mProgressbar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mProgressbar.setLayoutParams(progressParams);
        addView(mProgressbar);
        mProgressbar.setVisibility(View.GONE);
    }

    public void setOnButtonClickListener(final View.OnClickListener listener) {
        if (mButton != null) {
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the loading look is applied. A finishLoading call
                    // made inside it is delayed and still lands after the button enters loading.
                    listener.onClick(v);
                    mIsLoading = true;
                    mButton.setEnabled(false);
                    CharSequence text = mButton.getText();
                    // Empty text does not overwrite the tag, so the tag keeps the last non-empty
                    // label and that label is what finishLoading restores.
                    if (!TextUtils.isEmpty(text)) {
                        mButton.setTag(text);
                    }
                    mButton.setText("");
                    mProgressbar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setBackgroundResoure(int resId) {
        if (mButton != null) {
            mButton.setBackgroundResource(resId);
        }
    }

    public void setTextColor(int resId) {
        if (mButton != null) {
            // The argument is a colour resource id, which is resolved here, not a colour value.
            mButton.setTextColor(getContext().getResources().getColor(resId));
        }
    }

    public void setText(int resId) {
        if (mButton != null) {
            mButton.setText(resId);
        }
    }

    public void finishLoading() {
        if (mHandler == null) {
            // Created on the first call and reused afterwards, bound to the thread of that first
            // call.
            mHandler = new Handler();

        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsLoading = false;
                mButton.setEnabled(true);
                // The text comes back from the tag stored at click time. If no non-empty text was
                // ever stored, the tag is null.
                mButton.setText((CharSequence) mButton.getTag());
                mProgressbar.setVisibility(View.GONE);
            }
        }, 200);
    }
}
