/*
 * Runs the first registration screen: it reads a phone number and password, validates them, and
 * posts a validate-code request of type "register" for that phone. Only when the server replies OK
 * does it call the listener's onSuccess with step GET_VERIFYCODE, the phone, and null for the
 * code. The password is not sent; it is kept for getPassword. The privacy link opens a web page,
 * and onDestory cancels requests under TAG.
 */
package com.ixlenor.zentenia.controller.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.WebActivity;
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

public class RegisterPhoneController extends BaseController implements FindView, View.OnClickListener {
	private final String TAG = RegisterPhoneController.class.getSimpleName();
	@Resize(id = R.id.ilHeader, enable = true)
	private View ilHeader;
	@Resize(id = R.id.tvPhoneDesc, textEnable = true, enable = true)
	private TextView tvPhoneDesc;
	@Resize(id = R.id.etPhone, textEnable = true)
	private EditText etPhone;
	@Resize(id = R.id.tvPasswordDesc, textEnable = true, enable = true)
	private TextView tvPasswordDesc;
	@Resize(id = R.id.etPassword, textEnable = true)
	private EditText etPassword;
	@Resize(id = R.id.tvAgreeMentDesc, textEnable = true)
	private TextView tvAgreeMentDesc;
	@Resize(id = R.id.tvAgreeMent, textEnable = true, onClick = true)
	private TextView tvAgreeMent;
	@Resize(id = R.id.tvSubmit, textEnable = true, onClick = true)
	private TextView tvSubmit;
	private XBaseTitle mTitleBar;
	/**
	 * checkValidate sets this and password on every submit, even when validation then fails. Both
	 * stay null until the first submit.
	 */
	private String verifyPhone;
	private String mTitle;
	private OnVerifyListener mOnSuccessListener;
	private String password;

	public RegisterPhoneController(Activity context, String title) {
		super(context, R.layout.register_phone_controller);
		mTitle = title;
		LayoutUtils.reSize(context, this);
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

	/**
	 * Returns the text from the last submit, or null before any. After the GET_VERIFYCODE callback
	 * it holds the password that passed validation, unless submit was pressed again with other
	 * text before the reply arrived.
	 */
	public String getPassword() {
		return password;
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

	private void requestVerifyCode() {
		Map<String, String> params = new HashMap<String, String>();
		// onClick always runs checkValidate first, so this was just set and checked.
		params.put("phoneNumber", verifyPhone );
		params.put("type", "register");
		DialogManager.showProgressDiaog(mContext, "正在发送验证码，请稍等...");
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.getValidateCode, params, mHttpRequestResult);
	}

	private ObjectAsyncHttpHandler<VerifyReq> mHttpRequestResult = new ObjectAsyncHttpHandler<VerifyReq>(VerifyReq.class, TAG) {

		@Override
		public void onSuccess(VerifyReq result) {
			// Dismissed before the reply code is checked, so the dialog closes on every reply.
			DialogManager.dismiss();
			if (result.replyCode == NetConstant.RESULT_OK) {
				if (mOnSuccessListener != null) {
					// Reads verifyPhone when the reply arrives, so it reflects the latest submit,
					// which may differ from the one that sent this request.
					mOnSuccessListener.onSuccess(OnVerifyListener.GET_VERIFYCODE, RegisterPhoneController.this.verifyPhone, null);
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

	@Override
	public View IfindView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onDestory() {
		super.onDestory();
		HttpRequestHelper.getInstance().cancel(TAG);
	}

	private boolean checkValidate() {
		String errorMsg = "";
		verifyPhone = "" + etPhone.getText();
		password = "" + etPassword.getText();
		// The phone is checked first, so with both fields invalid only the phone message is shown.
		if (!ValidateUtil.isMobileNO(verifyPhone)) {
			errorMsg = "请输入有效的手机号码";
		} else if (password.length() < 6 || password.length() > 16) {
			errorMsg = "密码长度为6至16个字符";
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.toast(errorMsg);
		}
		// Returns true only when no message was set, which is also the only case with no toast.
		return TextUtils.isEmpty(errorMsg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSubmit:
			if (checkValidate()) {
				requestVerifyCode();
			}
			break;
		case R.id.tvAgreeMent:
			WebActivity.start(mContext, "隐私条款", NetConstant.PRIVACY_INFO, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
