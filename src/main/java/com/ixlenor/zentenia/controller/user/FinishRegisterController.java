/*
 * Gathers a nickname and a parent or student role as the last registration step. It then posts
 * them, with the phone, password and verification code passed to the constructor, to the
 * user-register endpoint. onCheckedChanged keeps the two check boxes opposite, and submit runs
 * checkValidate before finishRegist. An OK reply calls the listener's onSuccess with the
 * constructor's phone and code. Other replies and failures only show a toast.
 */
package com.ixlenor.zentenia.controller.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class FinishRegisterController extends BaseController implements FindView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final String TAG = FinishRegisterController.class.getSimpleName();
	@Resize(id = R.id.ilHeader, enable = true)
	private View ilHeader;
	@Resize(id = R.id.tvDescp, textEnable = true)
	private TextView tvDescp;
	@Resize(id = R.id.tvPhone, textEnable = true)
	private TextView tvPhone;
	@Resize(id = R.id.etName, textEnable = true)
	private EditText etName;
	@Resize(id = R.id.cbParent, textEnable = true)
	private CheckBox cbParent;
	@Resize(id = R.id.cbStudent, textEnable = true)
	private CheckBox cbStudent;
	@Resize(id = R.id.tvSubmit, textEnable = true, onClick = true)
	private CountupTextView tvSubmit;
	private XBaseTitle mTitleBar;
	private String mPhone;
	private String mVerifyCode;
	private String mTitle;
	private OnVerifyListener mOnSuccessListener;
	/**
	 * Not read from any widget and not validated in this class; it is sent exactly as given to the
	 * constructor.
	 */
	private String mPassword;

	public FinishRegisterController(Activity context, String title, String phone, String verifyCode, String password) {
		super(context, R.layout.finish_regist_controller);
		mTitle = title;
		mPhone = phone;
		mVerifyCode = verifyCode;
		mPassword = password;
		// Comes before tvPhone and ilHeader are used, as in the other controllers.
		LayoutUtils.reSize(context, this);
		tvPhone.setText(mPhone);
		initTitleBar();
		initView();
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
	 * Both boxes share this controller as listener, so a change to either box reaches
	 * onCheckedChanged.
	 */
	private void initView() {
		cbParent.setOnCheckedChangeListener(this);
		cbStudent.setOnCheckedChangeListener(this);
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

	private void finishRegist() {
		Map<String, String> params = new HashMap<String, String>();
		// The phone number is sent as the user name.
		params.put("userName", mPhone);
		params.put("password", mPassword);
		params.put("phoneValidateCode", mVerifyCode);
		// Concatenating with "" turns the Editable into a String. checkValidate has already
		// rejected an empty nickname.
		params.put("nickname", "" + etName.getText());
		// "11" for parent, "12" for student
		params.put("type", cbParent.isChecked() ? "11" : "12");
		DialogManager.showProgressDiaog(mContext, "正在完成注册，请稍等...");
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.userRegister, params, mHttpRequestResult);
	}

	private ObjectAsyncHttpHandler<CodeMsgReq> mHttpRequestResult = new ObjectAsyncHttpHandler<CodeMsgReq>(CodeMsgReq.class, TAG) {

		@Override
		public void onSuccess(CodeMsgReq result) {
			// Dismissed before the reply code is checked, so the dialog closes on every reply.
			DialogManager.dismiss();
			if (result.replyCode == NetConstant.RESULT_OK) {
				ToastUtil.toast("注册成功");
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
			ToastUtil.toast("注册失败，请重试!");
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
		// Only emptiness is tested, so a nickname of spaces such as "  " passes.
		if (TextUtils.isEmpty("" + etName.getText())) {
			errorMsg = "昵称不能为空";
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.toast(errorMsg);
		}
		// Returns true only when no message was set, so a toast and a false result always go
		// together.
		return TextUtils.isEmpty(errorMsg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSubmit:
			if (checkValidate()) {
				finishRegist();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbParent:
			cbStudent.setChecked(isChecked ? false : true);
			break;
		case R.id.cbStudent:
			cbParent.setChecked(isChecked ? false : true);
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
