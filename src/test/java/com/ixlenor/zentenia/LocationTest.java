/*
 * Robolectric tests of a student's common places and time zone, of the location tab's map, and of
 * the location service on a student's phone that uploads positions. places and pick drive the
 * address screen: a search key on an address field starts the search screen, the first place found
 * is handed back as an activity result, and the address screen saves it to the backend store.
 * locationTab, layer and points read the private ArcGIS graphics layers of the LocationFragment
 * through reflection and print each graphic as WGS84 "lat,lon". phone signs a student in and
 * starts the LocationService by hand, because Robolectric only records services that the app
 * starts.
 */
package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.personal.FamilyCicleActivity;
import com.ixlenor.zentenia.activity.personal.ModifyCommonAddressActivity;
import com.ixlenor.zentenia.activity.personal.SearchAddressActivity;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.fragment.LocationFragment;
import com.ixlenor.zentenia.service.LocationService;
import com.ixlenor.zentenia.util.Utils;
import com.ixlenor.zentenia.widget.wheelview.WheelView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A student's places and time zone, the location tab, and the position a student's phone reports. */
public class LocationTest extends JobSupport {

	/** Taps the first student on the circle screen. */
	static ModifyCommonAddressActivity places(FamilyCicleActivity c) {
		ListView students = (ListView) c.findViewById(R.id.lvStudents);
		// The circle screen loads its students by request; row 0 is the first student, and follow
		// fails unless the address screen opened.
		waitUntil(() -> students.getCount() > 0);
		students.performItemClick(null, 0, 0);
		return follow(ModifyCommonAddressActivity.class);
	}

