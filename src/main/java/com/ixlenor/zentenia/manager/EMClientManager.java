/*
 * Logs in to the Hyphenate chat client and retries after failures. login stores the credentials so
 * that handleMessage can replay them later. Each error increments curErrorCount and, while the
 * count is under 3, posts a delayed message 1 through mHandler. Handling that message calls login
 * again with the saved name and password.
 */
package com.ixlenor.zentenia.manager;

import android.os.Message;

import com.ixlenor.zentenia.util.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zcyx.lib.utils.MyHandler;

public class EMClientManager implements MyHandler.HandleMessageListener {

	private static EMClientManager mInstance;
	private String mLoginName;
	private String mLoginPassword;
	private int curErrorCount = 0;
	EMCallBack mEmLoginCallback = new EMCallBack() {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onProgress(int progress, String status) {
		}

		@Override
		public void onError(int code, String error) {
			curErrorCount++;
			// With the count starting at 0, the first and second errors schedule a retry and the
			// third does not. One initial login therefore makes at most three attempts.
			if(curErrorCount < 3) {
				// retry login after one minute
				getHandler().sendEmptyMessageDelayed(1, 60 * 1000);
			}
		}
	};
	private MyHandler mHandler = new MyHandler(this);

	private EMClientManager() {
	}

	public static synchronized EMClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new EMClientManager();
		}
		return mInstance;
	}

	public void login(String name, String password) {
		this.mLoginName = name;
		this.mLoginPassword = password;
		EMClient.getInstance().login(name, password, mEmLoginCallback);
	}

	MyHandler getHandler() {
		return mHandler;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// The toast appears only on the retry that follows the first failure, not on later
			// retries.
			if (curErrorCount == 1) {
				ToastUtil.toast("环信登录失败");
			}
			login(mLoginName, mLoginPassword);
			break;
		}
	}

}
