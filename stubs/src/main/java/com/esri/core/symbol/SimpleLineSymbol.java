// Plain stand-in for the ArcGIS SimpleLineSymbol, written from the app's callers: holds colour, width and style.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

	public enum STYLE {
		DASH
	}

	private final int color;
	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width, STYLE style) {
		this.color = color;
		this.width = width;
		this.style = style;
	}
}
