/*
 * Puts a content view, or a layout inflated without a parent, into a focusable popup that is as
 * wide as allowed and as tall as its content. findViewById searches that content, and
 * showPopupWindow drops it below the anchor.
 */
package com.ixlenor.zentenia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width drop-down panel under an anchor; a touch outside or back closes it.
 */
public class MorePopWindow extends PopupWindow {

	public MorePopWindow(Context context, View contentView) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches and the back key dismiss the popup;
		// being transparent, it leaves the content's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public MorePopWindow(Activity activity, int layoutRes) {
		this(activity, LayoutInflater.from(activity).inflate(layoutRes, null));
	}

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	public void showPopupWindow(View anchor) {
		showAsDropDown(anchor);
	}
}
