// Plain stand-in for the Hyphenate chat manager, written from the app's callers: keeps the message listeners, and the conversations in memory (a sent message joins its receiver's).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).getAllMessages().add(message);
	}
}
