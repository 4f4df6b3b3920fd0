/*
 * Mobile-phone edit screen built on PersonalChangeActivity. The start value comes from self-info.
 * requestChange posts username and mobilePhone to changeProfile tagged CHANGE_PROFILE, with the
 * username read from MyApplication's user info. onSuccess2SetValue stores the new number in
 * self-info, so PersonalInfoActivity shows it when it next resumes.
 */
package com.ixlenor.zentenia.activity.personal;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;

import java.util.HashMap;
import java.util.Map;

//手机号
public class PersonalPhoneActivity extends PersonalChangeActivity {

	@Override
	protected String getBarTitle() {
		return "手机号";
	}

	@Override
	String getInitValue() {
		return ZenteNiaUsersManager.getInstance().getSelfInfo().getMobilePhone();
	}

	@Override
	void requestChange(String value) {
		showProgressDialog(R.string.update_ing);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", MyApplication.getInstance().getUserInfo()
				.getUserName());
		params.put("mobilePhone", "" + value);
		netHelper.postStringRequest(NetConstant.changeProfile, params,
				NetConstant.CHANGE_PROFILE);
	}

	@Override
	void onSuccess2SetValue(String value) {
		ZenteNiaUsersManager.getInstance().getSelfInfo().setMobilePhone(value);
	}
}
