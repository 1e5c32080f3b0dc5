/*
 * Builds SampleSetting alone with the plain Robolectric runner and checks that its window uses the
 * custom title feature and that its decor view holds exactly one view with each of the two
 * expected texts.
 */
package com.privaza;

import static org.junit.Assert.*;

import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleSettingTest {

	@Test
	public void opensWithItsCustomTitleBar() {
		SampleSetting sample = Robolectric.buildActivity(SampleSetting.class).setup().get();
		assertTrue(sample.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		ArrayList<View> found = new ArrayList<View>();
		sample.getWindow().getDecorView().findViewsWithText(found, "Privaza Settings", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.clear();
		sample.getWindow().getDecorView().findViewsWithText(found, "Sample settings", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
