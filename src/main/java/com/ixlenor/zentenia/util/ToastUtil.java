/*
 * Shows short toasts from a string or a string resource; toast() needs no caller context because
 * it uses the application instance.
 */
package com.ixlenor.zentenia.util;

import android.content.Context;
import android.widget.Toast;

import com.ixlenor.zentenia.activity.base.MyApplication;

public class ToastUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/**
	 * Shown with the application context.
	 */
	public static void toast(String msg) {
		showToast(MyApplication.getInstance(), msg);
	}
}
