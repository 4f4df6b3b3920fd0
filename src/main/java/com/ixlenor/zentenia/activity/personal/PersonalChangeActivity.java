/*
 * Provides a one-field edit screen for a profile value, with subclasses supplying the title, the
 * starting text, the request and the local update. onCreate resizes the views, sets up the title
 * bar, then fills etValue from getInitValue. Submit sends non-empty text through requestChange and
 * keeps it in mSubmitted. handleHttpMessage applies mSubmitted through onSuccess2SetValue and
 * closes the screen only for a CHANGE_PROFILE reply with RESULT_OK, so subclasses must tag their
 * request with that code.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * this activity use to change the special person's info
 */
public abstract class PersonalChangeActivity extends BaseActivity implements FindView {

    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(enable = true, id = R.id.etValue, textEnable = true)
    private EditText etValue;
    private XBaseTitle mTitlebar;
    // The submitted value, stored locally once the server accepts it.
    private String mSubmitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_sign);
        LayoutUtils.reSizeInParent(this, this);
        initTitle();
        setValue();
    }

    void initTitle() {
        mTitlebar = new XBaseTitle(this, ilHeader);
        mTitlebar.setArrayVisible(false);
        mTitlebar.setSubmitBtnVisible(true);
        mTitlebar.setName(getBarTitle());
        mTitlebar.addOnTitleListener(mOnTitleClick);
    }

    public void setValue() {
        etValue.setText(getInitValue());
    }

    XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onSubmit() {
            // Empty text only shows a toast; nothing is sent and mSubmitted keeps its previous
            // value.
            if (TextUtils.isEmpty(etValue.getText()))
                ToastUtil.toast("请输入修改值");
            else
                requestChange(mSubmitted = etValue.getText() + "");
        }

        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onNameClicked() {
        }
    };

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // When isSuccess is false nothing is shown, and the screen stays open.
        if (isSuccess) {
            if (errcode == NetConstant.RESULT_OK) {
                if (NetConstant.CHANGE_PROFILE == requestCode) {
                    onSuccess2SetValue(mSubmitted);
                    finish();
                } else
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
            } else {
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        }
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }

    abstract String getBarTitle();

    abstract String getInitValue();

    abstract void requestChange(String value);

    /**
     * Called only after the server accepted the value, just before the screen closes.
     */
    abstract void onSuccess2SetValue(String newValue);
}
