package com.ixlenor.zentenia.bean;

import java.io.Serializable;

/**
 * A social practice record; path is a comma-separated list of files.
 */
public class PractiseBean implements Serializable {
	public String name;
	public String description;
	public String result;
	public String createtime;
	public String endtime;
	public String path;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getResult() {
		return result;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getEndtime() {
		return endtime;
	}
}
