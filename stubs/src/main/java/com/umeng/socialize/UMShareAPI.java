// Plain stand-in for the Umeng share/login API, written from the app's callers: login and profile answer at once
// with an account id made once per install and platform (kept in the "stub_oauth" preferences).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context;
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context.getApplicationContext());
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onComplete(platform, 0, account(platform));
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> info = account(platform);
		String name = platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户";
		info.put("screen_name", name);
		info.put("nickname", name);
		info.put("profile_image_url", "");
		info.put("headimgurl", "");
		listener.onComplete(platform, 2, info);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private Map<String, String> account(SHARE_MEDIA platform) {
		SharedPreferences sp = context.getSharedPreferences("stub_oauth", Context.MODE_PRIVATE);
		String id = sp.getString(platform.name(), null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(platform.name(), id).commit();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("openid", id);
		map.put("uid", id);
		return map;
	}
}
