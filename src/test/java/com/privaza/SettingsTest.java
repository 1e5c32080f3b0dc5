/*
 * Drives SettingActivity page by page after signing in and opening it from the gallery tab,
 * checking each change on screen and in the service's data or shared preferences. The settings
 * flipper index tells which page shows: 1 edit profile, 2 change password, 3 about, 6 and 7 a
 * personal photo and its comments, and 8 to 10 an event's grid, photo and comments. Service calls
 * run behind the activity's alertDialog, so each step after one waits through settled until its
 * result appears and no dialog is showing.
 */
package com.privaza;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	/**
	 * Assigned by openSettings, or rebuilt directly in the sign-out test; settled reads its
	 * alertDialog, so it must be set before any wait.
	 */
	private SettingActivity settings;

	/** Signs in and opens Settings from the gallery's settings button. */
	private String openSettings() throws Exception {
		String uin = signedIn("ann@example.com");
		chooseTab(1);
		// Waiting until the gallery's own alertDialog is gone lets its load finish before the
		// settings button is clicked.
		waitFor("the gallery", () -> !GalleryActivity.galleryActivity.alertDialog.isShowing());
		click(GalleryActivity.galleryActivity, R.id.btnSetting);
		settings = openStarted(SettingActivity.class);
		return uin;
	}

	/** Waits until the condition holds and no request of Settings is in flight. */
	private void settled(String what, BooleanSupplier condition) {
		// A null dialog counts as idle, and both conditions must hold in the same poll.
		waitFor(what, () -> condition.getAsBoolean() && (settings.alertDialog == null || !settings.alertDialog.isShowing()));
	}

	private JSONObject profile(String uin) throws Exception {
		return soap("MemberGetProfile", "MemberUIN", uin).getJSONObject("Data");
	}

	@Test
	public void editProfileWithGenderAndBirthDate() throws Exception {
		String uin = openSettings();
		click(settings, R.id.txtEdtProfile);
		assertEquals(1, settings.settingsFlipper.getDisplayedChild());
		assertEquals("ann", text(settings, R.id.edtxtUsernameUpdate));
		assertEquals("Male", text(settings, R.id.edtxtGenderUpdate));

		click(settings, R.id.selectGender);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Female", text(settings, R.id.edtxtGenderUpdate));
		click(settings, R.id.selectBirthDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 means March, and the field shows
		// day/month/year as 05/03/1990.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work posted by the dialog click before the field is
		// read.
		shadowOf(getMainLooper()).idle();
		assertEquals("05/03/1990", text(settings, R.id.edtxtBirthdateUpdate));

		// The empty username is rejected with a toast that is read at once, with no settled wait.
		type(settings, R.id.edtxtUsernameUpdate, "");
		click(settings, R.id.btnUpdateDone);
		assertEquals("Username is compulsory field", toast());
		type(settings, R.id.edtxtUsernameUpdate, "annie");
		type(settings, R.id.edtxtFirstnameUpdate, "Ann");
		type(settings, R.id.edtxtBioUpdate, "Likes parties");
		click(settings, R.id.btnUpdateDone);
		// Success returns the flipper to page 0 and also stores the new username and birth date in
		// preferences.
		settled("the update", () -> settings.settingsFlipper.getDisplayedChild() == 0);
		assertEquals("annie", prefs().getString("UserName", ""));
		assertEquals("05/03/1990", prefs().getString("Birthdate", ""));
		JSONObject profile = profile(uin);
		assertEquals("annie", profile.getString("UserName"));
		assertEquals("Female", profile.getString("Gender"));
		assertEquals("Likes parties", profile.getString("Bio"));
	}

	@Test
	public void changePasswordRulesThenSignsOut() throws Exception {
		openSettings();
		click(settings, R.id.txtChangeP);
		assertEquals(2, settings.settingsFlipper.getDisplayedChild());
		// The checks run in order: empty fields, then a new and confirm mismatch, both answered at
		// once, then a wrong old password, which needs the service and so uses settled.
		click(settings, R.id.btnDoneForgot);
		assertEquals("All fields required", toast());
		type(settings, R.id.edtxtOpassForgot, "secret");
		type(settings, R.id.edtxtNpasswordForgot, "new1");
		type(settings, R.id.edtxtCpasswordForgot, "new2");
		click(settings, R.id.btnDoneForgot);
		assertEquals("Password do not match", toast());
		type(settings, R.id.edtxtOpassForgot, "guess");
		type(settings, R.id.edtxtCpasswordForgot, "new1");
		click(settings, R.id.btnDoneForgot);
		settled("the refusal", () -> "The old password is wrong".equals(toast()));
		type(settings, R.id.edtxtOpassForgot, "secret");
		type(settings, R.id.edtxtNpasswordForgot, "new1");
		type(settings, R.id.edtxtCpasswordForgot, "new1");
		click(settings, R.id.btnDoneForgot);
		// A successful change finishes Settings and signs out: UIN is cleared, home shows page 0,
		// the tab host shows the first tab, and the service accepts the new password.
		settled("the change", settings::isFinishing);
		assertEquals("", prefs().getString("UIN", "x"));
		assertEquals(0, Privaza.flipper.getDisplayedChild());
		assertEquals(0, CloustaprintTab.changetabHost.getCurrentTab());
		assertEquals("OK", soap("MemberLogin", "MemberEmail", "ann@example.com", "MemberPassword", "new1").getString("Message"));
	}

	@Test
	public void changeProfilePictureStoresTheNewPicture() throws Exception {
		String uin = openSettings();
		click(settings, R.id.txtEdtProfile);
		// The service's stored ProfilePic address must match the one saved in preferences, and the
		// served image is checked at 50 pixels wide and blue at its centre.
		pickPicture(settings, R.id.profilePicImageView, Color.BLUE);
		settled("the new picture", () -> "Your profile picture has been changed".equals(toast()));
		String url = profile(uin).getString("ProfilePic");
		assertEquals(url, prefs().getString("ProfilePic", ""));
		InputStream in = new URL(url).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		assertEquals(50, served.getWidth());
		int pixel = served.getPixel(25, 25);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	@Test
	public void yourPhotosWithLikesAndComments() throws Exception {
		String uin = openSettings();
		String bob = member("bob@example.com", "pw", "bob");
		// Two photos uploaded to event 1 give 2 Photos, remembering that event gives 1 Events, and
		// one like from the other member gives 1 Likes.
		String photo = upload(uin, "1", 2);
		soap("EventRemember", "MemberUIN", uin, "EventUIN", "1");
		soap("PhotoLikeCreate", "PhotoUIN", photo, "MemberUIN", bob);
		click(settings, R.id.txtPhotosnEvents);
		settled("the counts", () -> text(settings, R.id.countEvents).equals("1 Events"));
		assertEquals("2 Photos", text(settings, R.id.countPhotos));

		clickRow((GridView) settings.findViewById(R.id.gridSettings), 0);
		settled("the photo", () -> text(settings, R.id.btnComment).equals("0 Comments"));
		assertEquals(6, settings.settingsFlipper.getDisplayedChild());
		assertEquals("1 Likes", text(settings, R.id.btnLike));
		assertEquals("Photo 1", text(settings, R.id.largeImageDescSetting));
		// Liking as the signed-in member adds to the other member's like, 1 + 1 = 2.
		click(settings, R.id.btnLike);
		settled("the like", () -> text(settings, R.id.btnLike).equals("2 Likes"));

		click(settings, R.id.btnComment);
		settled("the comments", () -> settings.settingsFlipper.getDisplayedChild() == 7);
		type(settings, R.id.editAddComment, "Nice");
		click(settings, R.id.postComment);
		ListView comments = (ListView) settings.findViewById(R.id.listComment);
		// The comment row is titled with the poster's username, so after posting the list holds
		// one row with the signed-in name.
		settled("the new comment", () -> rows(comments).equals(Arrays.asList("ann")));
		// Back from the comments page returns to page 6 and reloads the photo, whose comment count
		// now reads 1.
		settings.onBackPressed();
		settled("the photo again", () -> text(settings, R.id.btnComment).equals("1 Comments"));
		assertEquals(6, settings.settingsFlipper.getDisplayedChild());
	}

	@Test
	public void yourEventsPhotosInPagesOfTwelveWithLikeReportAndComments() throws Exception {
		String uin = openSettings();
		String bob = member("bob@example.com", "pw", "bob");
		soap("EventRemember", "MemberUIN", uin, "EventUIN", "1");
		// Thirteen photos fill a page of twelve with one left for the next, so btnMoreSettings
		// shows a grid of 1 and btnPrevSettings goes back.
		String first = upload(bob, "1", 13);
		soap("PhotoLikeCreate", "PhotoUIN", first, "MemberUIN", bob);
		click(settings, R.id.txtPhotosnEvents);
		settled("the counts", () -> text(settings, R.id.countEvents).equals("1 Events"));
		click(settings, R.id.countEvents);
		ListView events = (ListView) settings.findViewById(R.id.settings_list);
		settled("the events", () -> rows(events).equals(Arrays.asList("Summer Festival")));
		clickRow(events, 0);
		GridView grid = (GridView) settings.findViewById(R.id.gridGallery2);
		settled("the event's photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		click(settings, R.id.btnMoreSettings);
		assertEquals(1, grid.getAdapter().getCount());
		click(settings, R.id.btnPrevSettings);

		clickRow(grid, 0);
		settled("the photo", () -> text(settings, R.id.btnComment2).equals("0 Comments"));
		assertEquals(9, settings.settingsFlipper.getDisplayedChild());
		assertEquals("1 Likes", text(settings, R.id.btnLike2));
		click(settings, R.id.btnLike2);
		settled("the like", () -> text(settings, R.id.btnLike2).equals("2 Likes"));
		click(settings, R.id.btnComment2);
		settled("the comments", () -> settings.settingsFlipper.getDisplayedChild() == 10);
		type(settings, R.id.editAddComment2, "Great");
		click(settings, R.id.postComment2);
		settled("the new comment", () -> rows((ListView) settings.findViewById(R.id.listComment2)).size() == 1);
		settings.onBackPressed();
		settled("the photo again", () -> text(settings, R.id.btnComment2).equals("1 Comments"));

		// Reporting returns to the grid on page 8 and reloads it. The service drops the photo, and
		// the 12 left fit one page, so the more button is hidden.
		click(settings, R.id.btnFlag2);
		settled("the report", () -> "Photo has been reported as unsuitable".equals(toast()) && grid.getAdapter() != null);
		assertEquals(8, settings.settingsFlipper.getDisplayedChild());
		assertEquals(12, soap("PhotoGetEvent", "EventUIN", "1").getJSONArray("Data").length());
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(android.view.View.GONE, settings.findViewById(R.id.btnMoreSettings).getVisibility());
	}

	@Test
	public void aboutPagesOpenTheBrowserAndWebsiteOpensActivityWeb() throws Exception {
		openSettings();
		click(settings, R.id.txtAboutPage);
		assertEquals(3, settings.settingsFlipper.getDisplayedChild());
		int[] links = { R.id.txtAboutUs, R.id.txtFAQ, R.id.txtTerms };
		String[] urls = { "http://home.photoapp.example/contact/", "http://home.photoapp.example/live/#FAQ",
				"http://home.photoapp.example/terms" };
		for (int i = 0; i < links.length; i++) {
			click(settings, links[i]);
			Intent browser = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(urls[i], browser.getDataString());
		}
		settings.onBackPressed();
		// The social link is passed as the bannerwebUrl extra, not as intent data like the about
		// links.
		click(settings, R.id.txtJoinUsFB);
		assertEquals("https://www.facebook.com/examplephotoapp", shadowOf(settings).getNextStartedActivity().getStringExtra("bannerwebUrl"));
		click(settings, R.id.txtWebsite);
		ActivityWeb web = openStarted(ActivityWeb.class);
		// The content view's first child is the WebView, and its last loaded URL shows the website
		// address was opened.
		assertEquals("http://home.photoapp.example/", shadowOf((WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0))
				.getLastLoadedUrl());
	}

	@Test
	public void signOutOfTheEventAndLogOut() throws Exception {
		String uin = openSettings();
		// Seeds a joined event, one queued photo and login2, so signing out of the event has state
		// to clear.
		prefs().edit().putString("EventUIN_" + uin, "1").putString("EventUIN", "1").putInt("Count_" + uin, 1)
				.putString("Image_" + uin + "_1", PICTURE).putBoolean("login2", true).commit();
		// Signing out of the event clears the event and queue count and login2, resets the QR tab
		// icon to its inactive drawable and shows the first tab.
		click(settings, R.id.txtSignout);
		assertTrue(settings.isFinishing());
		assertEquals("", prefs().getString("EventUIN_" + uin, "x"));
		assertEquals(0, prefs().getInt("Count_" + uin, -1));
		assertFalse(prefs().getBoolean("login2", true));
		assertEquals(R.drawable.icon_qrcode_inactive, shadowOf(CloustaprintTab.qrcode_fake.getDrawable()).getCreatedFromResId());
		assertEquals(0, CloustaprintTab.changetabHost.getCurrentTab());

		// The first activity has finished, so a fresh one is built. Logging out finishes it and
		// the tab host, clears UIN, login1 and the static flag, and starts the splash screen.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.txtLogOut);
		assertTrue(settings.isFinishing());
		assertTrue(CloustaprintTab.cloustaprintTab.isFinishing());
		assertEquals("", prefs().getString("UIN", "x"));
		assertFalse(prefs().getBoolean("login1", true));
		assertFalse(CloustaprintTab.login1);
		assertNotNull(openStarted(SplashScreen.class));
	}
}
