package com.ixlenor.zentenia.bean;

/**
 * A footprint point; stayTime is the minutes spent there.
 */
public class PositionBean {
	public String latitude;
	public String longitude;
	public int stayTime;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getStayTime() {
		return stayTime;
	}
}
