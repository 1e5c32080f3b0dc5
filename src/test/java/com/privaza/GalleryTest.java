package com.privaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class GalleryTest extends AppTestBase {

	private GalleryActivity gallery;

	private GridView grid() {
		return (GridView) gallery.findViewById(R.id.gridGallery);
	}

	/**
	 * False while no adapter is set, so waitFor can poll it before the first reply arrives.
	 */
	private boolean gridShows(int photos) {
		return grid().getAdapter() != null && grid().getAdapter().getCount() == photos;
	}

	private void openGallery() {
		chooseTab(1);
		gallery = GalleryActivity.galleryActivity;
		settled();
	}

	/** Waits for the gallery's request in flight, as a member waits for its progress dialog. */
	private void settled() {
		waitFor("the gallery's reply", () -> !gallery.alertDialog.isShowing());
	}

	@Test
	public void ownPhotosInPagesOfTwelveWithLikeCommentAndReport() throws Exception {
		String ann = signedIn("ann@example.com");
		String bob = member("bob@example.com", "pw", "bob");
		// Thirteen photos fill one page of twelve and a second page of one.
		String first = upload(ann, "1", 13);
		// bob's like gives the first photo one like before ann opens it.
		soap("PhotoLikeCreate", "PhotoUIN", first, "MemberUIN", bob);
		openGallery();
		waitFor("the first page", () -> gridShows(12));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.btnMore).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.btnPrev).getVisibility());
		click(gallery, R.id.btnMore);
		assertTrue(gridShows(1));
		assertEquals(View.GONE, gallery.findViewById(R.id.btnMore).getVisibility());
		click(gallery, R.id.btnPrev);
		assertTrue(gridShows(12));

		// The first cell is the photo bob liked, so its count reads 1. ann's own like then makes
		// it 2.
		clickRow(grid(), 0);
		settled();
		assertEquals("0 Comments", text(gallery, R.id.btnComment));
		assertEquals("1 Likes", text(gallery, R.id.btnLike));
		ImageView photo = (ImageView) gallery.findViewById(R.id.imageSelectedGallery);
		waitFor("the photo", () -> photo.getDrawable() != null);
		click(gallery, R.id.btnLike);
		settled();
		assertEquals("2 Likes", text(gallery, R.id.btnLike));

		click(gallery, R.id.btnComment);
		// The Comment button flips the gallery to its comment page.
		assertEquals(GalleryActivity.PAGE_COMMENT, GalleryActivity.galleryFlipperCount);
		settled();
		type(gallery, R.id.editAddComment, "Lovely");
		click(gallery, R.id.postComment);
		ListView comments = (ListView) gallery.findViewById(R.id.listComment);
		// Each comment row shows the commenter's user name, which signedIn takes from the part of
		// the email before the at sign.
		waitFor("the new comment", () -> rows(comments).equals(Arrays.asList("ann")));
		gallery.onBackPressed();
		// Back returns to the photo, and its comment count is fetched again.
		waitFor("the comment count", () -> text(gallery, R.id.btnComment).equals("1 Comments"));

		// Reporting removes the photo, so thirteen become twelve: More is hidden and the new first
		// cell has no likes.
		click(gallery, R.id.btnFlag);
		settled();
		assertEquals("Photo has been reported as unsuitable", toast());
		assertTrue(gridShows(12));
		assertEquals(View.GONE, gallery.findViewById(R.id.btnMore).getVisibility());
		clickRow(grid(), 0);
		settled();
		assertEquals("0 Likes", text(gallery, R.id.btnLike));
	}

	@Test
	public void unreadableEventsReplyShowsItsErrorAndNoList() throws Exception {
		signedIn("ann@example.com");
		openGallery();
		// Set up after the gallery has opened, this broken service answers EventGetPersonal with
		// plain text. Parsing that text fails, the JSONException text becomes the toast, and the
		// list is left without an adapter.
		serviceAnswers("EventGetPersonal", "Unavailable");
		click(gallery, R.id.btn_event);
		settled();
		assertTrue(toast().startsWith("org.json.JSONException"));
		assertNull(((ListView) gallery.findViewById(R.id.gallery_list)).getAdapter());
	}

	@Test
	public void eventsAttendedInStepsOfEightAndSearchOfAllEvents() throws Exception {
		// Ten events, all remembered by ann, show eight first and the last two after Load More.
		useEvents(10);
		String ann = signedIn("ann@example.com");
		for (int i = 1; i <= 10; i++) {
			soap("EventRemember", "MemberUIN", ann, "EventUIN", String.valueOf(i));
		}
		openGallery();
		click(gallery, R.id.btn_event);
		settled();
		ListView events = (ListView) gallery.findViewById(R.id.gallery_list);
		assertEquals(8, rows(events).size());
		Button more = gallery.btnLoadMore;
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(10, rows(events).size());
		// Once nothing is left to load, More is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, more.getVisibility());

		// Both event names that contain the search text are listed.
		type(gallery, R.id.editSearcheventGallery, "Event 1");
		click(gallery, R.id.postSearch);
		settled();
		assertEquals(Arrays.asList("Event 1", "Event 10"), rows(events));
	}

	@Test
	public void eventPhotosAndThePrivateEventsKey() throws Exception {
		String ann = signedIn("ann@example.com");
		String bob = member("bob@example.com", "pw", "bob");
		// bob has two photos in event 2 and three in event 1. ann remembers only event 1, so her
		// list has one row, and its grid shows three photos.
		upload(bob, "2", 2);
		upload(bob, "1", 3);
		soap("EventRemember", "MemberUIN", ann, "EventUIN", "1");
		openGallery();
		click(gallery, R.id.btn_event);
		settled();
		ListView events = (ListView) gallery.findViewById(R.id.gallery_list);
		assertEquals(1, rows(events).size());
		clickRow(events, 0);
		settled();
		assertTrue(gridShows(3));

		click(gallery, R.id.btn_photo);
		settled();
		click(gallery, R.id.btn_event);
		settled();
		click(gallery, R.id.postSearch);
		settled();
		assertEquals(3, rows(events).size());
		clickRow(events, 1);
		settled();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.keyLayout).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.gridLayout).getVisibility());
		type(gallery, R.id.editEventKeyGallery, "nope");
		gallery.findViewById(R.id.keyLayout).findViewById(R.id.btnEnterKey).performClick();
		assertEquals("Invalid Key", toast());
		// The key is also accepted in lower case, and the grid then shows event 2's two photos.
		type(gallery, R.id.editEventKeyGallery, "ab2026");
		gallery.findViewById(R.id.keyLayout).findViewById(R.id.btnEnterKey).performClick();
		assertTrue(gridShows(2));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gridLayout).getVisibility());
	}

	@Test
	public void helpAndBothSettingsButtons() throws Exception {
		signedIn("ann@example.com");
		openGallery();
		// Both settings buttons open SettingActivity. All three help buttons open HelpActivity
		// with help_num "4".
		for (int button : new int[] { R.id.btnSetting, R.id.btnSetting1 }) {
			click(gallery, button);
			assertEquals(SettingActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		}
		for (int button : new int[] { R.id.help_4, R.id.btnHelp, R.id.btnHelp1 }) {
			click(gallery, button);
			Intent help = shadowOf(gallery).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
			assertEquals("4", help.getStringExtra("help_num"));
		}
	}
}
