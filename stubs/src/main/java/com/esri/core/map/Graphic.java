// Plain stand-in for the ArcGIS Graphic, written from the app's callers: a geometry, a symbol and attributes.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {

	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, new HashMap<String, Object>());
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Object getAttributeValue(String name) {
		return attributes.get(name);
	}
}
