package com.ixlenor.zentenia.widget.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu; icon may be null.
 */
public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
