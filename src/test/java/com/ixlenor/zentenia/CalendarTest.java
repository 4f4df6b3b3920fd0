/*
 * Drives the activity calendar under Robolectric. A signed-in parent's calendar fragment is
 * hosted, and the test taps today's cell, then creates an activity, places it on the map chooser,
 * edits it and deletes the month's activities. Each step is checked against the toasts, the
 * screens started and the JSON store. The hosted screen must be paused and resumed before the
 * calendar reloads its month. The tests also reuse the static helpers of FamilyMapTest, such as
 * see, get, tap and fields.
 */
package com.ixlenor.zentenia;

import static com.ixlenor.zentenia.FamilyMapTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlenor.zentenia.activity.course.AmendActivity;
import com.ixlenor.zentenia.activity.course.MoreActivity;
import com.ixlenor.zentenia.activity.course.NewActivity;
import com.ixlenor.zentenia.activity.select.MapChooseActivity;
import com.ixlenor.zentenia.fragment.school.GeomanActivitiesFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Group 3 of the screens from the other version: the activity calendar. */
public class CalendarTest extends JobSupport {

	/**
	 * Formatted once when the class loads. Its first eight characters (year, dash, month, dash)
	 * are the month prefix that month() matches against the store's times.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** Taps today on the calendar's month page. */
	static void tapToday(View v) {
		// An invisible view is skipped together with its whole subtree, so only cells of the month
		// page actually shown can be clicked.
		if (v.getVisibility() != View.VISIBLE) return;
		// Day cells are recognised by class name, and their private "date" field is read by
		// reflection. Only the cell equal to today is clicked, and the walk still continues into
		// that cell's children.
		if (v.getClass().getSimpleName().equals("DayView") && CalendarDay.today().equals(get(v, "date"))) click(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			tapToday(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Confirms the date or time picker that is open. */
	static void pickerOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Activities of the month (the store's times are "yyyy-MM-dd HH:mm:ss"). */
	static String month() {
		// Builds the names separated by single spaces with a trailing one, so two activities A and
		// B give "A B ", and none gives "".
		StringBuilder b = new StringBuilder();
		for (JsonElement e : store().getAsJsonArray("activities")) {
			// Matching on the "yyyy-MM-" prefix keeps every activity of this month, not only
			// today's.
			if (e.getAsJsonObject().get("time").getAsString().startsWith(TODAY.substring(0, 8))) b.append(e.getAsJsonObject().get("name").getAsString()).append(' ');
		}
		return b.toString();
	}

	@Test
	public void calendarFindsCreatesEditsAndDeletesTheMonthsActivities() {
		signIn("parent01", "123456");
		GeomanActivitiesFragment g = host(new GeomanActivitiesFragment());
		View v = g.getView();
		// With nothing on today, tapping the cell only toasts and starts no list screen.
		tapToday(v);
		toast("没有进行中的活动或课程!");

		click(v.findViewById(R.id.geoman_bt1));
		NewActivity create = follow(NewActivity.class);
		// Each picker is confirmed with its preset value, which is why the stored time later
		// starts with TODAY.
		click(create.findViewById(R.id.txtDate));
		pickerOk();
		click(create.findViewById(R.id.txtTime));
		pickerOk();
		type(create, R.id.activitName, "家长开放日");
		type(create, R.id.new_tv, "30");
		click(create.findViewById(R.id.new_ib2));
		MapChooseActivity map = follow(MapChooseActivity.class);
		type(map, R.id.searchContent, "北京大学");
		click(map.findViewById(R.id.searchBtn));
		waitUntil(() -> graphics(map, "mGraphicsLayer") == 1);// the place found
		// The Geocoder shadow is primed before the map tap, so the reverse lookup that the tap
		// starts returns this one address.
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "北京市海淀区颐和园路5号");
		shadowOf((Geocoder) get(map, "geocoder")).setFromLocation(Collections.singletonList(place));
		View mapView = map.findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap on the map.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		waitUntil(() -> "北京市海淀区颐和园路5号".equals(get(map, "address")));// looked up off the main thread
		shadowOf(map).clickMenuItem(R.id.action_confirm);
		assertTrue(map.isFinishing());
		// Robolectric does not deliver activity results by itself, so the map's result is handed
		// to the creating screen together with the intent that screen started.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("北京市海淀区颐和园路5号", ((EditText) create.findViewById(R.id.new_et1)).getText().toString());
		click(create.findViewById(R.id.submitActivity));
		toast("提交成功");
		assertTrue(create.isFinishing());
		JsonObject made = null;
		// The loop leaves made as the last, and so newest, stored activity.
		for (JsonElement e : store().getAsJsonArray("activities")) made = e.getAsJsonObject();
		// fields joins the values with a trailing space each, so the type "1" and the remind time
		// "30" sit between single spaces.
		assertEquals("家长开放日 1 北京市海淀区颐和园路5号 30 ", fields(made, "name", "type", "address", "remindTime"));
		assertTrue(made.get("time").getAsString().startsWith(TODAY));
		// Checked within 0.01, since the coordinate comes from the map search result.
		assertEquals(116.3, made.get("longitude").getAsDouble(), 0.01);

		hostScreen.pause().resume();// back on the calendar, which reloads the month
		// The fragment's "datas" set holds the day strings that have activities; today appearing
		// there shows the reload has finished.
		waitUntil(() -> ((Set<?>) get(g, "datas")).contains(TODAY));
		// Now that today holds an activity, the same tap opens the day's list instead of toasting.
		tapToday(v);
		MoreActivity more = follow(MoreActivity.class);
		see(more, "家长开放日 | " + TODAY);
		assertEquals(TODAY + "活动与课程", more.getTitle());
		tap("家长开放日");
		AmendActivity amend = follow(AmendActivity.class);
		assertEquals("修改活动", amend.getTitle());
		click(amend.findViewById(R.id.txtDate));
		pickerOk();
		click(amend.findViewById(R.id.txtTime));
		pickerOk();
		type(amend, R.id.ame_name, "家长开放日（改期）");
		type(amend, R.id.ame_et, "60");
		type(amend, R.id.ame_et1, "学校礼堂");
		click(amend.findViewById(R.id.ame_bt));
		toast("修改成功");
		assertTrue(amend.isFinishing());
		// The edit is already in the store once the screen finishes, so no reload is needed to
		// read it.
		assertTrue(month().contains("家长开放日（改期）"));

		hostScreen.pause().resume();
		// The delete button acts on the fragment's "dataList", so the test waits until the reload
		// has filled it.
		waitUntil(() -> !((List<?>) get(g, "dataList")).isEmpty());
		click(v.findViewById(R.id.geoman_bt3));
		tap("确定");
		toast("删除成功!");
		// After the confirmed delete, the store holds nothing whose time falls in this month.
		assertEquals("", month());
		waitUntil(() -> ((List<?>) get(g, "dataList")).isEmpty());
		// Every decorator of the calendar view must stop marking today, or a dot would remain on
		// the emptied day.
		for (Object dots : (List<?>) get(v.findViewById(R.id.calendarView), "dayViewDecorators")) {
			assertFalse(((DayViewDecorator) dots).shouldDecorate(CalendarDay.today()));
		}
		// A second delete with the list empty only toasts.
		click(v.findViewById(R.id.geoman_bt3));
		toast("当前月没有任何活动与课程!");
	}

	@Test
	public void newActivityNeedsNameRemindTimeAndPlace() {
		signIn("parent01", "123456");
		View v = host(new GeomanActivitiesFragment()).getView();
		click(v.findViewById(R.id.geoman_bt1));
		NewActivity create = follow(NewActivity.class);
		View submit = create.findViewById(R.id.submitActivity);
		// The checks run in a fixed order (name, then remind time, then place), and each submit
		// stops at the first empty one.
		click(submit);
		toast("活动名称不能为空");
		type(create, R.id.activitName, "家长开放日");
		click(submit);
		toast("提醒时间不能为空");
		type(create, R.id.new_tv, "30");
		click(submit);
		toast("活动地点不能为空");
		// The course submit checks its own name field, which was never filled.
		click(create.findViewById(R.id.submitCourse));
		toast("课程名称不能为空");

		click(create.findViewById(R.id.new_et1));
		MapChooseActivity map = follow(MapChooseActivity.class);
		// Searching with an empty box toasts and draws nothing.
		click(map.findViewById(R.id.searchBtn));
		toast("请输入地址");
		// Confirming before any place is chosen toasts and leaves the chooser open.
		shadowOf(map).clickMenuItem(R.id.action_confirm);
		toast("请先选择位置");
		assertFalse(map.isFinishing());
		type(map, R.id.searchContent, "北京大学");
		click(map.findViewById(R.id.searchBtn));
		waitUntil(() -> graphics(map, "mGraphicsLayer") == 1);
		// A search result alone is enough to confirm. The place's address and latitude come back
		// as string extras, and the latitude is parsed and compared within 0.01.
		shadowOf(map).clickMenuItem(R.id.action_confirm);
		assertTrue(map.isFinishing());
		assertEquals("北京大学, 中国北京市海淀区颐和园路5号", shadowOf(map).getResultIntent().getStringExtra("address"));
		assertEquals(39.99, Double.parseDouble(shadowOf(map).getResultIntent().getStringExtra("latitude")), 0.01);
	}
}
