// Stand-in for MPAndroidChart's PieEntry (v3.0 API), written from the app's callers.
package com.github.mikephil.charting.data;

public class PieEntry {
	private final float mValue;
	private final String mLabel;

	public PieEntry(float value, String label) {
		mValue = value;
		mLabel = label;
	}
}
