/*
 * Tests launch: on a first run SplashScreen opens the introduction, whose pages lead to the tab
 * host with the tab bar hidden and flipper child 0; once IntroPagesShown is true, the splash
 * finishes and opens the tab host straight away.
 */
package com.privaza;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsIntroductionThenTabHost() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		IntroductionActivity intro = openStarted(IntroductionActivity.class);
		// Four next-page clicks go through the introduction.
		for (int i = 0; i < 4; i++) {
			click(intro, R.id.btnNextPage);
		}
		CloustaprintTab tabs = openStarted(CloustaprintTab.class);
		assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
		assertNotNull(Privaza.privazaActivity);
		assertEquals(0, Privaza.flipper.getDisplayedChild());
	}

	@Test
	public void laterRunOpensTabHostStraightAway() {
		prefs().edit().putBoolean("IntroPagesShown", true).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(splash.isFinishing());
		assertNotNull(openStarted(CloustaprintTab.class));
	}
}
