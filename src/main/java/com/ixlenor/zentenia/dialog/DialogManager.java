/*
 * Shows custom-layout dialogs for an activity: a text-input dialog, a two-button confirm, a
 * single-button alert and a progress message. Each public show method first goes through regist to
 * bind the one static instance to the given activity. It then calls a create method that shows a
 * dialog, gives its window a transparent background, a layout and a centered full-width size,
 * fills in its texts and stores it in mDialog. dismiss and unRegist close only the dialog held in
 * mDialog.
 */
package com.ixlenor.zentenia.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlenor.zentenia.R;

public class DialogManager {
	/**
	 * Holds the instance for the activity passed last; unRegist empties it but keeps the object,
	 * so the next regist sees a null mActivity and builds a fresh one.
	 */
	private static DialogManager mInstance;
	private Dialog mDialog;
	private Activity mActivity;
	private View.OnClickListener mOnClickListener;
	private OnGetInputListener mGetInputListener;

	private static void regist(Activity act) {
		if (mInstance == null || mInstance.mActivity != act) {
			unRegist();
			mInstance = new DialogManager(act);
		}
	}

	public static void unRegist() {
		if (mInstance != null) {
			if (mInstance.mDialog != null && mInstance.mDialog.isShowing()) {
				mInstance.mDialog.dismiss();
			}
			// mDialog is cleared even when it was not showing, so a later dismiss finds nothing to
			// close.
			mInstance.mDialog = null;
			mInstance.mActivity = null;
		}
	}

	private DialogManager(Activity act) {
		this.mActivity = act;
	}

	/**
	 * The input listener is kept in a field rather than bound to the dialog, so the shared click
	 * listener reports to whichever input dialog was created last.
	 */
	private Dialog createInputDialog(String title, String content, OnGetInputListener getInputListener, int inputType) {
        Dialog dialog = new FolderCreateDialog(mActivity);
        mGetInputListener = getInputListener;
        // show() comes first, which runs FolderCreateDialog.onCreate and its soft-input setup
        // before the layout is placed in the window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.notify_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getViewForCls(window, R.id.tvTitle, TextView.class).setText(title);
        getViewForCls(window, R.id.tvContentDesc, TextView.class).setText(content);
        // inputType is TYPE_CLASS_TEXT when the four-argument showInputDialog is used.
        getViewForCls(window, R.id.etDlgFolderName, EditText.class).setInputType(inputType);
        getViewForCls(window, R.id.tvDlgConfirm, View.class).setOnClickListener(getOnClickListener());
        getViewForCls(window, R.id.tvDlgCancel, View.class).setOnClickListener(getOnClickListener());
        getViewForCls(window, R.id.tvDlgConfirm, View.class).setSelected(true);
		mDialog = dialog;
		return mDialog;
	}

	/**
	 *
	 * @param title  标题
	 * @param content 内容
	 * @param onClickListener 确定点击 onClickListener
	 */
	private Dialog createConfirmDialog(String title, String content, View.OnClickListener onClickListener) {
		// Empty strings keep the button labels from the confirm_dialog layout, as the checks in
		// the full overload show.
		return createConfirmDialog(title, content, "", "", onClickListener);
	}

	/**
	 *
	 * @param title 标题
	 * @param content 内容
	 * @param cfmContent 确定文字 "" 为默认文字
	 * @param cclContent 取消文字 "" 为默认文字
	 * @param onClickListener 回调
	 */
	private Dialog createConfirmDialog(String title, String content, String cfmContent, String cclContent, View.OnClickListener onClickListener) {
		Dialog dialog = new AlertDialog.Builder(mActivity, R.style.dialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.confirm_dialog);
		window.setGravity(Gravity.CENTER);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getViewForCls(window, R.id.tvDConfirmTitle, TextView.class).setText(title);
		getViewForCls(window, R.id.tvDConfirmContent, TextView.class).setText(content);
		if (!TextUtils.isEmpty(cfmContent)) {
			getViewForCls(window, R.id.tvDlgConfirm, TextView.class).setText(cfmContent);
		}
		if (!TextUtils.isEmpty(cclContent)) {
			getViewForCls(window, R.id.tvDlgCancel, TextView.class).setText(cclContent);
		}
		// Both buttons share the caller's listener, which can tell them apart by view id; unlike
		// the input dialog, nothing here dismisses the dialog on click.
		getViewForCls(window, R.id.tvDlgConfirm, View.class).setOnClickListener(onClickListener);
		getViewForCls(window, R.id.tvDlgCancel, View.class).setOnClickListener(onClickListener);
		getViewForCls(window, R.id.tvDlgConfirm, View.class).setSelected(true);
		mDialog = dialog;
		return mDialog;
	}

