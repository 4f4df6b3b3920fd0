package com.ixlenor.zentenia.bean;

/**
 * An activity entry; time starts with its date ("yyyy-MM-dd").
 */
public class MoreBean {
	public String id;
	public String time;
	public String name;
	public String type;

	public String getId() {
		return id;
	}

	public String getTime() {
		return time;
	}
}
