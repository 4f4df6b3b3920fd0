/*
 * Bottom pop-up with a wheel of three time labels that reports the chosen label through
 * TimeSelectorListener. initDatas reports the wheel's current item once during construction, so
 * the listener has a value before the window opens. Confirm reports the current item again and
 * closes the window, while cancel and vSpace only close it. Every close reaches the listener's
 * onDismiss.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.wheelview.WheelView;
import com.ixlenor.zentenia.widget.wheelview.adapter.AbstractWheelTextAdapter;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

/**
 * 选择提交的时间
 */
public class TimeSelector  extends BaseController implements FindView,OnDismissListener, OnClickListener{

	private final String TAG = TimeSelector.class.getSimpleName();
	
	@Resize(enable=true,id=R.id.wvTime)
	private WheelView wvTime;
	
	private PopupWindow mWindow;

	private final String[] TIMES = new String[]{"尽快","三天后","一周后"};
	
	public TimeSelector(Activity ctx,TimeSelectorListener selectorListener) {
		super(ctx,null);
		// The listener must be set before initPopWindow, because initDatas already calls
		// onSelected.
		mSelectorListener = selectorListener;
		initPopWindow(ctx);
	}

	private void initPopWindow(Context ctx) {
		mRootView = LayoutInflater.from(ctx).inflate(R.layout.timer_selector, null);
		LayoutUtils.reSize(ctx, this);
		// The window fills the screen; clicks on vSpace close it.
		mWindow = new PopupWindow(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		mWindow.setTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(this);
		initDatas();
	}

	private void initDatas(){
		wvTime.setViewAdapter(new MyAdapter(mContext, TIMES));
		if(mSelectorListener!=null)mSelectorListener.onSelected(TIMES[wvTime.getCurrentItem()]);
	}

	public void dismiss(){
		if(mWindow!=null && mWindow.isShowing()){
			mWindow.dismiss();
		}
	}
	
	/**
	 * Opens only when at least one student exists; otherwise it shows a toast and returns false.
	 */
	public boolean show(View view) {
		boolean success = false;
		if(ListUtil.isListEmpty(ZenteNiaUsersManager.getInstance().getStudents())){
			ToastUtil.toast("");
		}else{
			mWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM|Gravity.LEFT, 0, 0);
			success = true;
		}
		return success;
	}
	
	/**时间选择回调*/
	public interface TimeSelectorListener{
		/**消失*/
		public void onDismiss();
		/**选择时间回调*/
		public void onSelected(String time);
	}
	
	@Override
	public void onDismiss() {
		if(mSelectorListener!=null){
			mSelectorListener.onDismiss();
		}
	}

	private TimeSelectorListener mSelectorListener;

	private View mRootView;
	
	@Resize(id=R.id.vSpace,onClick=true)
	private View vSpace;
	
	@Resize(enable=true,id=R.id.tvCancel,onClick=true,textEnable=true)
	private TextView tvCancel;
	@Resize(enable=true,id=R.id.tvConfirm,onClick=true,textEnable=true)
	private TextView tvConfirm;
	
	@Override
	public View IfindView(int id) {
		return mRootView.findViewById(id);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vSpace:
			dismiss();
			break;
		case R.id.tvCancel:
			// Cancel closes the window without reporting a time; the dismiss listener reports onDismiss.
			dismiss();
			break;
		case R.id.tvConfirm:
			if(mSelectorListener!=null){
				// The wheel adapter is built from TIMES, so the current item is an index from 0 to
				// 2 into the same array.
				mSelectorListener.onSelected(TIMES[wvTime.getCurrentItem()]);
			}
			dismiss();
			break;
		}
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Static, so it holds no reference to the controller; each item's text is the array entry, and
	 * the count is the array length.
	 */
	static class MyAdapter extends AbstractWheelTextAdapter {

		public MyAdapter(Context context, String[] datas) {
			super(context);
			this.datas = datas;
		}

		private String datas[] = null;
		
		@Override
		protected CharSequence getItemText(int index) {
			return datas[index];
		}

		@Override
		public int getItemsCount() {
			return datas.length;
		}
	}

}
