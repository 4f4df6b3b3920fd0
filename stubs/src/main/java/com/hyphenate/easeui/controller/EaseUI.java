// Plain stand-in for the Hyphenate EaseUI controller, written from the app's callers: it keeps the app's context and
// its settings hook, which the notifier asks before it tells of a new message.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {

	/** The app's message settings. */
	public interface EaseSettingsProvider {
		boolean isMsgNotifyAllowed(EMMessage message);

		boolean isMsgSoundAllowed(EMMessage message);

		boolean isMsgVibrateAllowed(EMMessage message);
	}

	private static final EaseUI INSTANCE = new EaseUI();
	private final EaseNotifier notifier = new EaseNotifier();
	private Context context;
	private EaseSettingsProvider settingsProvider;

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
		this.settingsProvider = settingsProvider;
	}

	public EaseSettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
