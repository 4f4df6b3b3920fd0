package com.ixlenor.zentenia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A notification: type "0" is a system message, "2" a member's, with an optional position
 * (latitude, longitude, description) and image url. It travels in intents as its JSON text.
 */
public class MsgItem implements Parcelable {
	public String title;
	public String content;
	public String description;
	public String type;
	public String url;
	public String nickname;
	public String headPortraitUrl;
	public String latitude;
	public String longitude;
	public String create_time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getNickname() {
		return nickname;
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

	public String getCreate_time() {
		return create_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<MsgItem> CREATOR = new Creator<MsgItem>() {
		@Override
		public MsgItem createFromParcel(Parcel in) {
			return new Gson().fromJson(in.readString(), MsgItem.class);
		}

		@Override
		public MsgItem[] newArray(int size) {
			return new MsgItem[size];
		}
	};
}
