/*
 * Exercises the me tab's settings screens against the test back end: feedback and its validation,
 * cache clearing, the about page, the update check and its download, message switches, sign-out
 * and the service history list. Screens are reached through ProfileTest's open and settings
 * helpers, and results are read from toasts, views and the stored JSON. restart simulates a new
 * process on the same files, which the sign-out and stored-user tests use to check what survives
 * in the preferences.
 */
package com.ixlenor.zentenia;

import static com.ixlenor.zentenia.ProfileTest.me;
import static com.ixlenor.zentenia.ProfileTest.open;
import static com.ixlenor.zentenia.ProfileTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlenor.zentenia.activity.base.FirstActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.StartActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.activity.personal.AboutActivity;
import com.ixlenor.zentenia.activity.personal.FeedBackActivity;
import com.ixlenor.zentenia.activity.personal.MsgSettingActivity;
import com.ixlenor.zentenia.activity.personal.ServiceRecordActivity;
import com.ixlenor.zentenia.activity.personal.SettingActivity;
import com.ixlenor.zentenia.activity.visits.HomeVisitActivity;
import com.ixlenor.zentenia.util.SpUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The me tab's feedback, settings and service history jobs, and the preferences that sign-out rests on. */
public class SettingsTest extends JobSupport {

	/** A process restart: the app's statics are gone and a new Application starts on the same files. */
	private static void restart() throws Exception {
		// Statics are cleared first so that the new MyApplication rebuilds its state from the
		// stored files rather than from memory.
		resetSingletons();
		Application app = new MyApplication();
		// attach is not public, so it is called reflectively with the running application's base
		// context, which gives the new instance the same files and preferences before onCreate
		// runs.
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
	}

	private static void confirm() {
		// Accepts the latest of the app's confirm dialogs by clicking its tvDlgConfirm view.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm).performClick();
	}

	@Test
	public void feedbackIsSavedWithTheContactPhone() {
		FeedBackActivity f = open(settings("parent01"), R.id.rlFeedback, FeedBackActivity.class);
		type(f, R.id.contentEdit, "希望增加夜间模式");
		type(f, R.id.phoneEdit, "13900000009");
		f.findViewById(R.id.submitBtn).performClick();
		waitUntil(f::isFinishing);
		assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
		JsonArray news = ProfileTest.store().getAsJsonArray("news");
		// The newest entry sits last in the news array, which is where feedback is stored.
		JsonObject saved = news.get(news.size() - 1).getAsJsonObject();
		// Joining the four fields gives one assertion whose failure shows all of them; the userId
		// and title come from the signed-in account, not from the form.
		assertEquals("希望增加夜间模式|13900000009|101|张爸爸", saved.get("content").getAsString() + "|" + saved.get("mobilephone").getAsString()
				+ "|" + saved.get("userId").getAsString() + "|" + saved.get("title").getAsString());
	}

	@Test
	public void feedbackNeedsContentAndAValidPhone() {
		FeedBackActivity f = open(settings("parent01"), R.id.rlFeedback, FeedBackActivity.class);
		int before = ProfileTest.store().getAsJsonArray("news").size();
		// Each row holds the content, the phone and the expected toast: empty content, an empty
		// phone, and a phone one digit short.
		String[][] cases = {{"", "13900000009", "请输入反馈内容"}, {"好", "", "请输入手机号"}, {"好", "1390000000", "请输入正确的手机号"}};
		for (String[] c : cases) {
			type(f, R.id.contentEdit, c[0]);
			type(f, R.id.phoneEdit, c[1]);
			f.findViewById(R.id.submitBtn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Idling for a second gives any delayed finish a chance to run before the test checks that
		// the screen stayed open and nothing was stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(f.isFinishing());
		assertEquals(before, ProfileTest.store().getAsJsonArray("news").size());
	}

	@Test
	public void clearingTheImageCacheShowsTheNewSize() throws Exception {
		File cache = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "head"));
		// Writing 3 * 1024 bytes makes the settings screen show 3.0KB, which shows that the size
		// is read from the cache directory when the screen opens.
		out.write(new byte[3 * 1024]);
		out.close();
		SettingActivity s = settings("parent01");
		TextView size = (TextView) s.findViewById(R.id.tvCacheSize);
		assertEquals("3.0KB", size.getText().toString());
		s.findViewById(R.id.rlCache).performClick();
		confirm();
		// After confirming, both the label and getFileSize for the directory are empty, so a
		// cleared cache shows no size at all rather than zero.
		assertEquals("", size.getText().toString());
		assertEquals("", s.getFileSize(cache));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = open(settings("parent01"), R.id.rlAbout, AboutActivity.class);
		assertEquals("当前版本:2.21", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());
	}

