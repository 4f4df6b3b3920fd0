/*
 * Runs a password-reset flow in three steps: request a verification code, check it, then set a new
 * password. Each step is a controller that ControllerManager switches into flContent. All three
 * report to one shared listener, whose state value says which step finished, so it can show the
 * next one and carry the phone and code forward. Controllers are created on first use and then
 * reused. onDestroy tears down the manager and whichever controllers exist.
 */
package com.ixlenor.zentenia.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.ControllerManager;
import com.ixlenor.zentenia.controller.user.CheckVerifyCodeController;
import com.ixlenor.zentenia.controller.user.OnVerifyListener;
import com.ixlenor.zentenia.controller.user.ResetPasswordController;
import com.ixlenor.zentenia.controller.user.VerifyCodeController;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * 重设密码界面
 */
public class ResetPwdActivity extends BaseActivity implements FindView{

	@Resize(enable = true, id = R.id.flContent)
	private ViewGroup flContent;
	private ControllerManager mManager;
	
	private VerifyCodeController mVerifyController;
	private CheckVerifyCodeController mCheckVerifyController;
	private ResetPasswordController mResetPasswordController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		LayoutUtils.reSize(this,this);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("forgetpassword");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("forgetpassword");
		MobclickAgent.onPause(this);
	}

	private OnVerifyListener mOnVerifySuccess = new OnVerifyListener() {

		@Override
		public void onSuccess(int state, String phone, String verify) {
			// For example, GET_VERIFYCODE with a phone and code leads to showCheckVerify(phone,
			// verify), whose own success then arrives here as CHECK_VERIFYCODE.
			switch (state) {
			// code sent: go on to checking it
			case OnVerifyListener.GET_VERIFYCODE:
				showCheckVerify(phone, verify);
				break;
				
			// code checked: go on to the new password
			case OnVerifyListener.CHECK_VERIFYCODE:
				showResetPassword(phone, verify);
				break;
				
			// password reset: done
			case OnVerifyListener.RESET_PASSWORD:
				finish();
				break;

			default:
				break;
			}
		}

		@Override
		public void onBackPressed(int state) {
			// Back from any step ends the whole activity rather than returning to the previous
			// step.
			finish();
		}
		
	};

	private void showVerify(){
		if(mVerifyController == null){
			mVerifyController = new VerifyCodeController(this,"\u5fd8\u8bb0\u5bc6\u7801");
			mVerifyController.addOnSuccessListener(mOnVerifySuccess);
		}
		mManager.switchView(flContent, mVerifyController);
	}
	
	private void showCheckVerify(String phone,String verify){
		// The controller is built only once, so phone and verify are taken from the first call;
		// later calls just switch the existing controller back in.
		if(mCheckVerifyController == null){
			mCheckVerifyController = new CheckVerifyCodeController(this, "\u5fd8\u8bb0\u5bc6\u7801", phone, verify, "register");
			mCheckVerifyController.addOnSuccessListener(mOnVerifySuccess);
		}
		mManager.switchView(flContent, mCheckVerifyController);
	}
	
	void showResetPassword(String phone,String verify){
		// As with the check step, phone and verify are fixed by the first call that creates this
		// controller.
		if(mResetPasswordController == null){
			mResetPasswordController = new ResetPasswordController(this, "\u5fd8\u8bb0\u5bc6\u7801", phone, verify);
			mResetPasswordController.addOnSuccessListener(mOnVerifySuccess);
		}
		mManager.switchView(flContent, mResetPasswordController);
	}

	private void initViews() {
		// The manager must exist before showVerify, which switches the first step into flContent
		// through it.
		mManager = new ControllerManager();
		showVerify();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogManager.unRegist();
		// Controllers are created lazily, so any of them may still be null if the flow never
		// reached that step.
		if(mManager != null){
			mManager.onDestory();
		}
		if(mVerifyController != null){
			mVerifyController.onDestory();
		}
		
		if(mCheckVerifyController != null){
			mCheckVerifyController.onDestory();
		}
		
		if(mResetPasswordController!=null){
			mResetPasswordController.onDestory();
		}
	}

	@Override
	public View IfindView(int id) {
		return findViewById(id);
	}
}
