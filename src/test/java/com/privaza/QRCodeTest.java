/*
 * Signs a member in, opens the fourth tab and checks the QR screen. The code picture loads as a
 * 240-pixel bitmap with a white corner, and the profile reply shown in a toast carries the
 * member's UIN. The help button asks for help page 5, and back returns to the first tab without
 * finishing the activity.
 */
package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class QRCodeTest extends AppTestBase {

	@Test
	public void showsQrPictureAndProfileReplyHelpAndBackToHome() throws Exception {
		String uin = signedIn("ann@example.com");
		chooseTab(3);
		QRCodeActivity qr = QRCodeActivity.activityQR;
		ImageView picture = (ImageView) qr.findViewById(R.id.imgQrcode);
		waitFor("the QR code picture", () -> picture.getDrawable() != null);
		Bitmap code = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(240, code.getWidth());
		assertEquals(Color.WHITE, code.getPixel(0, 0));
		waitFor("the profile reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"UIN\":\"" + uin + "\""));

		click(qr, R.id.help_5);
		Intent help = shadowOf(qr).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("5", help.getStringExtra("help_num"));

		qr.onBackPressed();
		assertEquals(0, CloustaprintTab.changetabHost.getCurrentTab());
		assertFalse(qr.isFinishing());
	}
}
