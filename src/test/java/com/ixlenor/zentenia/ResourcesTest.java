/*
 * Checks two things across the whole app. The first test inflates every layout in R.layout under
 * AppTheme, and also under ToolBarTheme for layouts starred in layout_ids.txt, and checks that
 * each id listed there resolves to a view of the listed type. The second test signs in as a
 * parent, then builds and sets up every activity declared in the manifest with the intent its
 * caller would send, waiting for the shared HTTP client's pool to drain before the next one. Both
 * tests gather every failure into a single assertion.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.ixlenor.zentenia.activity.WebActivity;
import com.ixlenor.zentenia.activity.archive.PlanningArchiveDetailActivity;
import com.ixlenor.zentenia.activity.archive.SocialArchiveDetailActivity;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.imgselector.ImageViewerActivity;
import com.ixlenor.zentenia.activity.parent.HwAssActivity;
import com.ixlenor.zentenia.activity.personal.ModifyCommonAddressActivity;
import com.ixlenor.zentenia.activity.personal.SearchAddressActivity;
import com.ixlenor.zentenia.bean.FamilyMember;
import com.ixlenor.zentenia.bean.MsgItem;
import com.ixlenor.zentenia.bean.PractiseBean;
import com.ixlenor.zentenia.bean.SchoolBean;
import com.ixlenor.zentenia.model.PlanningReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every layout inflates with the views the code looks up in it; every declared screen opens. */
public class ResourcesTest extends JobSupport {

	private static final Gson GSON = new Gson();

	/**
	 * Resolves a short class name from layout_ids.txt by trying each package prefix in order, with
	 * the empty prefix last so that a fully qualified name also resolves. The first match wins, so
	 * a name present in two packages resolves to the earlier one.
	 */
	private static Class<?> type(String name) {
		for (String p : new String[] {"android.widget.", "android.view.", "android.webkit.", "com.ixlenor.zentenia.widget.", "com.ixlenor.zentenia.widget.wheelview.",
				"com.handmark.pulltorefresh.library.", "de.hdodenhof.circleimageview.", "com.esri.android.map.", "org.angmarch.views.", ""}) {
			try {
				return Class.forName(p + name);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new AssertionError("no class " + name);
	}

	/** layout_ids.txt, made once from the code's lookups: "[*]layout Type:id,id ..." (* = also under ToolBarTheme). */
	@Test
	public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
		Map<String, String[]> lookups = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("layout_ids.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.split(" ");
			// Keyed by the layout name without its star, while the stored parts keep the star so
			// the theme choice below can still see it.
			lookups.put(parts[0].replace("*", ""), parts);
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder errors = new StringBuilder();
		for (Field f : R.layout.class.getFields()) {
			// Using remove rather than get means whatever is left after the loop names a listed
			// layout that R.layout lacks, and the final assertion prints it.
			String[] parts = lookups.remove(f.getName());
			// Layouts absent from the file are still inflated under AppTheme alone, which catches
			// inflation errors even when there are no lookups to check.
			for (int theme : parts != null && parts[0].startsWith("*") ? new int[] {R.style.AppTheme, R.style.ToolBarTheme} : new int[] {R.style.AppTheme}) {
				ContextThemeWrapper ctx = new ContextThemeWrapper(host, theme);
				View root;
				try {
					// Attaching to a throwaway FrameLayout gives the layout params a parent; with
					// attach set to true the returned root is that FrameLayout, so findViewById
					// searches the whole inflated tree.
					root = LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), true);
				} catch (RuntimeException e) {
					errors.append(f.getName()).append(": ").append(e).append('\n');
					// A layout that fails to inflate is recorded, and the next theme is still
					// tried.
					continue;
				}
				for (int i = 1; parts != null && i < parts.length; i++) {
					// Each entry has the form Type:id,id, so an entry like
					// EditText:etPhone,etPassword checks that both ids are EditTexts.
					String[] typed = parts[i].split(":");
					for (String id : typed[1].split(",")) {
						View v = root.findViewById(R.id.class.getField(id).getInt(null));
						// isInstance is false for null, so both a missing view and a wrong type
						// land here; an id not in R.id makes getField throw and fails the test
						// outright.
						if (!type(typed[0]).isInstance(v)) {
							errors.append(f.getName() + " " + id + ": " + (v == null ? "missing" : v.getClass().getName()) + ", code casts to " + typed[0] + "\n");
						}
					}
				}
			}
		}
		// Comparing with a fixed string makes a single failure message show both the leftover
		// layout names and every recorded error.
		assertEquals("not in R.layout: []\n", "not in R.layout: " + lookups.keySet() + "\n" + errors);
	}

	/**
	 * Adds string extras from arguments that alternate key and value.
	 */
	private static Intent put(Intent i, String... pairs) {
		for (int k = 0; k < pairs.length; k += 2) {
			i.putExtra(pairs[k], pairs[k + 1]);
		}
		return i;
	}

