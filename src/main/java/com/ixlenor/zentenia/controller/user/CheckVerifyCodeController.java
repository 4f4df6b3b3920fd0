/*
 * Runs one verification-code screen: it shows the phone number, starts the resend countdown at
 * once, and on submit passes the typed code to the OnVerifyListener with step CHECK_VERIFYCODE
 * without checking it itself. The resend button posts a validate-code request with the phone and
 * type given to the constructor. The shared handler dismisses the progress dialog and restarts the
 * countdown. Requests carry TAG, so onDestory can cancel them by that key.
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
import com.ixlenor.zentenia.model.VerifyReq;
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

public class CheckVerifyCodeController extends BaseController implements FindView, View.OnClickListener {
	private final String TAG = CheckVerifyCodeController.class.getSimpleName();
	@Resize(id = R.id.ilHeader, enable = true)
	private View ilHeader;
	@Resize(id = R.id.tvDescp, textEnable = true)
	private TextView tvDescp;
	@Resize(id = R.id.tvPhone, textEnable = true)
	private TextView tvPhone;
	@Resize(id = R.id.etVerifyCode, textEnable = true)
	private EditText etVerifyCode;
	@Resize(id = R.id.tvSubmit, textEnable = true, onClick = true)
	private CountupTextView tvSubmit;
	@Resize(id = R.id.tvResend, textEnable = true, onClick = true)
	private CountupTextView tvResend;
	private XBaseTitle mTitleBar;
	private String mPhone;
	private String mVerifyCode;
	private String mTitle;
	private OnVerifyListener mOnSuccessListener;
	/**
	 * Passed unchanged from the constructor into the "type" field of each resend request.
	 */
	private String mType;

	public CheckVerifyCodeController(Activity context, String title, String phone, String verifyCode, String type) {
		super(context, R.layout.check_verify_code_controller);
		mTitle = title;
		mPhone = phone;
		mVerifyCode = verifyCode;
		mType = type;
		// Comes before every use of the @Resize fields, because the next lines already use
		// ilHeader, tvResend and tvPhone.
		LayoutUtils.reSize(context, this);
		initTitleBar();
		// Starts as soon as the screen is built, with no request from this class. Later restarts
		// happen only in mHttpRequestResult.onSuccess.
		tvResend.countDown();
		tvPhone.setText(phone);
	}

	/**
	 * Only one listener is kept, so a second call replaces the first. Every callback checks it for
	 * null, so with none set, submit and back do nothing beyond their toasts.
	 */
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

	/**
	 * The progress dialog shown here is dismissed by both branches of mHttpRequestResult.
	 */
	private void requestVerifyCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", mPhone);
		params.put("type", mType);
		DialogManager.showProgressDiaog(mContext, "正在发送验证码，请稍等...");
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.getValidateCode, params, mHttpRequestResult);
	}

	private ObjectAsyncHttpHandler<VerifyReq> mHttpRequestResult = new ObjectAsyncHttpHandler<VerifyReq>(VerifyReq.class, TAG) {

		@Override
		public void onSuccess(VerifyReq result) {
			// A non-OK reply only adds the server's message. The dialog is still dismissed and the
			// countdown restarted, as on success.
			if (result.replyCode != NetConstant.RESULT_OK) {
				ToastUtil.toast(result.replyMsg);
			}
			DialogManager.dismiss();
			tvResend.countDown();
		}

		@Override
		public void onFailure(Exception ex) {
			// On a transport failure the countdown is not restarted.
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
		// Uses the same TAG that mHttpRequestResult was built with, so requests sent through this
		// handler are cancelled by that key.
		HttpRequestHelper.getInstance().cancel(TAG);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvResend:
			requestVerifyCode();
			break;
		case R.id.tvSubmit:
			// The server checks the typed code with the register or reset request.
			mVerifyCode = "" + etVerifyCode.getText();
			// Only emptiness is checked here, so any non-empty text, for example "1", is passed on
			// as the code.
			if (!TextUtils.isEmpty(mVerifyCode)) {
				if (mOnSuccessListener != null) {
					mOnSuccessListener.onSuccess(OnVerifyListener.CHECK_VERIFYCODE, mPhone, mVerifyCode);
				}
			} else {
				ToastUtil.toast("验证码错误");
			}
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
