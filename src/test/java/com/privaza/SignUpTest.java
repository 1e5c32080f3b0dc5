/*
 * Tests registration on SignupActivity: a full sign-up with a picked picture that ends signed in
 * on the tab host, the messages for empty fields, mismatched passwords and a used email, and
 * replies that are not JSON.
 */
package com.privaza;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends AppTestBase {

	@Test
	public void signUpWithPictureCreatesMemberAndSignsIn() throws Exception {
		CloustaprintTab tabs = startTabHost();
		click(Privaza.privazaActivity, R.id.btnSignUp);
		SignupActivity signup = openStarted(SignupActivity.class);
		// The red picture is recognized later in the profile picture the service serves.
		pickPicture(signup, R.id.imgProfilePicSignupNew, Color.RED);
		type(signup, R.id.edtxtUsernameSignupNew, "bob");
		type(signup, R.id.edtxtEmailSignupNew, "bob@example.com");
		type(signup, R.id.edtxtpasswordSignupNew, "pw1");
		type(signup, R.id.edtxtCpasswordSignupNew, "pw1");
		click(signup, R.id.btnSignupDone);
		// Sign-up and the sign-in after it finish in the background; the result then goes back to
		// the Privaza activity.
		waitFor("sign up and sign in", signup::isFinishing);
		returnResult(signup, Privaza.privazaActivity);

		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		assertEquals(1, Privaza.flipper.getDisplayedChild());
		// The centre pixel of the served ProfilePic must be mostly red (red above 200, green below
		// 60), which shows the picked picture was stored.
		JSONObject profile = soap("MemberLogin", "MemberEmail", "bob@example.com", "MemberPassword", "pw1").getJSONObject("Data");
		assertEquals("bob", profile.getString("UserName"));
		InputStream in = new URL(profile.getString("ProfilePic")).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		int center = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
		assertTrue(Color.red(center) > 200 && Color.green(center) < 60);
	}

	@Test
	public void emptyFieldsMismatchAndUsedEmailGiveTheirMessages() throws Exception {
		member("ann@example.com", "secret", "ann");
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		type(signup, R.id.edtxtUsernameSignupNew, "ann2");
		type(signup, R.id.edtxtEmailSignupNew, "ann@example.com");
		click(signup, R.id.btnSignupDone);
		assertEquals("All fields required", toast());
		type(signup, R.id.edtxtpasswordSignupNew, "pw1");
		type(signup, R.id.edtxtCpasswordSignupNew, "pw2");
		click(signup, R.id.btnSignupDone);
		assertEquals("Password do not match", toast());
		type(signup, R.id.edtxtCpasswordSignupNew, "pw1");
		click(signup, R.id.btnSignupDone);
		// Matching passwords pass the local checks, so the duplicate-email message comes back
		// later and the screen stays open.
		waitForToast("This email is already registered");
		assertFalse(signup.isFinishing());
	}

	@Test
	public void unreadableSignUpOrSignInReplyShowsItsErrorAndSignsNobodyIn() throws Exception {
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		type(signup, R.id.edtxtUsernameSignupNew, "bob");
		type(signup, R.id.edtxtEmailSignupNew, "bob@example.com");
		type(signup, R.id.edtxtpasswordSignupNew, "pw1");
		type(signup, R.id.edtxtCpasswordSignupNew, "pw1");
		// The reply text Unavailable is not JSON, so the toast shows the JSONException from
		// reading it.
		serviceAnswers("MemberSignUp", "Unavailable");
		click(signup, R.id.btnSignupDone);
		waitFor("the sign-up reply", () -> !signup.alertDialog.isShowing());
		assertTrue(toast().startsWith("org.json.JSONException"));

		// Sign-up now succeeds with UIN 7 but the MemberLogin reply is unreadable; the sign-in
		// failure must still leave the screen open and store no UIN.
		serviceAnswers("MemberSignUp", "{\"Message\":\"OK\",\"Data\":\"7\"}", "MemberLogin", "Unavailable");
		click(signup, R.id.btnSignupDone);
		waitFor("the sign-in reply", () -> !signup.alertDialog.isShowing());
		assertTrue(toast().startsWith("org.json.JSONException"));
		assertFalse(signup.isFinishing());
		assertEquals("", prefs().getString("UIN", ""));
	}
}
