/*
 * Shows a full-screen popup with year, month and day wheels and reports the chosen date to a
 * DateSelectorListener. The constructor inflates the layout, binds the annotated views, builds the
 * popup and fills the wheels, and at that point already reports today's date through onSelected.
 * The year wheel's index is an offset from minYear, the month wheel's index is the zero-based
 * month, and the day wheel's index is the day minus one. getDate turns those three indexes back
 * into a Date. Confirm reports that date and closes the popup, cancel and the blank area only
 * close it, and every close is forwarded as onDismiss.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.Utils;
import com.ixlenor.zentenia.widget.wheelview.OnWheelChangedListener;
import com.ixlenor.zentenia.widget.wheelview.WheelView;
import com.ixlenor.zentenia.widget.wheelview.adapter.NumericWheelAdapter;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.Calendar;
import java.util.Date;

public class DateSelector extends BaseController implements FindView, PopupWindow.OnDismissListener, View.OnClickListener{
	
	private final String TAG = DateSelector.class.getSimpleName();
	
	private PopupWindow mWindow;
	private View mRootView;
	
	@Resize(enable = true, id = R.id.tvMonth, textEnable = true)
	private TextView tvMonth;
	@Resize(enable = true, id = R.id.tvDay, textEnable = true)
	private TextView tvDay;
	@Resize(enable = true, id = R.id.tvYear, textEnable = true)
	private TextView tvYear;

	@Resize(enable = true, id = R.id.wvYear)
	private WheelView wvYear;
	@Resize(enable = true, id = R.id.wvMonth)
	private WheelView wvMonth;
	@Resize(enable = true, id = R.id.wvDay)
	private WheelView  wvDay;

	
	@Resize(enable = true, id = R.id.tvConfirm,onClick = true, textEnable = true )
	private TextView tvConfirm;
	@Resize(enable = true, id = R.id.tvCancel,onClick = true, textEnable = true )
	private TextView tvCancel;
	@Resize(id = R.id.vSpace, onClick = true )
	private View vSpace;
	
	
	/**
	 * Receives onSelected at construction and on confirm, and onDismiss whenever the popup closes;
	 * when it is null, both calls are skipped.
	 */
	private DateSelectorListener mSelectorListener;
	
	public DateSelector(Activity ctx, DateSelectorListener selectorListener) {
		this(ctx, selectorListener, DEFAULT_YEAR_COUNT);
	}
	
	
	/**
	 * yearCount sets how many years before the current one the year wheel reaches back; it is
	 * stored before initPopWindow because initDatas reads it to compute minYear.
	 */
	public DateSelector(Activity ctx, DateSelectorListener selectorListener, int yearCount) {
		super(ctx, null);
		MAX_YEAR_COUNT=yearCount;
		mSelectorListener = selectorListener;
		initPopWindow(ctx);
	}

	private void initPopWindow(Context ctx) {
		mRootView = LayoutInflater
				.from(ctx)
				.inflate( R.layout.date_selector, null);
		// reSize is given this FindView, whose IfindView searches mRootView, so the layout has to
		// be inflated before the annotated fields can be bound.
		LayoutUtils.reSize(ctx, this);
		// Full-screen and focusable, so the popup covers the activity and takes input while it is
		// shown.
		mWindow = new PopupWindow(mRootView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		mWindow.setTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(this);
		initDatas();
	}
	
	public void setConfirmTxt(String text) {
		tvConfirm.setText(text);
	}
	
	public static interface DateSelectorListener {
		void onSelected(Date date);
		
		void onDismiss();
	}

	
	
	
	
	public void dismiss() {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	/**
	 * Opens the popup at the bottom-left of the anchor's root view only when the users manager has
	 * at least one student; otherwise it shows a toast and returns false.
	 */
	public boolean show(View view) {
		boolean isShowing = false;
		if (!ListUtil.isListEmpty(ZenteNiaUsersManager.getInstance().getStudents())) {
			mWindow.showAtLocation(view.getRootView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			isShowing = true;
		} else {
			ToastUtil.toast("");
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
	protected String getTag() {
		return TAG;
	}
	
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
			dismiss();
			break;
		case R.id.tvConfirm:
			if(mSelectorListener!=null){
				// onSelected runs before dismiss, so the listener gets the date before its
				// onDismiss call.
				mSelectorListener.onSelected(getDate());
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * With the default of 4 the year wheel has five entries, from four years back up to the
	 * current year.
	 */
	static final int DEFAULT_YEAR_COUNT = 4;
	int MAX_YEAR_COUNT = DEFAULT_YEAR_COUNT;
	
	private int minYear;
	private int mLimitYearCount = 5;

	
	private void initDatas(){
		Calendar cal = Calendar.getInstance();
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1;
		int day=cal.get(Calendar.DATE);
		
		// minYear is the value at year-wheel index 0; getDate and the day listener both add the
		// wheel index to it.
		minYear=year-MAX_YEAR_COUNT;
		initYear(year);
		initMonth();
		initDay(year,month);
		wvYear.setCurrentItem(year-3);
		wvMonth.setCurrentItem(month-1);
		wvDay.setCurrentItem(day-1);
		// The day wheel follows the chosen year and month, e.g. 30 days for April.
		OnWheelChangedListener dayRange = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				initDay(minYear+wvYear.getCurrentItem(), wvMonth.getCurrentItem()+1);
			}
		};
		wvYear.addChangingListener(dayRange);
		wvMonth.addChangingListener(dayRange);
		
		wvYear.setVisibleItems(5);
		wvMonth.setVisibleItems(5);
		wvDay.setVisibleItems(5);
		// The listener is told about today's date during construction, before the popup is ever
		// shown.
		if (mSelectorListener != null) {
			mSelectorListener.onSelected(new Date());
		}
	}
	
	private void initYear(int year){
	    // Both ends are inclusive: with a count of 4 the wheel holds five years, and index 4 is
	    // the current year, which the last line of this method selects.
	    NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext,year-MAX_YEAR_COUNT, year);
	    numericWheelAdapter.setLabel("");
		wvYear.setViewAdapter(numericWheelAdapter);
		wvYear.setCyclic(false);
		wvYear.setCurrentItem(numericWheelAdapter.getItemsCount()-1);
		
	}
	
	private void initMonth(){
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext,1, 12,"%02d");
		numericWheelAdapter.setLabel("");
		wvMonth.setViewAdapter(numericWheelAdapter);
		wvMonth.setCyclic(true);//可循环
	}
	
	
	/**
	 * The day count comes from the year and month passed here: the current month at construction,
	 * then the wheels' year and month whenever either changes.
	 */
	private void initDay(int year,int month){
		NumericWheelAdapter numericWheelAdapter=new NumericWheelAdapter(mContext,1, Utils.getDayByYear_Month(year, month),"%02d");
		numericWheelAdapter.setLabel("");
		wvDay.setViewAdapter(numericWheelAdapter);
		wvDay.setCyclic(true);
	}

	/**
	 * The month index is zero-based, which matches the deprecated Date(year-1900, month, day)
	 * constructor, so it is passed unchanged, while day index 0 means day 1. Example: year index 2
	 * with minYear M, month index 3 and day index 9 give the 10th of April in year M+2.
	 */
	public Date getDate(){
		int year=minYear+wvYear.getCurrentItem();
		int month=wvMonth.getCurrentItem();
		int day=wvDay.getCurrentItem()+1;
		return new Date(year-1900,month, day);
	}
	

}
