package com.ixlenor.zentenia.bean.bus;

/**
 * An EventBus message: msg is one of EventConstat, data an optional payload.
 */
public class BusEvent {

	private final String msg;
	private final Object data;

	public BusEvent(String msg) {
		this(msg, null);
	}

	public BusEvent(String msg, Object data) {
		this.msg = msg;
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
