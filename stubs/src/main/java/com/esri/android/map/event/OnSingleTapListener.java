// Plain stand-in for the ArcGIS Android single-tap listener, written from the app's callers.
package com.esri.android.map.event;

public interface OnSingleTapListener {

	void onSingleTap(float x, float y);
}
