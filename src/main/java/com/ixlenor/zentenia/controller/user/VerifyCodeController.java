/*
 * Lets the user enter a phone number for a password reset and asks the server to send a
 * verification code to it. A click on tvSubmit checks the number with ValidateUtil, stores it in
 * verifyPhone and posts phoneNumber and type to NetConstant.getValidateCode while a progress
 * dialog is shown. mHttpRequestResult closes that dialog, then either reports the stored number to
 * the registered OnVerifyListener or shows the server's message as a toast. The title bar's back
 * button is forwarded to the same listener, and requests tagged with TAG are cancelled in
 * onDestory.
 */
package com.ixlenor.zentenia.controller.user;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.controller.BaseController;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.model.VerifyReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeController extends BaseController implements FindView, View.OnClickListener {
    @Resize(id = R.id.tvPhoneDesc, textEnable = true)
    private TextView tvPhoneDesc;
    @Resize(id = R.id.etPhone, textEnable = true)
    private EditText etPhone;
    @Resize(id = R.id.tvSubmit, onClick = true, textEnable = true)
    private TextView tvSubmit;
    @Resize(enable = true, id = R.id.ilHeader)
    private View ilHeader;

    private XBaseTitle mTitleBar;

    /**
     * Single listener slot that addOnSuccessListener replaces; every callback checks it for null,
     * so the controller also runs without one.
     */
    private OnVerifyListener mOnSuccessListener;

    private XBaseTitle.XTitleOnClickListener mTitleListener = new XBaseTitle.XTitleOnClickListener() {

        @Override
        public void onSubmit() {

        }

        @Override
        public void onNameClicked() {

        }

        @Override
        public void onBackClicked() {
            if (mOnSuccessListener != null) {
                mOnSuccessListener.onBackPressed(OnVerifyListener.RESET_PASSWORD);
            }
        }
    };

    private String mTitle;

    private String verifyPhone;

    private final String TAG = VerifyCodeController.class.getSimpleName();

    /**
     * Built with TAG so that the cancel(TAG) in onDestory targets its request; a reply whose
     * replyCode is not RESULT_OK shows replyMsg as a toast instead of notifying the listener.
     */
    private ObjectAsyncHttpHandler<VerifyReq> mHttpRequestResult = new ObjectAsyncHttpHandler<VerifyReq>(VerifyReq.class, TAG) {
        @Override
        public void onSuccess(VerifyReq result) {
            DialogManager.dismiss();
            if (result.replyCode == NetConstant.RESULT_OK) {
                if (mOnSuccessListener != null) {
                    // Reports verifyPhone, the number captured at click time, not whatever etPhone
                    // holds now.
                    mOnSuccessListener.onSuccess(OnVerifyListener.GET_VERIFYCODE, verifyPhone, null);
                }
            } else {
                ToastUtil.toast(result.replyMsg);
            }
        }

        @Override
        public void onFailure(Exception ex) {
            DialogManager.dismiss();
            ToastUtil.toast("验证码发送失败，请重试!");
        }
    };


    public VerifyCodeController(Activity context, String title) {
        super(context, R.layout.verify_code_controller);
        this.mTitle = title;
        // initTitleBar reads ilHeader, which no code here assigns directly, so it has to run after
        // reSize has processed the annotated fields.
        LayoutUtils.reSize(context, this);
        initTitleBar();
    }

    public void addOnSuccessListener(OnVerifyListener successListener) {
        this.mOnSuccessListener = successListener;
    }

    private void initTitleBar() {
        mTitleBar = new XBaseTitle(mContext, ilHeader);
        mTitleBar.addOnTitleListener(mTitleListener);
        mTitleBar.setName(mTitle);
        mTitleBar.setArrayVisible(false);
    }

    private void requestVerifyCode() {
        Map<String, String> params = new HashMap();
        params.put("phoneNumber", verifyPhone);
        params.put("type", "forgetPassword");
        DialogManager.showProgressDiaog(mContext, "正在发送验证码，请稍等...");
        HttpRequestHelper.getInstance().postStringRequest(NetConstant.getValidateCode, params, mHttpRequestResult);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public View IfindView(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Cancels requests posted under TAG, the tag mHttpRequestResult was built with.
        HttpRequestHelper.getInstance().cancel(TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSubmit:
                // Prefixing with "" turns the Editable into a String; the same conversion is
                // repeated below, so the validated text and the stored number match.
                if (ValidateUtil.isMobileNO("" + etPhone.getText())) {
                    verifyPhone = "" + etPhone.getText();
                    requestVerifyCode();
                } else {
                    ToastUtil.toast("请输入有效手机号");
                }
                break;
        }
    }
}
