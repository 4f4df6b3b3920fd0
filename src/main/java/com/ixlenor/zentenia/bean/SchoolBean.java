package com.ixlenor.zentenia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A school as the school screens read it: MajorBean's data plus the collector (userId, nickname,
 * email) and the comprehensive ranking. It travels in intents as its JSON text.
 */
public class SchoolBean extends MajorBean implements Parcelable {
	public String userId;
	public String nickname;
	public String email;
	public String comprehensiveRanking;

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getComprehensiveRanking() {
		return comprehensiveRanking;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<SchoolBean> CREATOR = new Creator<SchoolBean>() {
		@Override
		public SchoolBean createFromParcel(Parcel in) {
			return new Gson().fromJson(in.readString(), SchoolBean.class);
		}

		@Override
		public SchoolBean[] newArray(int size) {
			return new SchoolBean[size];
		}
	};
}
