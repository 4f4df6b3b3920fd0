/*
 * Shows the selected student's score report as one ViewPager page per score session, each backed
 * by a ScoreSessionItemController. initScores rebuilds that controller array from the user's
 * session list and selects the last session. The three title views show the previous, current and
 * next session names around the pager position. A STUDENT_CHANGED bus event refreshes at once when
 * visible, or sets the wait-to-refresh flag that onResume checks. GPA callbacks from the page
 * controllers update the GPA text only for the page on screen.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.analyze.AnalyzeActivity;
import com.ixlenor.zentenia.activity.results.ResultsContrastActivity;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.BBSUtil;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ScoreController extends BaseController implements FindView,
		ViewPager.OnPageChangeListener, View.OnClickListener {
	@Resize(id = R.id.hintView, onClick = true)
	private HintView hintView;
	@Resize(id = R.id.tvGpa, textEnable = true, enable = true)
	private TextView tvGpa;
	@Resize(id = R.id.tvGpyValue, textEnable = true, enable = true)
	private TextView tvGpaValue;
	@Resize(id = R.id.text1, textEnable = true, enable = true, onClick = true)
	private TextView text1;
	@Resize(id = R.id.text2, textEnable = true, enable = true)
	private TextView text2;
	@Resize(id = R.id.text3, textEnable = true, enable = true, onClick = true)
	private TextView text3;
	@Resize(id = R.id.vpContent, enable = true)
	private ViewPager mVpContent;
	@Resize(id = R.id.llContent)
	private View llContent;

	@Resize(id = R.id.tvGpaAnalysis, enable = true, onClick = true, textEnable = true)
	private TextView tvGpaAnalysis;
	@Resize(id = R.id.tvScoreCompare, enable = true, onClick = true, textEnable = true)
	private TextView tvScoreCompare;
	@Resize(id = R.id.tvScoreTitleDesp, enable = true, textEnable = true)
	private TextView tvScoreTitleDesp;

	private PagerAdapter mPageAdapter;
	/**
	 * One controller per score session, in the order of getScoreSessions; null until sessions
	 * exist. MyPager reads its count and pages from here.
	 */
	private ScoreSessionItemController[] mAdapterControllers = null;

	public ScoreController(Activity context) {
		super(context, R.layout.controller_score);
		// Binding the annotated view fields comes first, because initViews and onRefresh use them.
		// The bus registration is undone in onDestory.
		LayoutUtils.reSize(context, this);
		initViews();
		EventBus.getDefault().register(this);
		onRefresh();
	}

	private void initViews() {
		mPageAdapter = new MyPager();
		mVpContent.setAdapter(mPageAdapter);
		mVpContent.setOnPageChangeListener(this);
		initScores();
	}

	/**
	 * Destroys the old page controllers before building new ones, then re-sets the adapter so the
	 * pager picks up the new count. After the loop index equals the session count, so index - 1
	 * selects the last session: with 3 sessions, page 2 is shown.
	 */
	void initScores() {
		releaseScoreControllers();
		List<String> scoreSessions = ZenteNiaUsersManager.getInstance()
				.getSelectedUser().getScoreSessions();
		if (ListUtil.isListEmpty(scoreSessions)) {
			updateHintStatu(1);
		} else {
			int index = 0;
			if (!ListUtil.isListEmpty(scoreSessions))
				mAdapterControllers = new ScoreSessionItemController[scoreSessions
						.size()];
			for (String item : scoreSessions)
				mAdapterControllers[index++] = new ScoreSessionItemController(
						mContext, item, mGPAListener);
			mVpContent.setAdapter(mPageAdapter);
			mVpContent.setCurrentItem(index - 1);
			updateSessionTitleInfo(index - 1);
		}
	}

	/**
	 * Null before any sessions have been built; otherwise the controller of the page now shown.
	 */
	ScoreSessionItemController getCurrentController() {
		return mAdapterControllers == null ? null : mAdapterControllers[mVpContent
				.getCurrentItem()];
	}

	/**
	 * Expects "year_termIndex", such as "2015_1". That gives "2015", then the term name BBSUtil
	 * returns for "1", joined across a line break with the year and season suffixes. A title
	 * without "_" makes indexOf return -1, and substring then throws.
	 */
	private String getFormatTitle(String title) {
		int indexOfSplit = title.indexOf("_");
		String year = title.substring(0, indexOfSplit);
		String term = BBSUtil.getTermNameByIndex(title.substring(indexOfSplit + 1));
		return year + "年\n" + term + "季";
	}

	/**
	 * Fills the tab strip: text1 shows the previous session, text2 the current one, and text3 the
	 * next, with the ends left blank. With 3 sessions, position 0 blanks text1 and position 2
	 * blanks text3, because 2 + 1 == 3.
	 */
	private void updateSessionTitleInfo(int position) {
		int count = mPageAdapter.getCount();
		text1.setText(position == 0 ? ""
				: getFormatTitle(ZenteNiaUsersManager.getInstance()
						.getSelectedUser()
						.getSelectedScoreSession(position - 1)));
		text2.setText(getFormatTitle(ZenteNiaUsersManager.getInstance()
				.getSelectedUser().getSelectedScoreSession(position)));
		text3.setText(position + 1 == count ? ""
				: getFormatTitle(ZenteNiaUsersManager.getInstance()
						.getSelectedUser()
						.getSelectedScoreSession(position + 1)));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateSessionTitleInfo(position);
		// Resumes the newly shown page so it can load or refresh its own data.
		mAdapterControllers[position].onResume();
		MobclickAgent.onEvent(mContext, "school_report_change");
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onDestory() {
		super.onDestory();
		releaseResources();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Hint state 1 hides the content when no student can be shown or there are no sessions.
	 * Otherwise it rebuilds the pages, flags every page to refresh, resumes the visible one and
	 * shows the content with state 2.
	 */
	void onRefresh() {
		if (!ZenteNiaUsersManager.getInstance().canShowStudentOrSelectedStudentInfo()
				|| ListUtil.isListEmpty(ZenteNiaUsersManager.getInstance()
						.getSelectedUser().getScoreSessions())) {
			updateHintStatu(1);
		} else {
			initScores();
			int size = mAdapterControllers == null ? 0 : mAdapterControllers.length;
			for (int index = 0; index < size; index++) {
				if (mAdapterControllers[index] != null)
					mAdapterControllers[index].markWait2Refresh(true);
			}
			mAdapterControllers[mVpContent.getCurrentItem()].onResume();
			updateHintStatu(2);
		}
	}

	/**
	 * Only state 2 makes the content layout visible; every other state hides it and leaves the
	 * hint view in charge.
	 */
	private void updateHintStatu(int status) {
		hintView.updateState(status);
		llContent.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set by onEventMainThread while paused, so a student change made off-screen
		// is applied here. It is cleared afterwards either way.
		if (need2Refresh())
			onRefresh();
		markWait2Refresh(false);
		MobclickAgent.onPageStart("schoolreport");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("schoolreport");
	}

	public void onEventMainThread(BusEvent event) {
		if (EventConstat.STUDENT_CHANGED.equals(event.getMsg())) {
			if (!isOnPause())
				onRefresh();
			// Stores whether the refresh was deferred: true while paused, false once it has
			// already run.
			markWait2Refresh(isOnPause());
		}
	}

	private void releaseResources() {
		releaseScoreControllers();
	}

	void releaseScoreControllers() {
		// Detaching the adapter first keeps the pager from asking for views of controllers that
		// are being destroyed.
		mVpContent.setAdapter(null);
		int length = mAdapterControllers == null ? 0 : mAdapterControllers.length;
		for (int index = 0; index < length; index++)
			if (mAdapterControllers[index] != null)
				mAdapterControllers[index].onDestory();
	}

	@Override
	public View IfindView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			// switchByTabTitle ignores targets outside 0..count-1, so tapping a blank end title
			// does nothing.
			switchByTabTitle(mVpContent.getCurrentItem() - 1);
			break;
		case R.id.text3:
			switchByTabTitle(mVpContent.getCurrentItem() + 1);
			break;
		case R.id.tvScoreCompare:
			mContext.startActivity(new Intent(mContext,
					ResultsContrastActivity.class));
			break;
		case R.id.tvGpaAnalysis:
			mContext.startActivity(new Intent(mContext, AnalyzeActivity.class));
			break;
		case R.id.hintView:
			// The hint view decides whether its current state allows a retry.
			if (hintView.isInvalidate2Refresh())
				onRefresh();
			break;
		}
	}

	void switchByTabTitle(int index) {
		if (index >= 0 && index < mPageAdapter.getCount())
			mVpContent.setCurrentItem(index);
	}

	@Override
	protected String getTag() {
		return ScoreController.class.getSimpleName();
	}

	/**
	 * Any page controller may report GPA progress, including off-screen ones. Each callback checks
	 * that the session belongs to the current page before touching the shared GPA text, showing
	 * "--" while it loads.
	 */
	private ScoreSessionItemController.OnLoadGPAListener mGPAListener = new ScoreSessionItemController.OnLoadGPAListener() {

		@Override
		public void onLoading(String session) {
			ScoreSessionItemController current = getCurrentController();
			if (current != null && current.checkIsSelfByYearTerm(session))
				tvGpaValue.setText("--");
		}

		@Override
		public void onSuccess(String session, String gpa) {
			ScoreSessionItemController current = getCurrentController();
			if (current != null && current.checkIsSelfByYearTerm(session))
				tvGpaValue.setText("" + gpa);
		}
	};

	/**
	 * Pages are the controllers' own views: instantiateItem adds the view and returns it as the
	 * page key, which isViewFromObject then matches by identity.
	 */
	class MyPager extends PagerAdapter {
		@Override
		public int getCount() {
			return mAdapterControllers == null ? 0 : mAdapterControllers.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mAdapterControllers[position].getView());
			return mAdapterControllers[position].getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Guarded because destroyItem can run after the controller array was replaced or its
			// views released.
			if (mAdapterControllers != null
					&& mAdapterControllers[position] != null
					&& mAdapterControllers[position].getView() != null)
				container.removeView(mAdapterControllers[position].getView());
		}
	}
}
