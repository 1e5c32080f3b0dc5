package com.privaza;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {

	@Test
	public void signInStoresProfileShowsTabBarAndActiveEvents() throws Exception {
		String uin = member("ann@example.com", "secret", "ann");
		CloustaprintTab tabs = startTabHost();
		signIn("ann@example.com", "secret");
		// Sign-in must store the UIN that member() returned under "UIN" in MyPrefsFile.
		assertEquals(uin, tabs.getSharedPreferences("MyPrefsFile", 0).getString("UIN", ""));
		assertTrue(CloustaprintTab.login1);
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		// Flipper child 1 is the page shown once signed in; StartTest expects child 0 before
		// sign-in.
		assertEquals(1, Privaza.flipper.getDisplayedChild());
		// The active events arrive after sign-in returns, so the test waits for Name to be filled
		// before comparing it in order.
		waitFor("active events", () -> Privaza.privazaActivity.Name != null);
		assertArrayEquals(new String[] { "Summer Festival", "Private Wedding" }, Privaza.privazaActivity.Name);
	}

	@Test
	public void emptyFieldsAndWrongPasswordGiveTheirMessages() throws Exception {
		member("ann@example.com", "secret", "ann");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty-field checks are read with toast() straight after the click, so they happen
		// before any reply; the wrong password needs waitForToast because its message comes back
		// later.
		click(login, R.id.btnSignInOk);
		assertEquals("Email field is empty", toast());
		type(login, R.id.txtLoginName, "ann@example.com");
		click(login, R.id.btnSignInOk);
		assertEquals("Password field is empty", toast());
		type(login, R.id.txtPassword, "guess");
		click(login, R.id.btnSignInOk);
		waitForToast("Invalid email or password");
		// A refused sign-in leaves the login screen open and stores no UIN.
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("UIN", ""));
	}

	@Test
	public void forgottenPasswordLinkSendsTheResetForTheTypedEmail() throws Exception {
		member("ann@example.com", "secret", "ann");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.urlForgetPassword);
		assertEquals("Email field is empty", toast());
		// The link uses whatever email is typed: an unknown one gets the no-member message, a
		// registered one the reset notice.
		type(login, R.id.txtLoginName, "nobody@example.com");
		click(login, R.id.urlForgetPassword);
		waitForToast("No member has this email");
		type(login, R.id.txtLoginName, "ann@example.com");
		click(login, R.id.urlForgetPassword);
		waitForToast("Please check your email to reset password.");
	}
}
