/*
 * Robolectric tests that drive the main screen after sign-in: tab switching, the exit prompt, the
 * update offer, switching students, the hotline call and the timetable shortcut. Most tests start
 * from home(), which signs in, lets the update check finish and closes its dialogs. The other
 * helpers find the visible fragment, the home tab's current sub-tab view and its grid, and the
 * newest row of a backend table. Assertions read Robolectric's shadow records (dialogs, toasts,
 * started services and intents, log tags) and the backend's JSON store, which the app's requests
 * change.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.fragment.IndexFragment;
import com.ixlenor.zentenia.fragment.LearnFragment;
import com.ixlenor.zentenia.fragment.LocationFragment;
import com.ixlenor.zentenia.fragment.UserFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.service.LocationService;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs: switching, leaving, the update check, switching student, the hotline and the timetable shortcut. */
public class MainTabsTest extends JobSupport {

	/** Signs in and waits for the update check that the main tabs run; closes its offer. */
	static ParentMainActivity home(String user) {
		ParentMainActivity main = signIn(user, "123456");
		// Dialogs from the update check only appear after it logs under "fir", so dismissing them
		// earlier could leave the offer open for the test that follows.
		waitUntil(() -> !ShadowLog.getLogsForTag("fir").isEmpty());
		// Every dialog shown so far is dismissed, so none is still showing when the test begins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		return main;
	}

