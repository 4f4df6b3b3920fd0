/*
 * Covers the main screen's home tab: the feed, the service grid's forms, the news pager and the
 * growth archive. The tests drive each with clicks and synthesized touches and check the results
 * against the JSON store. They edit the store to create a case, then read its last records through
 * coach() or fetch served files through served() to confirm what the app sent or downloaded.
 * pull() synthesizes a drag, and forResult() runs a child activity and hands its result back by
 * hand. page() settles the pager's scroll to find the visible page, and opened() waits for a view
 * intent and maps it to the downloaded file.
 */
package com.ixlenor.zentenia;

import static com.ixlenor.zentenia.MainTabsTest.gridItem;
import static com.ixlenor.zentenia.MainTabsTest.home;
import static com.ixlenor.zentenia.MainTabsTest.homeContent;
import static com.ixlenor.zentenia.MainTabsTest.idle;
import static com.ixlenor.zentenia.MainTabsTest.last;
import static com.ixlenor.zentenia.MainTabsTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixlenor.zentenia.activity.WebActivity;
import com.ixlenor.zentenia.activity.archive.PlanningArchiveDetailActivity;
import com.ixlenor.zentenia.activity.archive.SocialArchiveDetailActivity;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.imgselector.ImageViewerActivity;
import com.ixlenor.zentenia.activity.imgselector.MultiImageSelectorActivity;
import com.ixlenor.zentenia.activity.parent.HwAssActivity;
import com.ixlenor.zentenia.bean.CollegeAbcBean;
import com.ixlenor.zentenia.fragment.LearnFragment;
import com.ixlenor.zentenia.model.DynamicItem;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.widget.wheelview.WheelView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: the child's feed, the service grid's forms, news by category and the growth archive. */
public class HomeTabTest extends JobSupport {

