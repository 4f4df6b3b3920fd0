/*
 * Shows school and home visits as rows with title, status, type, expected time and extra text.
 * Status and type codes are turned into labels through lookup tables held by the application
 * object. For non-student users, a visit that has left status "0" and has a report URL also shows
 * a strip of report images. Tapping an image opens the file named by that view's tag and records
 * an analytics event.
 */
package com.ixlenor.zentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.SchoolVisitsBean;
import com.ixlenor.zentenia.manager.ArchiveFileManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class InterviewAdapter extends XBaseAdapter<SchoolVisitsBean> {

	public InterviewAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout(int position) {
		return R.layout.interview_item;
	}

	@Override
	protected void bindData(SchoolVisitsBean item, int position,
			ViewModel vm) {
		vm.getViewForResTv(R.id.tvTitle).setText(item.getTitle());
		// The status code keys the application's status table to get its label.
		vm.getViewForResTv(R.id.tvStatus).setText(MyApplication.getInstance().getStTypes().get(item.getStatus()));
		// Status "0" marks the view as selected, so the layout can style pending visits apart.
		vm.getViewForResTv(R.id.tvStatus).setSelected("0".equals(item.getStatus()));
		vm.getViewForResTv(R.id.tvTime).setText(item.getExpectTime());
		vm.getViewForResTv(R.id.tvType).setText(MyApplication.getInstance().getFtTypes().get(item.getType()));
		// A report counts as shareable only when the status is not "0" and a non-empty report URL
		// exists.
		boolean isShareImage = !"0".equals(item.getStatus()) && (item.reports != null && 
						!TextUtils.isEmpty(item.reports.reportUrl));
		vm.getViewForResTv(R.id.tvContent).setText(item.addenda);
		vm.getViewForResIv(R.id.ivInterviewIcon).setImageResource(
				"1".equals(item.getType()) ? R.drawable.ico_interview_home : R.drawable.ico_interview_school);
		// The strip is hidden for students and for rows with nothing to share, which also clears
		// it on recycled rows.
		vm.getViewForRes(R.id.llImageContent, LinearLayout.class).setVisibility(
				!isShareImage || ZenteNiaUsersManager.getInstance().isSelfStudent() ? View.GONE : View.VISIBLE);
		if(isShareImage && !ZenteNiaUsersManager.getInstance().isSelfStudent() && item.reports != null) {
			// reportUrl may list several URLs separated by commas; the split pieces go to
			// addImage2Container together with the click listener.
			ArchiveFileManager.addImage2Container(context,vm.getViewForRes(R.id.llImageContent,LinearLayout.class),
					(""+item.reports.reportUrl).split(","),mOnclickListener);
		}
	}

	
	/**
	 * The URL comes from the tapped view's tag, and context is cast to Activity, so the adapter
	 * must be built with an Activity context.
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String path = ""+v.getTag();
			ArchiveFileManager.viewFileByUrl((Activity)context,path);
		    MobclickAgent.onEvent(context, "interview_download");
		}
	};
	
	@Override
	protected void initContentView(XBaseAdapter<SchoolVisitsBean>.ViewModel vm) {
		super.initContentView(vm);
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvStatus));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvType));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvContent));
	}

}
