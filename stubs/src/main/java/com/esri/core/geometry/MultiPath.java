// Plain stand-in for the ArcGIS MultiPath geometry, written from the app's callers: it keeps its paths' points.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {

	private final List<List<Point>> paths = new ArrayList<List<Point>>();

	public void startPath(Point point) {
		paths.add(new ArrayList<Point>());
		lineTo(point);
	}

	public void lineTo(Point point) {
		paths.get(paths.size() - 1).add(point);
	}
}
