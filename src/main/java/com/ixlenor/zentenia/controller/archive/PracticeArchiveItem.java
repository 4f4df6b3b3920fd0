/*
 * Shows the "社会实践及才艺" archive card. onRefresh posts the selected student's id to
 * findSocialPractices. instantiateItem stores the PracticeReq and lists each entry of
 * resultData.getCombination() as a row with its name and end time. Clicking the title opens
 * SocialArchiveDetailActivity with that same list, or shows a toast when there is nothing to show.
 */
package com.ixlenor.zentenia.controller.archive;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.archive.SocialArchiveDetailActivity;
import com.ixlenor.zentenia.bean.PractiseBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.PracticeReq;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PracticeArchiveItem extends ArchiveControllerItem<PracticeReq> {

    private final String TAG = PracticeArchiveItem.class.getSimpleName();

    /**
     * Latest response, read by onClick; it stays null until the first successful request.
     */
    private PracticeReq mResult;


    public PracticeArchiveItem(Activity context, View rootView) {
        super(context, rootView);
        setTitle("社会实践及才艺", true);
    }

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        requestData(NetConstant.findSocialPractices, params);
    }

    @Override
    Type getType() {
        return PracticeReq.class;
    }

    @Override
    public void onClick(View view) {
        // Covers three cases with one toast: no response yet, a response without resultData, and
        // an empty combination list.
        if (mResult == null || mResult.resultData == null || ListUtil.isListEmpty(mResult.resultData.getCombination())) {
            ToastUtil.toast("无详情信息");
        } else {
            SocialArchiveDetailActivity.start(mContext, mResult.resultData.getCombination());
        }
    }

    @Override
    void instantiateItem(LinearLayout container, PracticeReq result) {
        // Kept even when the list turns out empty, so a later click reports "无详情信息" instead of
        // opening stale details.
        this.mResult = result;
        if (result.resultData == null || ListUtil.isListEmpty(result.resultData.getCombination())) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            // Clears rows from a previous refresh before rebuilding, so two responses of three
            // entries each show three rows, not six.
            container.removeAllViews();
            for (PractiseBean item : result.resultData.getCombination()) {
                View subItem = LayoutInflater.from(mContext).inflate(R.layout.archive_item_item, null);
                container.addView(subItem);
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class));
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class));
                ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class).setText(item.name);
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setText(item.endtime);
                // Rows are not clickable, so tvMore's drawables are removed; only the title opens
                // details.
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
