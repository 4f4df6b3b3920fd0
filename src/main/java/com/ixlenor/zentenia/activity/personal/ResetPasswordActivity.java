/*
 * Password change screen. A tap on submit runs checkValidate, and only when it passes does
 * requestChange post username, userId, the current password and the new password to
 * changePassword, tagged CHANGE_PASSWORD. The reply arrives in handleHttpMessage. A RESULT_OK
 * reply to that request shows the reset-success toast and then calls BBSUtil.logout. Any other
 * reply code toasts the server's message.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.BBSUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码重置页面
 *
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener, FindView {

	@Resize(id = R.id.tvSubmit, onClick = true, textEnable = true, enable = true)
	private TextView tvSubmit;

	XBaseTitle mTitleBar;
	@Resize(id = R.id.ilHeader)
	private View ilHeader;
	@Resize(id = R.id.etOldPassword, textEnable = true, enable = true)
	private TextView etOldPassword;
	@Resize(id = R.id.etPassword, textEnable = true, enable = true)
	private TextView etPassword;
	@Resize(id = R.id.etConfirmPassword, textEnable = true, enable = true)
	private TextView etConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		LayoutUtils.reSize(this, this);
		initTitleBar();
	}

	void initTitleBar() {
		mTitleBar = new XBaseTitle(this, ilHeader);
		mTitleBar.setArrayVisible(false);
		mTitleBar.setSubmitBtnVisible(false);
		mTitleBar.setName("修改密码");
		mTitleBar.addOnTitleListener(mOnTitleClickListener);
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
		boolean isSuccess;
		int requestCode;
		String errorMsg;
		int errcode;
		// Any exception thrown while handling the reply is printed and dropped. When isSuccess is
		// false, nothing is shown.
		try {
			isSuccess = result.isSuccess();
			requestCode = result.getRequestCode();
			errorMsg = result.getReplyMsg();
			errcode = result.getReplyCode();
			if (isSuccess) {// 网络访问通畅
				if (errcode == NetConstant.RESULT_OK) {

					if (NetConstant.CHANGE_PASSWORD == requestCode) {
						ToastUtil.showToast(getApplicationContext(),
								R.string.reset_success);
						// Logout follows a successful change. The user is never left signed in on
						// this screen after the password changes.
						BBSUtil.logout(this);
					}

				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks run in order and the first failure sets the message. For example, old "abc" with new
	 * "12345" stops at the length check, so the confirmation is never compared. Returns true only
	 * when no message was set.
	 */
	boolean checkValidate() {
		String error_msg = "";
		String newPassword = "" + etPassword.getText(),
				confirmPassword = "" + etConfirmPassword.getText();
		// The old password is only checked for emptiness. Length and match rules apply to the new
		// password.
		if (TextUtils.isEmpty("" + etOldPassword.getText())) {
			error_msg = "旧密码不能为空";
		} else if (TextUtils.isEmpty(newPassword)) {
			error_msg = "密码不能为空";
		} else if (newPassword.length() < 6) {
			error_msg = "密码不足6位";
		} else if (!newPassword.equals(confirmPassword)) {
			error_msg = "两次输入的密码不一致";
		}
		if (!TextUtils.isEmpty(error_msg)) {
			ToastUtil.toast(error_msg);
		}
		return TextUtils.isEmpty(error_msg);
	}

	void requestChange() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", ZenteNiaUsersManager.getInstance().getSelfInfo()
				.getUserName());
		params.put("userId", ZenteNiaUsersManager.getInstance().getSelfInfo()
				.getId());
		params.put("newPassword", "" + etPassword.getText());
		params.put("currentPassword", "" + etOldPassword.getText());
		// Opens the resetting progress dialog before posting. The reply is handled in
		// handleHttpMessage.
		showProgressDialog(R.string.reseting);
		netHelper.postStringRequest(NetConstant.changePassword, params,
				NetConstant.CHANGE_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			// Nothing is posted unless every check passes. The failing check has already shown its
			// toast.
			if (checkValidate()) {
				requestChange();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View IfindView(int id) {
		return findViewById(id);
	}

	XBaseTitle.XTitleOnClickListener mOnTitleClickListener = new XBaseTitle.XTitleOnClickListener() {

		@Override
		public void onSubmit() {

		}

		@Override
		public void onNameClicked() {

		}

		@Override
		public void onBackClicked() {
			ResetPasswordActivity.this.finish();
		}
	};
}