	/** The intent that each screen's caller sends: its start(..) helper's, or the caller's bundle. */
	private static Intent intent(ParentMainActivity main, Class<?> cls) {
		// Empties the queue of started intents so that the nextStarted call after a start(..)
		// helper returns the intent that helper just sent.
		while (nextStarted() != null) {
			// drop what earlier screens started
		}
		Intent i = new Intent(main, cls);
		switch (cls.getSimpleName()) {
		// Screens that have a static start(..) helper are opened through it, and their intent is
		// taken back from the queue, so the test uses exactly the extras the helper builds.
		case "WebActivity":
			WebActivity.start(main, "隐私条款", NetConstant.PRIVACY_INFO, 1);
			return nextStarted();
		case "PlanningArchiveDetailActivity":
			PlanningArchiveDetailActivity.start(main, GSON.fromJson("{data:{season:'2017',teacher:'王老师'},contents:[{name:'SAT',result:'2080',schoolYear:'2016',term:'1'}]}", PlanningReq.ResultData.class));
			return nextStarted();
		case "SocialArchiveDetailActivity":
			SocialArchiveDetailActivity.start(main, Arrays.asList(GSON.fromJson("{name:'AMC 10',description:'d',result:'r',createtime:'2015-11-10',endtime:'2016-02-03'}", PractiseBean.class)));
			return nextStarted();
		case "ImageViewerActivity":
			ImageViewerActivity.start(main, NetConstant.SERVER + "files/photo.png");
			return nextStarted();
		case "HwAssActivity":
			HwAssActivity.start(main, 1);
			return nextStarted();
		case "ModifyCommonAddressActivity":
			ModifyCommonAddressActivity.start(main, GSON.fromJson("{userId:'102',username:'student01',nickname:'小明',timeZone:'0'}", FamilyMember.class));
			return nextStarted();
		case "SearchAddressActivity":
			SearchAddressActivity.start(main, "34.0617", "-118.3011", "学校");
			return nextStarted();
		case "WXEntryActivity":
			WXEntryActivity.start(main, "邀请码 135790", NetConstant.SERVER + "files/invite.html");
			return nextStarted();
		// Screens without a helper get an intent built here with the extras their callers put in.
		case "MapNotificationActivity":
			return i.putExtra("data", GSON.fromJson("{nickname:'小明',latitude:'34.0617',longitude:'-118.3011'}", MsgItem.class));
		case "MapSchoolActivity":
			return i.putExtra("data", GSON.fromJson("{schoolId:'701',chineseName:'哈佛大学',latitude:'42.3744',longitude:'-71.1169'}", SchoolBean.class));
		case "ChatActivity":
			return put(i, "userId", "g201", "circleName", "张家的家人圈").putExtra("chatType", 2);
		case "MultiImageSelectorActivity":
			return i.putExtra("show_camera", true).putExtra("max_select_count", 1).putExtra("select_count_mode", 0);
		case "SpecialistActivity":
			return i.putExtra("isHot", true);
		case "CollegeABCItemActivity":
			return put(i, "contentId", "1001", "title", "t", "content", NetConstant.SERVER + "files/news_1001.html");
		case "AmendActivity":
			return put(i, "id", "901", "name", "家长会", "type", "1", "type1", "11");
		case "MoreActivity":
			return put(i, "startTime", "2016-01-01", "endTime", "2030-12-31", "name", "更多活动与课程");
		case "NewActivity":
			return put(i, "type1", "11");
		case "InvitationActivity":
			return put(i, "circleId", "201", "circleName", "张家的家人圈");
		case "UniversityIntroduction":
			return put(i, "schoolId", "701", "schoolName", "哈佛大学");
		case "AcademicActivity":
			return put(i, "academicName", "学业", "studentId", "102", "subjectId", "11");
		case "AcademicRecordsActivity":
			return put(i, "growdata_academic", "学业", "studentId", "102");
		case "EntrancePlanningActivity":
			return put(i, "growdata_entrance", "规划", "studentId", "102");
		case "ExamActivity":
			return put(i, "growdata_ex", "考试", "studentId", "102");
		case "HaracterActivity":
			return put(i, "growdata_hara", "性格", "studentId", "102");
		case "SocialPracticeActivity":
			return put(i, "growdata_social", "实践", "studentId", "102");
		case "ResultsActivity":
			return put(i, "result", "提交成功", "type", "1");
		case "SimulationActivity":
			// The trailing commas are kept as part of these values.
			return put(i, "schoolType", "01", "tuitionMin", "0,", "tuitionMax", "10000000,", "toeflRequirementMin", "100,", "toeflRequirementMax", "10000000,",
					"satRequirementMin", "2000,", "satRequirementMax", "10000000,");
		}
		// Any other screen opens with a bare intent naming its class.
		return i;
	}

	@Test
	public void everyDeclaredScreenOpensWithItsCallersExtras() throws Exception {
		ParentMainActivity main = signIn("parent01", "123456");
		// The shared AsyncHttpClient is reached through the private static sClient field to get at
		// its thread pool.
		Field client = HttpRequestHelper.class.getDeclaredField("sClient");
		client.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
		StringBuilder errors = new StringBuilder();
		for (ActivityInfo a : main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// Class.forName runs outside the try, so a name that does not load fails the test at
			// once, while asSubclass and setup failures are recorded and the loop continues.
			Class<?> cls = Class.forName(a.name);
			try {
				Robolectric.buildActivity(cls.asSubclass(Activity.class), intent(main, cls)).setup();
				// Waiting until completed equals submitted tasks means one screen's responses
				// cannot arrive while the next screen is built.
				waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
			} catch (Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// Each trace is cut to its first 3000 characters, and Math.min keeps shorter
				// traces whole.
				errors.append(a.name + ": " + trace.toString().substring(0, Math.min(3000, trace.getBuffer().length())) + "\n");
			}
		}
		// An empty string means every declared screen set up without throwing.
		assertEquals("", errors.toString());
	}
}
