// Plain stand-in for the ArcGIS LocatorFindParameters, written from the app's callers: holds the search settings.
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

public class LocatorFindParameters {

	final String text;
	Point location;
	SpatialReference locationSR;
	SpatialReference outSR;
	int maxLocations;
	double distance;

	public LocatorFindParameters(String text) {
		this.text = text;
	}

	public void setLocation(Point location, SpatialReference sr) {
		this.location = location;
		this.locationSR = sr;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setMaxLocations(int maxLocations) {
		this.maxLocations = maxLocations;
	}

	public void setOutSR(SpatialReference outSR) {
		this.outSR = outSR;
	}
}
