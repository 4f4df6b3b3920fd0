/*
 * Builder forwards each setter to a platform AlertDialog.Builder and returns itself for chaining.
 * create() hands back the dialog the wrapped builder makes, which the caller still has to show.
 */
package com.ixlenor.zentenia.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A titled message dialog with up to two buttons, built with CustomDialog.Builder.
 */
public class CustomDialog {

	public static class Builder {

		private final AlertDialog.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			mBuilder.setMessage(message);
			return this;
		}

		public Builder setContentView(View view) {
			mBuilder.setView(view);
			return this;
		}

		/**
		 * Button text comes from a string resource id; with AlertDialog a button also closes the
		 * dialog, even when the listener is null.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mBuilder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mBuilder.setNegativeButton(textId, listener);
			return this;
		}

		public Dialog create() {
			return mBuilder.create();
		}
	}
}
