// Plain stand-in for the ArcGIS Point geometry, written from the app's callers.
package com.esri.core.geometry;

public class Point extends Geometry {

	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
