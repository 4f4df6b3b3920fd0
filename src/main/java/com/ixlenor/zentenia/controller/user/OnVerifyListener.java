/*
 * Lets the user screens report a finished step or a back press, naming the step by one of these
 * codes.
 */
package com.ixlenor.zentenia.controller.user;

public interface OnVerifyListener {
	public final static int GET_VERIFYCODE = 1;
	public final static int CHECK_VERIFYCODE = 2;
	public final static int RESET_PASSWORD = 3;

	public void onSuccess(int step, String phone, String verifyCode);

	public void onBackPressed(int step);
}
