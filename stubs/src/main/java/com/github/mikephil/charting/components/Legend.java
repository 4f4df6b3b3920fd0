// Stand-in for MPAndroidChart's Legend (v3.0 API), written from the app's callers: it only keeps its settings.
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendPosition { RIGHT_OF_CHART }

	public enum LegendDirection { LEFT_TO_RIGHT }

	private LegendPosition mPosition;
	private LegendDirection mDirection;
	private float mXEntrySpace, mYEntrySpace;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public void setDirection(LegendDirection direction) {
		mDirection = direction;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}
}
