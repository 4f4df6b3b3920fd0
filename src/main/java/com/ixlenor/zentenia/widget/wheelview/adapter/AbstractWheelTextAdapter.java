/*
 * Subclasses supply the item count and getItemText. getItem builds a centred, padded TextView once
 * and later only resets the text of the view it is handed, which fits WheelView passing back its
 * one cached view. notifyDataChangedEvent calls every registered observer when a subclass asks.
 */
package com.ixlenor.zentenia.widget.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose items are centred TextViews showing getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A cached view must be one this method made; when it is null, a fresh TextView is built
		// and styled.
		TextView view = (TextView) cachedView;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			view.setTextSize(18);
			view.setTextColor(0xff333333);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(padding, padding, padding, padding);
		}
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Tells the wheels showing this adapter that its data changed.
	 */
	protected void notifyDataChangedEvent() {
		// Looping over a copy lets an observer register or unregister during onChanged without
		// disturbing the iteration.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
			observer.onChanged();
		}
	}
}
