package com.ixlenor.zentenia.bean;

import java.util.List;

/**
 * A family circle member as the map screens read it; the data is FamilyMember's, userType "11"
 * parent or "12" student.
 */
public class MemberBean extends FamilyMember {

	public String getUserId() {
		return userId;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserType() {
		return userType;
	}

	public String getHeadPortraitUrl() {
		return headPortraitUrl;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public List<CommonAddress> getCommonAddressEntityList() {
		return commonAddressEntityList;
	}
}
