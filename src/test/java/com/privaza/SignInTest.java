package com.privaza;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;

public class SignInTest extends AppTestBase {

	@Test
	public void signInStoresProfileShowsTabBarAndActiveEvents() throws Exception {
		String uin = member("ann@example.com", "secret", "ann");
		CloustaprintTab tabs = startTabHost();
		signIn("ann@example.com", "secret");
		assertEquals(uin, tabs.getSharedPreferences("MyPrefsFile", 0).getString("UIN", ""));
		assertTrue(CloustaprintTab.login1);
		assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
		assertEquals(1, Privaza.flipper.getDisplayedChild());
		waitFor("active events", () -> Privaza.privazaActivity.Name != null);
		assertArrayEquals(new String[] { "Summer Festival", "Private Wedding" }, Privaza.privazaActivity.Name);
	}
}
