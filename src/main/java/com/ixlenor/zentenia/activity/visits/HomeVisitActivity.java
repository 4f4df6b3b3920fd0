/*
 * Home-visit form. It asks the server for type "1" options when created, then submits a type "1"
 * visit built from the picked date, the free text and the checked option ids, with the selected
 * student as creator.
 */
package com.ixlenor.zentenia.activity.visits;

import android.text.TextUtils;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeVisitActivity extends ApplicationActivity {

    @Override
    String getXTitle() {
        return "家访申请表";
    }

    @Override
    protected void performSubmit(String time, String addition) {
        try {
            // An empty date stops the submit with a toast, and nothing is sent.
            if (TextUtils.isEmpty(time)) {
                ToastUtil.showToast(getApplicationContext(),"请选择访谈时间");
            } else {
                Map params = new HashMap<>();
                JSONObject visit = new JSONObject();
                visit.put("addenda", addition);
                visit.put("expectTime", time);
                visit.put("creatorId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
                visit.put("status", "0");
                visit.put("type", "1");
                // Each checked id becomes {"option":{"id":...}}, so ids "4" and "7" give
                // [{"option":{"id":"4"}},{"option":{"id":"7"}}]. With nothing checked, an empty
                // array is still sent.
                JSONArray visitOptions = new JSONArray();
                for (String id : getContentIds()) {
                    JSONObject options = new JSONObject();
                    options.put("id", id);
                    visitOptions.put(new JSONObject().put("option", options));
                }
                visit.put("visitOptions", visitOptions);
                params.put("visit", visit);
                // NetConstant.CREATE_VISIT routes the reply to handleHttpMessage in the base
                // class, which closes the form on success.
                netHelper.postStringRequest(NetConstant.createVisit, params, NetConstant.CREATE_VISIT);
                showProgressDialog(R.string.submiting);
                MobclickAgent.onEvent(this, "home_interview_submit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // The same type value as in performSubmit, so the listed options match the kind of visit
        // submitted.
        params.put("type", "1");
        netHelper.postStringRequest(NetConstant.findVisitOptionList, params, NetConstant.FIND_VISIT_OPTION);
    }
}
