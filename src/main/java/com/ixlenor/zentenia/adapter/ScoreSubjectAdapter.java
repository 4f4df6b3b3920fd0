/*
 * Lists subjects for selection, always putting a synthetic entry named 全部 with id "-1" first. Each
 * row's root view is a TextView that shows the subject's Chinese name.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.List;

public class ScoreSubjectAdapter extends XBaseAdapter<SubjectsBean>{

    public ScoreSubjectAdapter(Context ctx) {
        super(ctx);
    }



    @Override
    protected int getLayout(int position) {
        return R.layout.score_subject_item;
    }

    @Override
    public void setDatas(List<SubjectsBean> datas, boolean isNotify) {
        // Clears existing items first so repeated calls don't stack extra 全部 entries. The isNotify
        // argument is ignored; the list is always refreshed once at the end.
        super.setDatas(null, true);

        addData(new SubjectsBean("-1", "全部"));
        addDatas(datas);
        notifyDataSetChanged();

    }
    
    @Override
    protected void initContentView(ViewModel vm) {
    	super.initContentView(vm);
    	// Assumes the row layout's root is a TextView; any other root throws ClassCastException.
    	LayoutUtils.setTextSizeForSp((TextView)vm.getView());
    }





    @Override
    protected void bindData(SubjectsBean item, int position, ViewModel vm) {
        ((TextView)vm.getView()).setText(item.chineseName);

    }


}
