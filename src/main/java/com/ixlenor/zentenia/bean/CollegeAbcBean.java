/*
 * Plain article holder that Gson fills by field name. modifyTime and attachmentPath have no
 * accessors, so they are read as public fields.
 */
package com.ixlenor.zentenia.bean;

/**
 * A news or counselling article; attachmentPath is its image URL.
 */
public class CollegeAbcBean {
	public String id;
	public String title;
	public String content;
	public String modifyTime;
	public String attachmentPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
