// Plain stand-in for the ArcGIS symbol type, written from the app's callers.
package com.esri.core.symbol;

public interface Symbol {
}
