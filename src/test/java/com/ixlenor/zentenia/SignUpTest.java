/*
 * Drives sign-up under Robolectric against the in-process backend handlers. The flow starts from
 * the sign-in screen's link, sends the phone to get an SMS code, submits the code, and then
 * submits a nickname and role. submit() reads the toast straight after the click, which suits
 * checks that the device makes itself; refused() waits for the toast that a backend reply brings.
 * code() takes the code that the getValidateCode handler put in Server.codes. After the sign-up
 * screen finishes, the sign-in activity kept in the static field lets a test sign in.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ixlenor.zentenia.activity.WebActivity;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.activity.login.SignUpActivity;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign-up (phone, password, SMS code, nickname, role) and its privacy terms. */
public class SignUpTest extends JobSupport {

	/**
	 * Replaced by every open() call, so a test must use it only after its own open().
	 */
	static SignInActivity in;

	/** Opens a step of the sign-in screen (sign-up or forgotten password). */
	static <T extends Activity> T open(int link, Class<T> cls) {
		in = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The click starts the chosen step; follow() is then asked for the activity of that class.
		in.findViewById(link).performClick();
		return follow(cls);
	}

	static String submit(Activity a) {
		a.findViewById(R.id.tvSubmit).performClick();
		// Read without waiting, so only a toast raised during the click is seen reliably.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Submits and waits for the reply's toast. */
	static void refused(Activity a, String message) {
		submit(a);
		// Only an exact match ends the wait; an earlier toast with other text keeps it waiting.
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Sends the phone of the first step and returns the code that the server sent. */
	static String code(Activity a, String phone) {
		type(a, R.id.etPhone, phone);
		submit(a);
		// The code field appearing marks that the phone step got past the backend.
		waitUntil(() -> a.findViewById(R.id.etVerifyCode) != null);
		// The "注册手机号 | 13900000009 | " check below shows texts() puts " | " between pieces, so
		// removing it must leave just the typed number.
		assertEquals(phone, texts(a.findViewById(R.id.tvPhone)).replace(" | ", ""));
		// Read before check() consumes it, since a successful registration removes the phone's
		// entry.
		return backend.Server.codes.get(phone);
	}

	@Test
	public void newStudentSignsUpWithTheSentCodeAndThenSignsIn() {
		SignUpActivity up = open(R.id.sign_in_sign_up, SignUpActivity.class);
		type(up, R.id.etPassword, "abc123");
		type(up, R.id.etVerifyCode, code(up, "13900000009"));
		submit(up);
		assertTrue(texts(root(up)).contains("注册手机号 | 13900000009 | "));
		type(up, R.id.etName, "小新");
		up.findViewById(R.id.cbStudent).performClick();
		assertFalse(((CheckBox) up.findViewById(R.id.cbParent)).isChecked());
		submit(up);
		waitUntil(up::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		type(in, R.id.sign_in_user_name, "13900000009");
		type(in, R.id.sign_in_password, "abc123");
		in.findViewById(R.id.sign_in_sign_in).performClick();
		waitUntil(in::isFinishing);
		// Sign-in with the just-registered phone and password must reach the home screen with
		// three tabs.
		assertEquals(3, SignInTest.tabs(follow(ParentMainActivity.class)));
		assertEquals("小新", ZenteNiaUsersManager.getInstance().getSelfInfo().nickname);
	}

	@Test
	public void badPhoneOrPasswordLengthSendNoCode() {
		SignUpActivity up = open(R.id.sign_in_sign_up, SignUpActivity.class);
		type(up, R.id.etPhone, "12900000009");
		type(up, R.id.etPassword, "abc123");
		// The device refuses this number before any request, as the empty code map at the end
		// shows.
		assertEquals("请输入有效的手机号码", submit(up));
		type(up, R.id.etPhone, "13900000009");
		// "abc12" has 5 characters and "abcdefgh12345678x" has 17, just outside the 6 to 16 that
		// the toast names.
		for (String pwd : new String[] {"abc12", "abcdefgh12345678x"}) {
			type(up, R.id.etPassword, pwd);
			assertEquals("密码长度为6至16个字符", submit(up));
		}
		assertTrue(backend.Server.codes.isEmpty());
	}

	@Test
	public void wrongCodeEmptyNicknameAndATakenPhoneAreRefused() {
		SignUpActivity up = open(R.id.sign_in_sign_up, SignUpActivity.class);
		type(up, R.id.etPassword, "abc123");
		String code = code(up, "13800000001");
		// An empty code is refused on the device, so the code sent for 13800000001 stays unused.
		type(up, R.id.etVerifyCode, "");
		assertEquals("验证码错误", submit(up));
		type(up, R.id.etVerifyCode, code);
		submit(up);
		up.findViewById(R.id.cbStudent).performClick();
		up.findViewById(R.id.cbParent).performClick();
		assertFalse(((CheckBox) up.findViewById(R.id.cbStudent)).isChecked());
		assertEquals("昵称不能为空", submit(up));
		type(up, R.id.etName, "新家长");
		// userRegister tests the phone before the code, so this number must already belong to a
		// stored user.
		refused(up, "该手机号已注册");
		assertFalse(up.isFinishing());
	}

	@Test
	public void theServerRefusesAWrongCodeAtRegistration() {
		SignUpActivity up = open(R.id.sign_in_sign_up, SignUpActivity.class);
		type(up, R.id.etPassword, "abc123");
		// The extra digit passes the device's checks (the nickname step opens) but fails check()
		// on the backend.
		type(up, R.id.etVerifyCode, code(up, "13900000009") + "1");
		submit(up);
		type(up, R.id.etName, "小新");
		refused(up, "验证码错误");
		assertNull(record(store(), "users", "userName", "13900000009"));
	}

	@Test
	public void agreementLinkOpensThePrivacyPageThatTheBackendServes() throws Exception {
		open(R.id.sign_in_sign_up, SignUpActivity.class).findViewById(R.id.tvAgreeMent).performClick();
		WebActivity web = follow(WebActivity.class);
		assertTrue(texts(web.findViewById(R.id.ilHeader)).contains("隐私条款"));
		assertEquals(NetConstant.PRIVACY_INFO, shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
		// A real HTTP request, so this URL must reach a running server from the test JVM.
		HttpURLConnection page = (HttpURLConnection) new URL(NetConstant.PRIVACY_INFO).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}
}
