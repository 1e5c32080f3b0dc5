/*
 * Drives the four-page introduction through its next and previous buttons, its page dots and
 * horizontal swipes, checking after each move which flipper page shows and that exactly one dot is
 * dark. open builds a fresh activity before each test, so both tests start on page 0. The next
 * button on the last page marks the intro as shown in preferences, finishes the activity and
 * starts the tab host.
 */
package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroductionTest extends AppTestBase {

	private IntroductionActivity intro;
	private ViewFlipper flipper;

	@Before
	public void open() {
		intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		flipper = (ViewFlipper) intro.findViewById(R.id.viewFlipper);
	}

	/** The one dark dot, 1 to 4. */
	private int darkDot() {
		// Stays 0 if no dot is dark; the assertion inside fails as soon as a second dark dot is
		// found.
		int dark = 0;
		int[] dots = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		for (int i = 0; i < dots.length; i++) {
			if (shadowOf(intro.findViewById(dots[i]).getBackground()).getCreatedFromResId() == R.drawable.darkdot) {
				assertEquals("one dark dot", 0, dark);
				dark = i + 1;
			}
		}
		return dark;
	}

	private void swipe(float fromX, float toX) {
		// Both events share one down time and the up comes 100 ms later at toX, so between calls
		// only the horizontal distance toX - fromX changes.
		long now = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 110, 0));
	}

	@Test
	public void buttonsDotsAndSwipesMoveBetweenPagesAndLastNextOpensTabHost() {
		click(intro, R.id.btnNextPage);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(2, darkDot());
		click(intro, R.id.button4);
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals(4, darkDot());
		swipe(50, 250);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(3, darkDot());
		swipe(250, 50);
		assertEquals(3, flipper.getDisplayedChild());
		click(intro, R.id.btnNextPage);
		assertTrue(prefs().getBoolean("IntroPagesShown", false));
		assertTrue(intro.isFinishing());
		assertNotNull(openStarted(CloustaprintTab.class));
	}

	@Test
	public void pageEdgesAndShortSwipesStay() {
		intro.onPreviousPageButtonClick(null);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(1, darkDot());
		// A 60-pixel drag, shorter than the 200-pixel swipes that change pages in the other test,
		// leaves page 0 shown.
		swipe(100, 160);
		assertEquals(0, flipper.getDisplayedChild());
		click(intro, R.id.button4);
		swipe(250, 50);
		assertEquals(3, flipper.getDisplayedChild());
		assertFalse(intro.isFinishing());
		assertFalse(prefs().getBoolean("IntroPagesShown", false));
	}
}
