/*
 * Builds StartActivity from the launcher intent, then keeps building the activity named by each
 * intent from nextStarted until it returns null. Every screen's class name and texts are printed,
 * and an IndicatorActivity's intro is skipped. The main looper then advances two seconds, so work
 * posted with up to that delay runs before the next check. The last screen's decor view is drawn
 * into a bitmap and saved as PNG.
 */
package com.ixlenor.zentenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixlenor.zentenia.activity.base.StartActivity;
import com.ixlenor.zentenia.activity.login.IndicatorActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): the launcher intent on StartActivity, then
 * each screen it opens, with the text it shows; the last one is saved as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends JobSupport {

	static {
		// Runs once when the class loads, before the test; it prints "null" when the
		// zentenia.server property is not set.
		System.out.println("backend on " + System.getProperty("zentenia.server"));
	}

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(StartActivity.class, StartTest.launcher()).setup().get();
		show(screen);
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			// The class is loaded by the name in the intent's component, so the intent must name
			// its target activity.
			screen = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			show(screen);
			if (screen instanceof IndicatorActivity) {
				StartTest.skipIntro((IndicatorActivity) screen);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory; try-with-resources closes the stream even
		// if compressing fails.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start-screen.png");
	}

	private static void show(Activity screen) {
		System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
	}
}
