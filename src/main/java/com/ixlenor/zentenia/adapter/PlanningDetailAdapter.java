/*
 * Shows planning entries as rows with school year and term, evaluation text, a rated entrance
 * score, the teacher and a strip of attached images. The data list is handed in through the
 * constructor. setScorePresent turns the score into a labeled, colored line. Tapping an image
 * opens the file named by that view's tag through ArchiveFileManager.
 */
package com.ixlenor.zentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.PlanContent;
import com.ixlenor.zentenia.manager.ArchiveFileManager;
import com.ixlenor.zentenia.util.BBSUtil;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.List;

public class PlanningDetailAdapter extends XBaseAdapter<PlanContent> {

	public PlanningDetailAdapter(Context context, List<PlanContent> datas) {
		super(context, datas);
	}

	@Override
	protected int getLayout(int position) {
		return R.layout.planning_detail_item;
	}
	
	@Override
	protected void initContentView(ViewModel vm) {
		super.initContentView(vm);
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvUpGrade));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTeacher));
	}

	/**
	 * Scores from 4.0 get "良好" in the title color, from 3.5 "正常" in yellow, from 3.0 "滞后" in red;
	 * anything lower, including an empty score read as 0, clears the text. "3.7" gives "正常 升学指数
	 * 3.7". A non-numeric score makes parseFloat throw NumberFormatException.
	 */
	void setScorePresent(TextView tv,String score) {
		float fScore = TextUtils.isEmpty(score) ? 0 : Float.parseFloat(score);
		String ret = " 升学指数 " + score;
		Resources res = context.getResources();
		int color = Color.BLACK;
		if(fScore >= 4.0f) {
			ret = "良好" + ret;
			color = res.getColor(R.color.title_bg);
		} else if(fScore >= 3.5) {
			ret = "正常" + ret;
			color = res.getColor(R.color.bbs_yellow);
		} else if(fScore >= 3.0f) {
			ret = "滞后" + ret;
			color = res.getColor(R.color.bbs_red);
		} else {
			ret = "";
		}
		if(!TextUtils.isEmpty(ret)) {
			SpannableString span = new SpannableString(ret);
			int textSize = res.getDimensionPixelSize(R.dimen.sp16);
			// The span covers indices 0 to 2, exactly the two-character label, which gets the sp16
			// size and the chosen color.
			span.setSpan(new AbsoluteSizeSpan(textSize), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(color),0,2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(span);
		} else tv.setText("");
	}
	
	@Override
	protected void bindData(PlanContent item, int position,
			ViewModel vm) {
		// The school year is followed by the term name from BBSUtil and then 季.
		vm.getViewForResTv(R.id.tvTime).setText(item.schoolYear + BBSUtil.getTermNameByIndex(item.term) + "季");
		vm.getViewForResTv(R.id.tvTitle).setText(item.evaluation);
		setScorePresent(vm.getViewForResTv(R.id.tvUpGrade),item.entrancescore);
		vm.getViewForResTv(R.id.tvTeacher).setText("导师 " + item.teacher);
		// The "" + prefix turns a null path into the text "null" rather than throwing, and the
		// result is split on commas into separate file paths.
		ArchiveFileManager.addImage2Container(context,vm.getViewForRes(R.id.llImageContent, LinearLayout.class),
				(""+item.path).split(","),mOnclickListener);
	}
	
	/**
	 * context is cast to Activity, so the adapter must be built with an Activity context.
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String path = ""+v.getTag();
			ArchiveFileManager.viewFileByUrl((Activity)context,path);
		}
	};

}
