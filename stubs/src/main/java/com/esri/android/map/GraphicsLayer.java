// Plain stand-in for the ArcGIS Android GraphicsLayer, written from the app's callers: it keeps graphics by id.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int lastId;

	public GraphicsLayer() {
		super(null);
	}

	public int addGraphic(Graphic graphic) {
		graphics.put(++lastId, graphic);
		return lastId;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (int id : graphics.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	public void removeAll() {
		graphics.clear();
	}
}
