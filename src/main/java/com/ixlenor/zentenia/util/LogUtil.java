/*
 * Thin wrappers over android.util.Log: d always uses the fixed tag and the others take the
 * caller's tag. writeIntoFile both logs an exception and appends it, after the current date, to a
 * file.
 */
package com.ixlenor.zentenia.util;

import android.util.Log;

import com.ixlenor.zentenia.activity.base.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogUtil {

	private static final String TAG = "zentenia";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Appends the stack trace to error.log in the app's files directory.
	 */
	public static void writeIntoFile(Exception ex) {
		Log.e(TAG, "", ex);
		try {
			// The second FileWriter argument, true, opens the file for appending, so each call
			// adds to the log instead of replacing it.
			PrintWriter out = new PrintWriter(new FileWriter(new File(MyApplication.getInstance().getFilesDir(), "error.log"), true));
			out.println(new Date());
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
