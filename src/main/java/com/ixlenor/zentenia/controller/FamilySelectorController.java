/*
 * Shows a drop-down popup that lists the family circles held by BBSFamilyManager and reports the
 * picked family to a FamilySelectorListener. Construction builds the popup and then refreshes
 * right away: the manager's cache is cleared, the families are fetched, one row is added per
 * family, and the first family, or null when there are none, is reported as selected. Tapping a
 * row closes the popup and reports the family at that row's index in the manager's local list.
 * Every selection also logs an analytics event.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.Family;
import com.ixlenor.zentenia.manager.BBSFamilyManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.util.List;

public class FamilySelectorController extends BaseController implements FindView, PopupWindow.OnDismissListener, View.OnClickListener{
	
	private final String TAG = FamilySelectorListener.class.getSimpleName();
	
	private PopupWindow mWindow;
	private View mRootView;
	
	@Resize(enable = true, id = R.id.tvTitle, textEnable = true , onClick = true)
	private TextView tvTitle;
	@Resize(enable = true, id = R.id.llUsers)
	private LinearLayout llUsers;

	
	private FamilySelectorListener mSelectorListener;
	
	public FamilySelectorController(Activity ctx, FamilySelectorListener selectorListener) {
		super(ctx, null);
		mSelectorListener = selectorListener;
		initPopWindow(ctx);
	}

	private void initPopWindow(Context ctx) {
		mRootView = LayoutInflater
				.from(ctx)
				.inflate( R.layout.student_selector, null);
		LayoutUtils.reSize(ctx, this);
		// Full width but only as tall as its rows, since the popup drops below an anchor view.
		mWindow = new PopupWindow(mRootView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		mWindow.setTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(this);
		// The title row is hidden, although its click handler would still close the popup.
		tvTitle.setVisibility(View.GONE);
		
		onRefresh();
	}
	
	
	public static interface FamilySelectorListener {
		void onSelected(Family family);
		
		void onDismiss();
	}

	
	public void onRefresh() {
		BBSFamilyManager.getInstance().clear();
		BBSFamilyManager.getInstance().getFamilys(mFamilyListener);
	}
	
	BBSFamilyManager.FamilyListener mFamilyListener = new BBSFamilyManager.FamilyListener() {
		@Override
		public void onSuccess(List<Family> result) {
			addUsers(result);
			if (!ListUtil.isListEmpty(result)) {
				// The first family is taken from the manager's local list rather than from result
				// and is reported as the default choice; an empty result reports null.
				performSelected(BBSFamilyManager.getInstance().getLocalFamilys().get(0));
			} else {
				performSelected(null);
			}
		}
		
		@Override
		public void onError(Exception ex) {
		}
	};
	
	private void addUsers(List<Family> familys){
		int counter = 0;
		llUsers.setOrientation(LinearLayout.VERTICAL);
		// The rows are rebuilt from scratch on each successful refresh.
		llUsers.removeAllViews();
		for (Family sub:familys) {
			View v = LayoutInflater.from(llUsers.getContext()).inflate(R.layout.family_member_selector_item, null);
			// The tag is the row's position, which onClick uses as an index into the manager's
			// local list.
			v.setTag(R.id.user_selector_item, counter++);
			LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(v, R.id.tvName, TextView.class));
			ViewUtils.getViewForClsInParent(v, R.id.tvName, TextView.class).setText(sub.name);
			llUsers.addView(v);
			v.setOnClickListener(this);
		}
	}
	
	
	public void dismiss() {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	public boolean show(View view) {
		boolean isShowing = false;
		// The popup is shown below the anchor only when the manager holds at least one family;
		// otherwise a toast appears and false is returned.
		if (!ListUtil.isListEmpty(BBSFamilyManager.getInstance().getLocalFamilys())) {
			mWindow.showAsDropDown(view);
			isShowing = true;
		} else {
			ToastUtil.toast("暂无家人圈,请加入其他家人圈");
		}
		
		return isShowing;
	}
	
	@Override
	public void onDismiss() {
		if (mSelectorListener != null) {
			mSelectorListener.onDismiss();
		}
	}

	@Override
	public View IfindView(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitle:
			dismiss();
			break;
		default:
			// Any click other than the title comes from a family row, whose tag holds that row's
			// index.
			dismiss();
			int index = (Integer) v.getTag(R.id.user_selector_item);
			performSelected(BBSFamilyManager.getInstance().getLocalFamilys().get(index));
			break;
		}
	}
	

	private void performSelected(Family family) {
		if (mSelectorListener != null) {
			mSelectorListener.onSelected(family);
		}
		// Logged for every selection, including the automatic one after a refresh and a null one.
		MobclickAgent.onEvent(mContext, "family_change");
	}
	
	
	@Override
	protected String getTag() {
		return TAG;
	}

}
