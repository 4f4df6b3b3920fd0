/*
 * Builds a three-tab pager screen whose pages are nested fragments. The first onCreateView
 * inflates the layout, gives the ViewPager an adapter backed by the child fragment manager, and
 * binds the tab strip to that pager; later calls return the same cached view. The adapter creates
 * a new page fragment for positions 0 to 2 and takes the tab count and labels from its title
 * array.
 */
package com.ixlenor.zentenia.fragment.univ;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.fragment.college.CollegeCounselingABCFragment;
import com.ixlenor.zentenia.fragment.college.CounselingFragment;
import com.ixlenor.zentenia.fragment.college.DynamicallyBoundIndexFragment;

/**
 * 升学咨询
 * 
 */
public class CollegeCounselingFragment extends BaseFragment {
	/**
	 * Cached root view, kept across onCreateView calls so the pager and tab strip are set up only
	 * once per fragment instance.
	 */
	View view;
	PagerSlidingTabStrip tabs;

	ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires the views; when the fragment's view is recreated,
		// the already built hierarchy is returned.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_college_counseling,
					container, false);

			viewPager = (ViewPager) view.findViewById(R.id.fa_viewPager3);
			// The pages are nested fragments, so they belong to the child fragment manager.
			viewPager.setAdapter(new myPagerAdapter(getChildFragmentManager()));
			tabs = (PagerSlidingTabStrip) view.findViewById(R.id.fa_tabs3);
			tabs.setTabPaddingLeftRight(0);
			// setViewPager reads the adapter's count and page titles, so the adapter has to be set
			// on the pager before this call.
			tabs.setViewPager(viewPager);
			tabs.setTabPaddingLeftRight(5);
		}
		return view;
	}

	class myPagerAdapter extends FragmentPagerAdapter {


		/**
		 * The array length is the page count, so adding a title also needs a matching case in
		 * getItem.
		 */
		private String[] title = { "升学顾问ABC", "专家咨询", "动态升学指数" };

		CollegeCounselingABCFragment collegeCounselingABCFragment;
		CounselingFragment counselingFragment;
		DynamicallyBoundIndexFragment dynamicallyBoundIndexFragment;

		public myPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when it holds no fragment for the position; any
		 * position outside 0 to 2 returns null. Each field keeps only the last instance created
		 * for its page.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment baseFragment = null;
			switch (position) {
			case 0:
				collegeCounselingABCFragment = new CollegeCounselingABCFragment();
				baseFragment = collegeCounselingABCFragment;
				break;
			case 1:
				counselingFragment = new CounselingFragment();
				baseFragment = counselingFragment;
				break;
			case 2:
				dynamicallyBoundIndexFragment = new DynamicallyBoundIndexFragment();
				baseFragment = dynamicallyBoundIndexFragment;
				break;
			default:
				break;
			}
			return baseFragment;
		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		// 设置某个标签的样式
		private void updateTabStyles() {
			for (int i = 0; i < 4; i++) {
				ViewGroup tabsContainer = null;
				View v = tabsContainer.getChildAt(i);
				if (v instanceof TextView) {
					TextView tab = (TextView) v;
					tab.setTextColor(Color.WHITE);
				}
			}
		}
	}
}
