/*
 * Exercises the careers guidance pages, which are hosted in a plain activity, and the screens they
 * open. Pickers are started for a result by the host, so a test takes the host's next started
 * intent, opens the picker with it, drives it, and hands its result back with pick. Rows are found
 * by their shown text and climbed to their clickable view or list item. Favourite state is read
 * from the drawable resource behind each star and from the "collects" array of the JSON store.
 * Every test signs in before opening a screen.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlenor.zentenia.activity.college.CollegeABCItemActivity;
import com.ixlenor.zentenia.activity.introduction.UniversityIntroduction;
import com.ixlenor.zentenia.activity.select.LocationActivity;
import com.ixlenor.zentenia.activity.select.MapSchoolActivity;
import com.ixlenor.zentenia.activity.simulation.SimulationActivity;
import com.ixlenor.zentenia.activity.special.SpecialistActivity;
import com.ixlenor.zentenia.activity.special.SpecialistRankingActivity;
import com.ixlenor.zentenia.activity.visits.SpecialVisitsActivity;
import com.ixlenor.zentenia.fragment.CareersGuidanceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The careers pages (from another version of the app) hosted in a plain activity, and the screens they open. */
public class CareersTest extends JobSupport {

	/**
	 * Finds the text again after the wait, so the view returned is the one shown once the wait
	 * ends.
	 */
	static View shows(View root, String text) {
		waitUntil(() -> find(root, text) != null);
		return find(root, text);
	}

	/** The nearest clickable view around the shown text, or its item of a list. */
	static View row(View root, String text) {
		View v = shows(root, text);
		// Climbs until it meets a view with a click listener, or one whose parent is an
		// AdapterView, which is a list row.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void tap(View root, String text) {
		press(shows(root, text));
		// A wait on a condition that is already true is used throughout these tests to let queued
		// main-thread work run before the next check.
		waitUntil(() -> true);
	}

