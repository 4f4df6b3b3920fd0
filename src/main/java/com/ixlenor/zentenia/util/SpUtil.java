package com.ixlenor.zentenia.util;

import com.ixlenor.zentenia.activity.base.MyApplication;

/**
 * Flags in the app's preferences file (MyApplication.getPreference()).
 */
public class SpUtil {

	public static boolean readBoolean(String key, boolean defValue) {
		return MyApplication.getInstance().getPreference().getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value) {
		MyApplication.getInstance().getPreference().edit().putBoolean(key, value).commit();
	}

	/**
	 * Whether the stored login is a QQ/WeChat (openId) one.
	 */
	public static boolean isOpenLogin() {
		return readBoolean("isOpenLogin", false);
	}
}
