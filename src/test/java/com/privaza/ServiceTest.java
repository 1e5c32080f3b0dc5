/*
 * Calls the SOAP operations directly through the soap helper, with no screens involved. A member's
 * profile QR picture must decode to the profile's QRCode text, and event and photo calls must
 * return the held data and follow the like rules. Unknown members, events, photos, wrong
 * credentials and an unknown operation are each refused.
 */
package com.privaza;

import static org.junit.Assert.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** The service stand-in answers from what it holds, and refuses what it doesn't know. */
public class ServiceTest extends AppTestBase {

	@Test
	public void answersFromWhatItHoldsAndRefusesTheUnknown() throws Exception {
		String ann = member("ann@example.com", "secret", "ann");
		JSONObject profile = soap("MemberGetProfile", "MemberUIN", ann).getJSONObject("Data");
		// The QRCodePic address is fetched and read with the QR reader, so the test fails if the
		// picture and the QRCode text disagree.
		BufferedImageLuminanceSource picture = new BufferedImageLuminanceSource(ImageIO.read(new URL(profile.getString("QRCodePic"))));
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(picture))).getText();
		assertEquals(profile.getString("QRCode"), code);

		assertEquals(2, soap("EventGetActive").getJSONArray("Data").length());
		assertEquals(3, soap("EventGetAll", "Keyword", "").getJSONArray("Data").length());
		assertEquals(1, soap("EventGetFiltered", "Keyword", "FAIR").getJSONArray("Data").length());
		assertNotEquals("OK", soap("EventAttended", "MemberUIN", ann, "EventUIN", "1").getString("Message"));
		String photo = upload(ann, "1", 1);
		assertEquals("OK", soap("PhotoLikeCreate", "PhotoUIN", photo, "MemberUIN", ann).getString("Message"));
		// A second like by the same member on the same photo is refused with a message instead of
		// being counted twice.
		assertEquals("You already like this photo", soap("PhotoLikeCreate", "PhotoUIN", photo, "MemberUIN", ann).getString("Message"));
		// Once the photo is marked unsuitable, the member's personal photo list is empty.
		soap("PhotoUnsuitable", "PhotoUIN", photo);
		assertEquals(0, soap("PhotoGetPersonal", "MemberUIN", ann).getJSONArray("Data").length());

		assertEquals("Member not found", soap("MemberGetProfile", "MemberUIN", "99").getString("Message"));
		assertEquals("Event not found", soap("EventCheck", "EventUIN", "99").getString("Message"));
		assertEquals("Photo not found", soap("CommentGetPhoto", "PhotoUIN", "99").getString("Message"));
		String password = Privaza.PASSWORD;
		Privaza.PASSWORD = "guess";
		// finally puts the real password back even if the assertion fails, so the wrong credential
		// never reaches later calls.
		try {
			assertEquals("Invalid service credentials", soap("EventGetActive").getString("Message"));
		} finally {
			Privaza.PASSWORD = password;
		}
		try {
			soap("NoSuchOperation");
			fail("an unknown operation gives a SOAP fault");
		} catch (java.io.IOException expected) {
		}
	}
}
