// Plain stand-in for the ArcGIS Android map layer base class, written from the app's callers.
package com.esri.android.map;

import com.esri.core.geometry.SpatialReference;

public class Layer {

	final SpatialReference spatialReference;
	boolean initialized;

	protected Layer(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	/** True once the layer has been added to a map. */
	public boolean isInitialized() {
		return initialized;
	}

	public boolean isVisible() {
		return true;
	}

	/** Layers are not drawn by this stand-in, so their order has no effect. */
	public void bringToFront(int index) {
	}
}
