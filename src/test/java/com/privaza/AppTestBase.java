package com.privaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.privaza.standin.PrivazaService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Runs the app under Robolectric with the real tab host, against the service stand-in started
 * in-process on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.NoSdkSandbox.class })
public abstract class AppTestBase {

	protected PrivazaService service;
	private HttpServer broken;

	@Before
	public void startService() throws Exception {
		service = new PrivazaService(0, Privaza.USER_NAME, Privaza.PASSWORD, Paths.get("stubs/service/events.json"));
		Privaza.URL = "http://localhost:" + service.getPort() + "/PrivazaService.asmx";
	}

	@After
	public void stopService() {
		if (CloustaprintTab.cloustaprintTab != null && CloustaprintTab.cloustaprintTab.counterThread != null) {
			CloustaprintTab.cloustaprintTab.counterThread.interrupt();
		}
		service.stop();
		if (broken != null) {
			broken.stop(0);
		}
	}

	/**
	 * Points the app at a broken service of the test's own: it answers each named operation with
	 * the given result text and fails any other call.
	 */
	protected void serviceAnswers(String... operationsAndResults) throws IOException {
		final Map<String, String> results = new HashMap<String, String>();
		for (int i = 0; i < operationsAndResults.length; i += 2) {
			results.put(operationsAndResults[i], operationsAndResults[i + 1]);
		}
		if (broken != null) {
			broken.stop(0);
		}
		broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			String operation = action.substring(action.lastIndexOf('/') + 1);
			String result = results.get(operation);
			byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + operation
					+ "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>" + result + "</" + operation
					+ "Result></" + operation + "Response></s:Body></s:Envelope>").getBytes("UTF-8");
			exchange.sendResponseHeaders(result == null ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		broken.start();
		Privaza.URL = "http://localhost:" + broken.getAddress().getPort() + "/PrivazaService.asmx";
	}

