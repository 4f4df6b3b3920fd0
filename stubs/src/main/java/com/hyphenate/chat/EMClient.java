// Plain stand-in for the Hyphenate chat client, written from the app's callers: login succeeds at once.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient INSTANCE = new EMClient();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private String currentUser;

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callback) {
		currentUser = userName;
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
