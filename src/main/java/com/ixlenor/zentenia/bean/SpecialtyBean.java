package com.ixlenor.zentenia.bean;

import java.util.List;

/**
 * A specialty (major) category; childrenList holds its sub-specialties.
 */
public class SpecialtyBean {
	public String id;
	public String name;
	public List<SpecialtyBean> childrenList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<SpecialtyBean> getChildrenList() {
		return childrenList;
	}
}
