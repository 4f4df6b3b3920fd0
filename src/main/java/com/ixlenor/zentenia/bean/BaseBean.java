/*
 * Wraps one HTTP reply for handleHttpMessage and keeps the request code, so a screen can tell
 * which of its requests answered.
 */
package com.ixlenor.zentenia.bean;

import org.json.JSONObject;

/**
 * One netHelper reply: {"replyCode":..,"replyMsg":..,"resultData":{..}}. A null reply means the
 * request failed (isSuccess false).
 */
public class BaseBean {

	private final int requestCode;
	private final JSONObject jsonObject;
	private final int replyCode;
	private final String replyMsg;

	public BaseBean(int requestCode, JSONObject reply) {
		this.requestCode = requestCode;
		this.jsonObject = reply;
		// optInt gives -1 when replyCode is missing or not a number, and a null reply also gives
		// -1.
		this.replyCode = reply == null ? -1 : reply.optInt("replyCode", -1);
		// optString gives "" when a reply has no replyMsg.
		this.replyMsg = reply == null ? "请检查网络连接" : reply.optString("replyMsg");
	}

	public boolean isSuccess() {
		return jsonObject != null;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getReplyCode() {
		return replyCode;
	}

	public String getReplyMsg() {
		return replyMsg;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
