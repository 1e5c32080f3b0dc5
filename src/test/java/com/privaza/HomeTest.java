/*
 * Checks that while signed out the home flipper stays on page 0 after returning from LoginActivity
 * by back, after opening SignupActivity and after a refresh.
 */
package com.privaza;

import static org.junit.Assert.*;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void welcomePageOffersSignInAndSignUpUntilSignedIn() throws Exception {
		startTabHost();
		Privaza home = Privaza.privazaActivity;
		assertEquals(0, Privaza.flipper.getDisplayedChild());
		click(home, R.id.btnSignIn);
		LoginActivity login = openStarted(LoginActivity.class);
		login.onBackPressed();
		returnResult(login, home);
		assertEquals(0, Privaza.flipper.getDisplayedChild());
		click(home, R.id.btnSignUp);
		assertNotNull(openStarted(SignupActivity.class));
		home.refreshPrivazaActivity();
		assertEquals(0, Privaza.flipper.getDisplayedChild());
	}
}
