/*
 * Runs the last step of a password reset. The user types a new password twice, and
 * checkPasswordValidate checks it. resetPassword then posts it, with the phone as login name and
 * the verification code from the constructor, to the forgotten-password endpoint. An OK reply
 * shows a toast and calls onSuccess with step RESET_PASSWORD; other replies and failures only
 * toast. All requests use TAG, which onDestory cancels.
 */
package com.ixlenor.zentenia.controller.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.controller.BaseController;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.model.CodeMsgReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.CountupTextView;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordController extends BaseController implements FindView, View.OnClickListener {
	private final String TAG = ResetPasswordController.class.getSimpleName();
	@Resize(id = R.id.ilHeader, enable = true)
	private View ilHeader;
	@Resize(id = R.id.tvDescp, textEnable = true)
	private TextView tvDescp;
	@Resize(id = R.id.tvPhone, textEnable = true)
	private TextView tvPhone;
	@Resize(id = R.id.etPassword, textEnable = true)
	private EditText etPassword;
	@Resize(id = R.id.etConfirmPassword, textEnable = true)
	private EditText etConfirmPassword;
	@Resize(id = R.id.tvSubmit, textEnable = true, onClick = true)
	private CountupTextView tvSubmit;
	private XBaseTitle mTitleBar;
	private String mPhone;
	private String mVerifyCode;
	private String mTitle;
	/**
	 * Every callback checks this for null, so without a listener a successful reset only shows the
	 * toast.
	 */
	private OnVerifyListener mOnSuccessListener;

	public ResetPasswordController(Activity context, String title, String phone, String verifyCode) {
		super(context, R.layout.reset_password_controller);
		mTitle = title;
		mPhone = phone;
		mVerifyCode = verifyCode;
		LayoutUtils.reSize(context, this);
		tvPhone.setText(mPhone);
		initTitleBar();
	}

	public void addOnSuccessListener(OnVerifyListener successListener) {
		mOnSuccessListener = successListener;
	}

	private void initTitleBar() {
		mTitleBar = new XBaseTitle(mContext, ilHeader);
		mTitleBar.addOnTitleListener(mTitleListener);
		mTitleBar.setName(mTitle);
		mTitleBar.setArrayVisible(false);
	}

	private XBaseTitle.XTitleOnClickListener mTitleListener = new XBaseTitle.XTitleOnClickListener() {

		public void onNameClicked() {
		}

		public void onBackClicked() {
			if (mOnSuccessListener != null) {
				mOnSuccessListener.onBackPressed(OnVerifyListener.RESET_PASSWORD);
			}
		}

		@Override
		public void onSubmit() {

		}
	};

	private void resetPassword() {
		Map<String, String> params = new HashMap<String, String>();
		// Read from the field again rather than kept from validation. Both happen in the same
		// click, so this is the text that just passed the check.
		params.put("password", "" + etPassword.getText());
		// The code from the previous step is sent under telValidateCode here, while registration
		// sends it as phoneValidateCode.
		params.put("telValidateCode", mVerifyCode);
		params.put("loginName", mPhone);
		DialogManager.showProgressDiaog(mContext, "正在修改密码，请稍等...");
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.modifyPasswordForForget, params, mHttpRequestResult);
	}

	private ObjectAsyncHttpHandler<CodeMsgReq> mHttpRequestResult = new ObjectAsyncHttpHandler<CodeMsgReq>(CodeMsgReq.class, TAG) {

		@Override
		public void onSuccess(CodeMsgReq result) {
			// Dismissed before the reply code is checked, so the dialog closes on every reply.
			DialogManager.dismiss();
			if (result.replyCode == NetConstant.RESULT_OK) {
				ToastUtil.toast("密码修改成功");
				if (mOnSuccessListener != null) {
					mOnSuccessListener.onSuccess(OnVerifyListener.RESET_PASSWORD, mPhone, mVerifyCode);
				}
			} else {
				ToastUtil.toast(result.replyMsg);
			}
		}

		@Override
		public void onFailure(Exception ex) {
			DialogManager.dismiss();
			ToastUtil.toast("密码修改失败，请重试!");
		}
	};

	@Override
	public View IfindView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onDestory() {
		super.onDestory();
		HttpRequestHelper.getInstance().cancel(TAG);
	}

	private boolean checkPasswordValidate() {
		String newPassword = "" + etPassword.getText();
		String confirmPassword = "" + etConfirmPassword.getText();
		String errorMsg = "";
		// Checks run in order and stop at the first failure: empty, then shorter than 6, then
		// mismatch. For example, "12345" gets the length message even when the confirmation
		// differs. No upper length limit is applied here, unlike the 16 in registration.
		if (TextUtils.isEmpty(newPassword)) {
			errorMsg = "密码不能为空";
		} else if (newPassword.length() < 6) {
			errorMsg = "密码不足6位";
		} else if (!newPassword.equals(confirmPassword)) {
			errorMsg = "两次输入的密码不一致";
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.toast(errorMsg);
		}
		// Returns true only when every check passed and no toast was shown.
		return TextUtils.isEmpty(errorMsg);
	}

	@Override
	public void onClick(View view) {
		// Only tvSubmit is handled; any other view's click has no effect.
		switch (view.getId()) {
		case R.id.tvSubmit:
			if (checkPasswordValidate()) {
				resetPassword();
			}
			break;
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