	static void idle() {
		// Runs every task already posted to the main looper, so fragment transactions and click
		// handlers have finished before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment shown(ParentMainActivity main) {
		// Returns the first non-hidden fragment in the manager's list, or null when there is none.
		// This assumes one visible fragment; if several were visible, list order would decide.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	/** The view of the home tab's current sub-tab. */
	static View homeContent(ParentMainActivity main) {
		// Takes the first child of flContent, which assumes the sub-tab's view is the only child
		// or sits at index 0.
		return ((ViewGroup) main.findViewById(R.id.flContent)).getChildAt(0);
	}

	static void gridItem(ParentMainActivity main, int i) {
		GridView grid = (GridView) homeContent(main).findViewById(R.id.svItems);
		// getChildAt(i) counts visible children only, so it equals adapter position i only while
		// the grid is not scrolled. The same i is passed as both position and id.
		grid.performItemClick(grid.getChildAt(i), i, i);
		idle();
	}

	static String name(View header) {
		return ((TextView) header.findViewById(R.id.tvName)).getText().toString();
	}

	static JsonObject last(String table) {
		// A table missing from the store gives null here. An empty one makes rows.get(-1) throw.
		JsonArray rows = store().getAsJsonArray(table);
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	@Test
	public void parentTabsSwitchTheirFragmentsAndBackAsksBeforeLeaving() {
		ParentMainActivity main = home("parent01");
		RecyclerView tabs = (RecyclerView) main.findViewById(R.id.tabList);
		assertEquals("首页 | 位置 | 学习 | 我的 | ", texts(tabs));
		Class<?>[] fragments = {IndexFragment.class, LocationFragment.class, LearnFragment.class, UserFragment.class};
		// Walking the tabs in reverse means every click changes the tab, and the first tab,
		// already shown after sign-in, is also chosen by a click.
		for (int i = 3; i >= 0; i--) {
			tab(main, i);
			assertEquals(fragments[i], shown(main).getClass());
			assertTrue(((CheckBox) tabs.getChildAt(i).findViewById(R.id.tab_content)).isChecked());
		}
		// The first back press only opens the confirm dialog. Cancel must close it and leave the
		// activity running.
		main.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否确认退出伴学宝?"));
		click(ask.getWindow().getDecorView(), R.id.tvDlgCancel);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		// Back asks again each time, and only confirming finishes the activity.
		main.onBackPressed();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDlgConfirm);
		assertTrue(main.isFinishing());
	}

	@Test
	public void studentHasNoMapTabNoStudentSwitchAndStartsLocationService() {
		ParentMainActivity main = home("student01");
		assertEquals("首页 | 学习 | 我的 | ", texts(main.findViewById(R.id.tabList)));
		// Reads the first service the application started, which has to be LocationService for a
		// student.
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		View header = shown(main).getView().findViewById(R.id.ilHeader);
		assertEquals("张小明", name(header));
		// The switch arrow is GONE for a student, and tapping the name must not open any popup
		// window.
		assertEquals(View.GONE, header.findViewById(R.id.ivArray).getVisibility());
		click(header, R.id.tvName);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		tab(main, 1);
		assertEquals(LearnFragment.class, shown(main).getClass());
		tab(main, 2);
		assertEquals(UserFragment.class, shown(main).getClass());
	}

	@Test
	public void updateCheckOffersTheNewerVersionThatTheBackendNames() {
		// Signs in without home(), because home() would dismiss the offer this test inspects.
		ParentMainActivity main = signIn("parent01", "123456");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本:2.22", shadowOf(offer).getTitle().toString());
		assertEquals("1. 新增成绩对比\n2. 优化足迹显示\n3. 修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The download id is saved as a string preference. parseLong throws if the positive button
		// saved nothing.
		long id = Long.parseLong(MyApplication.getInstance().getPreference().getString("downloadId", ""));
		DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		// The request's URI is the server base followed by files/app-2.22.apk, the version named
		// in the offer's title.
		assertEquals(Uri.parse(NetConstant.SERVER + "files/app-2.22.apk"), shadowOf(request).getUri());
	}

	@Test
	public void updateCheckSaysNothingWhenTheAppIsCurrent() {
		JsonObject data = store();
		// The backend's appVersion.version is set to "221" before sign-in. The check must then log
		// success and leave no dialog showing.
		data.getAsJsonObject("appVersion").addProperty("version", "221");
		store(data);
		signIn("parent01", "123456");
		waitUntil(() -> !ShadowLog.getLogsForTag("fir").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("fir").get(0).msg.contains("success"));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void headerPopupSwitchesTheStudentAndTheHomeTabReloadsForIt() {
		ParentMainActivity main = home("parent01");
		View index = shown(main).getView(), header = index.findViewById(R.id.ilHeader);
		// Visiting rb3 and returning to rb1 builds the rb3 content for the first student, so the
		// later rb3 check shows it was rebuilt for the second student.
		click(index, R.id.rb3);
		click(index, R.id.rb1);
		assertEquals("张小明", name(header));
		click(header, R.id.tvName);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup opening and the arrow becoming selected happen together on the name tap.
		assertTrue(pop.isShowing() && header.findViewById(R.id.ivArray).isSelected());
		ViewGroup users = (ViewGroup) pop.getContentView().findViewById(R.id.llUsers);
		assertEquals("张小明 | 张小红 | ", texts(users));
		// Child 1 is 张小红. Picking it closes the popup and renames the header at once, while the
		// feed reloads asynchronously.
		users.getChildAt(1).performClick();
		assertFalse(pop.isShowing());
		assertEquals("张小红", name(header));
		waitUntil(() -> HomeTabTest.feed(main).equals(Arrays.asList("已到达学校")));
		click(index, R.id.rb3);
		waitUntil(() -> texts(homeContent(main)).contains("托福 TOEFL (2016-05-14)"));
		String archive = texts(homeContent(main));
		// The archive must begin with the new student's name and must not keep the first student's
		// 社会实践及才艺 section.
		assertTrue(archive, archive.startsWith("张小红 | "));
		assertFalse(archive, archive.contains("社会实践及才艺"));
	}

	@Test
	public void hotlineDialsTheNumberAndTheCallIsUploaded() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is pinned for the time checks and restored in finally, so later tests
		// are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			ParentMainActivity main = home("parent01");
			// Phone-state permission is granted before the tap. The upload below depends on the
			// call state that the TelephonyManager shadow reports.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			gridItem(main, 4);
			Intent dial = nextStarted();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:95000000000", dial.getDataString());
			TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
			// Going OFFHOOK and then IDLE acts out a call that is answered and then ends, which
			// sets off the upload and its 上传成功 toast.
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
			waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
			JsonObject call = last("coaches");
			assertEquals("4", call.get("type").getAsString());
			assertEquals("102", call.get("userId").getAsString());
			// Times use the fixed-width yyyy-MM-dd HH:mm:ss form. Because of that, the string
			// compareTo on the next line orders them as times: 2016-05-14 09:00:00 sorts before
			// 2016-05-14 09:00:05.
			assertTrue(call.get("startTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			assertTrue(call.get("endTime").getAsString().compareTo(call.get("startTime").getAsString()) >= 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void hotlineRecordsOneOutgoingCallAndNoIncomingOne() {
		ParentMainActivity main = home("parent01");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		gridItem(main, 4);
		// Two taps and two state cycles run, yet only one upload is expected.
		gridItem(main, 4);
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// RINGING before OFFHOOK marks the first cycle as an incoming call, which must not be
		// recorded. The second OFFHOOK/IDLE pair is the outgoing call.
		for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
				TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
			shadowOf(tm).setCallState(state);
		}
		waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, store().getAsJsonArray("coaches").size());
	}

	@Test
	public void timetableShortcutOpensTheLearnTabsTimetable() {
		ParentMainActivity main = home("parent01");
		tab(main, 2);
		Fragment learn = shown(main);
		// rb3 is chosen on the learn tab first, so the shortcut has to reset the learn tab to rb1
		// and not only switch to it.
		click(learn.getView(), R.id.rb3);
		assertTrue(learn.getView().findViewById(R.id.rb3).isSelected());
		tab(main, 0);
		gridItem(main, 0);
		// The shortcut reuses the existing learn fragment and does not build a new one. The learn
		// tab's checkbox (index 2) also turns checked.
		assertSame(learn, shown(main));
		assertTrue(((CheckBox) ((RecyclerView) main.findViewById(R.id.tabList)).getChildAt(2).findViewById(R.id.tab_content)).isChecked());
		assertTrue(learn.getView().findViewById(R.id.rb1).isSelected());
		assertFalse(learn.getView().findViewById(R.id.rb3).isSelected());
	}

	@Test
	public void timetableShortcutTappedTwiceBeforeTheLearnTabIsBuilt() {
		ParentMainActivity main = home("parent01");
		GridView grid = (GridView) homeContent(main).findViewById(R.id.svItems);
		// The first tap skips idle(), so both taps are queued before the learn fragment exists. No
		// "Event" log entry may appear, and rb1 must end up selected.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		gridItem(main, 0);
		assertEquals("[]", ShadowLog.getLogsForTag("Event").toString());
		assertTrue(shown(main).getView().findViewById(R.id.rb1).isSelected());
	}
}
