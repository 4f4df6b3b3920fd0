// Plain stand-in for the ArcGIS Android OpenStreetMap base layer, written from the app's callers (Web Mercator).
package com.esri.android.map.osm;

import com.esri.android.map.Layer;
import com.esri.core.geometry.SpatialReference;

public class OpenStreetMapLayer extends Layer {

	public OpenStreetMapLayer() {
		super(SpatialReference.create(102100));
	}
}
