/*
 * Lets a user invite someone into a family circle by SMS, a picked contact, QQ or WeChat. The
 * circle comes from the intent extras "circleId" and "circleName". If no id is given, it comes
 * from a FamilySelectorController, whose choice arrives through mFamilyListener. Either path calls
 * generateCode, which posts a request for an invite code. On success, mInvitationResult calls
 * initConstData to fill title, content and url. All four share actions in onClick read those
 * fields, so until the code arrives they hold null. If the circle or the code cannot be obtained,
 * the activity shows a toast and finishes.
 */
package com.ixlenor.zentenia.activity.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.Family;
import com.ixlenor.zentenia.controller.FamilySelectorController;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ContactorManager;
import com.ixlenor.zentenia.manager.ShareArgs;
import com.ixlenor.zentenia.manager.ShareUtil;
import com.ixlenor.zentenia.model.InvitationReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.wxapi.WXEntryActivity;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 邀请活动
 */
public class InvitationActivity extends BaseActivity implements FindView,
		View.OnClickListener {

	private final String TAG = InvitationActivity.class.getSimpleName();
	FamilySelectorController mFamilySelector;

	/**
	 * Starts the screen without extras, so onCreate falls through to the family selector.
	 */
	public static void start(Context ctx) {
		ctx.startActivity(new Intent(ctx, InvitationActivity.class));
	}
	
	/**
	 * 短信邀请
	 */
	@Resize(id = R.id.tvSend,onClick = true,textEnable = true, enable = true)
	private TextView tvSend;
	
	/**
	 * 手机号
	 */
	@Resize(id = R.id.tvPhone,textEnable = true, enable = true)
	private TextView tvPhone;
	
	/**
	 * 通讯录邀请
	 */
	@Resize(id = R.id.tvInvitation,onClick = true,enable = true, textEnable = true)
	private TextView tvInvitation;
	
	/**
	 * QQ邀请
	 */
	@Resize(id = R.id.tvQQ,onClick = true,enable = true, textEnable = true)
	private TextView tvQQ;
	
	/**
	 * 微信邀请
	 */
	@Resize(id = R.id.tvWx,onClick = true,enable = true, textEnable = true)
	private TextView tvWx;
	
	
	private XBaseTitle mTitle;
	/**
	 * 头部布局 view
	 */
	@Resize(id = R.id.ilHeader)
	private View ilHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		LayoutUtils.reSize(this, this);
		initTitle();
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			circleId = extra.getString("circleId");
			circleName = extra.getString("circleName");
		}
		// A missing or empty circleId sends the user to the selector instead of requesting a code.
		if(!TextUtils.isEmpty(circleId)){
			generateCode();
		}else{
			getFamilySelector();
		}
		
	}
	
	/**
	 * A non-null family supplies circleId and circleName and triggers generateCode. A null family
	 * shows a retry toast and closes the screen.
	 */
	FamilySelectorController.FamilySelectorListener mFamilyListener = new FamilySelectorController.FamilySelectorListener() {
		public void onSelected(Family family) {
			if(family != null){
				circleId = family.id;
				circleName = family.name;
				generateCode();
			}else{
				ToastUtil.toast("获取家人圈失败，请重试!");
				finish();
			}
			
		}
		
		public void onDismiss() {
			
		}
	};
	
	
	
	
	/**
	 * Creates the controller lazily, so repeated calls reuse the same instance and listener.
	 */
	FamilySelectorController getFamilySelector() {
		if (mFamilySelector == null) {
			mFamilySelector = new FamilySelectorController(this, mFamilyListener);
		}
		LogUtil.d("invitation activity");
		return mFamilySelector;
	}
	
	@Override
	public void finish() {
		// Every exit path goes through here, including back, a null family and code failure, so
		// the soft keyboard is hidden before closing.
		hideInput();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogManager.unRegist();
	}
	
	void initTitle(){
		mTitle = new XBaseTitle(this, ilHeader);
		mTitle.setArrayVisible(false);
		mTitle.setSubmitBtnVisible(false);
		mTitle.setName("邀请");
		mTitle.addOnTitleListener(mOnTitleClick);
	}
	
	XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {


		@Override
		public void onSubmit() {

		}

		@Override
		public void onNameClicked() {

		}

		@Override
		public void onBackClicked() {
			finish();
		}
	};
	
	@Override
	public View IfindView(int id) {
		return this.findViewById(id);
	}
	
	/**
	 * 邀请码
	 */
	private String invitationCode;
	
	String circleId;
	String circleName;
	
	
	/**
	 * Shows a progress dialog and posts the current user's id, the chosen circle id and memberType
	 * "1". mInvitationResult dismisses the dialog whether the request succeeds or fails.
	 */
	private void generateCode(){
		DialogManager.showProgressDiaog(this, "正在生成邀请码，请稍等...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.getInstance().getUserInfo().getId());
		params.put("familyId", circleId);
		params.put("memberType", "1");
		netHelper.postStringRequest(NetConstant.sendFamilyInviteCode, params,
				NetConstant.SEND_INVITE_CODE);
		
		// This request's result is delivered to mInvitationResult.
		HttpRequestHelper.getInstance().postStringRequest(NetConstant.sendFamilyInviteCode, params, mInvitationResult);
	}
	
	
	
	/**
	 * The share_content format receives circleName first and the invite code second, so the string
	 * resource's placeholders must follow that order.
	 */
	private void initConstData(InvitationReq invitationReq){
		invitationCode = invitationReq.resultData.inviteCode;
		url = "https://app.example/download.html";
		title = getString(R.string.app_name);
		content = String.format(getString(R.string.share_content), circleName, invitationCode);
	}
	
	/**
	 * 分享的标题
	 */
	private String title;
	/**
	 * 分享的内容
	 */
	private String content;
	/**
	 * 分享的链接
	 */
	private String url;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// SMS invite reads the typed number. Appending "" turns the CharSequence into a String
		// before validation.
		case R.id.tvSend:
			
			//短信邀请
			sendInvitation2Phone(tvPhone.getText() +"");
			break;
		case R.id.tvInvitation:
			//通讯录邀请
			
			ContactorManager.startChooseContactor(this);
			break;
		case R.id.tvQQ:
			//QQ邀请
			sendInvitation2QQ();
			break;
		case R.id.tvWx:
			//微信邀请
			sendInvitation2Wx();
			break;
		}
	}
	
	/**
	 * 邀请码生成结果
	 */
	ObjectAsyncHttpHandler<InvitationReq> mInvitationResult = new ObjectAsyncHttpHandler<InvitationReq>(InvitationReq.class, TAG) {

		@Override
		public void onSuccess(InvitationReq invitationReq) {
			DialogManager.dismiss();
			if(invitationReq.replyCode == NetConstant.RESULT_OK){
				initConstData(invitationReq);
			}else{
				ToastUtil.toast("邀请码生成失败,请重试");
				finish();
			}
		}
		
		@Override
		public void onFailure(Exception ex) {
			ToastUtil.toast("邀请码生成失败,请重试");
			DialogManager.dismiss();
			finish();
		}
	};
	
	/**
	 * 通过QQ 发送邀请 
	 * 
	 */
	private void sendInvitation2QQ(){
		// QQ receives a bundle built from title, content and url, with no result listener.
		ShareArgs.getInstance(this).getQQShareInstance().shareToQQ(this, ShareArgs.getInstance(this).getBundleExtra(this, title, content, url), null);
	}
	
	/**
	 * 通过微信进行邀请
	 */
	private void sendInvitation2Wx(){
		// WeChat gets content and url but not title.
		WXEntryActivity.start(this, content, url);
	}
	
	
	/**
	 * An empty number shows the contact-permission toast, which also covers an empty typed field.
	 * A number failing ValidateUtil.isMobileNO is rejected. Otherwise an SMS is prepared from
	 * content plus url.
	 */
	private void sendInvitation2Phone(String phone){
		if(TextUtils.isEmpty(phone)){
			ToastUtil.toast("获取联系人失败，请检查联系人权限");
		}else{
			if(!ValidateUtil.isMobileNO(phone)){
				ToastUtil.toast("请输入正确的手机号");
				return;
			}
			ShareUtil.shareMsg(this, ShareUtil.getShareInvitation2MsgContent(content, url), phone);
		}
	}
	
	
	
	/*
	 * 获取联系人信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 1001 is handled. The returned contact is
		// queried, moved to its first row, and its phone number then goes through the same
		// validation as a typed number.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String phone = ContactorManager.getContactPhone(this, cursor);
			sendInvitation2Phone(phone);
			//API 14 以下需手动关闭 Cursor
			if(Build.VERSION.SDK_INT < 14){
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}
}
