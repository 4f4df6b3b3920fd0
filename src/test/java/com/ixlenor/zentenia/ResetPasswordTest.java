/*
 * Drives the reset-password screen, opened from the sign-in screen's forgot-password link, through
 * its two steps: the phone and SMS code, then the new password typed twice. The tests reuse
 * SignUpTest's helpers to open the screen, fetch a code and submit, and the first test then signs
 * in with the old and the new password to check that the stored password changed.
 */
package com.ixlenor.zentenia;

import static com.ixlenor.zentenia.SignUpTest.code;
import static com.ixlenor.zentenia.SignUpTest.open;
import static com.ixlenor.zentenia.SignUpTest.refused;
import static com.ixlenor.zentenia.SignUpTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlenor.zentenia.activity.login.ResetPwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The forgotten password: phone, SMS code, new password twice. */
public class ResetPasswordTest extends JobSupport {

	/**
	 * Fills both password fields and submits, returning what submit reports so that callers can
	 * compare it with the expected refusal text.
	 */
	static String passwords(ResetPwdActivity r, String pwd, String again) {
		type(r, R.id.etPassword, pwd);
		type(r, R.id.etConfirmPassword, again);
		return submit(r);
	}

	@Test
	public void theNewPasswordSignsInAndTheOldOneIsRefused() {
		ResetPwdActivity r = open(R.id.sign_in_forget_password, ResetPwdActivity.class);
		type(r, R.id.etVerifyCode, code(r, "13800000001"));
		submit(r);
		// The second step's header repeats the phone, which shows that the correct code moved the
		// screen on.
		assertTrue(texts(root(r)).contains("为以下手机号设置新密码 | 13800000001 | "));
		passwords(r, "newpass1", "newpass1");
		waitUntil(r::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The old password must now fail, and typed leaves the sign-in screen open, so the wait
		// only watches the toast.
		SignInTest.typed("parent01", "123456");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, SignInTest.tabs(signIn("parent01", "newpass1")));
	}

	@Test
	public void badOrUnknownPhoneIsRefused() {
		ResetPwdActivity r = open(R.id.sign_in_forget_password, ResetPwdActivity.class);
		type(r, R.id.etPhone, "1380000000");
		assertEquals("请输入有效手机号", submit(r));
		type(r, R.id.etPhone, "13900000009");
		refused(r, "该手机号未注册");
	}

	@Test
	public void wrongCodeAndEmptyShortOrUnequalPasswordsAreRefused() throws Exception {
		ResetPwdActivity r = open(R.id.sign_in_forget_password, ResetPwdActivity.class);
		// Appending a digit makes the code wrong, yet the screen still moves on, so the three
		// local password checks run first and the wrong code is only refused at the final submit
		// below.
		type(r, R.id.etVerifyCode, code(r, "13800000001") + "1");
		submit(r);
		assertEquals("密码不能为空", passwords(r, "", ""));
		assertEquals("密码不足6位", passwords(r, "12345", "12345"));
		assertEquals("两次输入的密码不一致", passwords(r, "123456", "1234567"));
		passwords(r, "1234567", "1234567");
		toast("验证码错误");
		// User 101's stored password is still the old one because the wrong code stopped the
		// reset.
		assertEquals("123456", record(store(), "users", "id", "101").get("password").getAsString());
	}
}
