// Stand-in for MPAndroidChart's PieDataSet (v3.0 API), written from the app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
	private final List<PieEntry> mEntries;
	private final String mLabel;
	private List<Integer> mColors;
	private float mSliceSpace, mSelectionShift;

	public PieDataSet(List<PieEntry> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	/**
	 * Not clamped or converted to pixels here, unlike MPAndroidChart.
	 */
	public void setSliceSpace(float space) {
		mSliceSpace = space;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}
}
