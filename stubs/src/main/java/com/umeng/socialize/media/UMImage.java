// Plain stand-in for the Umeng share image, written from the app's callers: holds its drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
