/*
 * Tests CloustaprintTab, the tab host: the tab bar hidden and disabled until sign-in, icons that
 * swap with the chosen tab, the upload tab's camera path, the queue count badge on the QR code tab
 * and the options menu's Home item. The tests reach the host through its static fields after
 * signing in.
 */
package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class TabHostTest extends AppTestBase {

	/**
	 * The drawable's source resource id, read through Robolectric's shadow, so icons can be
	 * compared with R.drawable ids.
	 */
	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabBarHiddenAndDisabledUntilSignedIn() throws Exception {
		member("ann@example.com", "secret", "ann");
		CloustaprintTab tabs = startTabHost();
		assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
		assertFalse(tabs.getTabWidget().isEnabled());
		signIn("ann@example.com", "secret");
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		assertTrue(tabs.getTabWidget().isEnabled());
		// Even when the bar is shown, its first tab view stays GONE.
		assertEquals(View.GONE, tabs.getTabWidget().getChildTabViewAt(0).getVisibility());
	}

	@Test
	public void tabIconsFollowTheChosenTab() throws Exception {
		signedIn("ann@example.com");
		// Tab 3 marks the QR code icon selected and leaves upload active; tab 1 moves the
		// selection to home.
		chooseTab(3);
		assertEquals(R.drawable.icon_qrcode_selected, icon(CloustaprintTab.qrcode_fake));
		assertEquals(R.drawable.icon_upload_active, icon(CloustaprintTab.upload_fake));
		chooseTab(1);
		assertEquals(R.drawable.icon_qrcode_active, icon(CloustaprintTab.qrcode_fake));
		assertEquals(R.drawable.icon_home_selected, icon(CloustaprintTab.home_fake));
	}

	@Test
	public void uploadTabOpensCameraThenQrCodeOrGallery() throws Exception {
		signedIn("ann@example.com");
		CloustaprintTab tabs = CloustaprintTab.cloustaprintTab;
		chooseTab(2);
		assertEquals(R.drawable.icon_upload_selected, icon(CloustaprintTab.upload_fake));
		// A red photo taken and returned to the host switches it to tab 3.
		returnResult(takePhoto(Color.RED), tabs);
		assertEquals(3, CloustaprintTab.changetabHost.getCurrentTab());

		chooseTab(2);
		CameraActivity camera = openStarted(CameraActivity.class);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		// A cancelled capture makes the camera screen report RESULT_CANCELED too, and the host
		// then falls back to tab 1.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		returnResult(camera, tabs);
		assertEquals(1, CloustaprintTab.changetabHost.getCurrentTab());
	}

	@Test
	public void qrCodeTabShowsTheQueueCountBadge() throws Exception {
		String uin = signedIn("ann@example.com");
		// One photo queued with Quantity 5 for event 1 gives 5 copies waiting, which the badge
		// must show once the QR code tab is chosen; before that it stays INVISIBLE.
		joined(uin, "1");
		String queue = soap("CreateQueue", "MemberUIN", uin, "EventUIN", "1").getString("Data");
		soap("UploadPhoto", "MemberUIN", uin, "QueueCode", queue, "PhotoName", "A (1)", "PhotoDescription", "",
				"PhotoFile", PICTURE, "Quantity", "5");
		assertEquals(View.INVISIBLE, CloustaprintTab.counter.getVisibility());
		chooseTab(3);
		waitFor("the badge", () -> CloustaprintTab.counter.getVisibility() == View.VISIBLE);
		assertEquals("5", CloustaprintTab.counter.getText().toString());
	}

	@Test
	public void optionsMenuHomeClearsMemberAndCloses() throws Exception {
		signedIn("ann@example.com");
		CloustaprintTab tabs = CloustaprintTab.cloustaprintTab;
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onPrepareOptionsMenu(menu);
		assertEquals("Home", menu.findItem(R.id.Home).getTitle().toString());
		assertTrue(tabs.onOptionsItemSelected(menu.findItem(R.id.Home)));
		// The default "x" shows that UIN is stored as an empty string, not removed.
		assertEquals("", prefs().getString("UIN", "x"));
		assertTrue(tabs.isFinishing());
	}
}
