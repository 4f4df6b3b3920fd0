/*
 * Lets the user replace the phone number bound to the account in two steps. First the current
 * number is shown with a button that switches to the input panel. There the user enters a new
 * number and requests a verification code, then submits the code. The number saved by
 * requestVerifyCode is the one band sends. handleHttpMessage tells the two replies apart by
 * request code and, on a successful bind, updates the cached profile and closes the screen.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CountupTextView;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

public class BandMobileActivity extends BaseActivity implements
        View.OnClickListener, FindView {

    XBaseTitle mTitleBar;

    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    // 更换手机
    @Resize(enable = true, textEnable = true, id = R.id.etPhone)
    private TextView etPhone;
    @Resize(enable = true, onClick = true, textEnable = true, id = R.id.bt_reset_ok)
    private TextView bt_reset_ok;
    @Resize(textEnable = true, enable = true, id = R.id.mobile_txt)
    private TextView mobile_txt;
    @Resize(enable = true, textEnable = true, id = R.id.etVerifyCode)
    private TextView etVerifyCode;
    @Resize(enable = true, onClick = true, textEnable = true, id = R.id.tvResend)
    private CountupTextView tvResend;
    /**
     * Set only by requestVerifyCode, and only when the number is valid. It stays null until a code
     * has been requested and is then sent by band.
     */
    String phone;
    @Resize(enable = true, onClick = true, textEnable = true, id = R.id.bt_change_mobile)
    private TextView bt_change_mobile;
    @Resize(id = R.id.llChangePhone)
    private View llChangePhone;
    @Resize(id = R.id.llVerifyCode)
    private View llVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_mobile);
        LayoutUtils.reSize(this, this);
        initTitleBar();
        initViews();
    }

    void initTitleBar() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setArrayVisible(false);
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setName("绑定手机");
        mTitleBar.addOnTitleListener(mOnTitleClickListener);
    }

    /**
     * Fills the current phone into the your_mobile string, which must contain a format
     * placeholder. Only the change-phone panel starts visible.
     */
    public void initViews(){
        mobile_txt.setText(String.format(getString(R.string.your_mobile),ZenteNiaUsersManager.getInstance().getSelfPhone()));
        llChangePhone.setVisibility(View.VISIBLE);
        llVerifyCode.setVisibility(View.GONE);
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }
    /**
     * The code the user typed, captured by requestBind just before band sends it.
     */
    private String phoneValidateCode;
    /**
     * The number is checked with TextUtils.isEmpty and ValidateUtil.isMobileNO. An invalid number
     * only shows a toast, and the countdown does not start.
     */
    void requestVerifyCode(){
        phone = etPhone.getText() + "";
        if (TextUtils.isEmpty(phone)
                || !ValidateUtil.isMobileNO(phone)) {
            ToastUtil.showToast(this, "无效手机号");

        } else {
            Map<String,String> params = new HashMap<>();
            params.put("phoneNumber", phone);
            params.put("type", "changePhoneNumber");
            showProgressDialog(R.string.get_validate_ing);
            netHelper.postStringRequest(NetConstant.getValidateCode,params,NetConstant.GET_VALIDATE_CODE);
            // The resend countdown starts as soon as the request is sent, without waiting for the
            // reply.
            tvResend.countDown();
        }
    }
    /**
     * Only checks that a code was entered. Its format is not checked before band sends the
     * request.
     */
    void requestBind(){
        phoneValidateCode = etVerifyCode.getText()+"";
        if(TextUtils.isEmpty(phoneValidateCode)){
            ToastUtil.showToast(this,R.string.empty_validte_code);
        }else{
            band();
        }
    }

    /**
     * Sends the logged-in user's name, the number saved when the code was requested and the typed
     * code. The reply returns as CHANGE_PHONENUMBER.
     */
    public void band() {
        Map<String,String> params = new HashMap<>();
        params.put("username", MyApplication.getInstance().getUserInfo().getUserName());
        params.put("newPhoneNumber",phone);
        params.put("phoneValidateCode",phoneValidateCode);
        showProgressDialog(R.string.binding_up_ing);
        netHelper.postStringRequest(NetConstant.changePhoneNumber,params,NetConstant.CHANGE_PHONENUMBER);
    }
    /**
     * Nothing happens when the network call itself fails. A non-OK business code shows the
     * server's message for either request.
     */
    @Override
    public void handleHttpMessage(BaseBean result){
        boolean isSuccess = result.isSuccess();//是否成功访问网络
        int requestCode = result.getRequestCode();// 网络请求码
        int errcode = result.getReplyCode();// 服务访问成功后，业务定义的代码，0为成功，其他为失败
        String errorMsg = result.getReplyMsg();// 错误信息
        try {
            if (isSuccess) {
                if(errcode == NetConstant.RESULT_OK){
                    if(NetConstant.GET_VALIDATE_CODE == requestCode){
                        ToastUtil.showToast(this,R.string.get_validate_success);
                    }else if(NetConstant.CHANGE_PHONENUMBER == requestCode){
                        ToastUtil.showToast(this,R.string.bindingr_success);
                        // The cached own profile takes the number for which the code was
                        // requested.
                        ZenteNiaUsersManager.getInstance().getSelfInfo().mobilePhone = phone;
                        finish();
                    }
                }else{
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            }
        }catch (Exception e){
            // Exceptions are written through LogUtil.writeIntoFile and not shown to the user.
            LogUtil.writeIntoFile(e);
        }
    }
    @Override
    public void onClick(View v) {
        // bt_change_mobile swaps the panels and does not swap back. tvResend and bt_reset_ok drive
        // the two network steps.
        switch (v.getId()) {
            case R.id.bt_change_mobile:
                llVerifyCode.setVisibility(View.VISIBLE);
                llChangePhone.setVisibility(View.GONE);
                break;
            case R.id.tvResend:
                requestVerifyCode();
                break;
            case R.id.bt_reset_ok:
                requestBind();
                break;
        }
    }

    /**
     * Exists from construction, so initTitleBar can register it. Only the back action acts, and it
     * closes the screen.
     */
    XBaseTitle.XTitleOnClickListener mOnTitleClickListener = new XBaseTitle.XTitleOnClickListener()
    {

        @Override
        public void onNameClicked()
        {
        }


        @Override
        public void onSubmit()
        {
        }

        @Override
        public void onBackClicked()
        {
            finish();
        }
    };
}
