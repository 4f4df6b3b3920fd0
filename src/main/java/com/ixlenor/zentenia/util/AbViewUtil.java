package com.ixlenor.zentenia.util;

import android.content.Context;

public class AbViewUtil {

	/**
	 * Scales a size given in dp to pixels for this screen.
	 */
	public static float scale(Context context, float value) {
		return value * context.getResources().getDisplayMetrics().density;
	}
}
