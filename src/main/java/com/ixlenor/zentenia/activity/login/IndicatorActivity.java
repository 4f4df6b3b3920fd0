/*
 * Shows a four-page swipeable intro of full-screen images. When the skip view on the final page is
 * tapped, it stores a launch flag and moves to the sign-in screen. onCreate builds the pager
 * adapter and gives it a skip callback. The adapter inflates a view per instantiated position,
 * keeps it in a position-keyed map while attached, and forwards clicks on the last page's skip
 * view to that callback. onDestroy clears the adapter's map and callback and detaches it from the
 * pager.
 */
package com.ixlenor.zentenia.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.util.SpUtil;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class IndicatorActivity extends BaseActivity implements FindView{

	MyAdapter adapter;

	@Resize(id = R.id.vpContent)
	private ViewPager vpContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator);
		// vpContent is not assigned anywhere else in this class, so this call must run after
		// setContentView and before vpContent is used below; it gets views through IfindView.
		LayoutUtils.reSize(this,this);

		adapter = new MyAdapter();
		adapter.addSkipListener(new SkipListener() {
			@Override
			public void onSkip() {
				// Stores true under this key before leaving the intro.
				SpUtil.saveBoolean("is_first_launch", true);
				
				startActivity(new Intent(IndicatorActivity.this, SignInActivity.class));
				// Finishing removes the intro from the back stack, so Back from sign-in does not
				// return here.
				finish();
			}
		});
		vpContent.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so this screen's start
		// and end events pair up.
		MobclickAgent.onPageStart("indicator");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("indicator");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the adapter drops its cached views and the skip callback, which refers to this
		// activity through its anonymous class.
		adapter.onDestory();
		vpContent.setAdapter(null);
	}
	
	interface SkipListener{
		public void onSkip();
	}
	
	static class MyAdapter extends PagerAdapter{
		
		private int[] mImgs = new int[]{
						R.drawable.indicator1,
						R.drawable.indicator2,
						R.drawable.indicator3,
						R.drawable.indicator4,
		};
		
		/**
		 * Holds only pages currently instantiated: destroyItem removes the entry, so a page swiped
		 * away and back is inflated again.
		 */
		private Map<Integer, View> mKeyViews = new HashMap<>();
		
		private SkipListener mSkipListener;
		
		@Override
		public int getCount() {
			return mImgs.length;
		}
		
		public void addSkipListener(SkipListener l){
			this.mSkipListener = l;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mKeyViews.get(position);
			if(view == null){
				view = LayoutInflater.from(container.getContext()).inflate(R.layout.indicator_layout, null);
				mKeyViews.put(position, view);
			}
			container.addView(view);
			
			// the skip button is only shown and clickable on the last page
			ViewUtils.getViewForClsInParent(view, R.id.tvSkip, View.class)
				.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
			
			// With four images, getCount() - 1 is 3, so only position 3 gets the click listener.
			// Every other position gets null, which clears any listener already set on that view.
			ViewUtils.getViewForClsInParent(view, R.id.tvSkip, View.class)
				.setOnClickListener(position == getCount() - 1 ? mOnClickListener : null);
			
			ViewUtils.getViewForClsInParent(view, R.id.ivBg, ImageView.class).setImageResource(mImgs[position]);
			
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = mKeyViews.get(position);
			container.removeView(view);
			mKeyViews.remove(position);
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After onDestory sets the callback to null, a click does nothing instead of
				// calling into a finished activity.
				if(mSkipListener != null){
					mSkipListener.onSkip();
				}
			}
		};

		public void onDestory() {
			if(mKeyViews!=null) {
				mKeyViews.clear();
			}
			mSkipListener = null;
			
		}
		
	}

	@Override
	public View IfindView(int id) {
		return findViewById(id);
	}
}
