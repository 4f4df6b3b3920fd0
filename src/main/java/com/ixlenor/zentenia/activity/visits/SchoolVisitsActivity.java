/*
 * School-visit form, built like the home-visit request but using type "2" for both the option
 * query and the submitted visit, with its own analytics event name.
 */
package com.ixlenor.zentenia.activity.visits;

import android.text.TextUtils;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolVisitsActivity extends ApplicationActivity implements View.OnClickListener  {

    @Override
    String getXTitle() {
        return "校访申请表";
    }

    @Override
    void performSubmit(String  time,String addition) {
        try {
            // An empty time string shows a toast and sends nothing.
            if (TextUtils.isEmpty(time)) {
                ToastUtil.showToast(getApplicationContext(),"请选择期望访谈时间");
            } else {
                Map params = new HashMap<>();
                JSONObject visit = new JSONObject();
                visit.put("addenda", addition);
                visit.put("expectTime", time);
                // creatorId is the currently selected student, read at submit time.
                visit.put("creatorId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
                visit.put("status", "0");
                visit.put("type", "2");
                JSONArray visitOptions = new JSONArray();
                // Reads the live checked-id list from the adapter, so the array keeps the order in
                // which the boxes were checked.
                for (String id : getContentIds()) {
                    JSONObject options = new JSONObject();
                    options.put("id", id);
                    visitOptions.put(new JSONObject().put("option", options));
                }
                visit.put("visitOptions", visitOptions);
                params.put("visit", visit);
                // CREATE_VISIT tags the reply so ApplicationActivity.handleHttpMessage can show a
                // toast and finish on success.
                netHelper.postStringRequest(NetConstant.createVisit, params, NetConstant.CREATE_VISIT);
                showProgressDialog(R.string.submiting);
                MobclickAgent.onEvent(this, "sch_interview_submit");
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
    void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        // FIND_VISIT_OPTION routes the reply to the base class, which fills the checklist from
        // resultData.options.
        netHelper.postStringRequest(NetConstant.findVisitOptionList, params, NetConstant.FIND_VISIT_OPTION);
    }
}
