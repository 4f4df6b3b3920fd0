// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetChecker {
	private static final NetChecker INSTANCE = new NetChecker();

	public static NetChecker getInstance() {
		return INSTANCE;
	}

	private Context mAppContext;

	/** The device's network state; a caller whose context is gone (a destroyed controller) gets it too. */
	public boolean isNetworkAvailable(Context ctx) {
		if (ctx != null) {
			mAppContext = ctx.getApplicationContext();
		}
		ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
