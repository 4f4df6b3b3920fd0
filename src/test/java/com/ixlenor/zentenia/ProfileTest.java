/*
 * Robolectric tests for the me tab: profile fields, birthday and time zone, avatar upload,
 * password change and binding a phone number. The helpers chain together: me() signs in and opens
 * the tab, settings() and profile() open screens from it, open() clicks a row and follows the
 * activity it starts, and change() submits a value on an edit screen. field() reads a user's
 * record from the backend store, so the tests check both the screens and what the server saved.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.imgselector.MultiImageSelectorActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.activity.personal.AccountManageActivity;
import com.ixlenor.zentenia.activity.personal.BandMobileActivity;
import com.ixlenor.zentenia.activity.personal.PersonalChangeActivity;
import com.ixlenor.zentenia.activity.personal.PersonalEmailActivity;
import com.ixlenor.zentenia.activity.personal.PersonalInfoActivity;
import com.ixlenor.zentenia.activity.personal.PersonalNickNameActivity;
import com.ixlenor.zentenia.activity.personal.PersonalPhoneActivity;
import com.ixlenor.zentenia.activity.personal.PersonalRealNameActivity;
import com.ixlenor.zentenia.activity.personal.ResetPasswordActivity;
import com.ixlenor.zentenia.activity.personal.SettingActivity;
import com.ixlenor.zentenia.fragment.UserFragment;
import com.ixlenor.zentenia.widget.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab's profile, avatar, password and bound phone jobs. */
public class ProfileTest extends JobSupport {

	/** Signs in (password 123456) and opens the me tab; returns its view. */
	static View me(String user) {
		return meTab(signIn(user, "123456"));
	}

	static View meTab(ParentMainActivity main) {
		// The last tab is clicked, which is the me tab for both parents and students.
		RecyclerView tabs = (RecyclerView) main.findViewById(R.id.tabList);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looks up the UserFragment by type and does not rely on tab order. An AssertionError is
		// thrown if the fragment is missing.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no me tab");
	}

	static <T extends Activity> T open(Activity from, int row, Class<T> next) {
		// The row is clicked on the given activity, and follow() then returns the activity it
		// started, as type T.
		from.findViewById(row).performClick();
		return follow(next);
	}

	static SettingActivity settings(String user) {
		me(user).findViewById(R.id.rlSetting).performClick();
		return follow(SettingActivity.class);
	}

	/** A field of a user in the backend's store. */
	static String field(String id, String key) {
		return record(store(), "users", "id", id).get(key).getAsString();
	}

	private static PersonalInfoActivity profile(String user) {
		me(user).findViewById(R.id.llHead).performClick();
		return follow(PersonalInfoActivity.class);
	}

	/** Types a value on one of the PersonalChangeActivity screens and submits it from the title bar. */
	private static void change(PersonalChangeActivity screen, String value) {
		type(screen, R.id.etValue, value);
		screen.findViewById(R.id.llMenu).performClick();
		// Finishing the edit screen is the only success signal waited for. A refused value would
		// keep it open until waitUntil stops.
		waitUntil(screen::isFinishing);
	}

	private static String shown(Activity a) {
		return texts(root(a));
	}

