/*
 * Covers the sign-in screen with a password and with QQ or WeChat, and the automatic sign-in that
 * a later launch tries. The static helpers here are shared with other tests: typed fills in and
 * submits the form, weChat completes a new WeChat sign-in as a parent, relaunch simulates a later
 * launch, and tabs counts the main screen's tabs, which is how these tests tell a parent session
 * from a student session.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.ixlenor.zentenia.activity.base.FirstActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.StartActivity;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.SpUtil;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in with a password or QQ/WeChat, and the auto sign-in of a later launch. */
public class SignInTest extends JobSupport {

	/**
	 * Counts the items in the tab list's adapter; in these tests a parent sees 4 and a student 3.
	 */
	static int tabs(ParentMainActivity main) {
		return ((RecyclerView) main.findViewById(R.id.tabList)).getAdapter().getItemCount();
	}

	/**
	 * Builds a fresh sign-in screen on each call, so the returned activity is the one that
	 * received this click.
	 */
	static SignInActivity typed(String name, String pwd) {
		SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) in.findViewById(R.id.sign_in_user_name)).setText(name);
		((EditText) in.findViewById(R.id.sign_in_password)).setText(pwd);
		in.findViewById(R.id.sign_in_sign_in).performClick();
		return in;
	}

	/** A later launch (intro seen) from the launcher; returns the splash. */
	static FirstActivity relaunch() throws Exception {
		// Statics are cleared and the intro flag is set before the launcher intent, so
		// StartActivity behaves as it does on a later launch.
		resetSingletons();
		SpUtil.saveBoolean("is_first_launch", true);
		Robolectric.buildActivity(StartActivity.class, StartTest.launcher()).setup();
		return follow(FirstActivity.class);
	}

	@Test
	public void passwordSignInStoresUserAndStudentsAndOpensParentTabs() {
		ParentMainActivity main = signIn("parent01", "123456");
		ZenteNiaUsersManager m = ZenteNiaUsersManager.getInstance();
		assertEquals("101", m.getSelfInfo().id);
		assertEquals(2, m.getStudents().size());
		assertEquals(4, tabs(main));
		assertEquals("parent01", EMClient.getInstance().getCurrentUser());
		// The password is not kept in the preferences under pwd after sign-in.
		assertNull(MyApplication.getInstance().getPreference().getString("pwd", null));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		// An empty name or an empty password is refused at once; only the wrong password needs the
		// server's reply, hence the wait.
		SignInActivity in = typed("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		typed("parent01", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		in = typed("parent01", "654321");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(in.isFinishing());
		// None of the refused attempts started another screen.
		assertNull(nextStarted());
	}

	/** Signs in with a new WeChat account as a parent. */
	static ParentMainActivity weChat() {
		SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
		in.findViewById(R.id.weixinBtn).performClick();
		// The role dialog appears only after the third-party reply, so the test waits for its
		// confirm button, and confirm picks the parent role.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm).performClick();
		waitUntil(in::isFinishing);
		return follow(ParentMainActivity.class);
	}

	@Test
	public void laterLaunchAsksForThePasswordOfTheRememberedAccount() throws Exception {
		signIn("student01", "123456");
		relaunch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SignInActivity in = follow(SignInActivity.class);
		// The remembered account name is filled in but the password is empty, so a password
		// account does not sign in by itself.
		assertEquals("student01", ((EditText) in.findViewById(R.id.sign_in_user_name)).getText().toString());
		assertEquals("", ((EditText) in.findViewById(R.id.sign_in_password)).getText().toString());
		type(in, R.id.sign_in_password, "123456");
		in.findViewById(R.id.sign_in_sign_in).performClick();
		waitUntil(in::isFinishing);
		assertEquals(3, tabs(follow(ParentMainActivity.class)));
		assertEquals("102", ZenteNiaUsersManager.getInstance().getSelfInfo().id);
	}

	@Test
	public void laterLaunchWithARefusedAccountEndsOnSignIn() throws Exception {
		weChat();
		JsonObject data = store();
		// Removing the openId from the stored user unbinds the WeChat account, so the next
		// launch's auto sign-in is refused.
		record(data, "users", "openId", MyApplication.getInstance().getPreference().getString("openId", "")).remove("openId");
		store(data);
		FirstActivity first = relaunch();
		waitUntil(first::isFinishing);
		assertEquals("账号未绑定，请重新授权登录", ShadowToast.getTextOfLatestToast());
		follow(SignInActivity.class);
	}

	@Test
	public void unboundWeChatAccountPicksARoleRegistersAndSignsInOnTheNextLaunch() throws Exception {
		SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
		in.findViewById(R.id.weixinBtn).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm) != null);
		Dialog role = ShadowDialog.getLatestDialog();
		// For an unbound account, the dialog's confirm button is labelled parent and its cancel
		// button student.
		assertEquals("家长", ((TextView) role.findViewById(R.id.tvDlgConfirm)).getText().toString());
		assertEquals("学生", ((TextView) role.findViewById(R.id.tvDlgCancel)).getText().toString());
		role.findViewById(R.id.tvDlgConfirm).performClick();
		waitUntil(in::isFinishing);
		assertEquals(4, tabs(follow(ParentMainActivity.class)));
		String openId = MyApplication.getInstance().getPreference().getString("openId", "");
		JsonObject u = record(store(), "users", "openId", openId);
		assertEquals("11", u.get("type").getAsString());
		assertEquals("2", u.get("thirdpartyLoginType").getAsString());
		// The chat client is signed in under the new record's userName.
		assertEquals(u.get("userName").getAsString(), EMClient.getInstance().getCurrentUser());

		FirstActivity first = relaunch();
		// The relaunch sees a third-party session, which it signs back into without the form.
		assertTrue(SpUtil.isOpenLogin());
		waitUntil(first::isFinishing);
		assertEquals(4, tabs(follow(ParentMainActivity.class)));
		assertEquals(u.get("id").getAsString(), ZenteNiaUsersManager.getInstance().getSelfInfo().id);
	}

	@Test
	public void boundQqAccountSignsInWithoutTheRoleDialogAndTapsAreThrottled() throws Exception {
		SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
		in.findViewById(R.id.qqBtn).performClick();
		// On the first QQ sign-in the cancel button picks the student role, which gives the
		// three-tab screen and binds the account for the second run.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgCancel) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgCancel).performClick();
		waitUntil(in::isFinishing);
		assertEquals(3, tabs(follow(ParentMainActivity.class)));

		// Clearing statics lets a second QQ sign-in start from a fresh screen.
		resetSingletons();
		Activity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		again.findViewById(R.id.qqBtn).performClick();
		// A second tap while authorisation is still under way only shows the please-wait toast.
		again.findViewById(R.id.qqBtn).performClick();
		assertEquals("正在授权登录，请稍等！", ShadowToast.getTextOfLatestToast());
		waitUntil(again::isFinishing);
		assertEquals(3, tabs(follow(ParentMainActivity.class)));
		// The latest dialog has no confirm button, so the bound account got no role dialog this
		// time.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm));
	}

	@Test
	public void unreachableServerShowsTheNetworkMessageAndAutoSignInEndsOnSignIn() throws Exception {
		weChat();
		// Stopping the test server makes every request fail; the finally block restarts it on the
		// port taken from NetConstant.SERVER so that later tests can still reach it.
		backend.Server.stop();
		try {
			FirstActivity first = relaunch();
			waitUntil(first::isFinishing);
			assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
			SignInActivity in = follow(SignInActivity.class);
			// Resetting the toasts makes sure the wait below sees a new network message from the
			// password sign-in, not the one left by the launch.
			ShadowToast.reset();
			type(in, R.id.sign_in_user_name, "parent01");
			type(in, R.id.sign_in_password, "123456");
			in.findViewById(R.id.sign_in_sign_in).performClick();
			waitUntil(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(in.isFinishing());
		} finally {
			backend.Server.start(URI.create(NetConstant.SERVER).getPort());
		}
	}
}
