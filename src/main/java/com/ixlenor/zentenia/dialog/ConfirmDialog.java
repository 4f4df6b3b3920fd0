/*
 * AlertDialog that, before the normal onCreate runs, sets its window to start with the soft
 * keyboard hidden and to resize when the keyboard opens; its constructor is protected.
 */
package com.ixlenor.zentenia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class ConfirmDialog extends AlertDialog {

	protected ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
	}
}
