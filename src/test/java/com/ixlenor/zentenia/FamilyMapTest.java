/*
 * Drives the family circle map, its messages, pop-ups and profile screens under Robolectric. It
 * also supplies the static helpers that CalendarTest imports. These helpers find the newest
 * window, tap a text once it appears, wait for replies, compare the shown texts and read private
 * fields by reflection. open signs in, copies the user's circles from the JSON store into the
 * application, and hosts the map fragment. The member strip is then loaded after a two-second
 * delay of the main looper. The tests then check map layers, the chart, notifications and the
 * store.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esri.android.map.GraphicsLayer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.StartActivity;
import com.ixlenor.zentenia.activity.home.ChatActivity;
import com.ixlenor.zentenia.activity.home.NotificationActivity;
import com.ixlenor.zentenia.activity.personal.MsgSettingActivity;
import com.ixlenor.zentenia.activity.personal.PersonalActivity;
import com.ixlenor.zentenia.activity.select.MapNotificationActivity;
import com.ixlenor.zentenia.bean.FamilyBean;
import com.ixlenor.zentenia.fragment.ParentCircleFragment;
import com.ixlenor.zentenia.service.LocationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Group 1 of the screens from the other version: the family map, its messages and profile. */
public class FamilyMapTest extends JobSupport {

	/** The root view of the topmost window (activity, dialog or pop-up). */
	static View top() {
		// Idling first lets windows that were just opened be added before the roots are read.
		shadowOf(Looper.getMainLooper()).idle();
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		String[] names = g.getViewRootNames();
		// The last root name is taken as the newest window, such as a dialog or pop-up over the
		// activity.
		return g.getRootView(names[names.length - 1]);
	}

