package com.privaza;

import static org.junit.Assert.*;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class EventsTest extends AppTestBase {

	@Test
	public void searchChooseWithKeyAndJoinShowsWaitingPage() throws Exception {
		String uin = signedIn("ann@example.com");
		Privaza home = Privaza.privazaActivity;
		ListView list = (ListView) home.findViewById(R.id.events_list);
		assertEquals(Arrays.asList("Summer Festival", "Private Wedding"), rows(list));

		type(home, R.id.editSearcheventEvent, "wedding");
		click(home, R.id.postSearchEvent);
		waitFor("the search", () -> rows(list).size() == 1);
		assertEquals("Private Wedding", rows(list).get(0));

		clickRow(list, 0);
		assertEquals(1, home.eventsFlipper.getDisplayedChild());
		type(home, R.id.editEventKey, "wrong");
		click(home, R.id.btnEnterKey);
		// A wrong key is refused at once with a toast.
		assertEquals("Invalid Key", toast());

		type(home, R.id.editEventKey, "AB2026");
		click(home, R.id.btnEnterKey);
		waitFor("the waiting page", () -> home.eventsFlipper.getDisplayedChild() == 2);
		// Joining stores the event's UIN under a key for this member, and the service has recorded
		// the attendance as well.
		assertEquals("2", prefs().getString("EventUIN_" + uin, ""));
		assertEquals("OK", soap("EventAttended", "MemberUIN", uin, "EventUIN", "2").getString("Message"));
		click(home, R.id.btnCameraWIP);
		assertNotNull(openStarted(CameraActivity.class));
	}

	@Test
	public void anEndedEventIsLeft() throws Exception {
		String uin = signedIn("ann@example.com");
		prefs().edit().putString("EventUIN_" + uin, "3").commit();
		Privaza.privazaActivity.refreshPrivazaActivity();
		waitForToast("This event has ended");
		// The default "x" shows that the key was set to an empty string rather than removed.
		assertEquals("", prefs().getString("EventUIN_" + uin, "x"));
		waitFor("the events list", () -> rows((ListView) Privaza.privazaActivity.findViewById(R.id.events_list)).size() == 2);
		assertEquals(0, Privaza.privazaActivity.eventsFlipper.getDisplayedChild());
	}
}