	@Test
	public void profileEditsReachTheServerAndShowAfterReopeningAndANewSignIn() {
		PersonalInfoActivity info = profile("student01");
		assertTrue(shown(info), shown(info).endsWith("姓名 | 张明 | 昵称 | 张小明 | 性别 | 男 | 生日 | 2000-09-01 | 邮箱 | student01@example.com | 时区 | 太平洋时区(代表城市洛杉矶) | "));
		change(open(info, R.id.rlName, PersonalRealNameActivity.class), "张明明");
		change(open(info, R.id.rlNickName, PersonalNickNameActivity.class), "小明");
		change(open(info, R.id.rlEmail, PersonalEmailActivity.class), "ming@example.com");
		((Spinner) info.findViewById(R.id.spSex)).setSelection(1);
		toast("修改性别成功");
		((Spinner) info.findViewById(R.id.spTimeZone)).setSelection(3);
		toast("修改时区成功");
		info.findViewById(R.id.rlBirthday).performClick();
		View picker = popup();
		((WheelView) picker.findViewById(R.id.wvYear)).setCurrentItem(100 - (Calendar.getInstance().get(Calendar.YEAR) - 2001));
		((WheelView) picker.findViewById(R.id.wvMonth)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.wvDay)).setCurrentItem(30);
		((WheelView) picker.findViewById(R.id.wvMonth)).setCurrentItem(1);
		picker.findViewById(R.id.tvConfirm).performClick();
		toast("修改生日成功");
		assertEquals("张明明|小明|ming@example.com|2|GMT-05|2001-02-28", field("102", "realName") + "|" + field("102", "nickname") + "|"
				+ field("102", "email") + "|" + field("102", "sex") + "|" + field("102", "timeZone") + "|" + field("102", "birthday"));
		for (PersonalInfoActivity again : new PersonalInfoActivity[] {
				Robolectric.buildActivity(PersonalInfoActivity.class).setup().get(), profile("student01")}) {
			assertTrue(shown(again), shown(again).endsWith("姓名 | 张明明 | 昵称 | 小明 | 性别 | 女 | 生日 | 2001-02-28 | 邮箱 | ming@example.com | 时区 | 东部时区(代表城市纽约、华盛顿) | "));
		}
	}

	@Test
	public void openingTheProfileChangesNothing() {
		profile("parent01");
		waitUntil(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		// parent01's timeZone stays an empty string, so opening the screen must not write a
		// default back.
		assertEquals("", field("101", "timeZone"));
	}

	@Test
	public void emptyValueIsRefusedAndTodayIsNoBirthday() {
		PersonalInfoActivity info = profile("student01");
		PersonalNickNameActivity nick = open(info, R.id.rlNickName, PersonalNickNameActivity.class);
		// An empty value is refused with a toast, and the edit screen stays open.
		type(nick, R.id.etValue, "");
		nick.findViewById(R.id.llMenu).performClick();
		assertEquals("请输入修改值", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		info.findViewById(R.id.rlBirthday).performClick();
		// Confirming without turning the wheels gives today's date, which is refused. The birthday
		// stays 2000-09-01 both on screen and in the store.
		popup().findViewById(R.id.tvConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2000-09-01", ((TextView) info.findViewById(R.id.tvBirthday)).getText().toString());
		assertEquals("张小明|2000-09-01", field("102", "nickname") + "|" + field("102", "birthday"));
	}

	@Test
	public void qqSignInShowsThePhoneRowAndHidesThePasswordRow() {
		SignInActivity in = Robolectric.buildActivity(SignInActivity.class).setup().get();
		in.findViewById(R.id.qqBtn).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm).performClick();
		waitUntil(in::isFinishing);
		// The me tab's view context is the main activity, so the profile is opened from there.
		PersonalInfoActivity info = open((Activity) meTab(follow(ParentMainActivity.class)).getContext(), R.id.llHead, PersonalInfoActivity.class);
		change(open(info, R.id.rlPhone, PersonalPhoneActivity.class), "13900000009");
		// The id comes from the signed-in session, because the QQ account is not one of the fixed
		// test users.
		assertEquals("13900000009", field(MyApplication.getInstance().getUserInfo().getId(), "mobilePhone"));
		AccountManageActivity account = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		// The QQ account has the password row hidden, while the new phone number does show.
		assertEquals(View.GONE, account.findViewById(R.id.rlPassword).getVisibility());
		assertTrue(shown(account).contains("13900000009"));
	}

	@Test
	public void pickedPictureBecomesTheHeadThatTheServerServes() throws Exception {
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		// A 7 by 5 PNG gives the picker a file, and its unusual width 7 lets the test recognise it
		// later in ivHead.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PersonalInfoActivity info = profile("parent01");
		info.findViewById(R.id.rlHead).performClick();
		// The request for a result is peeked before follow() consumes it, so it can be replayed
		// twice.
		ShadowActivity.IntentForResult asked = shadowOf(info).peekNextStartedActivityForResult();
		MultiImageSelectorActivity picker = follow(MultiImageSelectorActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		// The grid holds two entries, and position 1 is clicked to pick the picture.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		// The picker's result is handed back to the profile screen by hand.
		shadowOf(info).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		toast("修改成功");
		String head = field("101", "headPortraitUrl");
		// The stored URL keeps the literal {base} prefix followed by files/ and a .png name.
		assertTrue(head, head.matches("\\{base\\}files/.+\\.png"));
		ImageView iv = (ImageView) info.findViewById(R.id.ivHead);
		waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 7);
		// the picked file is gone by the time it is sent
		pic.delete();
		// Replaying the same result after the file is deleted must give the failure toast and
		// leave no progress dialog showing.
		shadowOf(info).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("修改头像失败，请重试!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static ResetPasswordActivity passwordScreen() {
		return open(open(settings("parent01"), R.id.rlSafe, AccountManageActivity.class), R.id.rlPassword, ResetPasswordActivity.class);
	}

	private static void submitPasswords(ResetPasswordActivity r, String old, String pwd, String confirm) {
		type(r, R.id.etOldPassword, old);
		type(r, R.id.etPassword, pwd);
		type(r, R.id.etConfirmPassword, confirm);
		r.findViewById(R.id.tvSubmit).performClick();
	}

	@Test
	public void changedPasswordSignsOutAndTheNewOneSignsIn() {
		ResetPasswordActivity r = passwordScreen();
		submitPasswords(r, "123456", "654321", "654321");
		waitUntil(r::isFinishing);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		follow(SignInActivity.class);
		assertFalse(MyApplication.getInstance().islogin());
		assertEquals("654321", field("101", "password"));
		signIn("parent01", "654321");
	}

	@Test
	public void passwordChecksAndAWrongOldPassword() {
		ResetPasswordActivity r = passwordScreen();
		// Each row lists old password, new password, confirmation and the expected toast. An empty
		// old password is checked first, then an empty new one, a length under 6 and a mismatch.
		String[][] cases = {{"", "654321", "654321", "旧密码不能为空"}, {"123456", "", "", "密码不能为空"},
				{"123456", "65432", "65432", "密码不足6位"}, {"123456", "654321", "654322", "两次输入的密码不一致"}};
		for (String[] c : cases) {
			submitPasswords(r, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// All local checks pass here, so the wrong old password is caught by the server. The
		// screen stays open and the stored password stays unchanged.
		submitPasswords(r, "111111", "654321", "654321");
		toast("原密码错误");
		assertFalse(r.isFinishing());
		assertEquals("123456", field("101", "password"));
	}

	private static BandMobileActivity phoneScreen() {
		BandMobileActivity b = open(open(settings("parent01"), R.id.rlSafe, AccountManageActivity.class), R.id.rlPhone, BandMobileActivity.class);
		// The screen must show parent01's current number before bt_change_mobile switches it to
		// the change form.
		assertEquals("当前绑定的手机号：13800000001", ((TextView) b.findViewById(R.id.mobile_txt)).getText().toString());
		b.findViewById(R.id.bt_change_mobile).performClick();
		return b;
	}

	/** Asks for a code for the phone, then submits the code (the texted one when null). */
	private static void bind(BandMobileActivity b, String phone, String code) {
		type(b, R.id.etPhone, phone);
		b.findViewById(R.id.tvResend).performClick();
		toast("验证码已发送");
		// A null code means the code the backend recorded for this phone in backend.Server.codes.
		type(b, R.id.etVerifyCode, code == null ? backend.Server.codes.get(phone) : code);
		b.findViewById(R.id.bt_reset_ok).performClick();
	}

	@Test
	public void boundPhoneChangesWithTheTextedCode() {
		BandMobileActivity b = phoneScreen();
		bind(b, "13900000009", null);
		waitUntil(b::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", field("101", "mobilePhone"));
		assertTrue(shown(Robolectric.buildActivity(AccountManageActivity.class).setup().get()).contains("13900000009"));
	}

	@Test
	public void boundPhoneChecksAndServerRefusals() {
		BandMobileActivity b = phoneScreen();
		// Both an empty number and a 5-digit one are refused before any code is sent.
		for (String bad : new String[] {"", "12345"}) {
			type(b, R.id.etPhone, bad);
			b.findViewById(R.id.tvResend).performClick();
			assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());
		}
		b.findViewById(R.id.bt_reset_ok).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// 000000 is a wrong code, and 13800000002 already belongs to another account. Both are
		// server refusals, so the bound number stays 13800000001.
		bind(b, "13900000009", "000000");
		toast("验证码错误");
		bind(b, "13800000002", null);
		toast("该手机号已被其他账号绑定");
		assertFalse(b.isFinishing());
		assertEquals("13800000001", field("101", "mobilePhone"));
	}
}
