// Stand-in for MPAndroidChart's PieChart (v3.0 API), written from the app's callers: it keeps its settings and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
	private final Legend mLegend = new Legend();
	private PieData mData;
	private float mHoleRadius, mTransparentCircleRadius, mRotationAngle;
	private boolean mDrawCenterText, mDrawHole, mRotationEnabled, mDrawEntryLabels, mUsePercentValues;

	/**
	 * Only this constructor exists here, while MPAndroidChart also offers PieChart(Context) and a
	 * three-argument form.
	 */
	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		mData = data;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setHoleRadius(float radius) {
		mHoleRadius = radius;
	}

	public void setTransparentCircleRadius(float radius) {
		mTransparentCircleRadius = radius;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setDrawEntryLabels(boolean enabled) {
		mDrawEntryLabels = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	/** No animation here. */
	public void animateXY(int durationX, int durationY) {
	}
}
