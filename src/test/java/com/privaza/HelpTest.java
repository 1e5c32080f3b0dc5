/*
 * Checks that each help entry shows its own picture. The three home-tab help buttons each start
 * HelpActivity with the matching drawable, and a tap on that picture finishes the activity.
 */
package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AppTestBase {

	/**
	 * Expected drawables in help-number order, so index i holds the picture for help number i + 1.
	 */
	private static final int[] PICTURES = { R.drawable.help_camera_active_view_controller,
			R.drawable.help_camera_cart_view_controller, R.drawable.help_camera_cart_view_controller1,
			R.drawable.help_gallery_events_view_controller, R.drawable.help_profile_code_view_controller };

	@Test
	public void helpButtonsOpenTheirPictureAndATapCloses() {
		startTabHost();
		int[] buttons = { R.id.help_1, R.id.help_2, R.id.help_3 };
		for (int i = 0; i < buttons.length; i++) {
			click(Privaza.privazaActivity, buttons[i]);
			HelpActivity help = openStarted(HelpActivity.class);
			ImageView picture = (ImageView) help.findViewById(R.id.help_image);
			assertEquals(PICTURES[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
			picture.performClick();
			assertTrue(help.isFinishing());
		}
		// Entries 4 and 5 have no button here, so the activity is built from an intent carrying
		// help_num as text; n maps to PICTURES[n - 1], so 5 expects the fifth drawable.
		for (int n = 4; n <= 5; n++) {
			Intent intent = new Intent().putExtra("help_num", String.valueOf(n));
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			ImageView picture = (ImageView) help.findViewById(R.id.help_image);
			assertEquals(PICTURES[n - 1], shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}
}