	/** The contents of the feed's rows. */
	static List<String> feed(ParentMainActivity main) {
		// Unwraps the pull-to-refresh list and keeps only DynamicItem entries, so sizes count
		// events and not other kinds of row.
		ListView list = ((PullToRefreshListView) homeContent(main).findViewById(R.id.listview)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DynamicItem) {
				out.add(((DynamicItem) item).content);
			}
		}
		return out;
	}

	/** Pulls a pull-to-refresh view down by hand, far enough to refresh. */
	static void pull(View v) {
		// All events share one down time, 50 ms apart, at the view's horizontal middle. Down at y
		// 5 is followed by moves to 40 and 50 to start the drag. A jump to 900 passes the refresh
		// distance, and the up at 900 releases it. Each event is recycled after dispatch.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {5, 40, 50, 900, 900};
		for (int i = 0; i < 5; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void feedListsTheChildsEventsFiltersThemByTabAndPullRefreshes() {
		ParentMainActivity main = home("parent01");
		View feed = homeContent(main);
		// The feed loads asynchronously; this child has five events.
		waitUntil(() -> feed(main).size() == 5);
		assertEquals("已到达学校", feed(main).get(0));
		// Each of ti3, ti4 and ti5 narrows the feed to one kind of event and marks its tab
		// selected.
		click(feed, R.id.ti3);
		assertEquals(Arrays.asList("新增了英语期末考试成绩"), feed(main));
		assertTrue(feed.findViewById(R.id.ti3).isSelected());
		click(feed, R.id.ti4);
		assertTrue(feed(main).size() == 1 && feed(main).get(0).startsWith("提交了校访申请"));
		click(feed, R.id.ti5);
		assertEquals(Arrays.asList("拨打了热线电话，通话时长5分20秒"), feed(main));
		JsonObject data = store();
		// Two new events for user 102 with far-future times are added to the store, so only a
		// refresh can show them.
		data.getAsJsonArray("realtime").add(JsonParser.parseString("{userId:'102',type:'4',content:'新的留言',createTime:'2999-01-01 00:00:00'}"));
		data.getAsJsonArray("realtime").add(JsonParser.parseString("{userId:'102',type:'5',content:'新的活动',createTime:'2999-01-02 00:00:00'}"));
		store(data);
		pull(feed.findViewById(R.id.listview));
		click(feed, R.id.ti1);
		// Clicking a tab while the pull refresh is still loading only shows the wait toast; the
		// refreshed feed then shows two entries.
		assertEquals("正在加载数据，请稍等...", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> feed(main).size() == 2);
		assertEquals(Arrays.asList("新的留言", "拨打了热线电话，通话时长5分20秒"), feed(main));
		click(feed, R.id.ti1);
		// Once loading is over, ti1 shows all seven events: the five seeded ones plus the two
		// added.
		assertEquals(7, feed(main).size());
		assertTrue(texts(feed.findViewById(R.id.listview)).contains("新的活动 | "));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the activity that `from` started for a result, lets `act` work on it, and hands its result back. */
	static <T extends Activity> void forResult(Activity from, Class<T> cls, Consumer<T> act) {
		// Takes the pending for-result intent before following it, because receiveResult must be
		// given that same intent to route the result back to the right request.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		T to = follow(cls);
		act.accept(to);
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static void pickFirstImage(MultiImageSelectorActivity picker) {
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		// Clicks grid position 1, which the homework test relies on to select the photo it wrote.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
	}

	/** Opens the grid's form of that type, once its subjects have loaded. */
	static HwAssActivity form(int type) {
		gridItem(home("parent01"), type);
		HwAssActivity hw = follow(HwAssActivity.class);
		// The subject label fills only after the subjects load, so a non-empty label means the
		// default subject is set.
		waitUntil(() -> text(hw, R.id.tvSubject).length() > 0);
		return hw;
	}

	/** The named fields of the last service request that the backend stored. */
	static String coach(String... keys) {
		JsonObject coach = last("coaches");
		// Joins the named values with "|" in the order given, e.g. "1|102|22|..." for type, user,
		// subject and text. A missing key throws, because get returns null for it.
		return Arrays.stream(keys).map(k -> coach.get(k).getAsString()).collect(Collectors.joining("|"));
	}

	static void send(HwAssActivity hw, String message) {
		((EditText) hw.findViewById(R.id.etContent)).setText(message);
		// The send action sits on llMenu.
		click(hw, R.id.llMenu);
	}

	static byte[] served(String url) throws Exception {
		// Store paths use a {base} placeholder for the server root; the whole body is read and the
		// stream closed by try-with-resources.
		try (InputStream in = new URL(url.replace("{base}", NetConstant.SERVER)).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void homeworkHelpSendsTheChosenSubjectAndThePickedPhoto() throws Exception {
		// Writes a small file into the public pictures folder so the image picker has something to
		// offer.
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hw.png");
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), "photo".getBytes());
		HwAssActivity hw = form(1);
		assertEquals("作业辅导", text(hw, R.id.tvName));
		assertEquals("语言,英语", text(hw, R.id.tvSubject));
		assertEquals(View.GONE, hw.findViewById(R.id.rlTime).getVisibility());
		click(hw, R.id.rlSubject);
		((WheelView) popup().findViewById(R.id.wvSubject)).setCurrentItem(1);
		((WheelView) popup().findViewById(R.id.wvSubjectSub)).setCurrentItem(1);
		click(popup(), R.id.tvConfirm);
		assertEquals("数学,几何", text(hw, R.id.tvSubject));
		// Picks a photo, opens it in the viewer and deletes it, then picks again, checking that
		// picking works after a delete.
		click(hw, R.id.ivPic);
		forResult(hw, MultiImageSelectorActivity.class, HomeTabTest::pickFirstImage);
		click(hw, R.id.ivPic);
		forResult(hw, ImageViewerActivity.class, v -> click(v, R.id.tvDel));
		click(hw, R.id.ivPic);
		forResult(hw, MultiImageSelectorActivity.class, HomeTabTest::pickFirstImage);
		send(hw, "这道几何证明题不会做");
		waitUntil(() -> hw.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// 22 is the id of the chosen sub-subject; files holds the uploaded photo's path, and the
		// server serves back its exact bytes.
		assertEquals("1|102|22|这道几何证明题不会做", coach("type", "userId", "subjectId", "comments"));
		assertEquals("photo", new String(served(coach("files"))));
	}

	@Test
	public void courseTutoringSendsTheChosenTime() {
		HwAssActivity hw = form(2);
		assertEquals("课程辅导", text(hw, R.id.tvName));
		// Course tutoring hides the photo area and starts with the default time; wheel index 1
		// picks the second time option.
		assertEquals(View.GONE, hw.findViewById(R.id.llPic).getVisibility());
		assertEquals("尽快", text(hw, R.id.tvTime));
		click(hw, R.id.rlTime);
		((WheelView) popup().findViewById(R.id.wvTime)).setCurrentItem(1);
		click(popup(), R.id.tvConfirm);
		assertEquals("三天后", text(hw, R.id.tvTime));
		send(hw, "希望安排物理辅导");
		waitUntil(() -> hw.isFinishing());
		assertEquals("2|11|三天后|希望安排物理辅导", coach("type", "subjectId", "time", "comments"));
	}

	@Test
	public void messageToTheServiceTeamNeedsNoSubjectButAText() {
		HwAssActivity hw = form(3);
		assertEquals("用户留言", text(hw, R.id.tvName));
		assertEquals(View.GONE, hw.findViewById(R.id.rlSubject).getVisibility());
		assertEquals(View.VISIBLE, hw.findViewById(R.id.llMessageDesp).getVisibility());
		// Empty text is refused with a toast and the form stays open.
		send(hw, "");
		assertEquals("请输入留言", ShadowToast.getTextOfLatestToast());
		assertFalse(hw.isFinishing());
		send(hw, "请尽快安排老师");
		waitUntil(() -> hw.isFinishing());
		// The message form stores an empty subjectId, since it has no subject picker.
		assertEquals("3||请尽快安排老师", coach("type", "subjectId", "comments"));
	}

	@Test
	public void homeworkHelpAsksForASubSubject() {
		JsonObject data = store();
		// Emptying the first subject's sub-list leaves nothing after the comma in the default
		// label, and sending is refused.
		data.getAsJsonArray("subjects").get(0).getAsJsonObject().add("subjects", new JsonArray());
		store(data);
		HwAssActivity hw = form(1);
		assertEquals("语言,", text(hw, R.id.tvSubject));
		send(hw, "题目看不懂");
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		assertFalse(hw.isFinishing());
	}

	@Test
	public void newsPagesListTheirCategoryAndAnItemOpensItsPage() {
		ParentMainActivity main = home("parent01");
		// rb2 switches the home tab's content to the news pager, with one page per category.
		click(shown(main).getView(), R.id.rb2);
		View news = homeContent(main);
		ViewPager pager = (ViewPager) news.findViewById(R.id.vpContent);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("安全资讯 | 学业资讯 | 升学资讯 | 其它资讯 | ", texts(news.findViewById(R.id.rgTabButtons)));
		String[] titles = {"留学生日常出行安全须知 | 冬季暴风雪期间的安全提示", "如何选择AP课程 | 美国高中GPA计算方法",
				"美国大学申请时间表 | 申请文书写作的五个建议", "留学生医疗保险须知 | 感恩节假期安排"};
		int[] tabs = {R.id.ti1, R.id.ti2, R.id.ti3, R.id.ti4};
		// Goes from the last tab to the first, so every click moves the pager, and the wait checks
		// the new page rather than one left from the step before.
		for (int i = 3; i >= 0; i--) {
			click(news, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
			String want = titles[i];
			waitUntil(() -> newsTitles(page(pager)).equals(want));
		}
		// Moving the pager directly also selects the matching tab.
		pager.setCurrentItem(2);
		idle();
		assertTrue(news.findViewById(R.id.ti3).isSelected());
		ListView list = page(pager);
		// Position 2 opens the page's second title in the web screen, which loads that item's news
		// page from the server.
		list.performItemClick(list.getChildAt(2), 2, 2);
		WebActivity web = follow(WebActivity.class);
		assertEquals("申请文书写作的五个建议", text(web, R.id.tvName));
		assertEquals(NetConstant.SERVER + "files/news_1006.html", shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
	}

	/** The list of the pager's current page. */
	static ListView page(ViewPager pager) {
		// Idles a second so the scroll animation can finish, and computeScroll applies the last
		// scroller position. The current page is then the child whose left edge equals the pager's
		// scroll x; none lining up throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listview)).getRefreshableView();
			}
		}
		throw new AssertionError("no current page");
	}

	static String newsTitles(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only CollegeAbcBean items count, joined with " | " in list order.
			if (list.getAdapter().getItem(i) instanceof CollegeAbcBean) {
				out.append(out.length() > 0 ? " | " : "").append(((CollegeAbcBean) list.getAdapter().getItem(i)).title);
			}
		}
		return out.toString();
	}

	/** The archive sub-tab, once its five sections (or those named) have loaded. */
	static View archive(ParentMainActivity main, String... sections) {
		// rb3 opens the archive. With no names passed, allMatch over an empty stream is true, so
		// the wait ends at once.
		click(shown(main).getView(), R.id.rb3);
		View archive = homeContent(main);
		waitUntil(() -> Arrays.stream(sections).allMatch(texts(archive)::contains));
		return archive;
	}

	static View row(View archive, int section, int i) {
		// A section's llContent children are its rows, in display order.
		return ((ViewGroup) archive.findViewById(section).findViewById(R.id.llContent)).getChildAt(i);
	}

	/** The file that the app downloaded and opened last. */
	static File opened() {
		// The one-element array lets the lambda keep the intent it took. The wait covers the
		// asynchronous download, and the intent's data path is the local file.
		Intent[] view = new Intent[1];
		waitUntil(() -> (view[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		return new File(view[0].getData().getPath());
	}

	/**
	 * The five archive sections that parent01's student has.
	 */
	static final String[] SECTIONS = {"适应力及潜力评估", "学业记录", "社会实践及才艺", "标准考试", "升学规划及指导"};

	@Test
	public void archiveShowsTheProfileAndSectionsAndARowOpensItsReport() throws Exception {
		ParentMainActivity main = home("parent01");
		View archive = archive(main, SECTIONS);
		assertEquals("张小明 | 2000-09-01 | student01@example.com | 13800000002 | 适应力及潜力评估 | 适应力评估 | 优秀 | 潜力评估 | 理科潜力突出 | "
				+ "学业记录 | 2015年\n秋季 | 3.20 | 2015年\n冬季 | 3.53 | 2016年\n春季 | 3.86 | 2016年\n夏季 | 4.00 | 社会实践及才艺 | AMC 10 数学竞赛 | 2016-02-03 | "
				+ "学校管弦乐团 | 2016-06-10 | 社区图书馆志愿者 | 2016-05-28 | 科技公司暑期实习 | 2016-08-12 | 优胜美地户外营地 | 2016-04-05 | 标准考试 | "
				+ "托福 TOEFL (2015-11-21) | 102 | SAT (2016-03-05) | 2080 | SAT II 数学 (2016-06-04) | 780 | 升学规划及指导 | 9-12年级学业及背景提升规划 | 4.1 | ",
				texts(archive));
		// The second row of the character section downloads its report, which must match the
		// served bytes.
		row(archive, R.id.ilArchiveAdapter, 1).findViewById(R.id.tvMore).performClick();
		assertArrayEquals(served("{base}files/character_report.pdf"), Files.readAllBytes(opened().toPath()));
		// Closed before the refresh indicator's close message is due.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// Idling three seconds after destroy runs the pending main-looper messages against the
		// destroyed activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void archiveOfAStudentHidesEmptySectionsAndAFailedDownloadSaysSo() {
		JsonObject data = store();
		// Points the third character record at a file the server does not have, so that download
		// fails.
		data.getAsJsonArray("characters").get(2).getAsJsonObject().addProperty("path", "{base}files/missing.pdf");
		store(data);
		// student02's archive shows only three sections, so the wait names just those.
		View archive = archive(home("student02"), "适应力及潜力评估", "学业记录", "标准考试");
		assertEquals("张小红 | 2002-03-15 | student02@example.com | 13800000003 | 适应力及潜力评估 | 适应力评估 | 良好 | 学业记录 | 2016年\n春季 | 3.33 | "
				+ "2016年\n夏季 | 3.67 | 标准考试 | 托福 TOEFL (2016-05-14) | 95 | ", texts(archive));
		row(archive, R.id.ilArchiveAdapter, 0).findViewById(R.id.tvMore).performClick();
		waitUntil(() -> "下载失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed download, no view intent is started.
		assertEquals(null, nextStarted());
	}

	@Test
	public void archiveTitlesOpenTheDetailScreensWithTheirAttachmentsAndTheTranscript() throws Exception {
		ParentMainActivity main = home("parent01");
		View archive = archive(main, SECTIONS);
		// The practice title opens its detail list of five entries; the first entry's first
		// attachment downloads the study plan.
		click(archive.findViewById(R.id.ilPractice), R.id.tvTitle);
		SocialArchiveDetailActivity social = follow(SocialArchiveDetailActivity.class);
		assertTrue(texts(root(social)).startsWith("返回 | 社会实践及才艺 | 2015-11-10 ~ 2016-02-03 | AMC 10 数学竞赛 | 参加美国数学竞赛 AMC 10 | 全校第二名 | "));
		ListView practices = (ListView) social.findViewById(R.id.lvContent);
		assertEquals(5, practices.getAdapter().getCount());
		((ViewGroup) practices.getChildAt(0).findViewById(R.id.llImageContent)).getChildAt(0).performClick();
		assertArrayEquals(served("{base}files/study_plan.pdf"), Files.readAllBytes(opened().toPath()));
		click(archive.findViewById(R.id.ilPlanning), R.id.tvTitle);
		PlanningArchiveDetailActivity plan = follow(PlanningArchiveDetailActivity.class);
		// The planning detail shows the summary block with one attachment; the first plan row has
		// two, and its second downloads the photo.
		assertTrue(texts(root(plan)).contains("2016春季 | 成绩进步明显，已完成托福考试，建议准备SAT。 | 良好 升学指数 4.1 | 导师 王老师 | 2015秋季"));
		assertEquals(1, ((ViewGroup) plan.findViewById(R.id.llImageContent)).getChildCount());
		ListView plans = (ListView) plan.findViewById(R.id.lvContent);
		assertEquals(2, ((ViewGroup) plans.getChildAt(0).findViewById(R.id.llImageContent)).getChildCount());
		((ViewGroup) plans.getChildAt(0).findViewById(R.id.llImageContent)).getChildAt(1).performClick();
		assertArrayEquals(served("{base}files/photo.png"), Files.readAllBytes(opened().toPath()));
		// The score-record title does not start an activity; it switches the main screen to the
		// learn fragment with rb2 selected.
		click(archive.findViewById(R.id.ilScoreRecord), R.id.tvTitle);
		Fragment learn = shown(main);
		assertEquals(LearnFragment.class, learn.getClass());
		assertTrue(learn.getView().findViewById(R.id.rb2).isSelected());
	}

	@Test
	public void planningDetailOpensWithoutItsSummary() {
		JsonObject data = store();
		// Removing the first plan's "data" leaves the detail without its summary, yet it still
		// opens with no attachments.
		data.getAsJsonArray("plans").get(0).getAsJsonObject().remove("data");
		store(data);
		click(archive(home("parent01"), SECTIONS).findViewById(R.id.ilPlanning), R.id.tvTitle);
		PlanningArchiveDetailActivity plan = follow(PlanningArchiveDetailActivity.class);
		assertTrue(texts(root(plan)).startsWith("返回 | 升学规划及指导 | "));
		assertEquals(0, ((ViewGroup) plan.findViewById(R.id.llImageContent)).getChildCount());
	}

	@Test
	public void parentWithoutStudentsIsAskedToInviteOne() {
		JsonObject data = store();
		// Removing the member at index 1 of circle 0 leaves parent02 with no student, so the
		// header prompts for an invitation and hides its arrow.
		data.getAsJsonArray("families").get(0).getAsJsonObject().getAsJsonArray("members").remove(1);
		store(data);
		ParentMainActivity main = home("parent02");
		View header = shown(main).getView().findViewById(R.id.ilHeader), feed = homeContent(main);
		assertEquals("请邀请学生", MainTabsTest.name(header));
		assertEquals(View.GONE, header.findViewById(R.id.ivArray).getVisibility());
		// Four seconds of idling let the empty feed load finish and show its placeholder.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(texts(feed).contains("这里还没有数据"));
		click(feed, R.id.ti3);
		assertEquals("暂无数据，请刷新列表重试", ShadowToast.getTextOfLatestToast());
		// Each of the four grid items asks for an invitation, but only the first is confirmed, so
		// exactly one invitation screen is started.
		for (int item = 0; item < 4; item++) {
			gridItem(main, item);
			View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertTrue(texts(ask).contains("请邀请学生加入您的家人圈"));
			click(ask, item == 0 ? R.id.tvDlgConfirm : R.id.tvDlgCancel);
		}
		assertEquals(InvitationActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(null, nextStarted());
		click(header, R.id.tvName);
		assertEquals(InvitationActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(shown(main).getView(), R.id.rb3);
		assertTrue(texts(homeContent(main)).contains("这里还没有数据"));
		// Pulling the empty archive starts a refresh, which has ended after five seconds.
		pull(homeContent(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(((PullToRefreshScrollView) homeContent(main)).isRefreshing());
	}

	@Test
	public void feedPullWithoutNetworkAsksToCheckIt() {
		ParentMainActivity main = home("parent01");
		waitUntil(() -> !feed(main).isEmpty());
		// With no active network, a pull only shows the toast, and the feed keeps its five events.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(homeContent(main).findViewById(R.id.listview));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(5, feed(main).size());
	}
}
