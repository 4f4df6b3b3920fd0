/*
 * Runs the sign-in screen, which has two paths to a logged-in session. The account path validates
 * the two text fields and posts a USER_LOGIN request. The QQ or Weixin path runs Umeng OAuth,
 * fetches the profile and posts THIRD_LOGIN. Depending on the isBinding reply, it then posts
 * ANONYMOUS_REGISTER with or without an identity choice. All server replies come back through
 * handleHttpMessage, keyed by request code. On success it stores the user, marks the app as logged
 * in, starts ParentMainActivity and finishes. Fields such as type, userName, password, openId,
 * nickName and headimgurl carry state from the click to the reply, so they must be set before each
 * request.
 */
package com.ixlenor.zentenia.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.EMClientManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class SignInActivity extends BaseActivity {

    EditText mEtUserName;

    EditText mEtPassword;

    View mPbSignIn;

    TextView mTvSignup;

    TextView mTvForgetPassword;

    // 是否注销
    boolean isLogout = false;

    View qqLogin;
    View weixinLogin;

    /**
     * Obtained in initView; it runs OAuth and profile fetches and needs onActivityResult forwarded
     * to it.
     */
    UMShareAPI mShareAPI;
    /**
     * Set before the USER_LOGIN request is sent and read back when its reply arrives, for the IM
     * login and analytics.
     */
    String password;
    String userName;
    /**
     * Set on each third-party click; it later becomes thirdpartyLoginType, where 0 gives "1" and 1
     * gives "2".
     */
    int type = 0;// 0 qq登录/1 weixin登录
    /**
     * Time in milliseconds of the last accepted third-party click; 0 lets the first click through.
     */
    long lastClickTime = 0;

    /**
     * Shared by the sign-up, forgot-password, QQ and Weixin views; it branches on the clicked view
     * id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sign_in_sign_up:
                    openActivity(SignUpActivity.class);
                    break;
                case R.id.sign_in_forget_password:
                    openActivity(ResetPwdActivity.class);
                    break;
                case R.id.qqBtn:
                case R.id.weixinBtn:
                    // Ignores third-party clicks within 5 seconds of the last accepted one. With
                    // lastClickTime at 10000, a click at 12000 gives 2000, which is not above
                    // 5000, so only the toast shows.
                    if (System.currentTimeMillis() - lastClickTime > 5000) {
                        boolean isQQLogin = view.getId() == R.id.qqBtn ? true : false;
                        type = isQQLogin ? 0 : 1;
                        // Starts OAuth with umAuthListener, which on success fetches the profile
                        // through umInfoListener.
                        mShareAPI.doOauthVerify(SignInActivity.this, isQQLogin ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN, umAuthListener);
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        ToastUtil.toast("正在授权登录，请稍等！");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        initView();
        initEvents();

        // The "isLogout" extra tells the screen it was opened because the account signed in
        // elsewhere; without extras it stays false.
        if (getIntent().getExtras() != null) {
            isLogout = getIntent().getExtras().getBoolean("isLogout", false);
        }
        // 从其它地方登录
        if (isLogout) {
            // The dialog only informs the user and closes on confirm; the login form stays usable.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("您的账号已在其它地方登录");
            builder.setTitle("提示");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
         }
    }

    @Override
    public void finish() {
        // Unregisters the DialogManager before finishing, so both the normal back path and the
        // finish after login release it.
        DialogManager.unRegist();
        super.finish();
    }

    private void initView() {
        mEtUserName = (EditText) this.findViewById(R.id.sign_in_user_name);
        mEtPassword = (EditText) this.findViewById(R.id.sign_in_password);
        mPbSignIn = this.findViewById(R.id.sign_in_sign_in);
        mTvSignup = (TextView) this.findViewById(R.id.sign_in_sign_up);
        mTvForgetPassword = (TextView) this.findViewById(R.id.sign_in_forget_password);
        qqLogin = findViewById(R.id.qqBtn);
        weixinLogin = findViewById(R.id.weixinBtn);
        qqLogin.setOnClickListener(mOnClickListener);
        weixinLogin.setOnClickListener(mOnClickListener);

        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the user name from the "name" preference on every resume; the password field is
        // left as it is.
        mEtUserName.setText(sp.getString("name", ""));
        MobclickAgent.onPageStart("login");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("login");
        MobclickAgent.onPause(this);
    }

    private void initEvents() {
        mPbSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInAsync();
            }
        });
        mTvSignup.setOnClickListener(mOnClickListener);
        mTvForgetPassword.setOnClickListener(mOnClickListener);
    }

    /**
     * Receives every network reply. Any failed call or reply code other than RESULT_OK dismisses
     * the dialog and shows the server message. Otherwise it branches on the request code, and any
     * exception while reading the JSON falls into the catch, which shows a generic failure toast.
     */
    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        if (isSuccess) {
            if (NetConstant.RESULT_OK == errcode) {
                try {
                    if (NetConstant.USER_LOGIN == requestCode) { // 登陆成功
                        // Saves the name that was sent, not a value from the reply, so onResume
                        // can refill it next time.
                        sp.edit().putString("name", userName).commit();
                        // The password is not kept (one kept by an older version is dropped):
                        // only the name is filled in again.
                        sp.edit().remove("pwd").commit();

                        Gson gson = new Gson();
                        // The user object sits under resultData.user; a missing key throws and
                        // ends in the catch.
                        JSONObject jsonUser = result.getJsonObject().getJSONObject("resultData").getJSONObject("user");
                        Type listType = new TypeToken<UserBean>() {
                        }.getType();
                        // The JSON text passes through ValidateUtil.convertToChinese before Gson
                        // maps it to UserBean.
                        UserBean userInfo = gson.fromJson(ValidateUtil.convertToChinese(jsonUser.toString()),
                                listType);
                        // The third-party avatar URL overrides the server one only when the OAuth
                        // profile supplied one.
                        if (!TextUtils.isEmpty(headimgurl)) {
                            userInfo.setHeadPortraitUrl(headimgurl);
                        }
                        // 保存信息
                        ZenteNiaUsersManager.getInstance().saveSelfInfo(userInfo);

                        ZenteNiaUsersManager.getInstance().saveStudentsByJsonArray(result, gson);
                        MyApplication.getInstance().setLogin(true);// 标记登录接口
                        // Marks the session as an account login; the ANONYMOUS_REGISTER branch
                        // sets this flag to true instead.
                        sp.edit().putBoolean("isOpenLogin", false).commit();

                        // 标记是否为第一次登录
                        MyApplication.getInstance().getPreference().edit().putBoolean("isFirstUpload", true)
                                .commit();

                        // Logs into the EMClientManager session with the server's user name and
                        // the typed password.
                        EMClientManager.getInstance().login(userInfo.getUserName(), password);

                        // The main screen is started before finish(), so this screen is removed
                        // once the home screen is on top.
                        startActivity(new Intent(this, ParentMainActivity.class));
                        finish();
                        MobclickAgent.onProfileSignIn("account", userName);
                        return;
                    } else if (NetConstant.THIRD_LOGIN == requestCode) {
                        // isBinding "N" means the third-party account has no identity yet, so the
                        // user must pick one. Any other value registers directly.
                        String isBinding = result.getJsonObject().getJSONObject("resultData").getString(
                                "isBinding");
                        if ("N".equals(isBinding)) {
                            DialogManager.showConfirmDialog(this, "身份选择", "请选择您注册的身份，学生或者家长", "家长", "学生",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Dismisses the choice dialog before the progress
                                            // dialog replaces it.
                                            DialogManager.dismiss();
                                            switch (view.getId()) {
                                                case R.id.tvDlgConfirm:
                                                case R.id.tvDlgCancel:
                                                    DialogManager.showProgressDiaog(SignInActivity.this, "正在绑定...");

                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("thirdpartyLoginType", type == 0 ? "1" : "2");
                                                    params.put("openId", openId);
                                                    // The button id picks the identity code: tvDlgCancel
                                                    // sends "12" and tvDlgConfirm sends "11".
                                                    params.put("type", view.getId() == R.id.tvDlgCancel ? "12"
                                                            : "11");
                                                    params.put("nickname", nickName);
                                                    params.put("headPortraitUrl", headimgurl);
                                                    netHelper.postStringRequest(NetConstant.anonymousRegister, params,
                                                            NetConstant.ANONYMOUS_REGISTER);
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // An already-bound account skips the choice and sends STUDENT as its
                            // type, with no avatar parameter.
                            showProgressDialog("正在登录...");

                            Map<String, String> params = new HashMap<String, String>();
                            if (type == 0) {
                                params.put("thirdpartyLoginType", "1");
                            } else {
                                params.put("thirdpartyLoginType", "2");
                            }
                            params.put("openId", openId);
                            params.put("type", STUDENT);
                            params.put("nickname", nickName);
                            netHelper.postStringRequest(NetConstant.anonymousRegister, params,
                                    NetConstant.ANONYMOUS_REGISTER);
                        }
                    } else if (NetConstant.THIRD_REGISTER == requestCode) {
                        // The reply carries a phone number and password, which are stored and used
                        // for an ordinary USER_LOGIN. Its reply then comes back through the first
                        // branch.
                        JSONObject jsonObject = result.getJsonObject().getJSONObject("resultData");
                        userName = jsonObject.getString("phoneNumber");
                        password = jsonObject.getString("password");
                        signInAsync(userName, password);
                    } else if (NetConstant.ANONYMOUS_REGISTER == requestCode) {
                        // Dismisses the progress dialog shown before the request; the rest mirrors
                        // the account branch.
                        DialogManager.dismiss();

                        Gson gson = new Gson();
                        JSONObject jsonUser = result.getJsonObject().getJSONObject("resultData").getJSONObject("user");
                        Type listType = new TypeToken<UserBean>() {
                        }.getType();
                        UserBean userInfo = gson.fromJson(ValidateUtil.convertToChinese(jsonUser.toString()),
                                listType);
                        if (!TextUtils.isEmpty(headimgurl)) {
                            userInfo.setHeadPortraitUrl(headimgurl);
                        }
                        // 保存信息
                        ZenteNiaUsersManager.getInstance().saveSelfInfo(userInfo);

                        ZenteNiaUsersManager.getInstance().saveStudentsByJsonArray(result, gson);

                        // Marks the session as a third-party login and keeps which platform was
                        // used.
                        sp.edit().putBoolean("isOpenLogin", true).commit();
                        sp.edit().putString("thirdpartyLoginType", type == 0 ? "1" : "2").commit();
                        MyApplication.getInstance().setLogin(true);// 标记登录接口
                        // 标记是否为第一次登录
                        MyApplication.getInstance().getPreference().edit().putBoolean("isFirstUpload", true)
                                .commit();

                        // The openId stands in for the password in the EMClientManager login here.
                        EMClientManager.getInstance().login(userInfo.getUserName(), openId);

                        startActivity(new Intent(this, ParentMainActivity.class));
                        finish();
                        MobclickAgent.onProfileSignIn(type == 0 ? "QQ" : "weixin", openId);
                    }
                } catch (Exception e) {
                    // Parsing or saving errors land here; the dialog is dismissed so the screen
                    // does not stay blocked.
                    e.printStackTrace();
                    DialogManager.dismiss();
                    ToastUtil.showToast(getApplicationContext(), "登录失败");
                }
            } else {
                DialogManager.dismiss();
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        } else {
            DialogManager.dismiss();
            ToastUtil.showToast(getApplicationContext(), errorMsg);
        }
    }

    /**
     * Shows a toast and sends nothing when either field is empty. The name is checked first, so
     * two empty fields only report the name.
     */
    private void signInAsync() {
        if (TextUtils.isEmpty(mEtUserName.getText())) {
            ToastUtil.showToast(this, R.string.please_input_user_name);
        } else if (TextUtils.isEmpty(mEtPassword.getText())) {
            ToastUtil.showToast(this, R.string.please_input_password);
        } else {
            password = mEtPassword.getText().toString();
            userName = mEtUserName.getText().toString();
            showProgressDialog(R.string.logining);

            Map<String, String> params = new HashMap<String, String>();
            // The same values are stored in userName and password above, so the reply handler can
            // use them.
            params.put("userName", mEtUserName.getText().toString());
            params.put("password", mEtPassword.getText().toString());
            netHelper.postStringRequest(NetConstant.userLogin, params, NetConstant.USER_LOGIN);
        }
    }

    /**
     * Sends credentials taken from a THIRD_REGISTER reply rather than from the text fields; it
     * does not update the fields.
     */
    private void signInAsync(String userName, String password) {
        showProgressDialog(R.string.logining);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        netHelper.postStringRequest(NetConstant.userLogin, params, NetConstant.USER_LOGIN);
    }

    // 授权的回调
    String openId = "";
    /**
     * openId, nickName and headimgurl are filled by umInfoListener and read by the bind and
     * register requests and the reply handler. They keep the last third-party values until the
     * next OAuth run.
     */
    String nickName = "";
    String headimgurl = "";
    /**
     * Handles the OAuth step only; on success it requests the profile for the same platform.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            mShareAPI.getPlatformInfo(SignInActivity.this, share_media, umInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // A failed or cancelled authorization only shows a toast; lastClickTime still blocks a
            // retry for 5 seconds.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Turns the fetched profile into a THIRD_LOGIN request. type, set at click time, decides which
     * map keys apply.
     */
    private UMAuthListener umInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // QQ profiles use the keys screen_name and profile_image_url; the Weixin branch reads
            // nickname and headimgurl instead.
            if (type == 0) {
                openId = map.get("openid");
                nickName = map.get("screen_name");
                headimgurl = map.get("profile_image_url");
                showProgressDialog("正在验证...");

                Map<String, String> params = new HashMap<String, String>();
                params.put("thirdpartyLoginType", "1");
                params.put("openId", openId);
                params.put("nickname", nickName);
                // openId and platform are saved to preferences before the request, so they persist
                // even if the login then fails.
                sp.edit().putString("openId", openId).commit();
                sp.edit().putString("thirdpartyLoginType", "1").commit();
                netHelper.postStringRequest(NetConstant.thirdpartLogin, params, NetConstant.THIRD_LOGIN);
            } else {
                openId = map.get("openid");
                nickName = map.get("nickname");
                headimgurl = map.get("headimgurl");
                showProgressDialog("正在验证...");

                Map<String, String> params = new HashMap<String, String>();
                params.put("thirdpartyLoginType", "2");
                params.put("openId", openId);
                params.put("nickname", nickName);
                sp.edit().putString("openId", openId).commit();
                sp.edit().putString("thirdpartyLoginType", "2").commit();
                netHelper.postStringRequest(NetConstant.thirdpartLogin, params, NetConstant.THIRD_LOGIN);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Profile fetch errors and cancels only show a toast; no request is sent.
            ToastUtil.showToast(getApplicationContext(), "error");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtil.showToast(getApplicationContext(), "cnacel");
        }
    };

    /**
     * 以下代码分享功能
     */
    UMShareListener umShareListener = new UMShareListener() {
        // The same listener is passed for every platform in createShareContent, so all of them
        // report through these three toasts.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SignInActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SignInActivity.this, "分享失败!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SignInActivity.this, "分享取消!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs the result of its QQ or Weixin authorization screen forwarded here, or the
        // auth callbacks never fire.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the share panel for WEIXIN, WEIXIN_CIRCLE, QQ and SMS with fixed text, the app name as
     * title and the launcher icon as image.
     */
    public void createShareContent() {
        // 分享的平台配置
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.SMS};
        // 封装分享的资源
        UMImage image = new UMImage(this, R.drawable.ic_launch);
        // 分享
        new ShareAction(this)
                .setDisplayList(displaylist)
                .withFollow(
                        "给您推荐一款手机软件,叫做<<伴学宝>>,能定位家人位置,辅助家人选择国外大学。点击下面的下载链接试试吧 http://203.0.113.10:8080/app/download.html")
                .withText(
                        "给您推荐一款手机软件,叫做<<伴学宝>>,能定位家人位置,辅助家人选择国外大学。点击下面的下载链接试试吧 http://203.0.113.10:8080/app/download.html")
                .withTitle(getString(R.string.app_name)).withTargetUrl("http://203.0.113.10:8080/app/download.html")
                .withMedia(image).setListenerList(umShareListener, umShareListener, umShareListener).open();
    }

}