	@Test
	public void manualUpdateCheckOffersTheNewerVersionAndDownloadsIt() {
		SettingActivity s = settings("parent01");
		s.findViewById(R.id.rlUpgrade).performClick();
		// The check is asynchronous, so the test polls until the latest alert dialog has a title,
		// which happens once the version reply is shown.
		waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本:2.22", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1. 新增成绩对比"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button enqueues a download and stores its id as a string under downloadId,
		// which the shadow DownloadManager maps back to the request.
		long id = Long.parseLong(MyApplication.getInstance().getPreference().getString("downloadId", ""));
		DownloadManager.Request apk = shadowOf((DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		assertTrue(shadowOf(apk).getUri().toString().endsWith("/files/app-2.22.apk"));
		// the installer gets the download's file:// address, which may leave an app whose target is below N
		assertTrue(s.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
	}

	@Test
	public void updateCheckWithNoNewerVersionSaysSo() throws Exception {
		JsonObject data = store();
		// Setting the stored version to 221 matches the 2.21 the about screen shows, so no newer
		// version is offered.
		data.getAsJsonObject("appVersion").addProperty("version", "221");
		store(data);
		settings("parent01").findViewById(R.id.rlUpgrade).performClick();
		toast("已经是最新版本1");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void messageSettingsKeepTheirSwitches() {
		SettingActivity s = settings("parent01");
		ViewGroup switches = (ViewGroup) open(s, R.id.rlMessage, MsgSettingActivity.class).findViewById(R.id.llContent);
		assertEquals(3, switches.getChildCount());
		((CompoundButton) switches.getChildAt(1)).setChecked(false);
		// Opening the screen a second time builds it anew, so the unchecked middle switch can only
		// come from stored state.
		switches = (ViewGroup) open(s, R.id.rlMessage, MsgSettingActivity.class).findViewById(R.id.llContent);
		assertEquals("true false true", ((CompoundButton) switches.getChildAt(0)).isChecked() + " "
				+ ((CompoundButton) switches.getChildAt(1)).isChecked() + " " + ((CompoundButton) switches.getChildAt(2)).isChecked());
	}

	@Test
	public void signOutEndsOnSignInAndTheNextLaunchDoesNotSignIn() throws Exception {
		// Marks the intro as seen so that the later launch goes from the splash straight on toward
		// sign-in.
		SpUtil.saveBoolean("is_first_launch", true);
		SettingActivity s = settings("parent01");
		s.findViewById(R.id.bt_signIn_ok).performClick();
		// Cancelling the sign-out dialog must leave the user signed in.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgCancel).performClick();
		assertTrue(MyApplication.getInstance().islogin());
		s.findViewById(R.id.bt_signIn_ok).performClick();
		confirm();
		assertTrue(s.isFinishing());
		follow(SignInActivity.class);
		restart();
		// After the restart neither the login flag nor the user info comes back from the files, so
		// sign-out cleared both.
		assertFalse(MyApplication.getInstance().islogin());
		assertNull(MyApplication.getInstance().getUserInfo());
		Robolectric.buildActivity(StartActivity.class, StartTest.launcher()).setup();
		follow(FirstActivity.class);
		// Two seconds of main-looper time lets the splash move on to the sign-in screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		follow(SignInActivity.class);
	}

	@Test
	public void afterSignOutAStudentInNoCircleIsAskedToJoinOne() {
		FamilyTest.circle("parent01");
		// setupActivity builds the settings screen directly, without going through the me tab.
		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.bt_signIn_ok).performClick();
		confirm();
		JsonObject data = store();
		// Removing the second member of the second stored family leaves student02 in no circle
		// when the me tab loads.
		data.getAsJsonArray("families").get(1).getAsJsonObject().getAsJsonArray("members").remove(1);
		store(data);
		View me = me("student02");
		waitUntil(() -> true);
		assertEquals("加入家人圈", ((TextView) me.findViewById(R.id.tvInvitation)).getText().toString());
		assertTrue(me.findViewById(R.id.rlInvitation).hasOnClickListeners());
	}

	@Test
	public void storedUserInfoSurvivesARestart() throws Exception {
		signIn("student01", "123456");
		restart();
		assertTrue(MyApplication.getInstance().islogin());
		// The nickname read after the restart can only come from the stored user info, because
		// restart cleared the statics.
		assertEquals("张小明", MyApplication.getInstance().getUserInfo().getNickname());
	}

	/**
	 * Clicks the tab at the given index, idles the main looper, and returns the texts of the list
	 * it shows.
	 */
	private static String tab(ServiceRecordActivity s, int index) {
		((ViewGroup) s.findViewById(R.id.rgTabButtons)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return texts(s.findViewById(R.id.listview));
	}

	private static void loaded(ServiceRecordActivity s) {
		// A status of 0 on the hint view is taken to mean still loading; any other value means the
		// request finished.
		waitUntil(() -> ((HintView) s.findViewById(R.id.hintView)).getStatus() != 0);
	}

	@Test
	public void serviceHistoryShowsTheStoredRequestsAndVisitsAndFollowsTheStudent() {
		Activity main = (Activity) me("parent01").getContext();
		// A home visit is booked first; updateDate months are zero-based, so 0 is January.
		HomeVisitActivity visit = Robolectric.buildActivity(HomeVisitActivity.class).setup().get();
		visit.findViewById(R.id.rlTime).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 5);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		visit.findViewById(R.id.llMenu).performClick();
		waitUntil(visit::isFinishing);
		ServiceRecordActivity s = open(main, R.id.rlService, ServiceRecordActivity.class);
		loaded(s);
		// The expected start of the first entry on each of the five tabs, in tab order.
		String[] first = {"家访", "课堂表现", "这道几何证明题不会做，请老师讲解一下", "希望安排化学课程辅导", "通话时长:5分20秒"};
		for (int i = 0; i < 5; i++) {
			assertTrue(tab(s, i).startsWith(first[i] + " | "));
		}
		// The first tab also holds a stored visit with these topics and time, so the new visit and
		// the stored ones appear together.
		assertTrue(tab(s, 0).contains(" | 学习习惯、生活起居 | 2016-03-01 10:00:00 | "));
		s.findViewById(R.id.llName).performClick();
		((ViewGroup) popup().findViewById(R.id.llUsers)).getChildAt(1).performClick();
		tab(s, 1);
		// Switching student starts a reload, so a tab click during it shows the please-wait toast,
		// and the second student ends with an empty list.
		assertEquals("正在加载数据，请稍等...", ShadowToast.getTextOfLatestToast());
		loaded(s);
		assertEquals("返回 | 张小红 | 家访 | 校访 | 作业辅导 | 课程辅导 | 热线电话 | 这里还没有数据 | ", texts(root(s)));
	}

	@Test
	public void serviceHistoryWithoutANetworkAsksToCheckIt() {
		Activity main = (Activity) me("parent01").getContext();
		// A null active network makes the connectivity service report the device as offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ServiceRecordActivity s = open(main, R.id.rlService, ServiceRecordActivity.class);
		// Four seconds of looper time lets the screen's network check and its toast run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		// Without a network the second tab's list stays empty as well.
		assertEquals("", tab(s, 1));
	}
}