	/** Searches from an address field, picks the first place found and hands it back to the address screen. */
	static String pick(ModifyCommonAddressActivity m, int field, String text) {
		// Clearing the toasts lets the wait below tell this search's "no results" toast from an
		// earlier one.
		ShadowToast.reset();
		EditText f = (EditText) m.findViewById(field);
		f.setText(text);
		// The search key starts SearchAddressActivity; Robolectric only records that start, so the
		// screen is built from the recorded intent.
		f.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = nextStarted();
		SearchAddressActivity s = Robolectric.buildActivity(SearchAddressActivity.class, search).setup().get();
		// Runs any delayed messages that the search screen posts within a second, which includes
		// sending its query.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView found = (ListView) s.findViewById(R.id.lvAddresses);
		// A search ends either with rows or with a toast; no rows means nothing was found, and the
		// method returns null.
		waitUntil(() -> found.getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
		if (found.getCount() == 0) {
			return null;
		}
		// Reads the first result's text before clicking it, since clicking finishes the search
		// screen.
		String place = texts(found.getAdapter().getView(0, null, found));
		found.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());
		// Robolectric does not deliver the result by itself, so the search screen's result intent
		// is fed to the address screen here.
		shadowOf(m).receiveResult(search, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// The address screen saves the place and toasts "设置成功" once the server has answered.
		waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		return place;
	}

	@Test
	public void creatorSetsAStudentsHomeAndTimeZoneAndReopeningShowsThem() {
		ModifyCommonAddressActivity m = places(FamilyTest.circle("parent01"));
		EditText home = (EditText) m.findViewById(R.id.etHomeAddress);
		assertEquals("洛杉矶 威尔希尔大道 3700号", home.getText().toString());
		assertEquals("天府广场, 中国四川省成都市青羊区人民南路一段 | ", pick(m, R.id.etHomeAddress, "天府"));
		assertEquals("天府广场, 中国四川省成都市青羊区人民南路一段", home.getText().toString());
		// Address 401 is the student's home; coordinates are stored as strings with the search
		// result's precision.
		JsonObject saved = record(store(), "addresses", "id", "401");
		assertEquals("天府广场, 中国四川省成都市青羊区人民南路一段", saved.get("address").getAsString());
		assertEquals("104.06573", saved.get("longitude").getAsString());
		assertEquals("30.657441", saved.get("latitude").getAsString());
		((Spinner) m.findViewById(R.id.spTimeZone)).setSelection(3);
		waitUntil(() -> "GMT-05".equals(record(store(), "users", "id", "102").get("timeZone").getAsString()));
		m.finish();
		// A fresh circle screen and address screen reload both values from the store, which proves
		// that they were saved rather than only shown.
		ModifyCommonAddressActivity again = places(Robolectric.buildActivity(FamilyCicleActivity.class).setup().get());
		assertEquals("天府广场, 中国四川省成都市青羊区人民南路一段", ((EditText) again.findViewById(R.id.etHomeAddress)).getText().toString());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spTimeZone)).getSelectedItemPosition());
	}

	@Test
	public void aMissingSchoolIsCreatedAndAnUnknownPlaceFindsNothing() {
		JsonObject data = store();
		// Removing address 402 leaves the student without a school, so the school field opens
		// empty.
		data.getAsJsonArray("addresses").remove(record(data, "addresses", "id", "402"));
		store(data);
		ModifyCommonAddressActivity m = places(FamilyTest.circle("parent01"));
		assertEquals("", ((EditText) m.findViewById(R.id.etSchoolAddress)).getText().toString());
		// An unknown text finds nothing: pick returns null and the search screen toasts "没有搜索出结果".
		assertEquals(null, pick(m, R.id.etSchoolAddress, "nowhere"));
		assertEquals("没有搜索出结果", ShadowToast.getTextOfLatestToast());
		assertEquals("University of California, Los Angeles, 405 Hilgard Ave, Los Angeles, CA 90095, USA | ", pick(m, R.id.etSchoolAddress, "Los Angeles"));
		JsonArray all = store().getAsJsonArray("addresses");
		// The created school is appended last, with type "02" and the student's userId.
		JsonObject school = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("02", school.get("type").getAsString());
		assertEquals("102", school.get("userId").getAsString());
		assertEquals("-118.4451", school.get("longitude").getAsString());
		// changing the new school again searches near it and changes it, no second one is created
		assertEquals("University of California, Los Angeles, 405 Hilgard Ave, Los Angeles, CA 90095, USA | ", pick(m, R.id.etSchoolAddress, "University"));
		// The address count is unchanged, so the existing school was updated in place rather than
		// added a second time.
		assertEquals(all.size(), store().getAsJsonArray("addresses").size());
	}

	static LocationFragment locationTab(String user) {
		ParentMainActivity main = signIn(user, "123456");
		// The location tab is at index 1 of the main screen's tab list.
		tab(main, 1);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LocationFragment) {
				return (LocationFragment) f;
			}
		}
		throw new AssertionError("no location tab");
	}

	static GraphicsLayer layer(LocationFragment f, String name) {
		try {
			// The layers are private fields of LocationFragment, looked up by name; a wrong name
			// fails the test with an AssertionError.
			Field field = LocationFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			return (GraphicsLayer) field.get(f);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The WGS84 "lat,lon" of each graphic on a layer. */
	static String points(GraphicsLayer layer) {
		StringBuilder out = new StringBuilder();
		for (int id : layer.getGraphicIDs()) {
			// Utils.ToGeographic turns map coordinates into geographic ones; y (latitude) is
			// printed before x (longitude), to 4 decimals.
			Point p = Utils.ToGeographic((Point) layer.getGraphic(id).getGeometry());
			out.append(String.format("%.4f,%.4f ", p.getY(), p.getX()));
		}
		return out.toString();
	}

	@Test
	public void locationTabDrawsPositionHomeSchoolAndFootprintsAndRefreshes() {
		LocationFragment f = locationTab("parent01");
		GraphicsLayer places = layer(f, "gLayerHome_School"), steps = layer(f, "gLayerPos");
		// The places layer holds three graphics: the current position, home and school; here the
		// first two coincide because the last position is at home.
		waitUntil(() -> places.getGraphicIDs().length == 3);
		assertEquals("34.0617,-118.3011 34.0617,-118.3011 34.0689,-118.4452 ", points(places));
		MapView map = (MapView) f.getView().findViewById(R.id.mapView);
		// The centre with only the places shown, compared after the footprints are cleared.
		double placesOnly = map.getCenter().getX();
		View footprints = f.getView().findViewById(R.id.ivMapFooter);
		footprints.performClick();
		// Switching footprints on draws today's track, three points in this data.
		waitUntil(() -> steps.getGraphicIDs().length == 3);
		assertEquals("34.0617,-118.3011 34.0689,-118.4452 34.0195,-118.4912 ", points(steps));
		// back on the tab, the cleared footprints are out of the map's extent
		tab((ParentMainActivity) f.getActivity(), 0);
		tab((ParentMainActivity) f.getActivity(), 1);
		waitUntil(() -> places.getGraphicIDs().length == 3);
		// The centre is back within one map unit of the places-only view, so the cleared
		// footprints no longer widen the extent.
		assertEquals(placesOnly, map.getCenter().getX(), 1);

		JsonObject data = store();
		data.getAsJsonArray("positions").add(JsonParser.parseString("{userId:'102',latitude:'42.3770',longitude:'-71.1167',time:'"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:00'}"));
		store(data);
		// Advancing the clock by 301 s fires the tab's periodic reload; the new place then leads
		// the places layer and the track grows to four points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		waitUntil(() -> points(places).startsWith("42.3770") && steps.getGraphicIDs().length == 4);

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		f.getView().findViewById(R.id.tvSelectedTime).performClick();
		View dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) dates.findViewById(R.id.wvYear)).setCurrentItem(4 - (Calendar.getInstance().get(Calendar.YEAR) - day.get(Calendar.YEAR)));
		((WheelView) dates.findViewById(R.id.wvMonth)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) dates.findViewById(R.id.wvDay)).setCurrentItem(day.get(Calendar.DATE) - 1);
		dates.findViewById(R.id.tvConfirm).performClick();
		// Yesterday's track has two points, and the date label shows that day as yyyy-MM-dd.
		waitUntil(() -> steps.getGraphicIDs().length == 2);
		assertEquals("34.0617,-118.3011 34.0689,-118.4452 ", points(steps));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), ((TextView) f.getView().findViewById(R.id.tvSelectedTime)).getText().toString());
		// the other student had no footprints that day
		click(f.getView().findViewById(R.id.ilHeader), R.id.tvName);
		((ViewGroup) popup().findViewById(R.id.llUsers)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second student's latest position starts at 42.3555, and she has no footprints for
		// the chosen day, so the steps layer is empty.
		waitUntil(() -> points(places).startsWith("42.3555"));
		assertEquals("", points(steps));
	}

	@Test
	public void footprintsAreOnTheMapOnlyWhileSwitchedOn() {
		LocationFragment f = locationTab("parent01");
		View footprints = f.getView().findViewById(R.id.ivMapFooter);
		// The MapView's own list of layers is read reflectively; the footprint layer is in it only
		// while the toggle is on.
		List<?> layers = (List<?>) FamilyMapTest.get(f.getView().findViewById(R.id.mapView), "layers");
		assertFalse(layers.contains(layer(f, "gLayerPos")));
		footprints.performClick();
		assertTrue(layers.contains(layer(f, "gLayerPos")));
		footprints.performClick();
		assertFalse(layers.contains(layer(f, "gLayerPos")));
	}

	@Test
	public void closedLocationScreenReloadsNoMore() {
		signIn("parent01", "123456");
		host(new LocationFragment());
		waitUntil(() -> true);
		// Destroying the host screen must stop the periodic reload: the 301 s advance that would
		// trigger it must run without errors.
		hostScreen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		waitUntil(() -> true);
	}

	@Test
	public void locationTabOfAParentWithoutStudentsShowsTheHint() {
		// With student 102 removed, parent02 has no student; the tab then hides rlContent and
		// draws no places.
		FamilyTest.removeMember(0, "102");
		LocationFragment f = locationTab("parent02");
		assertEquals(View.GONE, f.getView().findViewById(R.id.rlContent).getVisibility());
		assertEquals(0, layer(f, "gLayerHome_School").getGraphicIDs().length);
	}

	/** EventBus subscriber that keeps the bus messages. */
	public static class Bus {
		final StringBuilder seen = new StringBuilder();

		/**
		 * The greenrobot EventBus calls public methods named onEvent on registered subscribers;
		 * each message is kept, followed by a space.
		 */
		public void onEvent(BusEvent e) {
			seen.append(e.getMsg()).append(' ');
		}
	}

	/** A student signs in on a phone whose location service then starts. */
	static void phone() {
		signIn("student01", "123456");
		// Signing in as a student starts LocationService, which Robolectric only records; the
		// recorded intent is checked and then run through create and startCommand.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void studentsPhoneReportsItsPositionAndTheParentSeesIt() {
		JsonObject data = store();
		// asList() is a live view of the JsonArray, so removeIf deletes all of student 102's
		// reports from data; every 102 report found later comes from the phone.
		data.getAsJsonArray("positions").asList().removeIf(p -> p.toString().contains("\"userId\":\"102\""));
		store(data);
		Application app = RuntimeEnvironment.getApplication();
		// The permissions and the enabled GPS provider let the service register for location
		// updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Bus bus = new Bus();
		EventBus.getDefault().register(bus);
		phone();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.0195);
		here.setLongitude(-118.4912);
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered with the LocationManager.
		shadowOf(lm).simulateLocation(here);
		// The upload is done once the service posts UPLOAD_POSITION on the bus; the fix is also
		// kept in the preferences as "lat" and "lon".
		waitUntil(() -> bus.seen.toString().contains(EventConstat.UPLOAD_POSITION));
		EventBus.getDefault().unregister(bus);
		assertEquals("34.0195", MyApplication.getInstance().getPreference().getString("lat", ""));
		assertEquals("-118.4912", MyApplication.getInstance().getPreference().getString("lon", ""));
		// ten minutes later (the stored report is moved back) the student opens the app again: it reports the same place
		JsonObject stored = record(data = store(), "positions", "userId", "102");
		assertEquals("34.0195", stored.get("latitude").getAsString());
		// Dating the stored report ten minutes back makes the next start of the service report
		// again.
		stored.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 10 * 60000)));
		store(data);
		phone();
		// Splitting on the quoted latitude gives 3 pieces when it occurs twice, i.e. once the
		// second report with the same place has been stored.
		waitUntil(() -> store().toString().split("\"34.0195\"").length == 3);

		LocationFragment f = locationTab("parent01");
		GraphicsLayer places = layer(f, "gLayerHome_School"), steps = layer(f, "gLayerPos");
		waitUntil(() -> places.getGraphicIDs().length == 3);
		// The parent's places layer puts the reported position first, and the footprints show one
		// point for it.
		assertTrue(points(places).startsWith("34.0195,-118.4912 "));
		f.getView().findViewById(R.id.ivMapFooter).performClick();
		waitUntil(() -> steps.getGraphicIDs().length == 1);
		assertEquals("34.0195,-118.4912 ", points(steps));
	}
}
