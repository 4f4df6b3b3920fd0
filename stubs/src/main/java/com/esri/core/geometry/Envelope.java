// Plain stand-in for the ArcGIS Envelope geometry, written from the app's callers.
package com.esri.core.geometry;

public class Envelope extends Geometry {

	private double xMin, yMin, xMax, yMax;

	public Envelope() {
	}

	public Envelope(double xMin, double yMin, double xMax, double yMax) {
		this.xMin = xMin;
		this.yMin = yMin;
		this.xMax = xMax;
		this.yMax = yMax;
	}

	public void setXMin(double x) {
		xMin = x;
	}

	public void setYMin(double y) {
		yMin = y;
	}

	public void setXMax(double x) {
		xMax = x;
	}

	public void setYMax(double y) {
		yMax = y;
	}

	public double getWidth() {
		return xMax - xMin;
	}

	public double getHeight() {
		return yMax - yMin;
	}

	public Point getCenter() {
		return new Point((xMin + xMax) / 2, (yMin + yMax) / 2);
	}

	/** Copies this envelope's bounds into the given one. */
	public void queryEnvelope(Envelope out) {
		out.xMin = xMin;
		out.yMin = yMin;
		out.xMax = xMax;
		out.yMax = yMax;
	}
}
