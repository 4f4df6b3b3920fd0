// Plain stand-in for the Hyphenate EaseUI new-message notifier, written from the app's callers: it notifies nothing.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseNotifier {

	public void onNewMesg(List<EMMessage> messages) {
	}

	public void viberateAndPlayTone(EMMessage message) {
	}
}
