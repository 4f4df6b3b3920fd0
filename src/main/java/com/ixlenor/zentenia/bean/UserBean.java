package com.ixlenor.zentenia.bean;

import android.graphics.Bitmap;

import java.util.List;

/**
 * An account as the server sends it: type "11" is a parent, "12" a student. scoreSessions holds
 * "year_term" entries such as "2015_1"; bmpHead is a local cache of the head image and is never sent.
 */
public class UserBean {
	public String id;
	public String userName;
	public String nickname;
	public String realName;
	public String email;
	public String mobilePhone;
	public String birthday;
	public String sex;
	public String grade;
	public String season;
	public String type;
	public String headPortraitUrl;
	public String timeZone;
	public String examDate;
	public int currentWeek;
	public int totalWeek;
	public Department TSDepart;
	public List<String> scoreSessions;
	public transient Bitmap bmpHead;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSex() {
		return sex;
	}

	public String getGrade() {
		return grade;
	}

	public String getSeason() {
		return season;
	}

	public String getType() {
		return type;
	}

	public String getHeadPortraitUrl() {
		return headPortraitUrl;
	}

	public void setHeadPortraitUrl(String headPortraitUrl) {
		this.headPortraitUrl = headPortraitUrl;
	}

	public int getCurrentWeek() {
		return currentWeek;
	}

	public int getTotalWeek() {
		return totalWeek;
	}

	public List<String> getScoreSessions() {
		return scoreSessions;
	}

	public String getSelectedScoreSession(int index) {
		return scoreSessions.get(index);
	}
}
