package com.ixlenor.zentenia.bean;

/**
 * A visit (interview) request, or an option of one (id and name). type "1" home, "2" school, "3"
 * expert; status "0" is pending.
 */
public class SchoolVisitsBean {
	public String id;
	public String name;
	public String title;
	public String type;
	public String status;
	public String expectTime;
	public String addenda;
	public AttachMent materials;
	public Reports reports;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getExpectTime() {
		return expectTime;
	}

	public AttachMent getMaterials() {
		return materials;
	}

	/**
	 * The visit's reports; reportUrl is a comma-separated list of files.
	 */
	public static class Reports {
		public String reportUrl;
	}
}
