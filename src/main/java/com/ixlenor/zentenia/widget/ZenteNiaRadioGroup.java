package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs (its direct children), identified by their index. A tap only reports the index to
 * the listener; the tab shows as checked (selected) once checked(index) is called.
 */
public class ZenteNiaRadioGroup extends LinearLayout implements View.OnClickListener {
	private OnCheckedListener mListener;

	public ZenteNiaRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onCheck(this, indexOfChild(v));
		}
	}

	public void checked(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedListener listener) {
		mListener = listener;
	}

	public interface OnCheckedListener {
		void onCheck(ZenteNiaRadioGroup group, int id);
	}
}
