/*
 * Shows the "升学规划及指导" archive card. onRefresh posts the selected student's id to findStudyPlan.
 * instantiateItem keeps the latest PlanningReq and shows a single fixed-title row built from the
 * first plan content. Clicking the title opens PlanningArchiveDetailActivity with the stored
 * resultData.
 */
package com.ixlenor.zentenia.controller.archive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.archive.PlanningArchiveDetailActivity;
import com.ixlenor.zentenia.bean.PlanContent;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.PlanningReq;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ListUtil;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PlanningArchiveItem extends ArchiveControllerItem<PlanningReq> {

    private final String TAG = PlanningArchiveItem.class.getSimpleName();

    /**
     * Holds the most recent response, even an empty one, so onClick always uses what is currently
     * on screen.
     */
    private PlanningReq mResult;

    public PlanningArchiveItem(Activity context, View rootView) {
        super(context, rootView);
        setTitle("升学规划及指导", true);
    }

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        requestData(NetConstant.findStudyPlan, params);
    }

    @Override
    Type getType() {
        return PlanningReq.class;
    }

    @Override
    public void onClick(View view) {
        // Before the first response, or after one without resultData, a click does nothing.
        if (mResult != null && mResult.resultData != null) {
            PlanningArchiveDetailActivity.start(mContext, mResult.resultData);
        }
    }


    @Override
    void instantiateItem(LinearLayout container, PlanningReq result) {
        // Stored before the emptiness check, so an empty response also replaces an earlier one.
        this.mResult = result;
        if (result.resultData == null || ListUtil.isListEmpty(result.resultData.contents)) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            container.removeAllViews();
            // Only the first content is shown; for a list of three plans, just contents.get(0)
            // supplies the row's score text.
            PlanContent item = result.resultData.contents.get(0);
            View subItem = LayoutInflater.from(mContext).inflate(R.layout.archive_item_item, null);
            container.addView(subItem);
            LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class));
            LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class));
            ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class).setText("9-12年级学业及背景提升规划");
            ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setText(ListUtil.isListEmpty(result.resultData.contents) ? "" : item.entrancescore);
            // Removes tvMore's drawables because the row itself is not clickable; the title opens
            // the details.
            ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
