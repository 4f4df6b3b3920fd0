/*
 * Expert-consultation form that uses visit type "3" for both the option query and the submitted
 * visit request, built from the picked date, the free text and the checked option ids.
 */
package com.ixlenor.zentenia.activity.visits;

import android.text.TextUtils;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialVisitsActivity extends ApplicationActivity  {

    @Override
    String getXTitle() {
        return "专家咨询";
    }

    @Override
    void performSubmit(String time, String addition) {
        try {
            // An empty time string shows a toast and sends nothing.
            if (TextUtils.isEmpty(time)) {
                ToastUtil.showToast(getApplicationContext(),"请选择期望访谈时间");
            } else {
                Map params = new HashMap<>();
                JSONObject visit = new JSONObject();
                visit.put("addenda", addition);
                visit.put("expectTime", time);
                // Unlike the home and school forms, the creator here is the logged-in user's id
                // from MyApplication rather than the selected student.
                visit.put("creatorId", MyApplication.getInstance().getUserInfo().getId());
                visit.put("status", "0");
                visit.put("type", "3");
                JSONArray visitOptions = new JSONArray();
                for (String id : getContentIds()) {
                    JSONObject options = new JSONObject();
                    options.put("id", id);
                    visitOptions.put(new JSONObject().put("option", options));
                }
                visit.put("visitOptions", visitOptions);
                params.put("visit", visit);
                netHelper.postStringRequest(NetConstant.createVisit, params, NetConstant.CREATE_VISIT);
                // No MobclickAgent event is sent here. With no onResume or onPause override, only
                // the base class reports this screen.
                showProgressDialog(R.string.submiting);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");
        netHelper.postStringRequest(NetConstant.findVisitOptionList, params, NetConstant.FIND_VISIT_OPTION);
    }
}