    private Dialog createAlertDialog(String title, String content, View.OnClickListener onClickListener) {
        Dialog dialog = new AlertDialog.Builder(mActivity, R.style.dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.alert_confrim_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getViewForCls(window, R.id.tvDConfirmTitle, TextView.class).setText(title);
        getViewForCls(window, R.id.tvDConfirmContent, TextView.class).setText(content);
        getViewForCls(window, R.id.tvDlgConfirm, View.class).setOnClickListener(onClickListener);
        // Only a confirm button is wired, and it is left unselected, unlike in the confirm dialog.
        getViewForCls(window, R.id.tvDlgConfirm, View.class).setSelected(false);
        mDialog = dialog;
        return mDialog;
    }

    private Dialog createProgressDialog(String title) {
        Dialog dialog = new AlertDialog.Builder(mActivity, R.style.dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(R.layout.alert_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getViewForCls(window, R.id.tvDConfirmTitle, TextView.class).setText(title);
        // The progress dialog offers no button; vSpit is made INVISIBLE rather than GONE, so it
        // keeps its space.
        getViewForCls(window, R.id.tvDlgCancel, TextView.class).setVisibility(View.GONE);
        getViewForCls(window, R.id.vSpit, View.class).setVisibility(View.INVISIBLE);
        mDialog = dialog;
        return mDialog;
    }

    /**
     * Built once per instance and reused by every input dialog; it reads mGetInputListener at
     * click time, not when the dialog was made.
     */
    private View.OnClickListener getOnClickListener() {
        if (mOnClickListener == null) {
            mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.tvDlgConfirm) {
                        // The EditText is looked up from the root of the clicked view, inside the
                        // same dialog, so no reference to it has to be kept.
                        EditText et = (EditText) view.getRootView().findViewById(R.id.etDlgFolderName);
                        if (mGetInputListener != null) {
                            mGetInputListener.onGet("" + et.getText());
                        }
                    }
                    // Confirm and cancel both close the dialog; cancel does not call the listener.
                    dismiss();
                }
            };
        }
        return mOnClickListener;
    }

	/**
	 * The cast is unchecked: cls only fixes T for the caller, so a view of another type fails with
	 * ClassCastException where the result is used.
	 */
	public static <T extends View> T getViewForCls(Window window, int id, Class<T> cls) {
		return (T) window.findViewById(id);
	}

	public static void showInputDialog(Activity act, String title, String content, OnGetInputListener getInputListener) {
		showInputDialog(act, title, content, getInputListener, InputType.TYPE_CLASS_TEXT);
	}
	public static void showInputDialog(Activity act, String title, String content, OnGetInputListener getInputListener, int inputType) {
		// Binds to act first, so the dialog is built on the activity passed in.
		regist(act);
		if (mInstance != null) {
			mInstance.createInputDialog(title, content, getInputListener, inputType).show();
		}
	}

	public static void showConfirmDialog(Activity act, String title, String content, View.OnClickListener onClickListener) {
		regist(act);
		if (mInstance != null) {
			mInstance.createConfirmDialog(title, content, onClickListener).show();
		}
	}

	public static void showConfirmDialog(Activity act, String title, String content, String cfmContent, String cclContent, View.OnClickListener onClickListener) {
		regist(act);
		if (mInstance != null) {
			mInstance.createConfirmDialog(title, content, cfmContent, cclContent, onClickListener).show();
		}
	}

    public static void showAlertDialog(Activity act, String title, String content, View.OnClickListener onClickListener) {
        regist(act);
        if (mInstance != null) {
            mInstance.createAlertDialog(title, content, onClickListener).show();
        }
    }

    public static void showProgressDiaog(Activity act, String content) {
        regist(act);
        if (mInstance != null) {
            mInstance.createProgressDialog(content).show();
        }
    }

	public static void dismiss() {
		if (mInstance != null && mInstance.mDialog != null && mInstance.mDialog.isShowing()) {
			// Only the dialog last stored in mDialog is closed, and the field is cleared only when
			// that dialog was showing.
			mInstance.mDialog.dismiss();
            mInstance.mDialog = null;
		}
	}


    /**
     * Receives the EditText's text as a String when the input dialog's confirm button is pressed.
     */
    public interface OnGetInputListener {
        public void onGet(String input);
    }
}
