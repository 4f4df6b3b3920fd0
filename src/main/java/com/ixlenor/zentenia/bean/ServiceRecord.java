package com.ixlenor.zentenia.bean;

/**
 * A service record; timeSpan is the call length of a call record.
 */
public class ServiceRecord {
	public String title;
	public String comments;
	public String addressDesc;
	public String timeSpan;
	public String createTime;

	public String getTitle() {
		return title;
	}

	public String getComments() {
		return comments;
	}

	public String getAddressDesc() {
		return addressDesc;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public String getCreateTime() {
		return createTime;
	}
}
