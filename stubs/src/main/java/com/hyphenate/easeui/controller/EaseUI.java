// Plain stand-in for the Hyphenate EaseUI controller, written from the app's callers.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {

	private static final EaseUI INSTANCE = new EaseUI();
	private final EaseNotifier notifier = new EaseNotifier();

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
