/*
 * Walks the back button through three tabs: the home events pages, the gallery and the QR code
 * screen.
 */
package com.privaza;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;

/** Back steps back one page; a second press within half a second closes the screen. */
public class BackTest extends AppTestBase {

	@Test
	public void oneBackStepsBackAndTwoQuickPressesClose() throws Exception {
		signedIn("ann@example.com");
		Privaza home = Privaza.privazaActivity;
		clickRow((ListView) home.findViewById(R.id.events_list), 0);
		assertEquals(1, home.eventsFlipper.getDisplayedChild());
		// From the event's key page, the first back returns to the events list and leaves the home
		// screen open.
		home.onBackPressed();
		assertEquals(0, home.eventsFlipper.getDisplayedChild());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());

		chooseTab(1);
		GalleryActivity gallery = GalleryActivity.galleryActivity;
		// Waits until the gallery's first request has finished before pressing back.
		waitFor("the gallery", () -> !gallery.alertDialog.isShowing());
		gallery.onBackPressed();
		assertEquals("Press again to Exit", toast());
		assertFalse(gallery.isFinishing());
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());

		chooseTab(3);
		QRCodeActivity qr = QRCodeActivity.activityQR;
		// Two presses straight after each other fall well within half a second, so the QR screen
		// closes.
		qr.onBackPressed();
		qr.onBackPressed();
		assertTrue(qr.isFinishing());
	}
}
