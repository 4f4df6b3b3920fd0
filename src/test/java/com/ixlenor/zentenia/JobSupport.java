package com.ixlenor.zentenia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlenor.zentenia.activity.home.ParentMainActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.BBSFamilyManager;
import com.ixlenor.zentenia.manager.FileDownloadManager;
import com.ixlenor.zentenia.manager.SubjectManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

/**
 * The app under Robolectric against the backend stand-in (stubs/server), started once on a free
 * loopback port that the app's server setting points at.
 */
@RunWith(JobSupport.Runner.class)
public abstract class JobSupport {

	/** Shares the backend stand-in's one instance (and the Gson that tests read its data with) across sandboxes. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("backend")
					.doNotAcquirePackage("com.google.gson").build();
		}
	}

	static {
		if (System.getProperty("zentenia.server") == null) {
			System.setProperty("zentenia.server", "http://127.0.0.1:" + backend.Server.start(Integer.getInteger("zentenia.port", 0)) + "/");
		}
	}

	@Before
	public void resetBackendAndSingletons() throws Exception {
		backend.Server.reset();
		resetSingletons();
		// The image loader is static too: set it up again on this test's application (its cache folder).
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Requests of this test must not answer into the next one: they end here (cancelling them
	 * would leave the client's pooled connections shut down).
	 */
	@After
	public void finishRequests() {
		waitUntil(() -> requests().getActiveCount() == 0);
	}

	/** Robolectric makes a new application per test, but the app's singletons are static (also: an app restart). */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {ZenteNiaUsersManager.class, SubjectManager.class,
				BBSFamilyManager.class, DialogManager.class, FileDownloadManager.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Screens of earlier tests stay registered on the default bus: a new bus drops them.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Runs the main looper until the condition holds and the requests in flight have answered. */
	public static void waitUntil(BooleanSupplier condition) {
		ThreadPoolExecutor requests = requests();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			step();
		}
		// A reply in flight gets up to 3 s more; a request that hangs doesn't hold the test.
		end = System.currentTimeMillis() + 3000;
		while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			step();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's HTTP client's worker threads. */
	static ThreadPoolExecutor requests() {
		return (ThreadPoolExecutor) client().getThreadPool();
	}

	static AsyncHttpClient client() {
		try {
			Field f = HttpRequestHelper.class.getDeclaredField("sClient");
			f.setAccessible(true);
			return (AsyncHttpClient) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates and shows the activity that the app started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		assertNotNull("no activity started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Signs in through the sign-in screen and returns the main tabs that it opens. */
	public static ParentMainActivity signIn(String userName, String password) {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) signIn.findViewById(R.id.sign_in_user_name)).setText(userName);
		((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
		signIn.findViewById(R.id.sign_in_sign_in).performClick();
		waitUntil(() -> signIn.isFinishing());
		return follow(ParentMainActivity.class);
	}

	/** A copy of the backend stand-in's store. */
	public static JsonObject store() {
		synchronized (backend.Server.class) {
			return backend.Server.data.deepCopy();
		}
	}

	/** Replaces the backend stand-in's store with an edited copy. */
	public static void store(JsonObject data) {
		synchronized (backend.Server.class) {
			backend.Server.data = data;
		}
	}

	/** The first row of a list of the store whose key has the value, or null. */
	public static JsonObject record(JsonObject data, String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static ActivityController<FragmentActivity> hostScreen;

	/** Adds the fragment to a plain host activity (hostScreen). */
	public static <T extends Fragment> T host(T f) {
		hostScreen = Robolectric.buildActivity(FragmentActivity.class).setup();
		hostScreen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps a tab of the main screen. */
	public static void tab(ParentMainActivity main, int i) {
		((RecyclerView) main.findViewById(R.id.tabList)).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the toast. */
	public static void toast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first shown TextView under a view that shows the text, or null. */
	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** Clicks a view and lets the requests that it sends answer. */
	public static void click(View v) {
		v.performClick();
		waitUntil(() -> true);
	}

	public static void click(View v, int id) {
		click(v.findViewById(id));
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Clicks the nearest clickable view around a view, or its item of a list. */
	public static void press(View v) {
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int at = list.getPositionForView(v);
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		}
	}

	/** The content of the pop-up window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The texts of the shown TextViews under a view, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
