// Plain stand-in for the ArcGIS Android LocationDisplayManager, written from the app's callers: it holds its settings.
package com.esri.android.map;

import android.location.LocationListener;

public class LocationDisplayManager {

	public enum AutoPanMode {
		LOCATION
	}

	private boolean started;
	private boolean allowNetworkLocation;
	private boolean accuracyCircleOn;
	private boolean showLocation;
	private AutoPanMode autoPanMode;
	private LocationListener locationListener;

	/**
	 * Only sets a flag here, unlike ArcGIS, which starts location updates and shows the position.
	 */
	public void start() {
		started = true;
	}

	public void resume() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void setAllowNetworkLocation(boolean allow) {
		allowNetworkLocation = allow;
	}

	public void setAccuracyCircleOn(boolean on) {
		accuracyCircleOn = on;
	}

	public void setShowLocation(boolean show) {
		showLocation = show;
	}

	public void setAutoPanMode(AutoPanMode mode) {
		autoPanMode = mode;
	}

	public void setLocationListener(LocationListener listener) {
		locationListener = listener;
	}
}
