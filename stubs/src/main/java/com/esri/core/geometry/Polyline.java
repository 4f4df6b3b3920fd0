// Plain stand-in for the ArcGIS Polyline geometry, written from the app's callers.
package com.esri.core.geometry;

public class Polyline extends MultiPath {
}
