/*
 * Covers the print queue kept in shared preferences per member. Count_<uin> holds the number of
 * photos, and Image_<uin>_<i> and Quantity_<uin>_<i> hold each photo's Base64 picture and copy
 * count, numbered from 1. Photos enter through the camera or fillQueue and are edited or removed
 * on the cart detail screen. The print button uploads them, moves to the fourth tab and clears the
 * stored pictures.
 */
package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QueueTest extends AppTestBase {

	/**
	 * Asks the adapter for fresh views of every row, so the result follows the adapter's current
	 * data, not what the ListView has laid out.
	 */
	private static List<String> copies(ListView queue) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < queue.getAdapter().getCount(); i++) {
			texts.add(text(queue.getAdapter().getView(i, null, queue), R.id.listDetails));
		}
		return texts;
	}

	private static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void cameraPhotoJoinsTheMembersQueue() throws Exception {
		String uin = signedIn("ann@example.com");
		joined(uin, "1");
		click(Privaza.privazaActivity, R.id.btnCameraWIP);
		CameraActivity camera = takePhoto(Color.GREEN);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(1, prefs().getInt("Count_" + uin, 0));
		assertEquals(1, prefs().getInt("Quantity_" + uin + "_1", 0));
		int pixel = new ConvertBase64Image().base64ToBitmap(prefs().getString("Image_" + uin + "_1", "")).getPixel(5, 5);
		assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60);
	}

	@Test
	public void queueChangeDeleteAndPrint() throws Exception {
		String uin = signedIn("ann@example.com");
		joined(uin, "1");
		Privaza home = Privaza.privazaActivity;
		ListView queue = (ListView) home.findViewById(R.id.queue_events_list);
		click(home, R.id.btnCameraWIP);
		takePhoto(Color.RED);
		// The first photo switches home to the queue view, index 3 of eventsFlipper; later photos
		// are taken from its buttons.
		waitFor("the queue page", () -> home.eventsFlipper.getDisplayedChild() == 3);
		click(home, R.id.btnCameraEvents);
		takePhoto(Color.GREEN);
		waitFor("two photos", () -> queue.getAdapter().getCount() == 2);
		click(home, R.id.txtQueueImage);
		takePhoto(Color.BLUE);
		waitFor("three photos", () -> queue.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("1 Copy", "1 Copy", "1 Copy"), copies(queue));

		clickRow(queue, 1);
		CartDetailActivity detail = openStarted(CartDetailActivity.class);
		type(detail, R.id.editCartCaption, "Green one");
		type(detail, R.id.editCartCopies, "3");
		click(detail, R.id.btnCartSave);
		waitFor("the change", () -> copies(queue).contains("3 Copies"));
		assertEquals("Green one", rows(queue).get(1));

		clickRow(queue, 2);
		click(openStarted(CartDetailActivity.class), R.id.btnCartDelete);
		waitFor("the deletion", () -> queue.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("1 Copy", "3 Copies"), copies(queue));

		click(home, R.id.btnQueuePrint);
		waitFor("the upload", () -> CloustaprintTab.changetabHost.getCurrentTab() == 3);
		assertTrue(customToasts().contains("2 of 2 uploaded"));
		// The service's queue count is the sum of copies, 1 + 3 = 4, while the event holds the two
		// distinct photos.
		assertEquals("4", soap("GetQueueCount", "MemberID", uin, "EventID", "1").getString("Data"));
		assertEquals(2, soap("PhotoGetEvent", "EventUIN", "1").getJSONArray("Data").length());
		assertEquals("", prefs().getString("Image_" + uin + "_1", ""));
		assertEquals("", prefs().getString("Image_" + uin + "_2", ""));
	}

	@Test
	public void queueLimitsOfTwentyCopiesAndEightPhotos() throws Exception {
		String uin = signedIn("ann@example.com");
		Privaza home = Privaza.privazaActivity;
		// Nine photos of one copy each stay within the copy limit but exceed the eight-photo
		// limit, so print is refused with that toast.
		fillQueue(uin, 9, 1);
		joined(uin, "1");
		click(home, R.id.btnQueuePrint);
		assertEquals("Total picutre must be less than 8", toast());

		// Two photos of eleven copies make 22 copies, within the photo limit but over twenty. Both
		// print and adding another photo are refused, and no camera activity starts.
		fillQueue(uin, 2, 11);
		home.refreshPrivazaActivity();
		waitFor("the queue page", () -> ((ListView) home.findViewById(R.id.queue_events_list)).getAdapter().getCount() == 2);
		click(home, R.id.btnQueuePrint);
		assertEquals("Total quantity of picture must be less than 20", toast());
		click(home, R.id.btnCameraEvents);
		assertEquals("You have reached the limit of 20 copies, please proceed to print before adding more.", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void printAgainAfterARefusedUploadSendsEveryQueuedPhoto() throws Exception {
		String uin = signedIn("ann@example.com");
		fillQueue(uin, 2, 1);
		joined(uin, "1");
		// Privaza.URL is saved before serviceAnswers and put back after the refusal, so the second
		// print goes to the URL in use at the start of the test.
		String standIn = Privaza.URL;
		serviceAnswers("CreateQueue", "{\"Message\":\"OK\",\"Data\":\"Q9\"}", "UploadPhoto",
				"{\"Message\":\"Printer offline\",\"Data\":\"\"}");
		click(Privaza.privazaActivity, R.id.btnQueuePrint);
		waitForToast("Printer offline");
		Privaza.URL = standIn;
		click(Privaza.privazaActivity, R.id.btnQueuePrint);
		waitFor("the upload", () -> CloustaprintTab.changetabHost.getCurrentTab() == 3);
		// Both photos reach the event after the retry, so the refused first attempt left the whole
		// queue in place.
		assertEquals(2, soap("PhotoGetEvent", "EventUIN", "1").getJSONArray("Data").length());
	}

	/**
	 * Writes entries 1 to photos with the same picture and copy count; commit writes
	 * synchronously, so the activity's next reads see the queue.
	 */
	private static void fillQueue(String uin, int photos, int copies) {
		android.content.SharedPreferences.Editor editor = prefs().edit().putInt("Count_" + uin, photos);
		for (int i = 1; i <= photos; i++) {
			editor.putString("Image_" + uin + "_" + i, PICTURE).putInt("Quantity_" + uin + "_" + i, copies);
		}
		editor.commit();
	}
}
