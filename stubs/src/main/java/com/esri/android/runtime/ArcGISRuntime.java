// Plain stand-in for the ArcGIS Android runtime licensing entry, written from the app's callers.
package com.esri.android.runtime;

public class ArcGISRuntime {

	private static String clientId;

	public static void setClientId(String id) {
		clientId = id;
	}
}
