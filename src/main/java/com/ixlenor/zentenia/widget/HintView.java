/*
 * A placeholder panel that shows one of loading, error or empty in front of page content, or hides
 * itself when finished. XML attributes can replace the default images and texts. updateState acts
 * only when the status changes: it starts or stops the spinner animation, sets the visibility of
 * the panel, the spinner and the second hint line, and loads the matching image and text. The
 * status constants are private, so callers pass the raw values: -1 error, 0 loading, 1 empty, 2
 * finish.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;

public class HintView extends LinearLayout {
    /**
     * The view starts in this state, so the first updateState with any of the four real values
     * counts as a change.
     */
    private static final int NONE = Integer.MIN_VALUE;
    private static final int ERROR = -1;//这个时候显示错误提示
    private static final int EMPTY = 1;//这个时候显示错误，页面上没有数据
    private static final int LOADING = 0;//这个时候显示loading动画
    private static final int FINISH = 2;//这个时候隐藏自己显示下面的控件

    private ImageView ivHint;

    private ImageView ivLoading;
    private TextView tvHint;
    private TextView tvHintTxt;

    private int mErrorImgRes = R.drawable.icon_error;
    private int mLoadingImgRes = R.drawable.drawable_nothing;
    private int mEmptyImgRes = R.drawable.icon_empty;

    private String mErrorTxt = "加载失败";
    private String mLoadingTxt = "正在加载，请稍等...";
    private String mEmptyTxt = "这里还没有数据";
    private String mHintTxt = "您可点击页面并重新加载";

    /**
     * The value comes from hvShowHintTxt, with a default of true. When it is false, the second
     * hint line stays hidden in every state.
     */
    private boolean mShowHintTxt = true;//是否显示提示，一般是点击屏幕重新加载提示文字

    private int mStatus = NONE;

    private Animation mAnim = null;

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttr(context, attrs);

        initView();
    }

    private void initAttr(Context ctx, AttributeSet attrs) {
        TypedArray attr = ctx.obtainStyledAttributes(attrs, R.styleable.HintView, 0, 0);
        if (attr != null) {
            try {
                // A missing attribute keeps the field's default.
                mErrorImgRes = attr.getResourceId(R.styleable.HintView_hvErrorImg, mErrorImgRes);
                mLoadingImgRes = attr.getResourceId(R.styleable.HintView_hvLoadingImg, mLoadingImgRes);
                mEmptyImgRes = attr.getResourceId(R.styleable.HintView_hvEmptyImg, mEmptyImgRes);

                String error_txt = attr.getString(R.styleable.HintView_hvErrorTxt);
                String loading_txt = attr.getString(R.styleable.HintView_hvLoadingTxt);
                String empty_txt = attr.getString(R.styleable.HintView_hvEmptyTxt);
                String hint_txt = attr.getString(R.styleable.HintView_hvHintTxt);

                // An empty string in XML also falls back to the built-in text, not only a missing
                // one.
                if (TextUtils.isEmpty(error_txt)) error_txt = mErrorTxt;
                mErrorTxt = error_txt;

                if (TextUtils.isEmpty(loading_txt)) loading_txt = mLoadingTxt;
                mLoadingTxt = loading_txt;

                if (TextUtils.isEmpty(empty_txt)) empty_txt = mEmptyTxt;
                mEmptyTxt = empty_txt;

                if (TextUtils.isEmpty(hint_txt)) hint_txt = mHintTxt;
                mHintTxt = hint_txt;

                mShowHintTxt = attr.getBoolean(R.styleable.HintView_hvShowHintTxt, true);
            } finally {
                attr.recycle();
            }
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hintview, this);
        ivHint = (ImageView) findViewById(R.id.ivHint);
        ivLoading = (ImageView) findViewById(R.id.ivLoadingIcon);
        tvHint = (TextView) findViewById(R.id.tvHint);
        tvHintTxt = (TextView) findViewById(R.id.tvErrorHint);
    }

    public void updateState(int status) {
        // Repeating the current status does nothing, so an ongoing loading animation is not
        // restarted.
        if (mStatus != status) {
            mStatus = status;
            if (status == LOADING) {
                startLoadingAnim();
            } else {
                stopLoadingAnim();
            }

            // Passing NONE after another state makes the panel visible again, but the switch
            // leaves its image and texts as they were.
            setVisibility(status == FINISH ? GONE : VISIBLE);
            tvHintTxt.setVisibility(status == LOADING ? GONE : VISIBLE);
            ivLoading.setVisibility(status == LOADING ? VISIBLE : GONE);

            switch (status) {
                case NONE:
                    break;
                case LOADING:
                    ivHint.setImageResource(mLoadingImgRes);
                    tvHint.setText(mLoadingTxt);
                    break;
                case ERROR:
                    ivHint.setImageResource(mErrorImgRes);
                    tvHint.setText(mErrorTxt);
                    // ERROR and EMPTY both overwrite mHintTxt, so any hvHintTxt value from XML is
                    // replaced once either state is shown.
                    mHintTxt = "点击页面并重新加载";
                    tvHintTxt.setText(mHintTxt);
                    break;
                case EMPTY:
                    ivHint.setImageResource(mEmptyImgRes);
                    tvHint.setText(mEmptyTxt);
                    mHintTxt = "";
                    tvHintTxt.setText(mHintTxt);
                    break;
            }

            // This runs last so that it overrides the visibility chosen above.
            if (!mShowHintTxt) tvHintTxt.setVisibility(GONE);
        }
    }

    private void startLoadingAnim() {
        if (mAnim == null) {
            // The animation is loaded on the first loading state and reused afterwards.
            mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.login_btn_rotate);
        }

        // Clearing first detaches any earlier animation before the shared one is attached and
        // restarted.
        ivLoading.clearAnimation();
        ivLoading.setAnimation(mAnim);
        mAnim.startNow();
    }

    private void stopLoadingAnim() {
        if (mAnim != null) {
            mAnim.cancel();
        }

        ivLoading.clearAnimation();
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isInvalidate2Refresh() {
        // True only for EMPTY and ERROR, the two states in which updateState sets the second hint
        // line.
        return (mStatus == EMPTY || mStatus == ERROR);
    }
}