	/** Runs the main thread's work until the condition holds, as replies and pictures arrive. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Opens the activity that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openStarted(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			fail("nothing handled the click on " + activity.getResources().getResourceEntryName(id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the last toast, whether plain or drawn with the custom_toast layout. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String custom = customText(toast);
		return custom != null ? custom : ShadowToast.getTextOfLatestToast();
	}

	/** The texts of every custom_toast shown so far, oldest first. */
	protected static List<String> customToasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add(customText(toast));
		}
		return texts;
	}

	private static String customText(Toast toast) {
		View view = toast.getView();
		TextView custom = view == null ? null : (TextView) view.findViewById(R.id.text);
		return custom == null ? null : custom.getText().toString();
	}

	protected static void waitForToast(String expected) {
		waitFor("toast \"" + expected + "\"", () -> expected.equals(toast()));
	}

	/** Calls the service as the app does, for a test's own set-up; gives the reply's JSON. */
	protected static JSONObject soap(String operation, String... namesAndValues) throws Exception {
		SoapObject request = new SoapObject(Privaza.NAMESPACE, operation);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(Privaza.URL).call(Privaza.NAMESPACE + operation, envelope);
		return new JSONObject(((SoapObject) envelope.bodyIn).getProperty(0).toString());
	}

	/** A member of the service, signed up with a small picture; gives its UIN. */
	protected static String member(String email, String password, String userName) throws Exception {
		return soap("MemberSignUp", "MemberEmail", email, "MemberPassword", password, "MemberUserName", userName,
				"ProfilePic", PICTURE).getString("Data");
	}

	/** A 2x2 blue PNG. */
	protected static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4XmMwTjsDRAwQCgAktgWVCkB/sgAAAABJRU5ErkJggg==";

	/** The tab host, started as the launcher opens it once the introduction was shown. */
	protected static CloustaprintTab startTabHost() {
		CloustaprintTab tabs = Robolectric.buildActivity(CloustaprintTab.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** Signs in from the home tab's welcome page, as a member does, and hands the result back. */
	protected static void signIn(String email, String password) {
		Privaza home = Privaza.privazaActivity;
		click(home, R.id.btnSignIn);
		LoginActivity login = openStarted(LoginActivity.class);
		type(login, R.id.txtLoginName, email);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnSignInOk);
		waitFor("sign in", login::isFinishing);
		returnResult(login, home);
	}

	/**
	 * Taps the view that opens ChangeProfilePhotoActivity and picks, in the system's picker, a
	 * 40x40 picture of one colour, as a device's picker hands it back.
	 */
	protected static void pickPicture(Activity requester, int viewId, int color) throws Exception {
		click(requester, viewId);
		ChangeProfilePhotoActivity change = openStarted(ChangeProfilePhotoActivity.class);
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = File.createTempFile("picked", ".png");
		OutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(change).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(change.isFinishing());
		returnResult(change, requester);
	}

	/** A member of the service, signed in on a new tab host; gives its UIN. */
	protected static String signedIn(String email) throws Exception {
		String uin = member(email, "secret", email.substring(0, email.indexOf('@')));
		startTabHost();
		signIn(email, "secret");
		waitFor("the events list", () -> Privaza.privazaActivity.Name != null);
		return uin;
	}

	protected static void chooseTab(int index) {
		CloustaprintTab.cloustaprintTab.getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The titles that a list's rows show, footers left out. */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listTitle);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	protected static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
	}

	/** Joins the event through the service and the stored choice, then opens the home page on it. */
	protected static void joined(String uin, String eventUin) throws Exception {
		soap("EventRemember", "MemberUIN", uin, "EventUIN", eventUin);
		prefs().edit().putString("EventUIN_" + uin, eventUin).putString("EventUIN", eventUin).commit();
		Privaza.privazaActivity.refreshPrivazaActivity();
		waitFor("the event's page", () -> Privaza.privazaActivity.eventsFlipper.getDisplayedChild() >= 2);
	}

	/** Takes a photo of one colour with the device camera that the app just opened through CameraActivity. */
	protected static CameraActivity takePhoto(int color) {
		CameraActivity camera = openStarted(CameraActivity.class);
		Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(camera.isFinishing());
		return camera;
	}

	/** Hands an activity's result back to the one that asked for it. */
	protected static void returnResult(Activity from, Activity to) {
		ShadowActivity shadow = Shadow.extract(from);
		Shadow.<ShadowActivity>extract(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Uploads photos of a member to an event through a print queue; gives the first photo's UIN. */
	protected static String upload(String memberUin, String eventUin, int count) throws Exception {
		String queue = soap("CreateQueue", "MemberUIN", memberUin, "EventUIN", eventUin).getString("Data");
		String first = null;
		for (int i = 1; i <= count; i++) {
			String photo = soap("UploadPhoto", "MemberUIN", memberUin, "QueueCode", queue, "PhotoName", "A (" + i + ")",
					"PhotoDescription", "Photo " + i, "PhotoFile", PICTURE, "Quantity", "1").getString("Data");
			first = first == null ? photo : first;
		}
		return first;
	}

	/** Restarts the stand-in with its own events file: count running public events "Event n" with key "keyn". */
	protected void useEvents(int count) throws Exception {
		service.stop();
		Path folder = Files.createTempDirectory("events");
		Files.copy(Paths.get("stubs/service/event.png"), folder.resolve("event.png"));
		JSONArray events = new JSONArray();
		for (int i = 1; i <= count; i++) {
			events.put(new JSONObject().put("UIN", String.valueOf(i)).put("Name", "Event " + i).put("Description", "")
					.put("Public", "true").put("Key", "key" + i).put("Start", "2020-01-01T00:00:00")
					.put("End", "2099-01-01T00:00:00").put("InputField", ""));
		}
		Files.write(folder.resolve("events.json"), events.toString().getBytes("UTF-8"));
		service = new PrivazaService(0, Privaza.USER_NAME, Privaza.PASSWORD, folder.resolve("events.json"));
		Privaza.URL = "http://localhost:" + service.getPort() + "/PrivazaService.asmx";
	}
}
