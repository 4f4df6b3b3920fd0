/*
 * Lists exam results grouped by subject, showing a subject title only on the first row of each run
 * of results with the same subjectId. The data therefore has to be ordered by subject for each
 * subject to get a single title. Each row shows the exam name plus a level label and background
 * taken from the result's score level.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.ExamResult;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class ScoreAdapter extends XBaseAdapter<ExamResult>{

    public ScoreAdapter(Context context) {
        super(context);
    }


    @Override
    protected int getLayout(int position) {
        return R.layout.score_item;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    protected void bindData(ExamResult examResult, int position, ViewModel vm) {

        // The title view is hidden rather than removed, so rows keep a single layout whether or
        // not they start a group.
        boolean isShowHeader = showHeader(position);
        vm.getViewForResTv(R.id.tvTitle).setVisibility(isShowHeader ? View.VISIBLE : View.GONE);
        vm.getViewForResTv(R.id.tvTitle).setText(examResult.getChineseName());


        vm.getViewForResTv(R.id.tvDesp).setText(examResult.examName);
        // The level text and its background both come from getScoreLevel(), so the badge colour
        // always matches its label.
        vm.getViewForResTv(R.id.tvScore).setText(examResult.getScoreLevel().mLevel.mLevel);
        vm.getViewForResTv(R.id.tvScore).setBackgroundResource(examResult.getScoreLevel().mLevel.resBgId);
    }
    
    /**
     * 是否需要显示标题，标准：没有前一个数据、或者前一个数据的科目不一样
     */
    private boolean showHeader(int position){
    	if(position == 0)
    		return true;
    	
    	ExamResult current = datas.get(position);
    	ExamResult preItem = datas.get(position-1);
    	// Compares against the previous row: subjectIds [A, A, B] give titles at positions 0 and
    	// 2. The current item's subjectId must not be null here.
    	return !current.subjectId.equals( preItem.subjectId);
    }
    
    @Override
    protected void initContentView(ViewModel vm) {
    	super.initContentView(vm);
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvDesp));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvScore));
    }


}
