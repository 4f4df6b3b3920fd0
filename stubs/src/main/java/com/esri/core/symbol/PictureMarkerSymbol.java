// Plain stand-in for the ArcGIS PictureMarkerSymbol, written from the app's callers: holds its picture.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {

	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}
}
