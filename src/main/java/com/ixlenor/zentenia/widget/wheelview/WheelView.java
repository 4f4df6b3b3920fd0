/*
 * State is mCurrent, the item on the centre line, plus mOffset, the pixels of an unfinished turn
 * kept within one item height. Drags and the Scroller both feed pixel deltas into scrollWheel,
 * which moves whole items from the offset into the current index. computeScroll drives flings, and
 * settle snaps off the leftover offset. One cached view, refilled by the adapter, draws every
 * item.
 */
package com.ixlenor.zentenia.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixlenor.zentenia.widget.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It draws the adapter's item views around the current item, which sits
 * between two lines in the middle. Dragging or flinging turns it, and on release it settles on the
 * nearest item; a cyclic wheel wraps around at both ends. The changing listeners hear every change
 * of the current item.
 */
public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	private int mCurrent, mVisibleItems = 5, mItemHeight, mOffset, mLastY;
	private boolean mCyclic, mTouching;
	private View mCachedItem;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mLinePaint = new Paint();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the current item within a shorter data set.
			mCurrent = Math.max(0, Math.min(mCurrent, getItemsCount() - 1));
			mOffset = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.LTGRAY);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current one, so dragging upward gives a
				// positive delta and turns towards later items.
				scrollWheel((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastY = 0;
				// The velocity is negated so that an upward fling runs towards later items.
				// computeScroll turns the fling's positions into deltas from mLastY, and the wide
				// bounds leave the fling effectively unlimited.
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x3fffffff, 0x3fffffff);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		mObserver.onChanged();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/**
	 * An index out of range wraps around on a cyclic wheel and is ignored on any other.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Java's % keeps the sign, so count is added before the second %: with count 5, -1
			// becomes 4 and 7 becomes 2.
			index = (index % count + count) % count;
		}
		if (index != mCurrent) {
			int old = mCurrent;
			mCurrent = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		// A single view is reused for every index, so a returned view is valid only until the next
		// call.
		return mCachedItem = mAdapter.getItem(index, mCachedItem, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		mItemHeight = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			View item = getItemView(i);
			item.measure(0, 0);
			width = Math.max(width, item.getMeasuredWidth());
			mItemHeight = Math.max(mItemHeight, item.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		int top = (getHeight() - mItemHeight) / 2;
		// The rows needed on each side of the centre, plus a margin for the offset: a 200 px view
		// with 40 px items gives top 80 and side 80/40 + 2 = 4, so current−4 to current+4 are
		// drawn.
		int side = top / mItemHeight + 2;
		for (int i = -side; i <= side; i++) {
			int index = mCurrent + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View item = getItemView(index);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), mItemHeight);
			canvas.save();
			canvas.translate(0, top + i * mItemHeight - mOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
	}

	/**
	 * Turns the wheel by delta pixels (positive moves towards later items); a non-cyclic wheel
	 * stops at its ends.
	 */
	private void scrollWheel(int delta) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		mOffset += delta;
		// Whole items in the offset move the index. With height 40, offset 10 and delta 75 give
		// 85, so target is current+2 and the offset becomes 5. Division and % truncate toward
		// zero, so −85 gives current−2 and −5.
		int target = mCurrent + mOffset / mItemHeight;
		mOffset %= mItemHeight;
		// A non-cyclic wheel stops at its first item and also drops a negative offset there, so it
		// cannot be pulled past the top.
		if (!mCyclic && (target < 0 || target == 0 && mOffset < 0)) {
			target = 0;
			mOffset = 0;
		}
		if (!mCyclic && (target >= count || target == count - 1 && mOffset > 0)) {
			target = count - 1;
			mOffset = 0;
		}
		setCurrentItem(target);
		invalidate();
	}

	/**
	 * Scrolls the rest of the way to the nearest item.
	 */
	private void settle() {
		if (mOffset == 0) {
			return;
		}
		// More than half an item left goes on to the next item, otherwise back: with height 40,
		// offset 25 gives distance 15, and offset 15 gives −15. Exactly half goes back.
		int distance = Math.abs(mOffset) * 2 > mItemHeight ? (mOffset > 0 ? mItemHeight : -mItemHeight) - mOffset : -mOffset;
		mLastY = 0;
		mScroller.startScroll(0, 0, 0, distance);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Any event except up or cancel counts as still touching, so settling waits until the
		// finger lifts; a running fling leaves settling to computeScroll.
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (!mTouching && mScroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollWheel(y - mLastY);
			mLastY = y;
			invalidate();
		} else if (!mTouching) {
			settle();
		}
	}
}
