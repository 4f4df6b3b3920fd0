/*
 * Shows a list of strings as ViewPager pages. Each page shows its own formatted title in the
 * middle, with the previous and next titles beside it, left blank at the two ends. setData stores
 * the list and its size, builds a fresh adapter and registers this controller for page changes.
 * Each page selection hands the raw string to the single ItemSelectedListener. Page views are
 * cached per position in mViews and reused when the pager instantiates the same position again.
 * onDestory detaches the adapter and then clears both the list and the cache.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizionScrollView extends BaseController implements ViewPager.OnPageChangeListener {

	private final String TAG = HorizionScrollView.class.getSimpleName();

	class MyAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Returns the size captured in setData, so later changes to the list's length are not
			// seen until setData runs again.
			return mSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View ret = null;
			// A cached view is reused as is. Inflation and text sizing happen only the first time
			// a position is shown.
			if (mViews.containsKey(position)) {
				ret = mViews.get(position);
			}
			if (ret == null) {
				ret = LayoutInflater.from(mContext).inflate(R.layout.horizion_scrollview_item, null);
				mViews.put(position, ret);
				LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(ret, R.id.text1, TextView.class));
				LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(ret, R.id.text2, TextView.class));
				LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(ret, R.id.text3, TextView.class));
			}
			container.addView(ret);
			// All three texts are set on every instantiate, so a reused view always shows current
			// neighbours.
			ViewUtils.getViewForClsInParent(ret, R.id.text2, TextView.class).setText(getFormatTitle(mDatas.get(position)));
			ViewUtils.getViewForClsInParent(ret, R.id.text1, TextView.class).setText(position == 0 ? "" : getFormatTitle(mDatas.get(position - 1)));
			// For example, with three items at position 2, position + 1 equals mSize, so the
			// right-hand text is blank. At position 0 the left-hand text is blank.
			ViewUtils.getViewForClsInParent(ret, R.id.text3, TextView.class).setText(position + 1 == mSize ? "" : getFormatTitle(mDatas.get(position + 1)));
			return ret;
		}

		private String getFormatTitle(String text) {
			// An item such as "A_B" becomes "A年第B学期". Only the underscore is replaced, and the
			// suffix is always appended.
			return text.replace("_", "年第") + "学期";
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps it in mViews for reuse by instantiateItem.
			container.removeView(mViews.get(position));
		}
	}

	final Map<Integer, View> mViews = new HashMap<Integer, View>();

	private List<String> mDatas;

	private MyAdapter mAdapter;

	private ItemSelectedListener mItemSelectListener;

	public HorizionScrollView(Activity context, ViewPager view) {
		super(context, view);
	}

	@Override
	public ViewPager getView() {
		return (ViewPager) super.getView();
	}

	public void addOnItemSelectListener(ItemSelectedListener listener) {
		// Replaces any earlier listener, so only one is kept.
		mItemSelectListener = listener;
	}

	int mSize = 0;

	@SuppressWarnings("static-access")
	public void setData(List<String> datas) {
		this.mDatas = datas;
		// A null list gives zero pages. A new adapter is built each time so the pager picks up the
		// new count.
		this.mSize = datas == null ? 0 : datas.size();
		mAdapter = new MyAdapter();
		getView().setAdapter(mAdapter);
		getView().setOnPageChangeListener(this);
	}

	public String getSelectedItem() {
		// Reads the string at the pager's current page index from the list given to setData.
		return mDatas.get(getView().getCurrentItem());
	}

	@SuppressWarnings("static-access")
	@Override
	public void onDestory() {
		// The adapter is detached before the list and cache are cleared, so the pager does not ask
		// for pages from emptied data.
		getView().setAdapter(null);
		if (mDatas != null)
			mDatas.clear();
		if (mViews != null)
			mViews.clear();
		super.onDestory();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// The new page index maps straight into the list, and the listener gets the raw string,
		// not the formatted title.
		if (mItemSelectListener != null)
			mItemSelectListener.onSelected(mDatas.get(index));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface ItemSelectedListener {
		void onSelected(String item);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
