package com.ixlenor.zentenia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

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
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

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
