/*
 * Dialog with the dialog style, used by DialogManager for its text-input dialog; before the normal
 * onCreate it sets the window to start with the soft keyboard hidden and to resize when the
 * keyboard opens.
 */
package com.ixlenor.zentenia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixlenor.zentenia.R;

public class FolderCreateDialog extends Dialog {
	public FolderCreateDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
	}
}
