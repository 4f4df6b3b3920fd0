/*
 * Shows four news categories as swipeable pages under a sliding tab strip. onCreate inflates the
 * layout, sets the top bar title and gives the ViewPager a myPagerAdapter. It then binds the tab
 * strip to that pager. The adapter builds each page's fragment by position and takes the tab
 * labels from its title array, so page i always pairs with title[i].
 */
package com.ixlenor.zentenia.activity.course;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.fragment.parentCircle.EnterCounselingFragment;
import com.ixlenor.zentenia.fragment.parentCircle.OtherCounselingFragment;
import com.ixlenor.zentenia.fragment.parentCircle.SecurityCounselingFragment;
import com.ixlenor.zentenia.fragment.parentCircle.StudyCounselingFragment;

/**
 * 美国资讯界面
 */
public class UsaNewsActivity extends ToolBarActivity {


    private String mParam1;
    private String mParam2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    PagerSlidingTabStrip tabs;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_college_counseling);
        setTopBar(R.string.usa_news);
        viewPager = (ViewPager) findViewById(R.id.fa_viewPager3);
        // The adapter is attached before the tab strip is bound, because the strip reads the page
        // count and the titles from the pager's adapter.
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager()));
        tabs =(PagerSlidingTabStrip) findViewById(R.id.fa_tabs3);
        // Tabs get zero left and right padding inside the strip.
        tabs.setTabPaddingLeftRight(0);
        tabs.setViewPager(viewPager);

    }

    /**
     * Page count and titles both come from the title array, while the fragments come from the
     * switch in getItem. Adding a category means adding both a title and a matching case.
     */
    class myPagerAdapter extends FragmentPagerAdapter {

        SecurityCounselingFragment securityCounseling;
        StudyCounselingFragment studyCounseling;
        EnterCounselingFragment enterCounseling;
        OtherCounselingFragment otherCounseling;
        String[] title = {"安全资讯", "学业资讯", "升学资讯", "其它资讯"};

        public myPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 would return null, but getCount limits the pager to 4
            // pages. FragmentPagerAdapter calls getItem only when its FragmentManager has no
            // fragment for that position yet, so each field holds the most recently created
            // instance.
            BaseFragment f = null;

            switch (position) {
                case 0:
                    securityCounseling = new SecurityCounselingFragment();
                    f = securityCounseling;
                    break;
                case 1:
                    studyCounseling = new StudyCounselingFragment();
                    f = studyCounseling;
                    break;
                case 2:
                    enterCounseling = new EnterCounselingFragment();
                    f = enterCounseling;
                    break;
                case 3:
                    otherCounseling = new OtherCounselingFragment();
                    f = otherCounseling;
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            // Returns 4 with the current titles.
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes straight into title, so it must lie within 0 to getCount() - 1.
            return title[position];
        }
    }
}
