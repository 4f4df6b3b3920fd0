/*
 * The content is a vertical white LinearLayout, and each addActionItem appends a padded TextView
 * row with the title and an optional left icon. Each row's click handler captures its position and
 * item. The handler reports them to the listener set at click time and always dismisses the popup,
 * listener or not.
 */
package com.ixlenor.zentenia.widget.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small pop-up menu under an anchor listing its items top to bottom; picking one reports its
 * position (in adding order) and action id, then closes the menu.
 */
public class QuickAction extends PopupWindow {
	private final LinearLayout mList;
	private final int mPadding;
	private OnActionItemClickListener mListener;

	public QuickAction(Context context) {
		super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mList = (LinearLayout) getContentView();
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(Color.WHITE);
		// 12 dp in pixels: at density 2.0 this is 24 px, so rows get 48 px left and right and 24
		// px top and bottom.
		mPadding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// The position is the child count before this row is added, so the first item gets 0, the
		// second 1, and so on.
		final int pos = mList.getChildCount();
		TextView view = new TextView(mList.getContext());
		view.setText(item.title);
		view.setTextColor(0xff333333);
		view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		view.setPadding(mPadding * 2, mPadding, mPadding * 2, mPadding);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.actionId);
				}
				dismiss();
			}
		});
		mList.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
