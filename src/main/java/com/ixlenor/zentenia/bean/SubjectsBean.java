package com.ixlenor.zentenia.bean;

import java.util.List;

/**
 * A subject; subjects holds its child subjects, so the list forms a tree.
 */
public class SubjectsBean {
	public String id;
	public String chineseName;
	public List<SubjectsBean> subjects;

	public SubjectsBean(String id, String chineseName) {
		this.id = id;
		this.chineseName = chineseName;
	}

	public String getId() {
		return id;
	}

	public String getChineseName() {
		return chineseName;
	}

	public List<SubjectsBean> getSubjects() {
		return subjects;
	}
}
