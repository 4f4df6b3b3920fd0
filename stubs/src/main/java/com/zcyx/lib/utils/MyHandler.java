// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A main-thread Handler that passes its messages to a listener. */
public class MyHandler extends Handler {

	public interface HandleMessageListener {
		void handleMessage(Message msg);
	}

	private final HandleMessageListener mListener;

	public MyHandler(HandleMessageListener listener) {
		super(Looper.getMainLooper());
		mListener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		mListener.handleMessage(msg);
	}
}
