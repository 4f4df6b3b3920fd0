/*
 * Collects a feedback text and a mobile number and submits them along with the current user's
 * nickname and id. onClick checks the inputs in order, shows a progress dialog and posts the
 * request with the SAVE_CONTENT request code. The reply comes back through handleHttpMessage,
 * which matches that code, shows a success toast and closes the screen, or shows the server's
 * message.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, FindView {
    // 意见反馈
    @Resize(enable = true, id = R.id.contentEdit, textEnable = true)
    private TextView contentEdit;
    @Resize(enable = true, id = R.id.submitBtn, onClick = true, textEnable = true)
    private TextView submitBtn;
    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(enable = true, id = R.id.tv_feedback, textEnable = true)
    private TextView tv_feedback;
    @Resize(enable = true, id = R.id.tvPhoneDesp, textEnable = true)
    private TextView tvPhoneDesp;
    @Resize(enable = true, id = R.id.tvFeedbackDesp, textEnable = true)
    private TextView tvFeedbackDesp;
    @Resize(id = R.id.phoneEdit, enable = true, textEnable = true)
    private TextView phoneEdit;
    XBaseTitle mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        // The @Resize fields, including ilHeader, are bound only through this call, so it must run
        // before initTitleBar uses the header.
        LayoutUtils.reSize(this, this);
        initTitleBar();
    }

    /**
     * initTitleBar hides the submit button and the dropdown arrow, so back is the only action
     * here; it closes the screen.
     */
    XBaseTitle.XTitleOnClickListener mOnTitleClickListener = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onBackClicked() {
            FeedBackActivity.this.finish();
        }

        @Override
        public void onSubmit() {

        }

        @Override
        public void onNameClicked() {

        }
    };

    void initTitleBar() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setArrayVisible(false);
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setName("意见反馈");
        mTitleBar.addOnTitleListener(mOnTitleClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                // 内容
                String contentStr = contentEdit.getText().toString();
                if (TextUtils.isEmpty(contentStr)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.content_null);
                    return;
                }
                // 手机号
                String phoneStr = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneStr)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.phone_null);
                    return;
                }
                // 手机格式验证
                String sMobile = phoneEdit.getText().toString().trim();
                if (!ValidateUtil.isMobileNO(sMobile)) {
                    Toast.makeText(getApplicationContext(), R.string.errorMobile, Toast.LENGTH_SHORT).show();
                    return;
                }
                // 请求
                String categoryCode = "001001002";
                String nickname = MyApplication.getInstance().getUserInfo().getNickname();
                String content = contentEdit.getText().toString();
                String mobilephone = phoneEdit.getText().toString();
                String userId = MyApplication.getInstance().getUserInfo().getId();

                Map<String, String> params = new HashMap<String, String>();
                params.put("nickname", nickname);
                params.put("content", content);
                params.put("mobilephone", mobilephone);
                params.put("userId", userId);
                params.put("categoryCode", categoryCode);

                // The SAVE_CONTENT request code is what handleHttpMessage uses to recognise this
                // reply.
                showProgressDialog(R.string.feedback_up_ing);
                netHelper.postStringRequest(NetConstant.saveContent, params, NetConstant.SAVE_CONTENT);
                break;

        }
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        // Success needs three things: the success flag, an OK reply code and the SAVE_CONTENT
        // request code. A successful reply with any other request code does nothing, and every
        // other failure shows the server's message. Any exception, including one from a null
        // result, is caught and only printed.
        try {
            boolean isSuccess = result.isSuccess();
            int requestCode = result.getRequestCode();
            int errcode = result.getReplyCode();
            String errorMsg = result.getReplyMsg();
            if (isSuccess) {
                if (errcode == NetConstant.RESULT_OK) {
                    // 提交反馈
                    if (NetConstant.SAVE_CONTENT == requestCode) {
                        ToastUtil.showToast(getApplicationContext(), R.string.feedback_success);
                        finish();
                    }

                } else {
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            } else {
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }

}
