// Stand-in for NiceSpinner (org.angmarch.views), written from the app's callers.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/** Shows the selected item; a tap lists the items in a popup, and a choice is shown and reported. */
public class NiceSpinner extends TextView {
	private final ListPopupWindow mPopup;
	private List<?> mItems;
	private AdapterView.OnItemSelectedListener mListener;

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPopup = new ListPopupWindow(context);
		mPopup.setAnchorView(this);
		mPopup.setModal(true);
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setText(String.valueOf(mItems.get(position)));
				mPopup.dismiss();
				if (mListener != null)
					mListener.onItemSelected(parent, view, position, id);
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItems != null && !mItems.isEmpty())
					mPopup.show();
			}
		});
	}

	public <T> void attachDataSource(List<T> items) {
		mItems = items;
		// Unlike the library, this stub's popup lists every item, the shown one included, and
		// draws no dropdown arrow.
		mPopup.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, items));
		setText(items.isEmpty() ? "" : String.valueOf(items.get(0)));
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mListener = listener;
	}
}
