/*
 * Robolectric tests of the learn tab on the signed-in main screen, run against the backend
 * server's store: the timetable's week pages, the transcript's terms and GPA, the GPA chart, the
 * subject-filtered score comparison, the interview list and the home and school visit forms. The
 * helpers learn, row, rows, page and tap turn the tab's views into " | "-joined text through
 * JobSupport.texts, so each assertion compares whole strings. Each test signs in on a freshly
 * reset backend and app. It then alternates clicks with waitUntil, so the requests those clicks
 * send have answered before anything is read.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.activity.analyze.AnalyzeActivity;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.results.ResultsContrastActivity;
import com.ixlenor.zentenia.activity.visits.HomeVisitActivity;
import com.ixlenor.zentenia.activity.visits.SchoolVisitsActivity;
import com.ixlenor.zentenia.fragment.LearnFragment;
import com.ixlenor.zentenia.model.helper.ScoreLevel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The learn tab: timetable, transcript, GPA analysis, score comparison, interviews and visit requests. */
public class LearnTabTest extends JobSupport {

	/** Signs in and opens the learn tab (third for parents, second for students); returns its view. */
	static View learn(String user) {
		// Every account in the store signs in with the password "123456".
		ParentMainActivity main = signIn(user, "123456");
		((RecyclerView) main.findViewById(R.id.tabList)).getChildAt(user.startsWith("parent") ? 2 : 1).performClick();
		// waitUntil(() -> true) still idles the looper and gives the requests that the tab switch
		// sent up to 3 s to answer.
		waitUntil(() -> true);
		// The first LearnFragment found is returned; if the manager holds none, the AssertionError
		// below fails the test.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LearnFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no learn tab");
	}

	/**
	 * Gives "第5周|第6周|第7周" for the timetable; an empty title still adds its "|", as in the
	 * transcript's "…夏季|".
	 */
	static String titles(View root) {
		return text(root, R.id.text1) + "|" + text(root, R.id.text2) + "|" + text(root, R.id.text3);
	}

	/**
	 * The id must name a TextView under root; any other view fails with a ClassCastException.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of a pull-to-refresh list as its adapter binds it, or null past the last. */
	static View row(View listView, int i) {
		// The pull-to-refresh list wraps a plain ListView whose adapter is a
		// HeaderViewListAdapter; unwrapping it makes position 0 the first data row rather than a
		// header.
		ListView list = ((PullToRefreshListView) listView).getRefreshableView();
		Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A null convertView makes the adapter bind a fresh row, so rows that are off screen or
		// not yet laid out are read as well.
		return i < a.getCount() ? a.getView(i, null, list) : null;
	}

	/** The texts of all rows of a pull-to-refresh list. */
	static String rows(View listView) {
		// Reads rows 0, 1, 2 … until row returns null; an empty list gives "".
		String out = "";
		View r;
		for (int i = 0; (r = row(listView, i)) != null; i++) {
			out += texts(r);
		}
		return out;
	}

