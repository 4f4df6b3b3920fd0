// Plain stand-in for the ArcGIS geometry base class, written from the app's callers.
package com.esri.core.geometry;

public abstract class Geometry {
}
