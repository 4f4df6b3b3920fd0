// Plain stand-in for the ArcGIS LocatorGeocodeResult, written from the app's callers: an address and its point.
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;

public class LocatorGeocodeResult {

	private final String address;
	private final Point location;

	LocatorGeocodeResult(String address, Point location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public Point getLocation() {
		return location;
	}
}