	/** Taps the text once the topmost window shows it: its clickable view, or its row of a list. */
	static void tap(String text) {
		// A one-element array carries the found view out of the lambda, which cannot assign a
		// local.
		View[] found = new View[1];
		try {
			waitUntil(() -> (found[0] = find(top(), text)) != null);
		} catch (AssertionError e) {
			// On a timeout, the failure lists every text the top window does show.
			throw new AssertionError(text + " not in " + texts(top()));
		}
		press(found[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the replies to the requests just sent arrive. */
	static void settle() {
		try {
			// A fixed real-time pause of 1.2 seconds, so that replies produced off the main thread
			// have arrived before the looper is run.
			Thread.sleep(1200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		waitUntil(() -> true);
	}

	/** Waits until the screen (an activity or a view) shows texts starting so. */
	static void see(Object screen, String start) {
		View v = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
		try {
			// On a timeout, assertEquals reports the full shown text against the expected start.
			waitUntil(() -> texts(v).startsWith(start));
		} catch (AssertionError e) {
			assertEquals(start, texts(v));
		}
	}

	static String fields(JsonObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		// Values are joined with a trailing space each, so the keys name and type give "A 1 ".
		for (String k : keys) b.append(o.get(k).getAsString()).append(' ');
		return b.toString();
	}

	/** A field of a screen that shows nothing readable (the map layers, the chart). */
	static Object get(Object o, String name) {
		// Walks from the object's class up through its superclasses, and the first class that
		// declares the name wins. This lets private fields of library views be read.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared in a superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	static int graphics(Object screen, String layer) {
		// Counts the graphics on the GraphicsLayer held in the named field.
		return ((GraphicsLayer) get(screen, layer)).getGraphicIDs().length;
	}

	/** Signs in and opens the map on the user's first circle (its members load two seconds later). */
	static ParentCircleFragment open(String user) {
		signIn(user, "123456");
		// the user's circles, which the old main screen had loaded
		List<FamilyBean> circles = new ArrayList<FamilyBean>();
		for (JsonElement e : store().getAsJsonArray("families")) {
			// A circle is kept when its members' JSON mentions the signed-in user's id.
			if (e.getAsJsonObject().get("members").toString().contains("\"userId\":\"" + MyApplication.getInstance().getUserInfo().getId() + "\"")) {
				circles.add(new Gson().fromJson(e, FamilyBean.class));
			}
		}
		// The fragment reads the circles from the application, so they must be set before it is
		// hosted.
		MyApplication.getInstance().setFamilyList(circles);
		ParentCircleFragment f = host(new ParentCircleFragment());
		// Advances the main looper's clock by two seconds, so that the delayed member load runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		RecyclerView strip = (RecyclerView) f.getView().findViewById(R.id.userList);
		waitUntil(() -> strip.getAdapter() != null);
		return f;
	}

	static View member(ParentCircleFragment f, int i) {
		// Only children the RecyclerView has laid out can be reached by index.
		return ((RecyclerView) f.getView().findViewById(R.id.userList)).getChildAt(i).findViewById(R.id.userImg);
	}

	@Test
	public void parentSeesTheMembersAChildsFootprintsAndTimeAtHomeAndSchool() {
		ParentCircleFragment f = open("parent01");
		View v = f.getView();
		assertEquals("张爸爸 | 张小明 | 李妈妈 | ", texts(v.findViewById(R.id.userList)));
		// The top bar stays hidden until a member is selected.
		assertEquals(View.GONE, v.findViewById(R.id.topBar).getVisibility());
		click(member(f, 1));
		assertEquals("常用地址 | 足迹 | 位置分析 | 附近 | ", texts(v.findViewById(R.id.topBar)));
		// After selecting the child, the layer holds three graphics: the child, the home and the
		// school.
		waitUntil(() -> graphics(f, "mGraphicsLayer") == 3);// the child, home and school

		// each pop-up first shows the first member's: let that reply come before picking another
		click(v.findViewById(R.id.foodPrintTx));
		settle();
		tap("张爸爸");
		tap("张小明");
		waitUntil(() -> graphics(f, "gLayerPos") == 1);// today's path

		click(v.findViewById(R.id.xzAnalyseTx));
		settle();
		tap("张爸爸");
		tap("张小明");
		// Each slice is printed as its label, "=", and its value.
		waitUntil(() -> pie(f).equals("家庭(3)=33.0 学校(4)=44.0 其它(2)=22.0 "));
	}

	/** The slices of the analysis chart (its stand-in draws nothing). */
	static String pie(ParentCircleFragment f) {
		StringBuilder pie = new StringBuilder();
		Object data = get(get(f, "pieChart"), "mData");
		// A chart that has no data yet gives an empty string.
		for (Object e : data == null ? Collections.emptyList() : (List<?>) get(get(data, "mDataSet"), "mEntries")) {
			pie.append(get(e, "mLabel")).append('=').append(get(e, "mValue")).append(' ');
		}
		return pie.toString();
	}

	@Test
	public void newMessageNotifiesSoundsAndVibratesAsTheMessageSettingsAllow() {
		EMMessageListener listener = (EMMessageListener) get(open("parent01"), "msgListener");
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Registers a 200 ms length for the default notification tone, so its player can be
		// prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		List<ShadowMediaPlayer> tones = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every player created, so a played tone can be counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(shadow));
		ViewGroup switches = (ViewGroup) Robolectric.setupActivity(MsgSettingActivity.class).findViewById(R.id.llContent);
		String[] parts = {"通知 ", "声音 ", "振动 "};
		// off = -1 leaves all three switches on, and 0 to 2 turn one switch off each. For off = 1,
		// want holds the notification and vibration parts only.
		for (int off = -1; off < 3; off++) {
			String want = "";
			for (int i = 0; i < 3; i++) {
				((CompoundButton) switches.getChildAt(i)).setChecked(i != off);
				want += i != off ? parts[i] : "";
			}
			// Earlier notifications, vibration and players are cleared, so each pass sees only its
			// own message.
			notes.cancelAll();
			vibrator.cancel();
			tones.clear();
			listener.onMessageReceived(Collections.singletonList(EMMessage.createTxtSendMessage("晚上回家吃饭", "102")));
			List<Notification> shown = shadowOf(notes).getAllNotifications();
			// The actual string is built in the same order as want, with a part added only when it
			// was observed.
			assertEquals(want, (shown.size() == 1 && "晚上回家吃饭".equals(shown.get(0).extras.getString(Notification.EXTRA_TEXT)) ? parts[0] : "")
					+ (tones.size() == 1 && tones.get(0).getState() == ShadowMediaPlayer.State.STARTED ? parts[1] : "")
					+ (shadowOf(vibrator).isVibrating() ? parts[2] : ""));
		}
	}

	@Test
	public void childReportsSafeArrivalWithAMapSnapshotAndTheCircleReadsIt() {
		ParentCircleFragment f = open("student01");
		View v = f.getView();
		Location at = new Location("gps");
		at.setLatitude(34.0617);
		at.setLongitude(-118.3011);
		// The location is fed straight to the service, and that location is what the report sends.
		Robolectric.setupService(LocationService.class).onLocationChanged(at);
		v.findViewById(R.id.showTopMenu).performClick();
		assertEquals("张家的家人圈 | 报平安 | 消息 | 群聊 | ", texts(v.findViewById(R.id.topMenu)));
		v.findViewById(R.id.btnPos).performClick();
		toast("报平安成功");
		JsonArray messages = store().getAsJsonArray("messages");
		JsonObject report = messages.get(messages.size() - 1).getAsJsonObject();
		assertEquals("201 张小明报平安 34.0617 -118.3011 ", fields(report, "familyId", "title", "latitude", "longitude"));
		// The stored snapshot url is a .jpg under the files path after the "{base}" prefix.
		assertTrue(report.get("url").getAsString().matches("\\{base}files/.+\\.jpg"));

		v.findViewById(R.id.btnNotify).performClick();
		see(follow(NotificationActivity.class), "张小明报平安 | 位置: | 美国:");
		tap("张小明报平安");
		MapNotificationActivity map = follow(MapNotificationActivity.class);
		assertEquals("报平安位置", map.getTitle());
		waitUntil(() -> graphics(map, "mGraphicsLayer") == 1);

		v.findViewById(R.id.btnMms).performClick();
		assertEquals("张家的家人圈", follow(ChatActivity.class).getTitle());
		v.findViewById(R.id.userInfo).performClick();
		see(follow(PersonalActivity.class), "张小明 | 昵称:张小明 | ");
		// only the circle's creator may remove members
		member(f, 2).performLongClick();
		// Only the member's name shows, with no delete option.
		assertEquals("李妈妈 | ", texts(top()));
	}

	@Test
	public void aSystemMessageInARowThatShowedAReportOpensNoMap() {
		JsonObject data = store();
		// Three copies of a type "2" message are added, so the list scrolls and its rows are
		// reused.
		for (int i = 0; i < 3; i++) data.getAsJsonArray("messages").add(record(data, "messages", "type", "2").deepCopy());
		store(data);
		View v = open("parent01").getView();
		v.findViewById(R.id.showTopMenu).performClick();
		v.findViewById(R.id.btnNotify).performClick();
		ListView list = (ListView) follow(NotificationActivity.class).findViewById(R.id.listView);
		waitUntil(() -> list.getChildCount() > 0);
		// scrolled to its end, the list shows the system message in a row that showed a report
		while (list.getLastVisiblePosition() < 4) list.scrollListBy(100);
		press(find(list, "系统消息"));
		// Pressing it starts no map screen.
		assertNull(nextStarted());
	}

	@Test
	public void joiningACircleByTheLinksCodeOrATypedOne() {
		// The join link is opened before sign-in, and its code and URL-encoded circle name are
		// kept until the map opens and asks for confirmation.
		Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("zentenia://join?code=135790&circleName=%E5%BC%A0%E5%AE%B6"))).setup();
		ParentCircleFragment f = open("student02");
		assertEquals("提示  | 是否确认加入张家的家人圈? | 取消 | 确定 | ", texts(top()));
		tap("确定");
		toast("加入家人圈成功");
		// The joining user's id "103" is now among circle 201's members.
		assertTrue(record(store(), "families", "id", "201").get("members").toString().contains("\"userId\":\"103\""));

		View v = f.getView();
		v.findViewById(R.id.showTopMenu).performClick();
		// the circle's command message on the join switches the map and its chat to that circle
		EMMessage joined = new EMMessage();
		@SuppressWarnings("unchecked")
		Map<String, String> about = (Map<String, String>) get(joined, "attributes");
		about.put("action", "joinFamily");
		about.put("familyId", "201");
		about.put("familyName", "张家的家人圈");
		((EMMessageListener) get(f, "msgListener")).onCmdMessageReceived(Collections.singletonList(joined));
		see(v.findViewById(R.id.userList), "张爸爸 | 张小明 | 李妈妈 | 张小红 | ");
		v.findViewById(R.id.btnMms).performClick();
		// The group chat's id is "g" followed by the circle id.
		assertEquals("g201", follow(ChatActivity.class).getIntent().getStringExtra("userId"));
		v.findViewById(R.id.circleView).performClick();
		tap("加入");
		tap("OK");
		// Submitting an empty code only toasts.
		toast("邀请码不能为空");
		v.findViewById(R.id.circleView).performClick();
		tap("加入");
		((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("135790");
		tap("OK");
		// A code for a circle the user is already in is refused.
		toast("您已在该家人圈中");
	}

	@Test
	public void creatorSetsTheChildsHomeAddressAndRemovesAMember() {
		ParentCircleFragment f = open("parent01");
		click(member(f, 1));
		f.getView().findViewById(R.id.commomAddressTx).performClick();
		EditText home = (EditText) top().findViewById(R.id.site_et);
		// The selected child's stored home address is preset in the box.
		assertEquals("洛杉矶 威尔希尔大道 3700号", home.getText().toString());
		home.setText("不存在的地方");
		home.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		toast("未搜索到相关地址!");
		home.setText("北京大学");
		home.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		tap("确定");// nothing picked yet
		home.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		tap("北京大学, 中国北京市海淀区颐和园路5号");
		tap("确定");
		toast("家庭地址更新成功");
		// The picked result's address and coordinates are written to address record 401.
		assertEquals("北京大学, 中国北京市海淀区颐和园路5号 116.30553 39.992913 ", fields(record(store(), "addresses", "id", "401"), "address", "longitude", "latitude"));

		click(member(f, 2));
		// Long-pressing a member as the circle's creator offers delete.
		member(f, 2).performLongClick();
		tap("删除");
		assertEquals("提示 | 确定要将李妈妈移出家人圈吗？ | 取消 | 确定 | ", texts(top()));
		tap("确定");
		toast("删除成员成功");
		waitUntil(() -> texts(f.getView().findViewById(R.id.userList)).equals("张爸爸 | 张小明 | "));
		// Removing the selected member also clears the selection, so the top bar hides again.
		assertEquals(View.GONE, f.getView().findViewById(R.id.topBar).getVisibility());// the removed member isn't selected
		assertFalse(record(store(), "families", "id", "201").get("members").toString().contains("\"userId\":\"104\""));
	}
}
