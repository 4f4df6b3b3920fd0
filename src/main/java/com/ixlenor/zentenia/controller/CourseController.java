/*
 * Shows the selected student's timetable as a ViewPager with one WeekCourseController page per
 * week. Three labels show the titles of the previous, current and next week. The controller
 * listens on EventBus: a student change rebuilds the pages at once when the screen is active. When
 * the screen is paused, the change sets a flag, and the next onResume rebuilds. onRefresh destroys
 * the old pages before building new ones and sets the hint: state 2 shows the content and state 1
 * hides it. onDestory unregisters and destroys every page.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import de.greenrobot.event.EventBus;

public class CourseController extends BaseController implements FindView, ViewPager.OnPageChangeListener, View.OnClickListener {

	@Resize(enable = true, id = R.id.vpContent)
	private ViewPager mVpContent;

	@Resize(enable = true, id = R.id.text1, textEnable = true, onClick = true)
	private TextView text1;
	@Resize(enable = true, id = R.id.text2, textEnable = true)
	private TextView text2;
	@Resize(enable = true, id = R.id.text3, textEnable = true, onClick = true)
	private TextView text3;
	@Resize(enable = true, id = R.id.tvScoreTitleDesp, textEnable = true)
	private TextView tvScoreTitleDesp;
	
	@Resize(id = R.id.hintView, onClick=true)
	private HintView hintView;
	
	@Resize(id = R.id.llContent)
	private View llContent;

	private PagerAdapter mPageAdapter;

	/**
	 * Null until a student with weeks is loaded; its length is then the total week count, one page
	 * controller per index.
	 */
	private BaseController[] mAdapterControllers = null;

	public CourseController(Activity context) {
		super(context, R.layout.controller_course);
		LayoutUtils.reSize(context, this);
		EventBus.getDefault().register(this);
		// Runs after the views are bound and the bus is registered, so a student already selected
		// shows at once.
		onRefresh();
	}

	private void initViews() {
		mPageAdapter = new MyPager();
		// The adapter reads the array field live, so it can be attached before the array is
		// filled; notifyDataSetChanged at the end makes the pager use the new count.
		mVpContent.setAdapter(mPageAdapter);
		mVpContent.setOnPageChangeListener(this);

		int weekSize = ZenteNiaUsersManager.getInstance().getSelectedUser().getTotalWeek();
		if (weekSize > 0) {
			mAdapterControllers = new BaseController[weekSize];
		}
		for (int i = 0; i < weekSize; i++) {
			mAdapterControllers[i] = new WeekCourseController(mContext, i);
		}


		// Used directly as the page index and passed to the labels.
		int currentWeek = ZenteNiaUsersManager.getInstance().getSelectedUser().getCurrentWeek();
		mVpContent.setCurrentItem(currentWeek);
		updateSessionTitleInfo(currentWeek);
		mPageAdapter.notifyDataSetChanged();

	}

	private String getFormatTitle(int index) {
		// With 10 weeks, index 0 gives "第1周" and index 9 gives "第10周"; -1 or 10 give an empty
		// string, so the edge labels go blank.
		return (index >= 0 && index < ZenteNiaUsersManager.getInstance().getSelectedUser().getTotalWeek()) ? "第" + (index + 1) + "周" : "";

	}

	private void updateSessionTitleInfo(int index) {
		text1.setText(getFormatTitle(index - 1));
		text2.setText(getFormatTitle(index));
		text3.setText(getFormatTitle(index + 1));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateSessionTitleInfo(position);
		// Records an analytics event on every page change.
		MobclickAgent.onEvent(mContext, "timetable_change");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onDestory() {
		super.onDestory();
		EventBus.getDefault().unregister(this);
		releaseResources();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies a rebuild flagged while paused; the flag is then cleared either way.
		if (need2Refresh()) {
			onRefresh();
		}
		markWait2Refresh(false);
		MobclickAgent.onPageStart("course");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("course");
	}
	/**
	 * EventBus calls this by name on the main thread after the constructor registers the
	 * controller.
	 */
	public void onEventMainThread(BusEvent event) {
		if (EventConstat.STUDENT_CHANGED.equals(event.getMsg())) {
			if(!isOnPause()){
				onRefresh();
			}
			// When paused, the rebuild waits for onResume; when active, it has just run and the
			// flag is cleared.
			markWait2Refresh(isOnPause());
		}

	}

	/**
	 * Pages are built for the selected student on each successful call; the earlier ones are
	 * released first. All weeks are flagged, but only the current page is resumed here.
	 */
	void onRefresh() {
		// Builds only when a student can be shown and has at least one week; otherwise state 1
		// hides the content.
		if (ZenteNiaUsersManager.getInstance().canShowStudentOrSelectedStudentInfo()
				&& ZenteNiaUsersManager.getInstance().getSelectedUser().getTotalWeek() > 0) {
			// A non-null adapter means pages were built before, and they are destroyed before the
			// new ones replace them.
			if (mPageAdapter != null) {
				releaseResources();
				mAdapterControllers = null;
			}
			initViews();
			int len = mAdapterControllers == null ? 0 : mAdapterControllers.length;
			for (int i = 0; i < len; i++) {
				if (mAdapterControllers[i] != null) {
					// Marks every week page to refresh, so each one reloads when it is next
					// resumed.
					mAdapterControllers[i].markWait2Refresh(true);
				}
			}
			// The current page is resumed here; other pages are resumed in instantiateItem as the
			// pager creates them.
			mAdapterControllers[mVpContent.getCurrentItem()].onResume();
			updateHintStatu(2);
		}else{
			updateHintStatu(1);
		}
	}

	class MyPager extends PagerAdapter {
		@Override
		public int getCount() {
			return mAdapterControllers == null ? 0 : mAdapterControllers.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object key) {
			// Page keys are the controller views themselves, as returned by instantiateItem.
			return v == key;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mAdapterControllers[position].getView());
			((WeekCourseController) mAdapterControllers[position]).onResume();
			return mAdapterControllers[position].getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Guarded because the array or an entry may be null when the pager removes a page.
			if (mAdapterControllers != null && mAdapterControllers[position] != null && mAdapterControllers[position].getView() != null) {
				container.removeView(mAdapterControllers[position].getView());
			}
		}
	}

	private void releaseResources() {
		// Detaching the adapter first lets the pager remove the page views before their
		// controllers are destroyed.
		mVpContent.setAdapter(null);

		int len = mAdapterControllers == null ? 0 : mAdapterControllers.length;
		for (int i = 0; i < len; i++) {
			if (mAdapterControllers[i] != null) {
				mAdapterControllers[i].onDestory();
			}
		}
	}

	@Override
	public View IfindView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.text1:
			// Moves one week back; switchByTabTitle ignores an index outside the pages.
			switchByTabTitle(mVpContent.getCurrentItem() - 1);
			break;
		case R.id.hintView:
			// Retries only when the hint view reports that it allows a refresh.
			if(hintView.isInvalidate2Refresh()){
				onRefresh();
			}
			break;
		case R.id.text3:
			switchByTabTitle(mVpContent.getCurrentItem() + 1);
			break;
		}
	}

	private void updateHintStatu(int state){
		hintView.updateState(state);
		llContent.setVisibility(state==2? View.VISIBLE : View.GONE);
	}
	
	void switchByTabTitle(int index) {
		// With 10 pages, -1 and 10 are ignored, so the edge labels do nothing.
		if (index >= 0 && index < mPageAdapter.getCount()) {
			mVpContent.setCurrentItem(index);
		}
	}

	@Override
	protected String getTag() {
		return CourseController.class.getSimpleName();
	}

}
