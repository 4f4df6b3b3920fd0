/*
 * Real-name edit screen built on PersonalChangeActivity. It takes its start value from self-info.
 * requestChange posts username and realName to changeProfile tagged CHANGE_PROFILE, with the
 * username read from MyApplication's user info. onSuccess2SetValue writes the accepted name into
 * self-info for PersonalInfoActivity to show on resume.
 */
package com.ixlenor.zentenia.activity.personal;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改真实名字
 */
public class PersonalRealNameActivity extends PersonalChangeActivity {

	@Override
	protected String getBarTitle() {
		return "姓名";
	}

	@Override
	String getInitValue() {
		return ZenteNiaUsersManager.getInstance().getSelfInfo().getRealName();
	}

	@Override
	void requestChange(String value) {
		showProgressDialog(R.string.update_ing);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", MyApplication.getInstance().getUserInfo()
				.getUserName());
		params.put("realName", "" + value);
		netHelper.postStringRequest(NetConstant.changeProfile, params,
				NetConstant.CHANGE_PROFILE);
	}

	@Override
	void onSuccess2SetValue(String value) {
		ZenteNiaUsersManager.getInstance().getSelfInfo().setRealName(value);
	}
}
