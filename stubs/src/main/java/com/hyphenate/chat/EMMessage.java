// Plain stand-in for the Hyphenate chat message, written from the app's callers: holds string attributes; a text message also holds its text, sender and receiver.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	private final Map<String, String> attributes = new HashMap<String, String>();
	private String text, from, to;
	private ChatType chatType = ChatType.Chat;

	public static EMMessage createTxtSendMessage(String text, String to) {
		EMMessage message = new EMMessage();
		message.text = text;
		message.to = to;
		message.from = EMClient.getInstance().getCurrentUser();
		return message;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getText() {
		return text;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getStringAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String toString() {
		return "EMMessage" + attributes;
	}
}
