/*
 * Item index i shows min + i, so there are max − min + 1 items. For example, min 1, max 12 and
 * format "%02d" give twelve items from "01" to "12", each followed by the label.
 */
package com.ixlenor.zentenia.widget.wheelview.adapter;

import android.content.Context;

/**
 * The numbers min..max, each formatted with format (e.g. "%02d") when given and followed by the label.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int mMin, mMax;
	private final String mFormat;
	private String mLabel = "";

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		super(context);
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = mMin + index;
		// setLabel sends no data change event, so a new label appears only when the wheel next
		// draws its items.
		return (mFormat == null ? Integer.toString(value) : String.format(mFormat, value)) + mLabel;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}
}
