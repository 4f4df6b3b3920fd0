/*
 * Wraps the given strings in a fresh ArrayAdapter with the platform's stock spinner layouts, so
 * each setList call replaces the earlier entries.
 */
package com.ixlenor.zentenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A Spinner that shows a plain list of strings.
 */
public class CustomerSpinner extends Spinner {

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);
		// The closed spinner uses the compact item row, while the open list uses the roomier
		// drop-down row.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}
}
