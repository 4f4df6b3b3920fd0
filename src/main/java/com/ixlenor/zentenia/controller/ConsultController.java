/*
 * Builds a tabbed news screen where a radio group and a ViewPager mirror each other: tapping a tab
 * moves the pager, and swiping checks the tab. Each page is a ConsultNewsController created for
 * one news category, and MyPager places that child's root view into the pager. Pause and resume
 * also mark page start and end for MobclickAgent under the name news.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.util.ConstData;
import com.ixlenor.zentenia.widget.ZenteNiaRadioGroup;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class ConsultController extends BaseController implements FindView, ZenteNiaRadioGroup.OnCheckedListener, ViewPager.OnPageChangeListener {

    @Resize(enable = true, id = R.id.ti1, textEnable = true)
    private View rb1;
    @Resize(enable = true, id = R.id.ti2, textEnable = true)
    private View rb2;
    @Resize(enable = true, id = R.id.ti3, textEnable = true)
    private View rb3;
    @Resize(enable = true, id = R.id.ti4, textEnable = true)
    private View rb4;

    @Resize(enable = true, id = R.id.vpContent)
    private ViewPager mVpContent;

    @Resize(enable = true, id = R.id.rgTabButtons)
    private ZenteNiaRadioGroup rgTabButtons;

    private PagerAdapter mPageAdapter;
    public final String TAG = ConsultController.class.getSimpleName();
    /**
     * getCount reports all four slots, so the category list from ConstData must supply exactly
     * four entries: fewer leaves a page with no controller, and more overruns the array.
     */
    private BaseController[] mAdapterControllers = new BaseController[4];

    public ConsultController(Activity context) {
        super(context, R.layout.controller_consult);
        LayoutUtils.reSize(context, this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("news");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("news");
    }

    private void initViews() {
        rgTabButtons.setOnCheckedChangeListener(this);
        mPageAdapter = new MyPager();
        mVpContent.setAdapter(mPageAdapter);
        mVpContent.setOnPageChangeListener(this);
        // Checks the first tab, matching the pager's starting page, so if onCheck runs it finds
        // them equal and sets nothing.
        rgTabButtons.checked(0);
        String[] types = ConstData.NewsType.getNewsCategorys();

        int length = types == null ? 0 : types.length;

        for(int i = 0 ; i < length ; i ++) {
            mAdapterControllers[i] = new ConsultNewsController(mContext,types[i]);
        }
    }

    @Override
    public View IfindView(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onCheck(ZenteNiaRadioGroup group, int checkId) {
        // The equality guard stops the round trip with onPageSelected: once the pager already
        // shows checkId, nothing is set again.
        if (mVpContent.getCurrentItem() != checkId) {
            mVpContent.setCurrentItem(checkId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe into the tab group; pager index i is tab i.
        rgTabButtons.checked(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Runs after the base teardown, which has already cancelled requests under TAG and dropped
        // this root view.
        releaseResources();
    }

    private void releaseResources() {
        // Detaching the adapter first lets the pager call destroyItem while the child controllers
        // still hold their views; destroying the children first would leave getView null and the
        // pages unremoved.
        mVpContent.setAdapter(null);
        int length = mAdapterControllers == null ? 0 : mAdapterControllers.length;
        for(int i = 0; i < length; i++) {
            if(mAdapterControllers[i] != null) {
                mAdapterControllers[i].onDestory();
            }
        }

    }

    /**
     * Uses each child's root view as the page key, so isViewFromObject can match by identity.
     */
    class MyPager extends PagerAdapter {

        @Override
        public int getCount() {
            return mAdapterControllers == null ? 0: mAdapterControllers.length;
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mAdapterControllers != null && mAdapterControllers[position] != null &&
                mAdapterControllers[position].getView() != null) {
                container.removeView(mAdapterControllers[position].getView());
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }


}
