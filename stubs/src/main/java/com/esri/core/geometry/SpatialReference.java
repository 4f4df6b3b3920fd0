// Plain stand-in for the ArcGIS SpatialReference, written from the app's callers: a well-known id.
package com.esri.core.geometry;

public class SpatialReference {

	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}
}
