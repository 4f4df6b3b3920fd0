// Plain stand-in for the ArcGIS GeometryEngine, written from the app's callers: projects points between WGS84
// (4326) and spherical Web Mercator (102100/3857).
package com.esri.core.geometry;

public class GeometryEngine {

	private static final double RADIUS = 6378137.0;

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		Point p = (Point) geometry;
		boolean fromMercator = isMercator(from), toMercator = isMercator(to);
		if (fromMercator == toMercator) {
			return new Point(p.getX(), p.getY());
		}
		if (toMercator) {
			return new Point(RADIUS * Math.toRadians(p.getX()), RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.getY()) / 2)));
		}
		return new Point(Math.toDegrees(p.getX() / RADIUS), Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / RADIUS)) - Math.PI / 2));
	}

	private static boolean isMercator(SpatialReference sr) {
		return sr != null && (sr.getID() == 102100 || sr.getID() == 3857);
	}
}
