/*
 * Splash page that picks the next screen at launch. onCreate sends a fresh install to
 * IndicatorActivity; otherwise generateNextIntent either posts message 11 to the handler, which
 * sends a login request, or sets gotoNextPage and posts message 10 after 2000 ms. The handler runs
 * on the main thread, since the activity creates it there, and opens gotoNextPage on message 10.
 * handleHttpMessage takes the reply: for a login or register reply it saves the user, marks the
 * app logged in and opens ParentMainActivity, while a failed request, an error code or a parse
 * exception leads to SignInActivity.
 */
package com.ixlenor.zentenia.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.login.IndicatorActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.EMClientManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.SpUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FirstActivity extends BaseActivity {

	/**
	 * Target for message 10; each path that sends message 10 assigns it first, so startActivity
	 * never receives null from these paths.
	 */
	private Intent gotoNextPage = null;
	ImageView imgView;
	private boolean isLogin = false;
	boolean isOpenLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_first);
		
		// A missing key reads as false, so a fresh install goes to IndicatorActivity; only a
		// stored true skips it and continues to generateNextIntent.
		boolean isFirstLaunch = SpUtil.readBoolean("is_first_launch", false);
		if(!isFirstLaunch){
			startActivity(new Intent(this,IndicatorActivity.class));
			// Finishing removes the splash from the back stack, so Back from IndicatorActivity
			// does not return here.
			finish();
		}else{
			imgView = (ImageView) findViewById(R.id.imgView);
			generateNextIntent();
		}
	}

	/**
	 * Message 10 opens gotoNextPage and closes the splash; message 11 sends the auto-login
	 * request. An exception while building that request falls back to SignInActivity after the
	 * same 2000 ms delay used when the user is not logged in.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				startActivity(gotoNextPage);
				finish();
				break;
			case 11:
				try{
					// In open login, the stored openId is registered anonymously. Otherwise the
					// saved name and password are posted as a normal login; no password is saved
					// now, so generateNextIntent sends only an open login. thirdpartyLoginType
					// defaults to "1".
					isOpenLogin = SpUtil.isOpenLogin();
					String thirdpartyLoginType = sp.getString("thirdpartyLoginType","1");
					openId = sp.getString("openId","");
					if(isOpenLogin){
						Map<String,String> params = new HashMap<String,String>();
						params.put("thirdpartyLoginType", thirdpartyLoginType);
						params.put("openId", openId);
						netHelper.postStringRequest(NetConstant.anonymousRegister, params, NetConstant.ANONYMOUS_REGISTER);

					}else{
						Map<String,String> params = new HashMap<String,String>();
						params.put("userName", MyApplication.getInstance().getPreference().getString("name", ""));
						params.put("password", MyApplication.getInstance().getPreference().getString("pwd", ""));
						netHelper.postStringRequest(NetConstant.userLogin, params, NetConstant.USER_LOGIN);
					}
				}catch(Exception e){
					e.printStackTrace();
					gotoNextPage = new Intent(FirstActivity.this,SignInActivity.class);
					handler.sendEmptyMessageDelayed(10, 2000);
				}
				break;

			default:
				break;
			}
		};
	};	
	
	/**
	 * 已登录则发起自动登录请求，否则延时跳转到登录页面. The password is not kept, so an account that
	 * signed in with it goes to the sign-in page, its name filled in; an open login signs in again.
	 */
	private void generateNextIntent() {
		isLogin = MyApplication.getInstance().islogin() && SpUtil.isOpenLogin();
		if(isLogin){
			handler.sendEmptyMessage(11);
		}else{
			gotoNextPage = new Intent(this,SignInActivity.class);
			handler.sendEmptyMessageDelayed(10, 2000);
		}
	}
	/**
	 * Read in message 11 before the request goes out, and used again when the ANONYMOUS_REGISTER
	 * reply arrives, both as the password for EMClientManager login and as the analytics user id.
	 */
	String openId;
	@Override
	public void handleHttpMessage(BaseBean result) {
		boolean isSuccess = result.isSuccess();
		int requestCode = result.getRequestCode();
		String errorMsg = result.getReplyMsg();
		int errcode = result.getReplyCode();
		// A failed request and a reply code other than RESULT_OK both show the server's reply
		// message and fall back to SignInActivity; only a successful reply with RESULT_OK reaches
		// the parsing below.
		if(isSuccess){
			if(NetConstant.RESULT_OK == errcode){
				try{
					if(NetConstant.USER_LOGIN == requestCode){
						Gson gson = new Gson();
						// Reads resultData.user from the reply; a missing key throws
						// JSONException, which the catch below turns into a jump to
						// SignInActivity.
						JSONObject jsonUser = result.getJsonObject().getJSONObject("resultData").getJSONObject("user");
						Type listType = new TypeToken<UserBean>(){}.getType();
						// The user JSON passes through ValidateUtil.convertToChinese as text
						// before Gson maps it onto UserBean.
						UserBean userInfo=gson.fromJson(ValidateUtil.convertToChinese(jsonUser.toString()),listType);
						ZenteNiaUsersManager.getInstance().saveSelfInfo(userInfo);
                        // The whole reply, not just the user object, is passed on together with
                        // the same Gson instance.
                        ZenteNiaUsersManager.getInstance().saveStudentsByJsonArray(result,gson);
						MyApplication.getInstance().setLogin(true);
                        String password = MyApplication.getInstance().getPreference().getString("pwd", "");
                        // isFirstUpload is set true after each successful login reply, in both
                        // this branch and the anonymous one.
                        MyApplication.getInstance().getPreference().edit().putBoolean("isFirstUpload",true).commit();
						EMClientManager.getInstance().login(userInfo.getUserName(), password);
						startActivity(new Intent(this, ParentMainActivity.class));
						finish();
	                    // finish() only marks the activity to close, so this analytics sign-in
	                    // still runs after it.
	                    MobclickAgent.onProfileSignIn("account", MyApplication.getInstance().getPreference().getString("name", ""));
					}else if(NetConstant.IS_EXIST_OPENID == requestCode){
						boolean isBind = true;
						if(isBind){
							MyApplication.getInstance().setLogin(true);
							finish();
						}else{
							View view = getLayoutInflater().inflate(R.layout.layout_bind_user, null);
							CustomDialog.Builder builder = new CustomDialog.Builder(this);
							builder.setMessage("");
							builder.setContentView(view);
							builder.setTitle("请绑定现在账号");
							builder.setPositiveButton(R.string.confirm,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											showProgressDialog("正在绑定...");
									        HashMap<String,String> params = new HashMap<String,String>();
										}
									});
								builder.setNegativeButton(R.string.cancel,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}									
								});
							builder.create().show();
						}
					}else if(NetConstant.ANONYMOUS_REGISTER == requestCode){
						Gson gson = new Gson();
						// With isOpenLogin stored true here and the login flag set below, the next
						// launch finds both flags true in generateNextIntent and sends message 11
						// again instead of showing the sign-in page.
						sp.edit().putBoolean("isOpenLogin", true).commit();
				        JSONObject jsonUser = result.getJsonObject().getJSONObject("resultData").getJSONObject("user");
				        Type listType = new TypeToken<UserBean>(){}.getType();
				        UserBean userInfo=gson.fromJson(ValidateUtil.convertToChinese(jsonUser.toString()),listType);
                        ZenteNiaUsersManager.getInstance().saveSelfInfo(userInfo);
                        ZenteNiaUsersManager.getInstance().saveStudentsByJsonArray(result,gson);
                        MyApplication.getInstance().setLogin(true);
                        MyApplication.getInstance().getPreference().edit().putBoolean("isFirstUpload", true).commit();
                        // The openId read in message 11 takes the place of a password for this
                        // login.
                        EMClientManager.getInstance().login(userInfo.getUserName(), openId);
                        startActivity(new Intent(this, ParentMainActivity.class));
                        finish();
                        // The label depends on thirdpartyLoginType: "1", or a missing key, gives
                        // the first label; any other value gives the second.
                        MobclickAgent.onProfileSignIn("1".equals(sp.getString("thirdpartyLoginType","1")) ? "QQ":"weixin", openId);
					}
				}catch(Exception e){
					// Any exception while parsing or saving, including a malformed reply, ends on
					// SignInActivity rather than leaving the splash open.
					e.printStackTrace();
					startActivity(new Intent(this,SignInActivity.class));
					finish();
				}
			}else{
				ToastUtil.showToast(getApplicationContext(), errorMsg);
				startActivity(new Intent(this,SignInActivity.class));
				finish();
			}			
		}else{
			ToastUtil.showToast(getApplicationContext(), errorMsg);
			startActivity(new Intent(this,SignInActivity.class));
			finish();
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same page name, so
        // analytics times each visible span of the splash.
        MobclickAgent.onPageStart("autologin");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("autologin");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// 将activity的intent设置为新传入的intent
    	setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens no page after it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