	/** Hands the result of a picker that the host started back to the host. */
	static void pick(Activity host, Intent started, Activity picker) {
		assertTrue(picker.isFinishing());
		// The original started intent is passed back so the host matches the result to its
		// request, and the code and data are taken from the finished picker.
		shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitUntil(() -> true);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static int icon(View v) {
		// Returns the drawable resource the background was created from, compared against
		// R.mipmap.fav for not collected and R.mipmap.fav_ok for collected.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static FragmentActivity careers(int tab) {
		signIn("parent01", "123456");
		CareersGuidanceFragment careers = new CareersGuidanceFragment();
		// Hosting requires the sign-in above, and the page pager lives in the host activity rather
		// than in the fragment view.
		FragmentActivity host = host(careers).getActivity();
		ViewPager pager = (ViewPager) host.findViewById(R.id.careers_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps without smooth scrolling, so the chosen page is current at once.
		pager.setCurrentItem(tab, false);
		waitUntil(() -> true);
		return host;
	}

	/**
	 * Clicks the positive action of the newest MaterialDialog, the confirmation that each star
	 * toggle shows.
	 */
	static void confirm() {
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}

	@Test
	public void careersPagesRankSimulateCollectAndOpenTheSchool() {
		FragmentActivity host = careers(0);
		View page = root(host);
		ViewPager pager = (ViewPager) host.findViewById(R.id.careers_pager);
		// The ranking list is the parent of the row, so later lookups stay inside this page and
		// skip the other pages' lists.
		View ranking = (View) row(page, "加州大学伯克利分校").getParent();
		// This school starts out collected, so the first toggle removes "704" from the store.
		row(ranking, "加州大学伯克利分校").findViewById(R.id.cb_it).performClick();
		confirm();
		waitUntil(() -> !store().get("collects").toString().contains("\"704\""));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// The row is looked up again on each check, because the list rebinds its rows when it
		// reloads.
		waitUntil(() -> icon(row(ranking, "加州大学伯克利分校").findViewById(R.id.cb_it)) == R.mipmap.fav);
		row(ranking, "加州大学伯克利分校").findViewById(R.id.cb_it).performClick();
		confirm();
		waitUntil(() -> store().get("collects").toString().contains("\"704\""));
		waitUntil(() -> icon(row(ranking, "加州大学伯克利分校").findViewById(R.id.cb_it)) == R.mipmap.fav_ok);
		pager.setCurrentItem(1, false);
		shows(page, "密歇根大学");
		pager.setCurrentItem(2, false);
		tap(page, "请选择所在地");
		// The location picker is opened by hand from the intent the page started, and pick returns
		// its choice.
		Intent started = nextStarted();
		LocationActivity location = open(LocationActivity.class, started);
		tap(root(location), "美国东部");
		tap(root(location), "马萨诸塞州");
		pick(host, started, location);
		tap(page, "请选择专业");
		started = nextStarted();
		SpecialistActivity majors = open(SpecialistActivity.class, started);
		tap(root(majors), "工科");
		tap(root(majors), "计算机科学");
		pick(host, started, majors);
		tap(page, "学校类型");
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		tap(types.getListView(), "私立");
		// The school-type choice only applies once the dialog's positive button is clicked.
		click(types.getButton(DialogInterface.BUTTON_POSITIVE));
		// The filter bar then shows the chosen state, major and type, joined by " | ".
		assertTrue(texts(page).contains("马萨诸塞州 | 专业 | 计算机科学 | 学校类型 | 私立"));
		tap(page, "开始择校");
		SimulationActivity results = follow(SimulationActivity.class);
		View list = results.findViewById(R.id.college_lv1);
		shows(list, "麻省理工学院");
		// The simulation lists rank, Chinese name and English name for each of three schools, in
		// rank order.
		assertEquals("1 | 哈佛大学 | Harvard University | 2 | 麻省理工学院 | Massachusetts Institute of Technology | 3 | 波士顿大学 | Boston University | ", texts(list));
		row(list, "麻省理工学院").findViewById(R.id.cb_it).performClick();
		confirm();
		// Collecting from the results list stores "703" and turns that star on.
		waitUntil(() -> store().get("collects").toString().contains("\"703\""));
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> icon(row(list, "麻省理工学院").findViewById(R.id.cb_it)) == R.mipmap.fav_ok);
		tap(list, "哈佛大学");
		UniversityIntroduction school = follow(UniversityIntroduction.class);
		shows(root(school), "经济学、政治学");
		assertTrue(texts(root(school)).contains("私立大学排名： | 2 |"));
		school.findViewById(R.id.btSave).performClick();
		// The school page's save button collects "701".
		waitUntil(() -> store().get("collects").toString().contains("\"701\""));
		shadowOf(school).clickMenuItem(R.id.action_share);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		// A down, move and up on the school's map view open the map screen titled with the school.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			school.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
		assertEquals("哈佛大学", follow(MapSchoolActivity.class).getTitle());
		// Nothing else was started after the map screen.
		assertNull(nextStarted());
		// The home button finishes the school page.
		shadowOf(school).clickMenuItem(android.R.id.home);
		assertTrue(school.isFinishing());
	}

	@Test
	public void counsellingOpensItsArticlesAndTheConsultationWantsADate() {
		View page = root(careers(3));
		tap(page, "什么是Common Application");
		CollegeABCItemActivity item = follow(CollegeABCItemActivity.class);
		assertEquals("什么是Common Application", item.getTitle());
		assertTrue(shadowOf((WebView) item.findViewById(R.id.schoolDesc1)).getLastLoadDataWithBaseURL().data.contains("通用申请系统"));
		tap(page, "申请特别访谈");
		SpecialVisitsActivity visit = follow(SpecialVisitsActivity.class);
		View form = root(visit);
		// Submitting with no interview date only toasts.
		click(visit.findViewById(R.id.llMenu));
		assertEquals("请选择期望访谈时间", ShadowToast.getTextOfLatestToast());
		click(visit.findViewById(R.id.rlTime));
		click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		row(form, "升学规划").findViewById(R.id.cb).performClick();
		// Ticking an option changes nothing stored until the form is submitted.
		assertFalse(store().get("visits").toString().contains("\"3\""));
		click(visit.findViewById(R.id.llMenu));
		waitUntil(() -> visit.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The stored visit carries the creator, status "0", type "3" and the ticked option's id
		// "507".
		assertTrue(store().get("visits").toString().contains("\"creatorId\":\"101\",\"status\":\"0\",\"type\":\"3\",\"visitOptions\":[{\"option\":{\"id\":\"507\"}}]"));
	}

	@Test
	public void schoolPageToastsTheServerRefusals() {
		signIn("parent01", "123456");
		// An unknown school id makes the server refuse, and its message is toasted once the page
		// has loaded.
		UniversityIntroduction school = open(UniversityIntroduction.class, new Intent().putExtra("schoolId", "799").putExtra("schoolName", "某大学"));
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("学校不存在", ShadowToast.getTextOfLatestToast());
		shadowOf(school).clickMenuItem(R.id.action_share);
		// Sharing a school that failed to load shows no further toast.
		assertEquals(1, ShadowToast.shownToastCount());
		click(school.findViewById(R.id.btSave));
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("学校不存在", ShadowToast.getTextOfLatestToast());
		// The save attempt is refused the same way and stores nothing.
		assertFalse(store().get("collects").toString().contains("799"));
	}

	@Test
	public void majorRankingSortsFiltersAndCollectsOnTheWholeList() {
		signIn("parent01", "123456");
		SpecialistRankingActivity ranking = open(SpecialistRankingActivity.class, new Intent());
		View list = root(ranking).findViewById(R.id.fa_lv);
		shows(list, "密歇根大学");
		// spe_cb reorders the list, and the reload is awaited before its texts are compared.
		click(ranking, R.id.spe_cb);
		shows(list, "密歇根大学");
		assertEquals("25 | 波士顿大学 | Boston University | 6 | 加州大学伯克利分校 | University of California, Berkeley | 3 | 密歇根大学 | University of Michigan | ", texts(list));
		// fa_cb1 keeps only public schools, the two rows kept in publicOnes.
		click(ranking, R.id.fa_cb1);
		String publicOnes = "6 | 加州大学伯克利分校 | University of California, Berkeley | 3 | 密歇根大学 | University of Michigan | ";
		shows(list, "密歇根大学");
		assertEquals(publicOnes, texts(list));
		row(list, "加州大学伯克利分校").findViewById(R.id.cb_it1).performClick();
		confirm();
		toast("已取消收藏");
		shows(list, "密歇根大学");
		assertEquals(R.mipmap.fav, icon(row(list, "加州大学伯克利分校").findViewById(R.id.cb_it1)));
		// Uncollecting reloads the list but keeps the current filter and order.
		assertEquals(publicOnes, texts(list));
	}

	@Test
	public void cancelledPicksClearTheFiltersAndKeepTheMajorRanking() {
		FragmentActivity host = careers(2);
		View page = root(host);
		tap(page, "请选择所在地");
		Intent started = nextStarted();
		LocationActivity location = open(LocationActivity.class, started);
		tap(root(location), "美国西部");
		tap(root(location), "加利福尼亚州");
		pick(host, started, location);
		// Tapping the chosen state reopens the location picker.
		tap(page, "加利福尼亚州");
		location = open(LocationActivity.class, started = nextStarted());
		tap(root(location), "美国东部");
		// The first back goes from the states up to the regions, and the second cancels the
		// picker. The cancelled result clears the location filter.
		location.onBackPressed();
		shows(root(location), "美国西部");
		location.onBackPressed();
		pick(host, started, location);
		shows(page, "请选择所在地");
		tap(page, "开始择校");
		ListView all = (ListView) follow(SimulationActivity.class).findViewById(R.id.college_lv1);
		// With every filter cleared, the simulation lists all eight schools.
		waitUntil(() -> all.getCount() == 8);
		click(page.findViewById(R.id.simu_bt));
		SpecialistRankingActivity ranking = follow(SpecialistRankingActivity.class);
		shows(root(ranking), "密歇根大学");
		tap(root(ranking), "热门专业");
		SpecialistActivity majors = open(SpecialistActivity.class, started = nextStarted());
		shows(root(majors), "商科");
		// Opened from the major ranking, the picker offers only some categories.
		assertNull(find(root(majors), "理科"));
		majors.onBackPressed();
		pick(ranking, started, majors);
		// Cancelling that picker keeps the ranking on its preset major.
		assertTrue(texts(root(ranking)).contains("会计 | 热门专业 | 排名 | 公立 | 私立 | 3 | 密歇根大学"));
	}

	@Test
	public void counsellingArticlesShowAgainAfterTheScreenTurns() {
		FragmentActivity host = careers(3);
		shows(root(host), "什么是Common Application");
		((ViewPager) host.findViewById(R.id.careers_pager)).setCurrentItem(0, false);
		waitUntil(() -> true);
		// The host is rebuilt, so the pager is fetched from the new activity before the articles
		// are checked again.
		hostScreen.recreate();
		((ViewPager) hostScreen.get().findViewById(R.id.careers_pager)).setCurrentItem(3, false);
		shows(root(hostScreen.get()), "什么是Common Application");
	}

	@Test
	public void rankingsReloadAfterAFilterASortOrACollect() {
		FragmentActivity host = careers(0);
		View page = root(host);
		ListView colleges = (ListView) row(page, "哈佛大学").getParent();
		page.findViewById(R.id.coll_cb2).performClick();
		// Scrolling before the reply arrives checks that the reload replaces the list and starts a
		// fresh one.
		colleges.scrollListBy(100);// before the reply
		shows(colleges, "圣莫尼卡学院");
		// After the sort a different school leads, and the old first row is gone from what is
		// shown.
		assertNull(find(colleges, "哈佛大学"));
		((ViewPager) host.findViewById(R.id.careers_pager)).setCurrentItem(1, false);
		tap(page, "会计");
		Intent started = nextStarted();
		SpecialistActivity majorPicker = open(SpecialistActivity.class, started);
		tap(root(majorPicker), "工科");
		tap(root(majorPicker), "计算机科学");
		pick(host, started, majorPicker);
		ListView majors = (ListView) row(page, "麻省理工学院").getParent();
		page.findViewById(R.id.spe_cb).performClick();
		majors.scrollListBy(100);
		// The sort on the major ranking puts the same school first, with rank 120.
		waitUntil(() -> texts(majors).startsWith("120 | 圣莫尼卡学院"));
		page.findViewById(R.id.fa_cb1).performClick();// 公立 only
		waitUntil(() -> texts(majors).startsWith("120 | 圣莫尼卡学院 | Santa Monica College | 10 | 密歇根大学"));
		row(majors, "圣莫尼卡学院").findViewById(R.id.cb_it1).performClick();
		confirm();
		// The star is looked up again after the reload, and the store must now hold "708".
		waitUntil(() -> icon(row(majors, "圣莫尼卡学院").findViewById(R.id.cb_it1)) == R.mipmap.fav_ok);
		assertTrue(store().get("collects").toString().contains("\"708\""));
	}
}
