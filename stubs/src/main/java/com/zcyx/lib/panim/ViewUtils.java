// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.panim;

import android.app.Activity;
import android.view.View;

import com.zcyx.lib.layout.LayoutUtils;

public class ViewUtils {

	public static <T extends View> T getViewForClsInParent(View parent, int id, Class<T> cls) {
		return cls.cast(parent.findViewById(id));
	}

	/** A design-px size in screen px. */
	public static int getPixels(int px, Activity act) {
		return LayoutUtils.getRate4px(px);
	}
}
