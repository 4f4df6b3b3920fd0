package com.ixlenor.zentenia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.fragment.univ.CollegeCounselingFragment;
import com.ixlenor.zentenia.fragment.univ.CollegesRankingsFragment;
import com.ixlenor.zentenia.fragment.univ.SimulationSchoolFragment;
import com.ixlenor.zentenia.fragment.univ.SpecialistRankingFragment;

/**
 * 升学指导: tabs over the careers pages (college and major rankings, school-choice simulation and
 * college counselling).
 */
public class CareersGuidanceFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_careers_guidance, container, false);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.careers_pager);
		// The pages are nested fragments, so they belong to the child fragment manager.
		viewPager.setAdapter(new myPagerAdapter(getChildFragmentManager()));
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.careers_tabs);
		tabs.setTabPaddingLeftRight(0);
		tabs.setViewPager(viewPager);
		return view;
	}

	class myPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Title order must match the pages in getItem.
		 */
		String[] title = {"大学排名", "专业排名", "模拟选校", "升学咨询"};

		public myPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new CollegesRankingsFragment() : position == 1 ? new SpecialistRankingFragment()
					: position == 2 ? new SimulationSchoolFragment() : new CollegeCounselingFragment();
		}

		@Override
		public int getCount() {
			return title.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}
	}
}