	/** The rows of the pager's page in view. */
	static String page(View root) {
		ViewPager pager = (ViewPager) root.findViewById(R.id.vpContent);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager keeps neighbouring pages one width to either side, so the page in view is
			// the child whose left edge equals the pager's scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return rows(pager.getChildAt(i).findViewById(R.id.listview));
			}
		}
		// Fails when no child lines up with the scroll offset, e.g. while the pager is still
		// between pages.
		throw new AssertionError("no page in view");
	}

	/** Taps a pager title and lets the pager finish scrolling (Robolectric draws no frames that would scroll it). */
	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// Idling for a second runs the scroll callbacks that the title click posted; computeScroll
		// then applies the final offset, so page() finds the new page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.findViewById(R.id.vpContent).computeScroll();
	}

	static String monday(int weeksFromNow) {
		// with(MONDAY) moves to the Monday of the current Monday-to-Sunday week (a Sunday goes
		// back six days); the text has four spaces and no leading zeros, e.g. "周一    3/7",
		// matching the timetable's day header.
		LocalDate d = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weeksFromNow);
		return "周一    " + d.getMonthValue() + "/" + d.getDayOfMonth();
	}

	@Test
	public void timetableOpensAtTheCurrentWeekAndPagesWeeks() {
		View learn = learn("parent01");
		waitUntil(() -> page(learn).length() > 0);
		// The asserts pin the first title to the week in view: week 5 shows this Monday here, week
		// 6 shows next Monday after one forward tap, and week 4 shows last Monday after two back
		// taps.
		assertEquals("第5周|第6周|第7周", titles(learn));
		assertTrue(page(learn), page(learn).startsWith(monday(0) + " | 08:00\n08:50 | 英语 | A楼\n201教室 | 09:00\n09:50 | 代数 | "));
		// Each title tap moves the pager by one week, which is why going from week 6 to week 4
		// takes two taps.
		tap(learn, R.id.text3);
		waitUntil(() -> page(learn).contains(monday(1)));
		assertEquals("第6周|第7周|第8周", titles(learn));
		tap(learn, R.id.text1);
		tap(learn, R.id.text1);
		waitUntil(() -> page(learn).contains(monday(-1)));
		assertEquals("第4周|第5周|第6周", titles(learn));
		// 张小红's 18 weeks replace his, opening at her current week; a frame lays the new pages out
		click(learn.findViewById(R.id.ilHeader), R.id.tvName);
		((ViewGroup) popup().findViewById(R.id.llUsers)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The switch is complete once a course of the second student ("几何") shows; her timetable
		// opens at week 2, and this Monday is on the first page in view.
		waitUntil(() -> page(learn).contains("几何"));
		assertEquals("第2周|第3周|第4周", titles(learn));
		assertTrue(page(learn).startsWith(monday(0)));
		// The adapter holds one page per week of the second student's timetable: 18 in this data.
		assertEquals(18, ((ViewPager) learn.findViewById(R.id.vpContent)).getAdapter().getCount());
	}

	@Test
	public void studentSeesEnglishCourseNamesAndNoInterviewTab() {
		View learn = learn("student01");
		// A student account gets the English course names, and the interview radio button (rb3) is
		// GONE rather than merely hidden.
		waitUntil(() -> page(learn).contains("English"));
		assertFalse(page(learn).contains("英语"));
		assertEquals(View.GONE, learn.findViewById(R.id.rb3).getVisibility());
	}

	@Test
	public void transcriptShowsEachTermsGradesAndGpa() {
		View learn = learn("parent01");
		// rb2 switches to the transcript, which opens on the latest term (2016 summer, GPA 4.00);
		// with no later term the third title is empty.
		learn.findViewById(R.id.rb2).performClick();
		waitUntil(() -> text(learn, R.id.tvGpyValue).equals("4.00"));
		assertEquals("2016年\n春季|2016年\n夏季|", titles(learn));
		assertEquals("英语 | 期末考试 | A+ | 代数 | 期末考试 | A | 物理 | 期末考试 | A | 化学 | 期末考试 | A- | "
				+ "美国历史 | 期末考试 | A | ", page(learn));
		// Tapping the first title goes back one term, to 2016 spring with GPA 3.86; the titles
		// then read winter|spring|summer.
		tap(learn, R.id.text1);
		waitUntil(() -> text(learn, R.id.tvGpyValue).equals("3.86"));
		assertEquals("2015年\n冬季|2016年\n春季|2016年\n夏季", titles(learn));
		assertEquals("英语 | 期中考试 | A- | 期末考试 | A | 代数 | 期中考试 | A | 期末考试 | A+ | 物理 | 期末考试 | A- | "
				+ "化学 | 期末考试 | B+ | 美国历史 | 期末考试 | A | ", page(learn));
	}

	@Test
	public void gradeLevelsOfLowGradePoints() {
		String levels = "";
		// Each of these grade points maps to one letter, from 2.33 → C+ down to 0.0 → F.
		for (float score : new float[] {2.33f, 2.0f, 1.67f, 1.33f, 1.0f, 0.67f, 0.0f}) {
			levels += new ScoreLevel(score).mLevel.mLevel + " ";
		}
		assertEquals("C+ C C- D+ D D- F ", levels);
		// A point value that is not one of the steps, 3.5, yields no level at all (null).
		assertEquals(null, new ScoreLevel(3.5f).mLevel);
	}

	/** Opens a screen from the transcript's buttons. */
	static <T extends Activity> T fromTranscript(String user, int button, Class<T> screen) {
		View learn = learn(user);
		// The transcript page has to be shown first so its buttons are on screen; follow then
		// fails unless the click started exactly the given screen.
		learn.findViewById(R.id.rb2).performClick();
		learn.findViewById(button).performClick();
		return follow(screen);
	}

	@Test
	public void gpaAnalysisDrawsEachTermAndTheAverage() {
		AnalyzeActivity a = fromTranscript("parent01", R.id.tvGpaAnalysis, AnalyzeActivity.class);
		View v = root(a);
		// The average arrives with a request, so the test waits for a non-empty value before
		// asserting.
		waitUntil(() -> text(v, R.id.tvGpyValue).length() > 0);
		assertEquals("3.64", text(v, R.id.tvGpyValue));
		final List<String> drawn = new ArrayList<String>();
		final List<Float> points = new ArrayList<Float>();
		// The Canvas subclass records only text labels and circle centres; drawing the chart
		// through it captures what would be painted without needing a bitmap.
		a.findViewById(R.id.vGpaCompare).draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawCircle(float x, float y, float r, Paint paint) {
				points.add(y);
			}
		});
		// Labels alternate term and GPA, oldest term first, one circle per term.
		assertEquals("[2015秋季, 3.20, 2015冬季, 3.53, 2016春季, 3.86, 2016夏季, 4.00]", drawn.toString());
		assertEquals(4, points.size());
		for (int i = 1; i < 4; i++) {
			// Screen y grows downward, so each term with a higher GPA than the one before must
			// have a smaller y.
			assertTrue("a higher GPA is drawn higher", points.get(i) < points.get(i - 1));
		}
	}

	/** Picks a subject in the comparison's subject popup. */
	static void pickSubject(ResultsContrastActivity a, int position) {
		a.findViewById(R.id.tvSubject).performClick();
		// The subject list sits in the popup that the click opened and is filled by a request,
		// hence the wait for its 5 entries.
		ListView subjects = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lvContent);
		waitUntil(() -> subjects.getAdapter().getCount() == 5);
		// Position 0 is "全部" (all subjects) and position 2 is "数学", as the test below asserts; no
		// row view is needed for the item click.
		subjects.performItemClick(null, position, position);
	}

	@Test
	public void scoreComparisonFiltersBySubject() {
		ResultsContrastActivity a = fromTranscript("parent01", R.id.tvScoreCompare, ResultsContrastActivity.class);
		View v = root(a), list = v.findViewById(R.id.listview);
		waitUntil(() -> rows(list).length() > 0);
		// With every subject shown, each term lists all five courses, oldest term first.
		assertTrue(rows(list).startsWith("2015年秋季 | 英语 | 3.67 | 代数 | 3.33 | 物理 | 3.00 | 化学 | 2.67 | 美国历史 | 3.33 | 2015年冬季 | 英语 | 4.00 | "));
		assertTrue(rows(list).endsWith("2016年夏季 | 英语 | 4.33 | 代数 | 4.00 | 物理 | 4.00 | 化学 | 3.67 | 美国历史 | 4.00 | "));
		pickSubject(a, 2);
		// Picking a subject reloads the list; the old rows are gone once English no longer
		// appears.
		waitUntil(() -> !rows(list).contains("英语"));
		assertEquals("数学", text(v, R.id.tvSubject));
		assertEquals("2015年秋季 | 代数 | 3.33 | 2015年冬季 | 代数 | 3.67 | 2016年春季 | 代数 | 4.17 | 2016年夏季 | 代数 | 4.00 | ", rows(list));
		pickSubject(a, 0);
		waitUntil(() -> rows(list).contains("英语"));
		assertEquals("全部", text(v, R.id.tvSubject));
	}

	/** The parent's interview tab, once the visit list has arrived. */
	static View interviews() {
		View learn = learn("parent01");
		learn.findViewById(R.id.rb3).performClick();
		// The visit list is loaded once the first visit's option "课堂表现" appears.
		waitUntil(() -> rows(learn.findViewById(R.id.listview)).contains("课堂表现"));
		return learn;
	}

	@Test
	public void interviewsListTheStudentsVisitsAndOpenAReport() throws Exception {
		View list = interviews().findViewById(R.id.listview);
		// The pending school visit is dated seven days after today in the store, so the expected
		// text is built from LocalDate.now(); the completed home visit keeps a fixed date.
		assertEquals("课堂表现 | 待处理 | 学校访谈 | " + LocalDate.now().plusDays(7) + " | 想了解物理课的学习情况 | "
				+ "学习习惯、生活起居 | 已完成 | 家庭访谈 | 2016-3-12 | 希望了解孩子在寄宿家庭的生活情况 | ", rows(list));
		ViewGroup files = (ViewGroup) row(list, 1).findViewById(R.id.llImageContent);
		// The completed visit's row shows its two attached files.
		assertEquals(2, files.getChildCount());
		files.getChildAt(0).performClick();
		// A one-element array lets the lambda hand the started Intent back to the test.
		Intent[] open = new Intent[1];
		waitUntil(() -> (open[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, open[0].getAction());
		assertEquals("application/pdf", open[0].getType());
		// Tapping the file downloads it and opens it with a VIEW intent; the file at the intent's
		// path holds the report text.
		assertTrue(new String(Files.readAllBytes(new File(open[0].getData().getPath()).toPath())).contains("Home Visit Report"));
	}

	/**
	 * Opens a visit form from the interview tab and submits it without a date (refused with the hint), then on
	 * 2030-1-5 with a note and the given option rows checked; returns the stored visit and its row in the tab.
	 */
	static String requestVisit(int button, Class<? extends Activity> form, String noDateHint, String options, int... checked)
			throws Exception {
		View learn = interviews();
		learn.findViewById(button).performClick();
		Activity a = follow(form);
		ListView list = (ListView) a.findViewById(R.id.school_lv);
		// The form's three option rows arrive with a request.
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals(options, texts(list));
		// The first submit has no date: the form shows the hint toast, and the store still holds
		// only the two seeded visits, so nothing was sent.
		a.findViewById(R.id.llMenu).performClick();
		assertEquals(noDateHint, ShadowToast.getTextOfLatestToast());
		assertEquals(2, store().getAsJsonArray("visits").size());
		a.findViewById(R.id.rlTime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so (2030, 0, 5) is January 5th, which the app stores as
		// "2030-1-5".
		date.updateDate(2030, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) a.findViewById(R.id.addContent)).setText("请提前联系");
		for (int row : checked) {
			// Each index in checked ticks that option row's checkbox.
			list.getChildAt(row).findViewById(R.id.cb).performClick();
		}
		a.findViewById(R.id.llMenu).performClick();
		// The form finishes only after the server has accepted the visit.
		waitUntil(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Index 2 is the visit just added after the two seeded ones.
		JsonObject v = store().getAsJsonArray("visits").get(2).getAsJsonObject();
		View tab = learn.findViewById(R.id.listview);
		waitUntil(() -> rows(tab).contains("请提前联系"));
		// Result format: type, creator, status, expected date, note and options, then a newline
		// and the texts of the tab's first row, where the new visit appears.
		return v.get("type").getAsString() + " " + v.get("creatorId").getAsString() + " " + v.get("status").getAsString() + " "
				+ v.get("expectTime").getAsString() + " " + v.get("addenda").getAsString() + " " + v.get("visitOptions") + "\n" + texts(row(tab, 0));
	}

	@Test
	public void homeVisitNeedsADateAndThenShowsInTheInterviews() throws Exception {
		// A home visit is stored as type 1 by user 102 with status 0; checking rows 0 and 2 (学习习惯,
		// 心理状态) stores options 501 and 503.
		assertEquals("1 102 0 2030-1-5 请提前联系 [{\"option\":{\"id\":\"501\"}},{\"option\":{\"id\":\"503\"}}]\n"
				+ "学习习惯、心理状态 | 待处理 | 家庭访谈 | 2030-1-5 | 请提前联系 | ", requestVisit(R.id.llHomeInterview, HomeVisitActivity.class,
				"请选择访谈时间", "1 | 学习习惯 | 2 | 生活起居 | 3 | 心理状态 | ", 0, 2));
	}

	@Test
	public void schoolVisitNeedsADateAndThenShowsInTheInterviews() throws Exception {
		// A school visit is stored as type 2; checking row 1 (师生沟通) stores option 505.
		assertEquals("2 102 0 2030-1-5 请提前联系 [{\"option\":{\"id\":\"505\"}}]\n"
				+ "师生沟通 | 待处理 | 学校访谈 | 2030-1-5 | 请提前联系 | ", requestVisit(R.id.llSchoolInterview, SchoolVisitsActivity.class,
				"请选择期望访谈时间", "1 | 课堂表现 | 2 | 师生沟通 | 3 | 选课指导 | ", 1));
	}
}
