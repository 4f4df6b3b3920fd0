// Stand-in for MPAndroidChart's PieData (v3.0 API), written from the app's callers.
package com.github.mikephil.charting.data;

public class PieData {
	private final PieDataSet mDataSet;

	public PieData(PieDataSet dataSet) {
		mDataSet = dataSet;
	}
}
