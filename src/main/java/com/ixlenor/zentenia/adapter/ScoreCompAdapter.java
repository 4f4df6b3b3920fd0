/*
 * Draws each score as a coloured bar whose width scales with the score on a 0–5 range. Rows are
 * grouped under a year-and-term title that appears only where that title differs from the previous
 * row's. The bar's full width is computed once in the constructor from the screen width and reused
 * for every row.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.ExamResult;
import com.ixlenor.zentenia.util.BBSUtil;
import com.ixlenor.zentenia.util.LogUtil;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.layout.ScreenConfig;

public class ScoreCompAdapter extends XBaseAdapter<ExamResult>{

	/**
	 * 进度的总值
	 */
	private int totalProgressLength = 0;
	
    public ScoreCompAdapter(Context context) {
        super(context);
        // Takes three quarters of the screen width, then five sixths of that, minus a scaled
        // margin. For example, 1080 gives 810, then 675, then 675 minus the size10 margin.
        totalProgressLength = ScreenConfig.SCRREN_W;
        totalProgressLength = totalProgressLength * 3 / 4;
        totalProgressLength = totalProgressLength * 5 / 6;
        totalProgressLength -= LayoutUtils.getRate4px(context.getResources().getDimension(R.dimen.size10));
        LogUtil.d("progressLength:" + totalProgressLength);
    }


    @Override
    protected int getLayout(int position) {
        return R.layout.score_comp_item;
    }


    
    @Override
    protected void initContentView(ViewModel vm) {
    	super.initContentView(vm);
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvName));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvGpaValue));
    }

    int getBackgroundByScore(String score){
    	// Score is parsed from text; a non-numeric value throws NumberFormatException and a null
    	// throws NullPointerException, both during binding.
    	float iScore = Float.parseFloat(score);
    	int ret = R.drawable.score_comp_blue;
    	
    	// Bands are inclusive upper bounds: 0.8 is red, 2.5 is yellow and 4.2 is green. Anything
    	// above 5 keeps the blue default.
    	if(iScore <= 1f)
    		ret = R.drawable.score_comp_red;
    	else if(iScore <= 2f)
    		ret = R.drawable.score_comp_dark_yellow;
    	else if(iScore <= 3f)
    		ret = R.drawable.score_comp_yellow;
    	else if(iScore <= 4f)
    		ret = R.drawable.score_comp_blue;
    	else if(iScore <= 5f)
    		ret = R.drawable.score_comp_green;
    	
    	return ret;
    }
    
    int getProgressByScore(String score){
    	float iScore = Float.parseFloat(score);
    	// Float arithmetic truncated at the end: with a full width of 675 and score 3.5, 675*3.5/5
    	// = 472.5, giving 472 px.
    	return (int)(totalProgressLength*iScore/5);
    }

    @Override
    protected void bindData(ExamResult item, int position, ViewModel vm) {
    	
    	vm.getViewForResTv(R.id.tvName).setText(item.getChineseName());

    	
        boolean isShowHeader = showHeader(position);
        vm.getViewForResTv(R.id.tvTitle).setText(buildTitle(item.schoolYear, item.term));
        vm.getViewForResTv(R.id.tvTitle).setVisibility(isShowHeader ? View.VISIBLE : View.GONE);
        vm.getViewForRes(R.id.vValue, View.class).setBackgroundResource(getBackgroundByScore(item.score));
        // The bar's width is written straight into its existing layout params, overriding any
        // width from the layout file.
        vm.getViewForRes(R.id.vValue, View.class).getLayoutParams().width = getProgressByScore(item.score);
        vm.getViewForResTv(R.id.tvGpaValue).setText(item.score);
    }
    
    
    private String buildTitle(String year,String term){
    	// Builds the group title from the year, the term name looked up by index, and the fixed
    	// suffixes; showHeader compares these built strings.
    	return year +"年"+BBSUtil.getTermNameByIndex(term)+"季";
    }
    

    /**
     * 是否需要显示标题，标准：没有前一个数据、或者前一个数据的标题不一样
     */
    private boolean showHeader(int position){
    	if(position == 0)
    		return true;
    	
    	ExamResult current = datas.get(position);
    	ExamResult preItem = datas.get(position-1);
    	
    	String currentTitle = buildTitle(current.schoolYear, current.term);
    	String preTitle = buildTitle(preItem.schoolYear, preItem.term);
    	
    	// Rows belong to the same group when their built titles match exactly, so data must be
    	// ordered by year and term.
    	return !currentTitle.equals(preTitle);
    }
    


}
