package com.ixlenor.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlenor.zentenia.activity.base.FirstActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.StartActivity;
import com.ixlenor.zentenia.activity.login.IndicatorActivity;
import com.ixlenor.zentenia.activity.login.SignInActivity;
import com.ixlenor.zentenia.util.SpUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher intent on StartActivity, the intro on a first launch, sign-in after it. */
public class StartTest extends JobSupport {

	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixlenor.zentenia", StartActivity.class.getName());
	}

	/** Swipes to the last intro page and taps its skip control. */
	public static void skipIntro(IndicatorActivity intro) {
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vpContent);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the 4 pages; idling lets the pager lay out that page before the
		// search.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Every page the pager keeps has a tvSkip, and only the visible one is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View skip = pager.getChildAt(i).findViewById(R.id.tvSkip);
			if (skip.getVisibility() == View.VISIBLE) {
				skip.performClick();
			}
		}
	}

	@Test
	public void firstLaunchShowsTheIntroAndItsSkipOpensSignIn() {
		Robolectric.buildActivity(StartActivity.class, launcher()).setup();
		follow(FirstActivity.class);
		skipIntro(follow(IndicatorActivity.class));
		SignInActivity signIn = follow(SignInActivity.class);
		assertNotNull(signIn.findViewById(R.id.sign_in_user_name));
		assertNotNull(signIn.findViewById(R.id.sign_in_password));
		assertNotNull(signIn.findViewById(R.id.sign_in_sign_in));
	}

	@Test
	public void laterLaunchSkipsTheIntro() {
		SpUtil.saveBoolean("is_first_launch", true);
		Robolectric.buildActivity(StartActivity.class, launcher()).setup();
		follow(FirstActivity.class);
		// Moves the clock on so that a delayed step in FirstActivity, due within 2 seconds, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(follow(SignInActivity.class).findViewById(R.id.qqBtn));
	}

	@Test
	public void zenteniaLinkStoresCodeAndCircleAndStartsTheApp() {
		// The percent-encoded circle name must come back decoded as "张家", as asserted below.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zentenia://join?code=135790&circleName=%E5%BC%A0%E5%AE%B6"));
		Robolectric.buildActivity(StartActivity.class, link).setup();
		assertEquals("135790", MyApplication.getInstance().getCode());
		assertEquals("张家", MyApplication.getInstance().getJoinName());
		follow(FirstActivity.class);
	}
}
