/*
 * Holds app-wide state that every screen reaches through the static instance set in onCreate. That
 * state is the open BaseActivity screens, the signed-in user (cached in ZenteNiaUsersManager and
 * mirrored as JSON in the "zentenia" preferences), the login flag, the label maps and the current
 * circle selections. onCreate also starts the image loader and the chat SDK, and the SDK's
 * notification switches read the preferences. getInstance returns null until onCreate has run.
 */
package com.ixlenor.zentenia.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.ixlenor.zentenia.bean.FamilyBean;
import com.ixlenor.zentenia.bean.MemberBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.SpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	/**
	 * Set once in onCreate and never cleared, since the Application lives as long as the process.
	 */
	private static MyApplication mInstance;

	// Open BaseActivity screens, finished together by ExitApp.
	final List<Activity> activities = new LinkedList<Activity>();

	// Visit type ("1" home, "2" school, "3" expert) and visit status ("0" pending) labels.
	private final Map<String, String> ftTypes = map("1", "家庭访谈", "2", "学校访谈", "3", "专家咨询");
	private final Map<String, String> stTypes = map("0", "待处理", "1", "已完成");

	/**
	 * Held only in memory, so after a process restart these are null again, unlike the user info,
	 * which comes back from the preferences.
	 */
	private String scheme, code, joinName, currentCircleId;
	/**
	 * Starts as an empty list, but setCurrentMembers can replace it with any list, including null.
	 */
	private List<MemberBean> currentMembers = new ArrayList<MemberBean>();
	public List<FamilyBean> familyList = new ArrayList<FamilyBean>();
	public List<String> schoolIds = new ArrayList<String>();
	public long hideTime = 5000;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// Must run before any displayImage call, such as the grid in MultiImageSelectorActivity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The chat SDK tells of new messages as the switches of 消息设置 (MsgSettingActivity) allow.
		EaseUI.getInstance().init(this);
		EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
			@Override
			public boolean isMsgNotifyAllowed(EMMessage message) {
				// Read again for each message, so a switch changed in MsgSettingActivity applies
				// to the next message without a restart; the true default matches that screen's
				// default.
				return SpUtil.readBoolean("msg_notify", true);
			}

			@Override
			public boolean isMsgSoundAllowed(EMMessage message) {
				return SpUtil.readBoolean("msg_sound", true);
			}

			@Override
			public boolean isMsgVibrateAllowed(EMMessage message) {
				return SpUtil.readBoolean("msg_vibrate", true);
			}
		});
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * The one preferences file of the app (also BaseActivity.sp and SpUtil).
	 */
	public SharedPreferences getPreference() {
		return getSharedPreferences("zentenia", Context.MODE_PRIVATE);
	}

	/**
	 * The signed-in user, i.e. ZenteNiaUsersManager's self info, restored from the preferences
	 * after a restart.
	 */
	public UserBean getUserInfo() {
		ZenteNiaUsersManager manager = ZenteNiaUsersManager.getInstance();
		// In a fresh process the manager holds no user, so the stored JSON is parsed and cached.
		// With no "userInfo" stored, Gson turns the null string into null, the method returns
		// null, and the next call tries the lookup again.
		if (manager.getSelfInfo() == null) {
			manager.saveSelfInfo(new Gson().fromJson(getPreference().getString("userInfo", null), UserBean.class));
		}
		return manager.getSelfInfo();
	}

	/**
	 * null removes the stored user.
	 */
	public void setUserInfo(UserBean user) {
		ZenteNiaUsersManager.getInstance().saveSelfInfo(user);
		// commit writes to the file before returning, so a process killed right after still finds
		// this user on restart.
		getPreference().edit().putString("userInfo", user == null ? null : new Gson().toJson(user)).commit();
	}

	public boolean islogin() {
		return getPreference().getBoolean("isLogin", false);
	}

	public void setLogin(boolean login) {
		getPreference().edit().putBoolean("isLogin", login).commit();
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public Map<String, String> getFtTypes() {
		return ftTypes;
	}

	public Map<String, String> getStTypes() {
		return stTypes;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getJoinName() {
		return joinName;
	}

	public void setJoinName(String joinName) {
		this.joinName = joinName;
	}

	public String getCurrentCircleId() {
		return currentCircleId;
	}

	public void setCurrentCircleId(String currentCircleId) {
		this.currentCircleId = currentCircleId;
	}

	public List<MemberBean> getCurrentMembers() {
		return currentMembers;
	}

	public void setCurrentMembers(List<MemberBean> currentMembers) {
		this.currentMembers = currentMembers;
	}

	public void setFamilyList(List<FamilyBean> familyList) {
		this.familyList = familyList;
	}

	/**
	 * Quits the app by finishing every open screen.
	 */
	public void ExitApp() {
		// Iterates a copy, so screens that remove themselves from activities in onDestroy cannot
		// change the list being walked.
		for (Activity act : new ArrayList<Activity>(activities)) {
			act.finish();
		}
	}

	/**
	 * Arguments alternate key then value: map("0", "a", "1", "b") gives {"0"="a", "1"="b"}. A
	 * repeated key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException on
	 * the final key.
	 */
	private static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}
}
