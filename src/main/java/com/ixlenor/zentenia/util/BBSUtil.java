package com.ixlenor.zentenia.util;

import android.app.Activity;
import android.content.Intent;

import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.manager.BBSFamilyManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;

public class BBSUtil {

	/**
	 * Term index "1".."4" of a "year_term" session to its season name, shown followed by 季.
	 */
	public static String getTermNameByIndex(String index) {
		switch (index) {
			case "1":
				return "春";
			case "2":
				return "夏";
			case "3":
				return "秋";
			case "4":
				return "冬";
			default:
				return "";
		}
	}

	/**
	 * Forgets the login, the stored user and the user's circles, and starts over on a fresh sign-in screen.
	 */
	public static void logout(Activity act) {
		MyApplication.getInstance().setLogin(false);
		ZenteNiaUsersManager.getInstance().clear();
		BBSFamilyManager.getInstance().clear();
		MyApplication.getInstance().setUserInfo(null);
		Intent intent = new Intent(act, SignInActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		act.startActivity(intent);
		act.finish();
	}
}
