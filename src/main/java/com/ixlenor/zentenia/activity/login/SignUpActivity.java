/*
 * Runs registration as three panels swapped inside one container: phone entry, code check and
 * finishing with a password. Each controller reports through the shared OnVerifyListener, whose
 * type decides the next panel or closes the screen. ControllerManager does the swapping, and
 * onDestroy releases it and each controller that was built.
 */
package com.ixlenor.zentenia.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.ControllerManager;
import com.ixlenor.zentenia.controller.user.CheckVerifyCodeController;
import com.ixlenor.zentenia.controller.user.FinishRegisterController;
import com.ixlenor.zentenia.controller.user.OnVerifyListener;
import com.ixlenor.zentenia.controller.user.RegisterPhoneController;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * 注册界面
 */
public class SignUpActivity extends BaseActivity implements FindView {

    /**
     * LayoutUtils.reSize scales this container, which also holds every step's panel.
     */
    @Resize(enable = true, id = R.id.flContent)
    private ViewGroup flContent;

    private ControllerManager mManager;
    private RegisterPhoneController mVerifyController;
    private CheckVerifyCodeController mCheckVerifyController;
    private FinishRegisterController mFinishRegisterController; // 完成注册

    /**
     * The listener is added to all three controllers, so each step reports here with its own type
     * code.
     */
    private OnVerifyListener mOnVerifySuccess = new OnVerifyListener() {
        @Override
        public void onSuccess(int type, String phone, String code) {
            switch (type) {
                case OnVerifyListener.GET_VERIFYCODE:
                    showCheckVerify(phone, code);
                    break;
                case OnVerifyListener.CHECK_VERIFYCODE:
                    // The password comes from the phone-entry controller, not from the code-check
                    // step that reported success.
                    showFinishRegister(phone, code, mVerifyController.getPassword());
                    break;
                // The finishing step reports RESET_PASSWORD, which closes the screen.
                case OnVerifyListener.RESET_PASSWORD:
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBackPressed(int type) {
            // Back on any step leaves the whole registration rather than returning to the previous
            // step.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the reset-password layout, which supplies the flContent container.
        setContentView(R.layout.activity_reset_pwd);
        // Relies on IfindView below to look up the annotated view.
        LayoutUtils.reSize(this, this);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("register");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("register");
        MobclickAgent.onPause(this);
    }

    /**
     * 输入手机号
     */
    private void showVerify() {
        // Each controller is built on first use only; later calls reuse it with its first
        // constructor arguments.
        if (mVerifyController == null) {
            mVerifyController = new RegisterPhoneController(this, "注册新用户");
            mVerifyController.addOnSuccessListener(mOnVerifySuccess);
        }
        mManager.switchView(flContent, mVerifyController);
    }

    /**
     * 输入验证码，手机号
     */
    private void showCheckVerify(String phone, String verifyCode) {
        if (mCheckVerifyController == null) {
            mCheckVerifyController = new CheckVerifyCodeController(this, "注册新用户", phone, verifyCode, "register");
            mCheckVerifyController.addOnSuccessListener(mOnVerifySuccess);
        }
        mManager.switchView(flContent, mCheckVerifyController);
    }

    /**
     * 输入密码，手机号，验证码
     */
    void showFinishRegister(String phone, String verifyCode, String password) {
        if (mFinishRegisterController == null) {
            mFinishRegisterController = new FinishRegisterController(this, "注册新用户", phone, verifyCode, password);
            mFinishRegisterController.addOnSuccessListener(mOnVerifySuccess);
        }
        mManager.switchView(flContent, mFinishRegisterController);
    }

    /**
     * The manager must exist before showVerify, which switches the first panel in.
     */
    private void initViews() {
        mManager = new ControllerManager();
        showVerify();
    }

    @Override
    protected void onDestroy() {
        // The null checks skip controllers for steps the user never reached.
        super.onDestroy();
        DialogManager.unRegist();
        if (mManager != null) {
            mManager.onDestory();
        }
        if (mVerifyController != null) {
            mVerifyController.onDestory();
        }
        if (mCheckVerifyController != null) {
            mCheckVerifyController.onDestory();
        }
        if (mFinishRegisterController != null) {
            mFinishRegisterController.onDestory();
        }
    }

    @Override
    public View IfindView(int res) {
        return findViewById(res);
    }
}
