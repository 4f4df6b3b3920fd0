/*
 * Shows the "标准考试" archive card. onRefresh posts the selected student's id to findTestResults.
 * instantiateItem lists each TestBean in resultData.characters as a row with "subject (test time)"
 * and the score. The title is set without an arrow or listener and rows get no listener, so
 * onClick is never reached from this card.
 */
package com.ixlenor.zentenia.controller.archive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.TestBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.TestReq;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ListUtil;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TestArchiveItem extends ArchiveControllerItem<TestReq> {

    private final String TAG = TestArchiveItem.class.getSimpleName();

    public TestArchiveItem(Activity context, View rootView) {
        super(context, rootView);
        // Passing false removes the title's drawables and registers no click listener.
        setTitle("标准考试", false);
    }

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        requestData(NetConstant.findTestResults, params);
    }

    @Override
    Type getType() {
        return TestReq.class;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    void instantiateItem(LinearLayout container, TestReq result) {
        // A missing resultData and an empty list both hide the card without clearing the earlier
        // rows.
        if (result.resultData == null || ListUtil.isListEmpty(result.resultData.characters)) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            // Removes the previous rows first, so each successful refresh shows only the latest
            // results.
            container.removeAllViews();
            for (TestBean item : result.resultData.characters) {
                View subItem = LayoutInflater.from(mContext).inflate(R.layout.archive_item_item, null);
                container.addView(subItem);
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class));
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class));
                // For subjectName "A" and testtime "B", the title reads "A (B)".
                ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class).setText(item.subjectName + " (" + item.testtime + ")");
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setText(item.score);
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
