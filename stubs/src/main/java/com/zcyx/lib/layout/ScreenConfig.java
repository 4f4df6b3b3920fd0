// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.layout;

import android.content.res.Resources;

/** Screen width in px, and the width in px the layouts were designed for. */
public class ScreenConfig {
	public static final int DESIGN_W = 720;
	public static int SCRREN_W = Resources.getSystem().getDisplayMetrics().widthPixels;
}
