/*
 * Fills a grid with five fixed entries, each carrying an action code from 0 to 4, and handles taps
 * on them by switching on that code. Code 0 posts a course-switch bus event, codes 1 to 3 open
 * HwAssActivity with the code, and code 4 dials a number and starts a call-state listener. Codes 0
 * to 3 run only when the user manager allows showing student info. Otherwise a confirm dialog
 * appears with this controller as its click listener, and its confirm button opens
 * InvitationActivity. init must run before any tap can arrive, since it installs the adapter and
 * registers the grid listener.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.activity.parent.HwAssActivity;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.CallStateListener;
import com.ixlenor.zentenia.util.TimeUtils;
import com.ixlenor.zentenia.util.Utils;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class HelpSvController extends BaseController implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static class IndexTopItem {
		public String name;
		public int resId;
		public int action;

		public IndexTopItem(String name, int icon, int action) {
			this.name = name;
			this.resId = icon;
			this.action = action;
		}
	}

	private MyAdapter mAdapter;
	
	/**
	 * Holds a fixed item list and ignores any data source beyond the constructor's own five
	 * entries.
	 */
	private static class MyAdapter extends XBaseAdapter<IndexTopItem> {
		public MyAdapter(Context context) {
			super(context);
			// The action codes happen to match list positions, but onItemClick dispatches on
			// item.action, not position. Reordering entries keeps each entry's behaviour as long
			// as its code travels with it.
			setDatas(Arrays.asList(new IndexTopItem("课 程 表", R.drawable.index_course_list, 0),
					new IndexTopItem("作业辅导", R.drawable.index_home_work, 1), new IndexTopItem("课程辅导", R.drawable.index_course_helper, 2),
					new IndexTopItem("用户留言", R.drawable.index_message, 3), new IndexTopItem("热线电话", R.drawable.index_tel, 4)));
		}

		@Override
		protected int getLayout(int position) {
			return R.layout.index_item;
		}

		@Override
		protected void bindData(IndexTopItem item, int position, ViewModel vm) {
			vm.getViewForResTv(R.id.text1).setText(item.name);
			vm.getViewForResIv(R.id.ivIcon).setImageResource(item.resId);
		}

		/**
		 * Text and icon sizing sit here, apart from bindData, which only sets the label and icon
		 * of each item.
		 */
		@Override
		protected void initContentView(ViewModel vm) {
			super.initContentView(vm);
			LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.text1));
			LayoutUtils.rateScale(context, vm.getViewForResIv(R.id.ivIcon), false);
		}
	}

	private GridView mGvItems;

	public HelpSvController(Activity context, View view) {
		super(context, view);
	}

	public void init() {
		mGvItems = (GridView) getView();
		mAdapter = new MyAdapter(mContext);
		mGvItems.setAdapter(mAdapter);
		mGvItems.setOnItemClickListener(this);
	}

	private int mClickAction;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A missing adapter or a null item ends the tap with no effect.
		IndexTopItem item = mAdapter == null ? null : mAdapter.getItem(position);
		if (item != null) {
			mClickAction = item.action;
			switch (item.action) {
			case 0:
				// If the user manager allows it, the event asks another part of the app to switch
				// to the course view. If not, the user is prompted to invite a student.
				if (ZenteNiaUsersManager.getInstance().canShowStudentOrSelectedStudentInfo())
					EventBus.getDefault().post(new BusEvent(EventConstat.SWITCH_2_COURSE));
				else
					DialogManager.showConfirmDialog(mContext, "邀请提示", "请邀请学生加入您的家人圈", "邀请", "取消", this);
				break;
			case 1://作业辅导
			case 2://课程辅导
			// Codes 1, 2 and 3 share one path, and item.action is passed on so HwAssActivity
			// receives which of the three was tapped.
			case 3:
				if (ZenteNiaUsersManager.getInstance().canShowStudentOrSelectedStudentInfo())
					HwAssActivity.start(mContext, item.action);
				else
					DialogManager.showConfirmDialog(mContext, "邀请提示", "请邀请学生加入您的家人圈", "邀请", "取消", this);
				break;
			case 4:
				// The dialled number depends on TimeUtils.isInChina. The listener is registered
				// right after the call is placed.
				Utils.callTel(mContext, TimeUtils.isInChina() ? "95000000000" : "13000000000");
				CallStateListener.listen(mContext);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on any click. Only the confirm button goes on to open the invitation
		// screen, so cancel simply dismisses.
		DialogManager.dismiss();
		if (v.getId() == R.id.tvDlgConfirm)
			InvitationActivity.start(mContext);
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Clears the item list, then detaches the adapter so the grid holds no reference to it.
		if (mAdapter != null)
			mAdapter.setDatas(null);
		if (mGvItems != null)
			mGvItems.setAdapter(null);
	}

	@Override
	protected String getTag() {
		return HelpSvController.class.getSimpleName();
	}

}
