/*
 * Edits the user's own email through the shared edit screen. The field starts with the stored
 * email, and a change posts username and email to changeProfile tagged CHANGE_PROFILE. An accepted
 * value is then written back to the self info.
 */
package com.ixlenor.zentenia.activity.personal;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;

import java.util.HashMap;
import java.util.Map;

public class PersonalEmailActivity extends PersonalChangeActivity {

    @Override
    String getBarTitle() {
        return "邮箱";
    }

    @Override
    String getInitValue() {
        return ZenteNiaUsersManager.getInstance().getSelfInfo().getEmail();
    }

    @Override
    void requestChange(String value) {

		showProgressDialog(R.string.update_ing);
        Map<String, String> params = new HashMap<String, String>();
		// The username comes from MyApplication's user info, while the email is read and written
		// through ZenteNiaUsersManager's self info.
		params.put("username", MyApplication.getInstance().getUserInfo()
				.getUserName());
		params.put("email", "" + value);

		netHelper.postStringRequest(NetConstant.changeProfile, params,
				NetConstant.CHANGE_PROFILE);
    }

    @Override
    void onSuccess2SetValue(String newValue) {
        ZenteNiaUsersManager.getInstance().getSelfInfo().setEmail(newValue);
    }
}
