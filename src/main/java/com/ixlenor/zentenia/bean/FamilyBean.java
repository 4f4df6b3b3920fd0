package com.ixlenor.zentenia.bean;

/**
 * A family circle as the circle screen reads it; the data is Family's.
 */
public class FamilyBean extends Family {

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getCreatorId() {
		return creatorId;
	}
}
