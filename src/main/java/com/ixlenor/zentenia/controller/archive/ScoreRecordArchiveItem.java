/*
 * Shows the "学业记录" archive card. onRefresh needs the selected student's school-year string and
 * sends its year part, a fixed term list and the user id to gpaAnalyse. If that string is empty,
 * the card is hidden and no request is sent. instantiateItem lists each exam result as a row with
 * year, term name and scale. Clicking the title posts an EventBus event asking to switch to the
 * learning score view.
 */
package com.ixlenor.zentenia.controller.archive;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.ExamResult;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.ScoreReq;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.BBSUtil;
import com.ixlenor.zentenia.util.ListUtil;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ScoreRecordArchiveItem extends ArchiveControllerItem<ScoreReq> {

    private final String TAG = ScoreRecordArchiveItem.class.getSimpleName();

    public ScoreRecordArchiveItem(Activity context, View rootView) {
        super(context, rootView);
        setTitle("学业记录", true);
    }

    @Override
    public void onRefresh() {
        // The value must contain "_" when it is non-empty. Only the part before the first
        // underscore is sent, so "x_y" gives "x".
        String schoolYear = ZenteNiaUsersManager.getInstance().getSelectedStudentSchoolYearsAndTerm();
        if (!TextUtils.isEmpty(schoolYear)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
            params.put("schoolYear", schoolYear.substring(0, schoolYear.indexOf("_")));
            // Both terms are always requested together, regardless of the term part of schoolYear.
            params.put("term", "1,4");
            requestData(NetConstant.gpaAnalyse, params);
        } else {
            // Hiding here skips the request entirely, so instantiateItem is not called and the old
            // rows stay in the hidden card.
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    Type getType() {
        return ScoreReq.class;
    }

    @Override
    public void onClick(View view) {
        // This item only posts SWITCH_2_LEARN_SCORE; whichever subscriber handles it performs the
        // switch.
        EventBus.getDefault().post(new BusEvent(EventConstat.SWITCH_2_LEARN_SCORE));
    }

    @Override
    void instantiateItem(LinearLayout container, ScoreReq result) {
        if (result.resultData == null || ListUtil.isListEmpty(result.resultData.examResults)) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            container.removeAllViews();
            for (ExamResult item : result.resultData.examResults) {
                View subItem = LayoutInflater.from(mContext).inflate(R.layout.archive_item_item, null);
                container.addView(subItem);
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class));
                LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class));
                // The title spans two lines, the school year followed by "年", then the term name
                // from BBSUtil for item.getTerm() followed by "季".
                ViewUtils.getViewForClsInParent(subItem, R.id.tvTitle, TextView.class).setText(item.getSchoolYear() + "年\n" + BBSUtil.getTermNameByIndex(item.getTerm()) + "季");
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setText(item.scale);
                ViewUtils.getViewForClsInParent(subItem, R.id.tvMore, TextView.class).setCompoundDrawables(null, null, null, null);
            }
        }
    }


    @Override
    protected String getTag() {
        return TAG;
    }
}
