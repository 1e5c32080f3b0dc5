/*
 * Runs the settings screen of a photo-sharing client as one ViewFlipper whose children are the
 * menu, profile editor, password form, about links, the member's photos and events, single-photo
 * pages, comment pages and an event gallery. Every server call follows one pattern: a method fills
 * a ksoap2 SoapObject, sets the shared Privaza.METHOD_NAME, SOAP_ACTION and the STATUS_HANDLER
 * tag, and starts a thread running soapRequest. soapRequest stores the reply's JSON text in
 * SOAPRESPONSE and posts to handlerResponse, which on the UI thread picks the matching response
 * method by tag. Response methods parse Message and Data, toast anything but OK, and often start
 * the next request, so pages fill through chains such as profile, event detail, like count and
 * comment count. Parsed rows live in parallel String arrays indexed by selectedImage or
 * eventListPosition, and profile fields are read from and written to the MyPrefsFile preferences.
 */
package com.privaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * settingsFlipperCount is a back-navigation marker rather than a strict child index: the menu
 * entries set it to 1 while showing children 1 to 4, so one back step from any of them lands on
 * child 0, while the deeper pages 6 to 10 use their own numbers, which backaction maps to the page
 * beneath.
 */
public class SettingActivity extends Activity implements OnClickListener {

	/**
	 * Set to this in onCreate so other classes can reach the running instance; nothing in this
	 * class resets it.
	 */
	public static SettingActivity settingsActivity = null;
	/**
	 * Read by backaction and onBackPressed; 0 is the value on first launch and after stepping back
	 * out of a menu entry, and back then leaves the activity.
	 */
	int settingsFlipperCount = 0;
	ViewFlipper settingsFlipper;

	/**
	 * The last parsed server reply; each response method overwrites it, and setGridData,
	 * setListData, setPhotoData and listComment read its Data array, so they have to run right
	 * after the response that filled it.
	 */
	JSONObject jObject;
	/**
	 * Message and Data of the last reply; when parsing fails strResponse holds the exception text
	 * instead, which keeps it from equalling OK.
	 */
	String strResponse, strData;
	EditText updateFname, updateLname, updateUname, updateAddress,
			updatePhone, updateBio, updateWebsite;
	TextView updateGender;
	TextView updateBirthdate;
	SharedPreferences pref;
	Button btnUpdate, btnPasswordDone;
	EditText oldPassword, newPassword, newcPassword;
	/**
	 * Two back presses closer than 500,000,000 ns, half a second, finish the activity outright;
	 * onBackPressed measures the gap with System.nanoTime.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 500000000; // in
																	// nanoseconds
	private long lastPressTime;
	ImageView selectGender, selectBirthdate;
	AlertDialog alert;

	// for listAdapter
	String[] Name;
	/**
	 * Name through UIN are parallel arrays filled by setListData, one slot per event in the
	 * EventGetPersonal Data array and indexed by eventListPosition; Public and CloudLogo are sized
	 * there but not filled.
	 */
	String[] Description;
	String[] Filename;
	String[] Key;
	String[] Start;
	String[] End;
	String[] Public;
	String[] InputField;
	String[] CloudLogo;
	String[] EventLogo;
	String[] UIN;
	// for gallery photos
	String[] PhotoName;
	/**
	 * The Photo arrays are parallel and indexed by selectedImage; setGridData fills them for the
	 * member's own photos and setPhotoData refills the same arrays for one event, so whichever
	 * gallery loaded last owns them.
	 */
	String[] PhotoUpdateDT;
	String[] PhotoUserName;
	String[] PhotoEventUIN;
	String[] PhotoMemberUIN;
	String[] PhotoEventLogo;
	String[] PhotoDescription;
	String[] PhotoFileName;
	String[] PhotoChecked;
	String[] PhotoUIN;
	String[] PhotoZipUIN;
	// gallery paging
	int currentGalleryPage;
	/**
	 * Set by paginationGallery when more than 12 photos remain from the current page start;
	 * displayGrid shows the more button only while it is true.
	 */
	boolean availableNext = false;
	String[] PagedPhotoFile;
	/**
	 * Index in PhotoFileName of the first photo on the current page, added to a grid position to
	 * get selectedImage.
	 */
	int imageStartFrom = 0;
	private boolean viewing_avatar = false;
	/**
	 * Index into the Photo arrays of the photo being viewed; the like, comment, flag and
	 * owner-profile requests for a single photo all read their values at this index.
	 */
	public int selectedImage;
	/**
	 * Row of the tapped event in the events list; PhotoGetEvent sends UIN at this index.
	 */
	public int eventListPosition;

	// DateTimePicker
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Id passed to showDialog; onCreateDialog builds a DatePickerDialog only for DATE_DIALOG_ID
	 * and returns null for any other id, TIME_DIALOG_ID included.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	public static Bitmap capturedBitmap = null;

	/**
	 * Receives the picked date, stores it in mYear, mMonth and mDay and has updateDate write it to
	 * the birthdate field; monthOfYear is zero based, as in Calendar.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
	};

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only when the request code
	 * is 500, the code showPhotoChooseOptions uses, and the result is RESULT_OK.
	 */
	protected static final int CAMERA_CAPTURE = 0;
	protected static final int SELECT_PICTURE = 1;
	protected static final int PIC_CROP = 2;
	private Uri picUri;
	Dialog dialog;

	Dialog dialogoption;
	/**
	 * Holds the most recent progress dialog from startProgressDialog; stopProgressBar dismisses
	 * only this reference, so a start that replaces it before its stop leaves the earlier dialog
	 * up.
	 */
	Dialog alertDialog;

	ProgressDialog progDialog;
	/**
	 * JSON text of the last SOAP reply, or null when the call threw or returned no body; every
	 * response method checks for null first.
	 */
	String SOAPRESPONSE = "";
	/**
	 * Names which response method handlerResponse runs; each request sets it just before starting
	 * its thread, and several tags share one server method so the same kind of reply can be routed
	 * to different pages.
	 */
	String STATUS_HANDLER = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call must stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.aviary_slide_in_left, 
                R.anim.aviary_slide_out_right);
		setContentView(R.layout.settingsactivity);
		settingsActivity = this;
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		// Looks up the form views and settingsFlipper, so it has to run before any listener below
		// or refreshSettingActivity touches them.
		setInstances();

		TextView edtPhotosNEvents = (TextView) findViewById(R.id.txtPhotosnEvents);

		edtPhotosNEvents.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotosAndEvents();
			}
		});

		TextView edtProfile = (TextView) findViewById(R.id.txtEdtProfile);

		edtProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile editor is flipper child 1; marker 1 makes back return to the menu.
				settingsFlipperCount = 1;
				FlipperEffect fx = new FlipperEffect();

				fx.slideLeft(settingsFlipper);
				settingsFlipper.setDisplayedChild(settingsFlipperCount);
				updateProfile();
			}
		});

		TextView txtChangePassword = (TextView) findViewById(R.id.txtChangeP);

		txtChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsFlipperCount = 1;
				FlipperEffect fx = new FlipperEffect();

				fx.slideLeft(settingsFlipper);
				// The password page is child 2 while the marker stays 1, so backaction decrements
				// to 0 and shows the menu rather than child 1.
				settingsFlipper.setDisplayedChild(2);
				changePassword();
			}
		});

		TextView txtAboutPage = (TextView) findViewById(R.id.txtAboutPage);

		txtAboutPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAboutPage();
			}
		});

		TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
		txtWebsite.setTypeface(Privaza.privazaActivity.typface_Med);
		TextView txtSettings1 = (TextView) findViewById(R.id.textView1);
		txtSettings1.setTypeface(
				Privaza.privazaActivity.typface_Med);
		TextView txtSettings2 = (TextView) findViewById(R.id.textView);
		txtSettings2.setTypeface(
				Privaza.privazaActivity.typface_Med);

		txtWebsite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showinWebView("http://home.photoapp.example/");

			}
		});

		TextView txtJoinUsFB = (TextView) findViewById(R.id.txtJoinUsFB);
		txtJoinUsFB.setTypeface(
				Privaza.privazaActivity.typface_Med);
		txtJoinUsFB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showinWebView("https://www.facebook.com/examplephotoapp");

			}
		});

		TextView txtLogOut = (TextView) findViewById(R.id.txtLogOut);

		txtLogOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the password fields, the stored event keys and the stored profile before
				// the login flags and navigation change.
				clearFP();
				eventLogout();
				resetUserData();
				// A failure here, such as the events screen not existing yet, is ignored so logout
				// still completes.
				try{
				EventsActivity.eventsActivity.deleteQueuePhoto();
				}catch(Exception e)
				{
					
				}
				CloustaprintTab.login1 = false;
				// Both login flags are stored as false, each with its own commit.
				pref.edit().putBoolean("login1", false).commit();
				pref.edit().putBoolean("login2", false).commit();
				Intent i = new Intent(getApplicationContext(),
						SplashScreen.class);
				startActivity(i);
				// Finishing the tab host as well as this activity leaves the user on the splash
				// screen instead of back in the tabs.
				CloustaprintTab.cloustaprintTab.finish();
				finish();
			}
		});

		TextView txtEventLogout = (TextView) findViewById(R.id.txtSignout);

		txtEventLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving an event keeps the member signed in: only the event keys are blanked and
				// login2 goes false, then the QR tab icon is greyed and tab 0 is selected.
				eventLogout();
				CloustaprintTab.login2 = false;
				pref.edit().putBoolean("login2", false).commit();
				CloustaprintTab.qrcode_fake
						.setImageResource(R.drawable.icon_qrcode_inactive);
				new Privaza().switchTab(0);
				finish();
			}
		});

		ImageView btnProfilePicImageView = (ImageView) findViewById(R.id.profilePicImageView);

		btnProfilePicImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				showPhotoChooseOptions();
			}
		});

		// Starts on the menu, child 0, with animations stopped.
		refreshSettingActivity();
	}

	/**
	 * Blanks the current event both under the member-specific keys, built from the stored UIN with
	 * 0 as fallback, and under the plain keys, then discards queued photos; prefGallery opens the
	 * same MyPrefsFile as pref.
	 */
	public void eventLogout() {
		SharedPreferences prefGallery = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);

		// With a stored UIN of 42 the keys emptied are EventUIN_42 and EventName_42, plus EventUIN
		// and EventName.
		prefGallery
				.edit()
				.putString("EventUIN_" + pref.getString("UIN", "0"),
						"").putString("EventName_" + pref.getString("UIN", "0"), "")
				.putString("EventUIN", "").putString("EventName", "").commit();
		
		try{
		EventsActivity.eventsActivity.deleteQueuePhoto();
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * slideStop clears the flipper's animations so the jump back to the menu happens without a
	 * slide.
	 */
	public void refreshSettingActivity() {
		FlipperEffect fx = new FlipperEffect();
		fx.slideStop(settingsFlipper);
		settingsFlipper.setDisplayedChild(0);
	}

	/**
	 * Wires the profile picture page: the done button uploads whatever bitmap imgProfilePicChange
	 * shows, and tapping that image reopens the photo chooser. setOnClickListener replaces any
	 * earlier listener, so repeated calls don't stack handlers.
	 */
	public void changeProfilePic() {

		Button btnProfilePicDone = (Button) findViewById(R.id.btnProfilePicDone);
		btnProfilePicDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MemberUpdateProfilePic();
			}
		});
		btnProfilePicDone.setTypeface(
				Privaza.privazaActivity.typface_Med);

		ImageView imageProfilePicChange = (ImageView) findViewById(R.id.imgProfilePicChange);
		imageProfilePicChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoChooseOptions();

			}
		});

	}

	/**
	 * Uploads the picture currently displayed in imgProfilePicChange, turned into a bitmap and
	 * then into Base64 by ConvertBase64Image; the reply goes to MemberUpdateProfilePicResponse.
	 */
	public void MemberUpdateProfilePic() {
		startProgressDialog("Wait...");

		ImageView imageView2 = (ImageView) findViewById(R.id.imgProfilePicChange);

		Privaza.METHOD_NAME = "MemberUpdateProfilePic";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("ProfilePic",new ConvertBase64Image()
				.bitmapToBase64(new ConvertBase64Image()
						.imageViewToBitmap(imageView2)));
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);

		// The tag is set before the thread starts because soapRequest copies it into the message
		// and handlerResponse dispatches on it.
		STATUS_HANDLER = "MemberUpdateProfilePic";

		// The network call runs off the UI thread; its result returns only through
		// handlerResponse, never from this method.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();

	}

	/**
	 * On OK reports success and refetches the profile so the new picture URL can be stored; any
	 * other Message, a parse error text included, is shown as a toast.
	 */
	public void MemberUpdateProfilePicResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				// Putting the exception text in strResponse sends a malformed reply down the
				// non-OK branch, where the text is toasted.
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				String Msg = "Your profile picture has been changed";

				showToast(Msg.toString());
				changeProfilePicData();
			}

		}

		else
			showToast("No response from server");

	}

	/**
	 * Requests the member's own profile through MemberGetProfile, but under its own tag so the
	 * reply reaches changeProfilePicDataResponse rather than the photo viewer's handler.
	 */
	public void changeProfilePicData() {

		startProgressDialog("Wait...");

		Privaza.METHOD_NAME = "MemberGetProfile";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);

		STATUS_HANDLER = "changeProfilePicData";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void changeProfilePicDataResponse() {

		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				try {
					JSONObject strjObject = new JSONObject(strData);
					SharedPreferences pref = getSharedPreferences(
							"MyPrefsFile", MODE_PRIVATE);
					// Stores the server's ProfilePic value, which setUpdateForm later loads into
					// the avatar; a Data that is not an object or lacks the key only logs the
					// exception.
					pref.edit()
							.putString("ProfilePic",
									strjObject.getString("ProfilePic"))
							.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

		else
			showToast("No response from server");

	}

	/**
	 * Fills the form from preferences and wires the gender and birthdate pickers before binding
	 * the done button, so edits start from the stored values.
	 */
	public void updateProfile() {
		setUpdateForm();
		buildSelectMenu();
		btnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);

				// Username is the only field checked; every other field is sent even when empty.
				if (updateUname.getText().toString().equals("")) {
					showToast("Username is compulsory field");
				} else
					startUpdate();
			}
		});

	}

	/**
	 * Opens the photos and events page, child 4, with marker 1, binds the two count buttons that
	 * switch between grid and list, and loads the photo grid first.
	 */
	public void showPhotosAndEvents() {
		settingsFlipperCount = 1;

		FlipperEffect fx = new FlipperEffect();

		fx.slideLeft(settingsFlipper);

		settingsFlipper.setDisplayedChild(4);
		Button btnCountPhoto = (Button) findViewById(R.id.countPhotos);
		Button btnCountEvents = (Button) findViewById(R.id.countEvents);

		btnCountPhoto.setTypeface(
				Privaza.privazaActivity.typface_Med);
		btnCountEvents.setTypeface(
				Privaza.privazaActivity.typface_Med);

		btnCountPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotos();

			}
		});
		btnCountEvents.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEvents();

			}
		});

		showPhotos();

	}

	/**
	 * Grid and list share one page and only one is visible at a time; this shows the grid before
	 * its data loads.
	 */
	public void showPhotos() {

		GridView gridSettings = (GridView) findViewById(R.id.gridSettings);
		gridSettings.setVisibility(View.VISIBLE);
		ListView settings_list = (ListView) findViewById(R.id.settings_list);
		settings_list.setVisibility(View.GONE);
		PhotoGetPersonal();

	}

	/**
	 * Fetches the member's own photos; on success the response chains on to EventGetPersonal so
	 * both count buttons get filled.
	 */
	public void PhotoGetPersonal() {
		startProgressDialog("Wait...");

		Privaza.METHOD_NAME = "PhotoGetPersonal";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);

		STATUS_HANDLER = "PhotoGetPersonal";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	/**
	 * A null reply or a non-OK Message ends the chain here without a toast; only a parse error is
	 * toasted.
	 */
	public void PhotoGetPersonalResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
				showToast(e.toString());
			}

			// Order matters: setGridData reads jObject, which the next request replaces, and
			// processGridView needs the arrays it builds.
			if (strResponse.equals("OK")) {
				setGridData();
				processGridView();
				EventGetPersonal();
			}
		}
	}

	/**
	 * Turns the Data array of jObject into the parallel Photo arrays; a record that fails to parse
	 * leaves nulls in its slot and shows a toast, while later records still load.
	 */
	public void setGridData() {
		JSONArray r_js = null;
		try {
			r_js = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Every array is sized to the record count, so index i refers to the same photo across all
		// of them; PhotoUpdateDT, PhotoChecked, PhotoEventLogo and PhotoZipUIN are sized but not
		// filled here.
		PhotoName = new String[r_js.length()];
		PhotoEventUIN = new String[r_js.length()];
		PhotoDescription = new String[r_js.length()];
		PhotoUpdateDT = new String[r_js.length()];
		PhotoChecked = new String[r_js.length()];
		PhotoFileName = new String[r_js.length()];
		PhotoEventLogo = new String[r_js.length()];
		PhotoMemberUIN = new String[r_js.length()];
		PhotoUserName = new String[r_js.length()];
		PhotoUIN = new String[r_js.length()];
		PhotoZipUIN = new String[r_js.length()];

		for (int i = 0; i < r_js.length(); i++) {
			try {
				JSONObject ar = null;

				ar = r_js.getJSONObject(i);

				PhotoUIN[i] = ar.getString("UIN");
				PhotoMemberUIN[i] = ar.getString("MemberUIN");
				PhotoEventUIN[i] = ar.getString("EventUIN");
				PhotoUserName[i] = ar.getString("UserName");
				// PhotoName keeps the full PhotoURL that the single-photo page downloads, while
				// PhotoFileName feeds the grid thumbnails.
				PhotoName[i] = ar.getString("PhotoURL");
				PhotoDescription[i] = ar.getString("Description");
				PhotoFileName[i] = ar.getString("FileName");

			} catch (JSONException e) {
				e.printStackTrace();
				showToast(e.toString());
			}
		}

	}

	/**
	 * Binds the thumbnails to the grid and makes a tap open the single-photo page for that
	 * position; the count comes from the array length, so zero records show 0 Photos.
	 */
	public void processGridView() {
		GridView gridGallery = (GridView) findViewById(R.id.gridSettings);

		gridGallery.setAdapter(new ImageAdapter(this, R.layout.gridview,
				PhotoFileName, 1));

		gridGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Marker 6 makes backaction return to the photos and events page at child 4.
				settingsFlipperCount = 6;
				FlipperEffect fx = new FlipperEffect();

				fx.slideLeft(settingsFlipper);

				settingsFlipper.setDisplayedChild(6);
				selectedImage = position;
				Button btnComments = (Button) findViewById(R.id.btnComment);
				btnComments.setTypeface(Privaza.privazaActivity.typface_Med);
				Button btnLikes = (Button) findViewById(R.id.btnLike);
				btnLikes.setTypeface(Privaza.privazaActivity.typface_Med);
				prepareDataforShowSelectedImage();

			}
		});
		Button btnCountPhoto = (Button) findViewById(R.id.countPhotos);
		btnCountPhoto.setText(PhotoFileName.length + " Photos");
	}

	/**
	 * First step of the single-photo chain: looks up the photo owner's profile, after which the
	 * handler continues with event detail, like count and comment count before showSelectedImage
	 * wires the buttons.
	 */
	public void prepareDataforShowSelectedImage() {
		startProgressDialog("Please wait...");

		Privaza.METHOD_NAME = "MemberGetProfile";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		// The owner's UIN, not the signed-in member's, so the lookup follows whoever uploaded the
		// photo.
		request.addProperty("MemberUIN", PhotoMemberUIN[selectedImage]);

		STATUS_HANDLER = "MemberGetProfile";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	/**
	 * Parsing Data as an object acts as a check: a malformed Data lands in the catch and toasts
	 * the error instead of loading the photo.
	 */
	public void prepareDataforShowSelectedImageResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				JSONObject strjObject;
				try {
					strjObject = new JSONObject(strData);

					ImageView selectedImageGallery = (ImageView) findViewById(R.id.imageSelectedGallerySetting);
					Display display = getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					// The view is 1.2 times the screen width tall, so a 720 pixel wide screen
					// gives an 864 pixel tall image.
					selectedImageGallery.getLayoutParams().height = (int) (width * 1.2);
					// Clearing first keeps the previous photo from showing while the new one
					// downloads.
					selectedImageGallery.setImageBitmap(null);

					TextView largeImageDesc = (TextView) findViewById(R.id.largeImageDescSetting);
					largeImageDesc
							.setTypeface(Privaza.privazaActivity.typface_Med);
					largeImageDesc.setText(PhotoDescription[selectedImage]);
					String url = PhotoName[selectedImage];
					DrawableManager pdm = new DrawableManager();
					pdm.fetchDrawableOnThread(url, selectedImageGallery);
					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(e.toString());
				}

			}

		}

		else
			showToast("No response from server");

		// Runs on every outcome, so the counts below still refresh after a failed profile lookup.
		getEventDetails();

	}

	/**
	 * Requests detail for the photo's event; only its Message is checked, the chain moves on to
	 * extraCounts either way, and no progress dialog is opened here.
	 */
	public void getEventDetails() {

		Privaza.METHOD_NAME = "EventDetail";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("EventUIN", PhotoEventUIN[selectedImage]);

		STATUS_HANDLER = "EventDetail";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void getEventDetailsResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			}

		}

		else
			showToast("No response from server");

		extraCounts();
	}

	/**
	 * Opens a progress dialog that handlerResponse leaves up on the PhotoLikeGetPhoto tag; it is
	 * dismissed when the comment count reply arrives, since extraCommentCounts opens none of its
	 * own.
	 */
	public void extraCounts() {
		startProgressDialog("Wait...");
		Privaza.METHOD_NAME = "PhotoLikeGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "PhotoLikeGetPhoto";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void extraCountsResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				Button btnLikes = (Button) findViewById(R.id.btnLike);
				btnLikes.setTypeface(Privaza.privazaActivity.typface_Med);
				// Data is a comma separated list with one item per like, so its item count is the
				// like count: a,b,c shows 3 Likes, and an empty string shows 0 instead of the 1
				// that split would give.
				btnLikes.setText((strData.equals("") ? 0 : strData.split(",").length) + " Likes");
			}

		}

		else
			showToast("No response from server");

		// Runs on every outcome, and its reply also closes the dialog opened in extraCounts.
		extraCommentCounts();
	}

	/**
	 * Same server method as countComments, but the PhotoCommentGetPhoto tag routes the reply to
	 * extraCommentResponse for the personal single-photo page.
	 */
	public void extraCommentCounts() {

		Privaza.METHOD_NAME = "PhotoCommentGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "PhotoCommentGetPhoto";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void extraCommentResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				Button btnComments = (Button) findViewById(R.id.btnComment);
				btnComments.setTypeface(Privaza.privazaActivity.typface_Med);
				// Data already is the comment count and is shown as given, for example 4 Comments.
				btnComments.setText(strData + " Comments");
			}

		}

		else
			showToast("No response from server");

		// Runs last on every outcome, after both counts have been requested and shown.
		showSelectedImage();

	}

	/**
	 * Binds the like and comment buttons of the personal single-photo page; it runs at the end of
	 * the chain, after selectedImage and the counts are in place.
	 */
	public void showSelectedImage() {

		Button btnLikes = (Button) findViewById(R.id.btnLike);
		Button btnComments = (Button) findViewById(R.id.btnComment);

		btnLikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoLikeCreate();
			}
		});
		btnComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCommentPage();
			}
		});

	}

	/**
	 * Opens comment page child 7, wires the input and post button, then loads the comments;
	 * backaction from 7 returns to child 6 and refreshes the counts.
	 */
	public void showCommentPage() {
		settingsFlipperCount = 7;
		FlipperEffect fx = new FlipperEffect();
		fx.slideLeft(settingsFlipper);
		settingsFlipper.setDisplayedChild(7);

		final EditText txtAddComment = (EditText) findViewById(R.id.editAddComment);
		// Touching the field disables both post buttons until DoneOnEditorActionListener or a back
		// press enables them again, so while typing a comment goes out through the keyboard's done
		// action; returning false still lets the field take focus.
		txtAddComment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		txtAddComment.setOnEditorActionListener(new DoneOnEditorActionListener());
		txtAddComment.setTypeface(Privaza.privazaActivity.typface_Med);

		Button addComment = (Button) findViewById(R.id.postComment);

		addComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);

				CommentCreate(txtAddComment.getText().toString());
				txtAddComment.setText("");

			}
		});
		// The dialog opened here is closed by the CommentGetPhoto branch of the handler.
		startProgressDialog("Please wait...");
		CommentGetPhoto();
	}

	/**
	 * Posts a comment by the signed-in member on the selected photo; both comment pages use it,
	 * and on OK CommentCreateResponse reloads the list. The text is sent as given, empty included.
	 */
	public void CommentCreate(String comment) {
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "CommentCreate";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("CommentText", comment);

		STATUS_HANDLER = "CommentCreate";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void CommentCreateResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				// The reload uses the personal tag, and listComment fills both comment lists from
				// that reply.
				CommentGetPhoto();
			}
		}

		else
			showToast("No response from server");

	}

	/**
	 * Opens no progress dialog itself; showCommentPage opens one before calling it.
	 */
	public void CommentGetPhoto() {
		Privaza.METHOD_NAME = "CommentGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "CommentGetPhoto";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();

	}

	public void CommentGetPhotoResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				listComment();
			}
		}

		else
			showToast("No response from server");

	}

	/**
	 * Builds three parallel arrays from jObject's Data, one slot per comment; a record missing a
	 * key keeps nulls in its slot but does not stop the rest.
	 */
	public void listComment() {
		JSONArray r_jsBanner = null;
		try {
			r_jsBanner = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String[] CommentUserName = new String[r_jsBanner.length()];
		String[] CommentPF = new String[r_jsBanner.length()];
		String[] CommentDesc = new String[r_jsBanner.length()];

		for (int i = 0; i < r_jsBanner.length(); i++) {
			try {
				JSONObject arComments = null;

				arComments = r_jsBanner.getJSONObject(i);

				CommentUserName[i] = arComments.getString("UserName");
				CommentPF[i] = arComments.getString("ProfilePic");
				CommentDesc[i] = arComments.getString("Comment");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ListView listComment = (ListView) findViewById(R.id.listComment);
		LazyAdapter commentApapter = new LazyAdapter(this, CommentUserName,
				CommentDesc, CommentPF, R.layout.listcomment);
		listComment.setAdapter(commentApapter);
		listComment.setDivider(null);
		listComment.setDividerHeight(0);
		listComment.setCacheColorHint(0);

		// The same data goes to the event page's list as well, so either comment page shows the
		// current photo's comments whichever path loaded them.
		ListView listComment2 = (ListView) findViewById(R.id.listComment2);
		LazyAdapter commentApapter2 = new LazyAdapter(this, CommentUserName,
				CommentDesc, CommentPF, R.layout.listcomment);
		listComment2.setAdapter(commentApapter2);
		listComment2.setDivider(null);
		listComment2.setDividerHeight(0);
		listComment2.setCacheColorHint(0);

	}

	/**
	 * The like is the signed-in member's, as in the gallery.
	 */
	public void PhotoLikeCreate() {
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "PhotoLikeCreate";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		// The member sent is the one stored under UIN in preferences, not the photo's owner.
		request.addProperty("MemberUIN", pref.getString("UIN", ""));

		STATUS_HANDLER = "PhotoLikeCreate";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();

	}

	/**
	 * On OK re-runs extraCounts so the like button shows the new total, which again chains to the
	 * comment count.
	 */
	public void PhotoLikeCreateResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
				stopProgressBar();
			} else {
				extraCounts();
			}
		}

		else
			showToast("No response from server");
	}

	/**
	 * List half of the photos and events page; the list adapter is replaced when the reply
	 * arrives.
	 */
	public void showEvents() {
		GridView gridSettings = (GridView) findViewById(R.id.gridSettings);
		gridSettings.setVisibility(View.GONE);
		ListView settings_list = (ListView) findViewById(R.id.settings_list);
		settings_list.setVisibility(View.VISIBLE);
		EventGetPersonal();
	}

	public void EventGetPersonal() {
		startProgressDialog("Wait...");

		Privaza.METHOD_NAME = "EventGetPersonal";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);

		STATUS_HANDLER = "EventGetPersonal";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	/**
	 * On OK builds the event arrays and rebinds the list; a non-OK Message is not shown, while a
	 * parse error is toasted.
	 */
	public void EventGetPersonalResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
				showToast(e.toString());
			}

			if (strResponse.equals("OK")) {
				setListData();

				processListView();

			}
		}

		else
			showToast("No response from server");

	}

	/**
	 * Same pattern as setGridData but for events; each record's EventLogo2 value is kept in
	 * EventLogo.
	 */
	public void setListData() {
		JSONArray r_js = null;
		try {
			r_js = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UIN = new String[r_js.length()];
		Name = new String[r_js.length()];
		Description = new String[r_js.length()];
		Public = new String[r_js.length()];
		Key = new String[r_js.length()];
		Start = new String[r_js.length()];
		End = new String[r_js.length()];
		Filename = new String[r_js.length()];
		EventLogo = new String[r_js.length()];
		CloudLogo = new String[r_js.length()];
		InputField = new String[r_js.length()];

		for (int i = 0; i < r_js.length(); i++) {
			try {
				JSONObject ar = null;

				ar = r_js.getJSONObject(i);

				UIN[i] = ar.getString("UIN");
				Name[i] = ar.getString("Name");
				Description[i] = ar.getString("Description");
				Key[i] = ar.getString("Key");
				Start[i] = ar.getString("Start");
				End[i] = ar.getString("End");
				Filename[i] = ar.getString("FileName");
				EventLogo[i] = ar.getString("EventLogo2");
				InputField[i] = ar.getString("InputField");

			} catch (JSONException e) {
				e.printStackTrace();
				showToast(e.toString());
			}
		}

	}

	/**
	 * LazyAdapter gets names, descriptions and file names; tapping a row opens the event gallery,
	 * child 8, and the count button shows Name.length.
	 */
	public void processListView() {
		ListView settings_list = (ListView) findViewById(R.id.settings_list);
		LazyAdapter galleryList_adapter = new LazyAdapter(this, Name,
				Description, Filename);
		settings_list.setAdapter(galleryList_adapter);
		settings_list.setDivider(null);
		settings_list.setDividerHeight(0);
		settings_list.setCacheColorHint(0);

		settings_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				settingsFlipperCount = 8;
				FlipperEffect fx = new FlipperEffect();
				fx.slideLeft(settingsFlipper);
				settingsFlipper.setDisplayedChild(8);
				eventListPosition = position;

				GridView gridGallery = (GridView) findViewById(R.id.gridGallery2);
				// Emptying the grid first keeps the previous event's thumbnails off screen while
				// the new photos load.
				gridGallery.setAdapter(null);

				PhotoGetEvent();
			}
		});
		Button btnCountEvents = (Button) findViewById(R.id.countEvents);
		btnCountEvents.setText(Name.length + " Events");
	}

	/**
	 * Loads every photo of the event at eventListPosition; the reply refills the shared Photo
	 * arrays and restarts paging at page 0.
	 */
	public void PhotoGetEvent() {
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "PhotoGetEvent";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("EventUIN", UIN[eventListPosition]);

		STATUS_HANDLER = "PhotoGetEvent";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();

	}

	public void PhotoGetEventResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				// setPhotoData must run before setGridGallery, which pages through the arrays it
				// builds.
				setPhotoData();
				setGridGallery();
			}

		}

		else
			showToast("No response from server");

	}

	/**
	 * Same parse as setGridData; it overwrites the personal gallery's arrays, so once an event is
	 * opened every index refers to that event's photos.
	 */
	public void setPhotoData() {
		JSONArray r_js = null;
		try {
			r_js = jObject.getJSONArray("Data");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PhotoName = new String[r_js.length()];
		PhotoEventUIN = new String[r_js.length()];
		PhotoDescription = new String[r_js.length()];
		PhotoUpdateDT = new String[r_js.length()];
		PhotoChecked = new String[r_js.length()];
		PhotoFileName = new String[r_js.length()];
		PhotoEventLogo = new String[r_js.length()];
		PhotoMemberUIN = new String[r_js.length()];
		PhotoUserName = new String[r_js.length()];
		PhotoUIN = new String[r_js.length()];
		PhotoZipUIN = new String[r_js.length()];

		for (int i = 0; i < r_js.length(); i++) {
			try {
				JSONObject ar = null;

				ar = r_js.getJSONObject(i);

				PhotoUIN[i] = ar.getString("UIN");
				PhotoMemberUIN[i] = ar.getString("MemberUIN");
				PhotoEventUIN[i] = ar.getString("EventUIN");
				PhotoUserName[i] = ar.getString("UserName");
				PhotoName[i] = ar.getString("PhotoURL");
				PhotoDescription[i] = ar.getString("Description");
				PhotoFileName[i] = ar.getString("FileName");

			} catch (JSONException e) {
				e.printStackTrace();
				showToast(e.toString());
			}
		}

	}

	/**
	 * Resets to page 0 and renders; the adapter is cleared before displayGrid sets a new one.
	 */
	public void setGridGallery() {
		currentGalleryPage = 0;
		paginationGallery(currentGalleryPage);
		GridView gridGallery = (GridView) findViewById(R.id.gridGallery2);
		gridGallery.setAdapter(null);
		displayGrid();
	}

	/**
	 * Renders the current page from PagedPhotoFile and rebinds taps and paging buttons; each call
	 * replaces the listeners rather than adding to them.
	 */
	public void displayGrid() {
		GridView gridGallery = (GridView) findViewById(R.id.gridGallery2);

		gridGallery.setAdapter(new ImageAdapter(this, R.layout.gridview,
				PagedPhotoFile, 1));

		gridGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Grid positions are page relative: on page 2, where imageStartFrom is 24,
				// position 3 selects photo 27.
				selectedImage = imageStartFrom + position;
				settingsFlipperCount = 9;
				FlipperEffect fx = new FlipperEffect();

				fx.slideLeft(settingsFlipper);

				settingsFlipper.setDisplayedChild(settingsFlipperCount);
				showEventSelectedImage();

			}
		});
		Button btnmore = (Button) findViewById(R.id.btnMoreSettings);
		btnmore.setTypeface(Privaza.privazaActivity.typface_Med);
		btnmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Paging moves the page number, rebuilds PagedPhotoFile and redraws, which also
				// updates which paging buttons show.
				currentGalleryPage++;
				paginationGallery(currentGalleryPage);
				GridView gridGallery = (GridView) findViewById(R.id.gridGallery2);
				gridGallery.setAdapter(null);
				displayGrid();
			}
		});

		Button btnprev = (Button) findViewById(R.id.btnPrevSettings);
		btnprev.setTypeface(Privaza.privazaActivity.typface_Med);

		btnprev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				currentGalleryPage--;
				paginationGallery(currentGalleryPage);
				GridView gridGallery = (GridView) findViewById(R.id.gridGallery2);
				gridGallery.setAdapter(null);
				displayGrid();
			}
		});
		// More shows only while photos remain past this page and prev hides on page 0, so through
		// these buttons the page stays between 0 and the last page.
		if (availableNext) {
			btnmore.setVisibility(View.VISIBLE);
		} else {
			btnmore.setVisibility(View.GONE);
		}

		if (currentGalleryPage == 0) {
			btnprev.setVisibility(View.GONE);
		} else {
			btnprev.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Event-side counterpart of prepareDataforShowSelectedImage: same server method under the
	 * showEventSelectedImage tag, loading into imageSelectedGallery2 with no description.
	 */
	public void showEventSelectedImage() {
		startProgressDialog("Please wait...");

		Privaza.METHOD_NAME = "MemberGetProfile";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("MemberUIN", PhotoMemberUIN[selectedImage]);

		STATUS_HANDLER = "showEventSelectedImage";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void showEventSelectedImageResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				JSONObject strjObject;
				try {
					strjObject = new JSONObject(strData);

					ImageView selectedImageGallery = (ImageView) findViewById(R.id.imageSelectedGallery2);
					Display display = getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					selectedImageGallery.getLayoutParams().height = (int) (width * 1.2);
					selectedImageGallery.setImageBitmap(null);
					String url = PhotoName[selectedImage];
					DrawableManager pdm = new DrawableManager();
					pdm.fetchDrawableOnThread(url, selectedImageGallery);
					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(e.toString());
				}

			}

		}

		else
			showToast("No response from server");

		// Runs on every outcome, so the buttons get wired and counts requested even when the
		// profile lookup fails.
		prepareButtons();
	}

	/**
	 * Starts the like and comment count chain, then binds the like, comment and flag buttons of
	 * the event photo page, child 9.
	 */
	public void prepareButtons() {
		countLikes();
		Button btnLikes = (Button) findViewById(R.id.btnLike2);
		Button btnComments = (Button) findViewById(R.id.btnComment2);
		Button btnFlag = (Button) findViewById(R.id.btnFlag2);

		btnFlag.setTypeface(Privaza.privazaActivity.typface_Med);

		btnLikes.setTypeface(Privaza.privazaActivity.typface_Med);
		btnComments.setTypeface(Privaza.privazaActivity.typface_Med);

		btnComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCommentPageEvents();
			}
		});
		btnLikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createLikeInsideEvents();
			}
		});
		btnFlag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createFlagInsideEvents();
			}
		});
	}

	/**
	 * Event comment page, child 10; posting uses the shared CommentCreate, and backaction from 10
	 * returns to child 9 and recounts.
	 */
	public void showCommentPageEvents() {
		settingsFlipperCount = 10;
		FlipperEffect fx = new FlipperEffect();

		fx.slideLeft(settingsFlipper);

		settingsFlipper.setDisplayedChild(settingsFlipperCount);
		final EditText txtAddComment = (EditText) findViewById(R.id.editAddComment2);

		txtAddComment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		txtAddComment.setOnEditorActionListener(new DoneOnEditorActionListener());
		Button addComment = (Button) findViewById(R.id.postComment2);
		txtAddComment.setTypeface(Privaza.privazaActivity.typface_Med);
		addComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);

				// CommentCreate reloads through the personal tag, and that reply fills this page's
				// list too.
				CommentCreate(txtAddComment.getText().toString());
				txtAddComment.setText("");
			}
		});
		startProgressDialog("Please wait...");
		CommentGetPhotoEvents();
	}

	/**
	 * Same server method as CommentGetPhoto; its own tag routes the reply to
	 * CommentGetPhotoEventsResponse.
	 */
	public void CommentGetPhotoEvents() {
		Privaza.METHOD_NAME = "CommentGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "CommentGetPhotoEvents";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();

	}

	public void CommentGetPhotoEventsResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				listComment();
			}
		}

		else
			showToast("No response from server");

	}

	/**
	 * Reports the selected photo as unsuitable; only the photo UIN and the service credentials are
	 * sent.
	 */
	public void createFlagInsideEvents() {
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "PhotoUnsuitable";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "createFlagInsideEvents";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();

	}

	public void createFlagInsideEventsResoponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				// After a successful report the marker steps back one, from 9 to 8 on the event
				// photo page, the gallery shows again and its photos reload from the server.
				settingsFlipperCount--;
				FlipperEffect fx = new FlipperEffect();
				fx.slideRight(settingsFlipper);
				settingsFlipper.setDisplayedChild(settingsFlipperCount);
				showToast("Photo has been reported as unsuitable");
				GridView gridGallery = (GridView) findViewById(R.id.gridGallery2);
				gridGallery.setAdapter(null);
				PhotoGetEvent();
			}

		}

		else
			showToast("No response from server");

	}

	/**
	 * Like from the event photo page; it sends the same request as PhotoLikeCreate but under its
	 * own tag, so the reply refreshes btnLike2 through countLikes.
	 */
	public void createLikeInsideEvents() {
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "PhotoLikeCreate";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);
		request.addProperty("MemberUIN", pref.getString("UIN", ""));

		STATUS_HANDLER = "createLikeInsideEvents";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void createLikeInsideEventsResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
				stopProgressBar();
			} else {
				countLikes();
			}
		}

		else
			showToast("No response from server");
	}

	/**
	 * Like count for the event photo page; the handler leaves the dialog up on this tag, and the
	 * countComments reply closes it.
	 */
	public void countLikes() {
		startProgressDialog("Please wait...");
		Privaza.METHOD_NAME = "PhotoLikeGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "countLikes";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void countLikesResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				Button btnLikes = (Button) findViewById(R.id.btnLike2);
				// Counted as in extraCountsResponse: an empty Data means 0 likes.
				btnLikes.setText((strData.equals("") ? 0 : strData.split(",").length) + " Likes");
			}

		}

		else
			showToast("No response from server");

		// Runs on every outcome, so the comment count and the dialog's dismissal follow even a
		// failed like count.
		countComments();

	}

	/**
	 * Opens no dialog of its own; the one from countLikes is still up and closes when this reply
	 * arrives.
	 */
	public void countComments() {
		Privaza.METHOD_NAME = "PhotoCommentGetPhoto";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("PhotoUIN", PhotoUIN[selectedImage]);

		STATUS_HANDLER = "countComments";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	public void countCommentsResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				Button btnComments = (Button) findViewById(R.id.btnComment2);
				btnComments.setText(strData + " Comments");
			}

		}

		else
			showToast("No response from server");
	}

	/**
	 * About page, child 3, with marker 1; its links open in the external browser except the review
	 * entry, which uses the in-app ActivityWeb.
	 */
	public void showAboutPage() {
		settingsFlipperCount = 1;
		FlipperEffect fx = new FlipperEffect();
		fx.slideLeft(settingsFlipper);
		settingsFlipper.setDisplayedChild(3);
		TextView txtAboutUs = (TextView) findViewById(R.id.txtAboutUs);
		TextView txtFAQ = (TextView) findViewById(R.id.txtFAQ);
		TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
		TextView txtGiveUsReview = (TextView) findViewById(R.id.txtGiveUsReview);

		txtAboutUs.setTypeface(Privaza.privazaActivity.typface_Med);
		txtFAQ.setTypeface(Privaza.privazaActivity.typface_Med);
		txtTerms.setTypeface(Privaza.privazaActivity.typface_Med);
		txtGiveUsReview.setTypeface(Privaza.privazaActivity.typface_Med);
		txtAboutUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showWebBrowser("http://home.photoapp.example/contact/");
			}
		});
		txtFAQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showWebBrowser("http://home.photoapp.example/live/#FAQ");
			}
		});
		txtTerms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showWebBrowser("http://home.photoapp.example/terms");
			}
		});
		txtGiveUsReview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showinWebView("https://www.facebook.com/examplephotoapp");
			}
		});

	}

	/**
	 * Opens the URL with ACTION_VIEW; if no app can handle it the exception is only logged and
	 * nothing shows on screen.
	 */
	public void showWebBrowser(String url) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the URL inside ActivityWeb, which receives it under the bannerwebUrl extra.
	 */
	public void showinWebView(String strUrl) {
		Intent myintent = new Intent(getApplicationContext(), ActivityWeb.class);
		myintent.putExtra("bannerwebUrl", strUrl);
		myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myintent);
	}

	/**
	 * Both the text fields and the arrow icons open the same pickers, so either can be tapped.
	 */
	public void buildSelectMenu() {
		ImageView selectGender = (ImageView) findViewById(R.id.selectGender);
		ImageView selectBirthDate = (ImageView) findViewById(R.id.selectBirthDate);

		TextView txtSelectGender = (TextView) findViewById(R.id.edtxtGenderUpdate);
		TextView txtSelectBirthDate = (TextView) findViewById(R.id.edtxtBirthdateUpdate);

		txtSelectGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displaySelectGender();
			}
		});

		txtSelectBirthDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displaySelectBirthDate();
			}
		});

		selectGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displaySelectGender();
			}
		});

		selectBirthDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displaySelectBirthDate();
			}
		});

	}

	/**
	 * Single-choice list with no preselection, -1; picking an item writes it to the gender field
	 * and closes the dialog kept in alert.
	 */
	public void displaySelectGender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Gender");
		final String[] choiceList = { "Male", "Female" };

		int selected = -1;
		builder.setSingleChoiceItems(choiceList, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateGender(choiceList[which]);
						alert.dismiss();
					}
				});

		alert = builder.create();
		alert.show();
	}

	public void updateGender(String gender) {
		final TextView txtGender = (TextView) findViewById(R.id.edtxtGenderUpdate);

		txtGender.setText(gender);

	}

	/**
	 * Seeds the picker with today's date. showDialog builds a managed dialog through
	 * onCreateDialog only the first time for an id and reuses it afterwards, so these values set
	 * the picker's start date only on first use.
	 */
	public void displaySelectBirthDate() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Writes day/month/year with two-digit day and month: picking 5 March 2001, stored with mMonth
	 * 2, gives 05/03/2001.
	 */
	private void updateDate() {
		final TextView txtBirthdate = (TextView) findViewById(R.id.edtxtBirthdateUpdate);
		txtBirthdate.setText("");
		txtBirthdate.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(pad(mDay)).append("/").append(pad(mMonth + 1))
				.append("/").append(pad(mYear)));
	}

	/**
	 * Pads values below 10 to two digits: 7 gives 07 and 12 stays 12.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Loads each form field from preferences, using empty strings for missing keys, then downloads
	 * the stored avatar URL into the menu's image view.
	 */
	public void setUpdateForm() {
		updateFname.setText(pref.getString("FirstName", ""));
		updateLname.setText(pref.getString("LastName", ""));
		updateUname.setText(pref.getString("UserName", ""));
		updateAddress.setText(pref.getString("Address", ""));
		updatePhone.setText(pref.getString("Phone", ""));
		// Gender falls back to Male when none is stored, so the form shows and sends Male until
		// the member picks otherwise.
		String genderSelection = "Male";
		if (!pref.getString("Gender", "").equals("")) {
			genderSelection = pref.getString("Gender", "");
		}

		updateGender.setText(genderSelection);
		updateBirthdate.setText(pref.getString("Birthdate", ""));
		updateBio.setText(pref.getString("Bio", ""));
		updateWebsite.setText(pref.getString("Website", ""));

		ImageView avatar = (ImageView) findViewById(R.id.profilePicImageView);
		Log.e("SettingActivity","ProfilePic: "+pref.getString("ProfilePic", ""));
		DrawableManager pdm = new DrawableManager();
		pdm.fetchDrawableOnThread(pref.getString("ProfilePic", ""), avatar);

	}

	/**
	 * Blanks every stored profile key, UIN and Password included, in one commit; login flags and
	 * event keys are left to the callers.
	 */
	public void resetUserData() {
		getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
				.putString("Phone", "").putString("QRCode", "")
				.putString("QRCodePic", "").putString("Website", "")
				.putString("Password", "").putString("UserName", "")
				.putString("LastName", "").putString("Email", "")
				.putString("Gender", "").putString("Address", "")
				.putString("ProfilePic", "").putString("Birthdate", "")
				.putString("FirstName", "").putString("UIN", "")
				.putString("Bio", "").commit();
	}

	/**
	 * Validation order: an empty new or old password stops first, then the new password and its
	 * confirmation must match exactly; an empty confirmation with a filled new password counts as
	 * a mismatch.
	 */
	public void changePassword() {
		btnPasswordDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				if (newPassword.getText().toString().equals("")
						|| oldPassword.getText().toString().equals("")) {
					showToast("All fields required");
				}

				else if ((newPassword.getText().toString()).equals(newcPassword
						.getText().toString())) {
					startChangePassword();
				} else
					showToast("Password do not match");
			}
		});

	}

	/**
	 * Sends the old and new passwords as separate properties next to the service credentials; the
	 * reply goes to changePasswordResponse.
	 */
	public void startChangePassword() {
		startProgressDialog("Wait...");
		Privaza.METHOD_NAME = "MemberChangePassword";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);
		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("MemberOldPassword", oldPassword.getText()
				.toString());
		request.addProperty("MemberNewPassword", newPassword.getText()
				.toString());

		STATUS_HANDLER = "MemberChangePassword";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	/**
	 * Sends every form field as typed; gender and birthdate come from the text views filled by the
	 * pickers or from preferences.
	 */
	public void startUpdate() {
		startProgressDialog("Wait...");
		Privaza.METHOD_NAME = "MemberUpdateProfile";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE
				+ Privaza.METHOD_NAME;

		SoapObject request = new SoapObject(Privaza.NAMESPACE,
				Privaza.METHOD_NAME);

		request.addProperty("MemberUIN", pref.getString("UIN", ""));
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("MemberFirstName", updateFname.getText().toString());
		request.addProperty("MemberLastName", updateLname.getText().toString());
		request.addProperty("MemberUserName", updateUname.getText().toString());
		request.addProperty("MemberAddress", updateAddress.getText().toString());
		request.addProperty("MemberPhone", updatePhone.getText().toString());
		request.addProperty("MemberGender", updateGender.getText().toString());
		request.addProperty("MemberBirthDate", updateBirthdate.getText()
				.toString());
		request.addProperty("MemberBio", updateBio.getText().toString());
		request.addProperty("MemberWebsite", updateWebsite.getText().toString());

		STATUS_HANDLER = "MemberUpdateProfile";

		Thread thread = new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}
		});

		thread.start();
	}

	/**
	 * On OK the edits are stored before backaction leaves the editor, so a later setUpdateForm
	 * shows the new values.
	 */
	public void updateResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				updatePreference();
				backaction();
			}
		}

		else
			showToast("No response from server");

	}

	/**
	 * A successful password change signs the member out locally: the fields and stored profile are
	 * cleared, the main flipper and tab go to 0 and this activity finishes.
	 */
	public void changePasswordResponse() {

		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);

				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				e.printStackTrace();
				strResponse = e.toString();
			}

			if (!strResponse.equals("OK")) {
				showToast(strResponse);
			} else {
				// empty all fields and log out
				clearFP();
				resetUserData();
				Privaza.flipper.setDisplayedChild(0);
				new Privaza().switchTab(0);
				finish();

			}

		}

		else
			showToast("No response from server");
	}

	/**
	 * Used both by logout and after a password change, so typed passwords don't stay in the form.
	 */
	public void clearFP() {
		oldPassword.setText("");
		newPassword.setText("");
		newcPassword.setText("");
	}

	/**
	 * Stores the submitted fields; ProfilePic, UIN, Email, QRCode and Password keep their stored
	 * values.
	 */
	public void updatePreference() {
		getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
				.putString("Phone", updatePhone.getText().toString())
				.putString("Website", updateWebsite.getText().toString())
				.putString("UserName", updateUname.getText().toString())
				.putString("LastName", updateLname.getText().toString())
				.putString("Gender", updateGender.getText().toString())
				.putString("Address", updateAddress.getText().toString())
				.putString("Birthdate", updateBirthdate.getText().toString())
				.putString("FirstName", updateFname.getText().toString())
				.putString("Bio", updateBio.getText().toString()).commit();
	}

	/**
	 * Looks up the form views once into fields, applies the shared medium typeface, and gives each
	 * text input the editor listener plus a touch hook that disables the post buttons.
	 */
	public void setInstances() {
		((TextView) findViewById(R.id.txtPrivaza)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtPrivaza2)).setTypeface(Privaza.privazaActivity.typface_Med);

		settingsFlipper = (ViewFlipper) findViewById(R.id.settings_flipper);
		updateFname = (EditText) findViewById(R.id.edtxtFirstnameUpdate);
		updateFname.setOnEditorActionListener(new DoneOnEditorActionListener());
		// Returning false leaves the touch unconsumed, so the field still gets focus and the
		// cursor.
		updateFname.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		updateFname.setTypeface(Privaza.privazaActivity.typface_Med);
		updateLname = (EditText) findViewById(R.id.edtxtLastnameUpdate);
		updateLname.setTypeface(Privaza.privazaActivity.typface_Med);
		updateLname.setOnEditorActionListener(new DoneOnEditorActionListener());
		updateLname.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		updateUname = (EditText) findViewById(R.id.edtxtUsernameUpdate);
		updateUname.setTypeface(Privaza.privazaActivity.typface_Med);
		updateUname.setOnEditorActionListener(new DoneOnEditorActionListener());
		updateUname.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		updateAddress = (EditText) findViewById(R.id.edtxtAddressUpdate);
		updateAddress.setTypeface(Privaza.privazaActivity.typface_Med);
		updateAddress.setOnEditorActionListener(new DoneOnEditorActionListener());
		updateAddress.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		updatePhone = (EditText) findViewById(R.id.edtxtPhoneUpdate);
		updatePhone.setTypeface(Privaza.privazaActivity.typface_Med);
		updatePhone.setOnEditorActionListener(new DoneOnEditorActionListener());
		updatePhone.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		updateGender = (TextView) findViewById(R.id.edtxtGenderUpdate);
		updateGender.setTypeface(Privaza.privazaActivity.typface_Med);
		updateBirthdate = (TextView) findViewById(R.id.edtxtBirthdateUpdate);
		updateBirthdate.setTypeface(Privaza.privazaActivity.typface_Med);
		updateBio = (EditText) findViewById(R.id.edtxtBioUpdate);
		updateBio.setTypeface(Privaza.privazaActivity.typface_Med);
		updateBio.setOnEditorActionListener(new DoneOnEditorActionListener());
		updateBio.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		updateWebsite = (EditText) findViewById(R.id.edtxtWebsiteUpdate);
		updateWebsite.setTypeface(Privaza.privazaActivity.typface_Med);
		updateWebsite.setOnEditorActionListener(new DoneOnEditorActionListener());
		updateWebsite.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		btnUpdate = (Button) findViewById(R.id.btnUpdateDone);
		btnUpdate.setTypeface(Privaza.privazaActivity.typface_Med);

		// change password fields
		oldPassword = (EditText) findViewById(R.id.edtxtOpassForgot);
		oldPassword.setTypeface(Privaza.privazaActivity.typface_Med);
		oldPassword.setOnEditorActionListener(new DoneOnEditorActionListener());
		oldPassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		newPassword = (EditText) findViewById(R.id.edtxtNpasswordForgot);
		newPassword.setTypeface(Privaza.privazaActivity.typface_Med);
		newPassword.setOnEditorActionListener(new DoneOnEditorActionListener());
		newPassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		newcPassword = (EditText) findViewById(R.id.edtxtCpasswordForgot);
		newcPassword.setTypeface(Privaza.privazaActivity.typface_Med);
		newcPassword.setOnEditorActionListener(new DoneOnEditorActionListener());
		newcPassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				deactivateButtons();
				return false;
			}

		});
		btnPasswordDone = (Button) findViewById(R.id.btnDoneForgot);
		btnPasswordDone.setTypeface(Privaza.privazaActivity.typface_Med);

		selectGender = (ImageView) findViewById(R.id.selectGender);
		selectBirthdate = (ImageView) findViewById(R.id.selectBirthDate);

		((TextView) findViewById(R.id.txtPhotosnEvents)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtAccount)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtEdtProfile)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtChangeP)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSignout)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtLogOut)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting1)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting2)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting3)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting4)).setTypeface(Privaza.privazaActivity.typface_Med);

		((TextView) findViewById(R.id.txtSetting5)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting6)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting7)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting8)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting9)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting10)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting11)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.txtSetting12)).setTypeface(Privaza.privazaActivity.typface_Med);

		((TextView) findViewById(R.id.edtxtBirthdateUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((TextView) findViewById(R.id.edtxtGenderUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtUsernameUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtLastnameUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtFirstnameUpdate)).setTypeface(
				Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtAddressUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtPhoneUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);

		((EditText) findViewById(R.id.edtxtCpasswordForgot)).setTypeface(
				Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtNpasswordForgot)).setTypeface(
				Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtOpassForgot)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtWebsiteUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtBioUpdate)).setTypeface(Privaza.privazaActivity.typface_Med);
		((Button) findViewById(R.id.btnDoneForgot)).setTypeface(Privaza.privazaActivity.typface_Med);
		((Button) findViewById(R.id.btnUpdateDone)).setTypeface(Privaza.privazaActivity.typface_Med);
		((EditText) findViewById(R.id.edtxtWebsiteUpdate))
				.setOnEditorActionListener(new DoneOnEditorActionListener());

		((TextView) findViewById(R.id.txtPhotosnEvents)).setText("Your Photos & Events");
	}

	/**
	 * Runs on a worker thread and reads the shared Privaza.URL and SOAP_ACTION at call time, so
	 * callers set them before starting the thread; whatever the outcome it ends by posting to
	 * handlerResponse.
	 */
	public void soapRequest(SoapObject request) {
		// Cleared first so a failure below leaves null, which the response methods report as no
		// response from server.
		SOAPRESPONSE = null;
		SoapObject result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The dotNet flag makes ksoap2 encode the request in the form .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// only the method name is logged; the request carries passwords
		Log.e("Debug", "request: " + request.getName());
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
		androidHttpTransport.debug = true;
		try {
			androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// The reply body's first property holds the service's JSON text; any exception, from
			// the network or the cast, leaves result null.
			result = (SoapObject) envelope.bodyIn;
			Log.e("Debug", "result: " + result);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (result != null) {
			SOAPRESPONSE = result.getProperty(0).toString();
		} else {
			SOAPRESPONSE = null;
		}
		// The bundle carries a copy of the tag, while handleMessage reads the STATUS_HANDLER field
		// itself.
		Message myMessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", STATUS_HANDLER);
		myMessage.obj = resBundle;
		handlerResponse.sendMessage(myMessage);

	}

	/**
	 * Built on the UI thread with the no-argument constructor, so handleMessage runs on that
	 * thread's looper and the response methods may touch views. Dispatch reads STATUS_HANDLER when
	 * the message is handled, so the tag must not change between sending and handling.
	 */
	public Handler handlerResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each branch dismisses the progress dialog before the response method runs, so a
			// chained request can open a fresh one.
			if (STATUS_HANDLER.equals("MemberUpdateProfile")) {
				stopProgressBar();
				updateResponse();
			} else if (STATUS_HANDLER.equals("MemberChangePassword")) {
				stopProgressBar();
				changePasswordResponse();
			} else if (STATUS_HANDLER.equals("PhotoGetPersonal")) {
				stopProgressBar();
				PhotoGetPersonalResponse();
			} else if (STATUS_HANDLER.equals("EventGetPersonal")) {
				stopProgressBar();
				EventGetPersonalResponse();
			} else if (STATUS_HANDLER.equals("MemberUpdateProfilePic")) {
				stopProgressBar();
				MemberUpdateProfilePicResponse();
			} else if (STATUS_HANDLER.equals("changeProfilePicData")) {
				stopProgressBar();
				changeProfilePicDataResponse();
			} else if (STATUS_HANDLER.equals("MemberGetProfile")) {
				stopProgressBar();
				prepareDataforShowSelectedImageResponse();
			} else if (STATUS_HANDLER.equals("EventDetail")) {
				stopProgressBar();
				getEventDetailsResponse();
			} else if (STATUS_HANDLER.equals("PhotoLikeGetPhoto")) {
				// No dismiss here: the dialog stays up for the comment count request that follows.
				extraCountsResponse();
			} else if (STATUS_HANDLER.equals("PhotoCommentGetPhoto")) {
				stopProgressBar();
				extraCommentResponse();
			} else if (STATUS_HANDLER.equals("CommentGetPhotoEvents")) {
				stopProgressBar();
				CommentGetPhotoEventsResponse();
			} else if (STATUS_HANDLER.equals("PhotoLikeCreate")) {
				stopProgressBar();
				PhotoLikeCreateResponse();
			} else if (STATUS_HANDLER.equals("CommentGetPhoto")) {
				stopProgressBar();
				CommentGetPhotoResponse();
			} else if (STATUS_HANDLER.equals("CommentCreate")) {
				stopProgressBar();
				CommentCreateResponse();
			} else if (STATUS_HANDLER.equals("PhotoGetEvent")) {
				stopProgressBar();
				PhotoGetEventResponse();
			} else if (STATUS_HANDLER.equals("showEventSelectedImage")) {
				stopProgressBar();
				showEventSelectedImageResponse();
			} else if (STATUS_HANDLER.equals("countLikes")) {
				// No dismiss here either; countComments' reply closes the dialog that countLikes
				// opened.
				countLikesResponse();
			} else if (STATUS_HANDLER.equals("countComments")) {
				stopProgressBar();
				countCommentsResponse();
			} else if (STATUS_HANDLER.equals("createLikeInsideEvents")) {
				stopProgressBar();
				createLikeInsideEventsResponse();
			} else if (STATUS_HANDLER.equals("createFlagInsideEvents")) {
				stopProgressBar();
				createFlagInsideEventsResoponse();
			}

		}
	};

	/**
	 * The dialog's look comes only from the customdialog layout; the string argument is not shown.
	 */
	public void startProgressDialog(String Dialog1) {
		alertDialog = constructYourDialog();
		alertDialog.show();

	}

	/**
	 * No title and a transparent window background, so only the layout's content is visible.
	 */
	private Dialog constructYourDialog() {
		Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		alertDialog.setContentView(R.layout.customdialog);
		return alertDialog;
	}

	public void stopProgressBar() {
		alertDialog.dismiss();
	}

	/**
	 * Maps the marker to the page beneath: 6 and 8 go to the photos and events page, child 4, with
	 * marker 1; 7 returns to the photo at child 6 and refreshes its counts; 10 returns to child 9
	 * and recounts; any other value steps down one and shows that child.
	 */
	public void backaction() {
		if (settingsFlipperCount == 6) {
			settingsFlipperCount = 1;
			FlipperEffect fx = new FlipperEffect();
			fx.slideRight(settingsFlipper);
			settingsFlipper.setDisplayedChild(4);
		} else if (settingsFlipperCount == 7) {
			settingsFlipperCount = 6;
			FlipperEffect fx = new FlipperEffect();
			fx.slideRight(settingsFlipper);
			settingsFlipper.setDisplayedChild(6);
			extraCounts();

		} else if (settingsFlipperCount == 8) {
			settingsFlipperCount = 1;
			FlipperEffect fx = new FlipperEffect();
			fx.slideRight(settingsFlipper);
			settingsFlipper.setDisplayedChild(4);
		} else if (settingsFlipperCount == 10) {
			settingsFlipperCount--;
			FlipperEffect fx = new FlipperEffect();
			fx.slideRight(settingsFlipper);
			settingsFlipper.setDisplayedChild(settingsFlipperCount);
			countLikes();
		}

		else {
			// From a menu entry marker 1 becomes 0 and child 0 shows; from 9 the event gallery at
			// child 8 shows again.
			settingsFlipperCount--;
			FlipperEffect fx = new FlipperEffect();
			fx.slideRight(settingsFlipper);
			settingsFlipper.setDisplayedChild(settingsFlipperCount);
		}

	}

	@Override
	public void onBackPressed() {
		// Back first re-enables the post buttons that touching a text field disabled.
		activateButtons();
		// handle double press of the back button
		long pressTime = System.nanoTime();
		// With presses 0.3 s apart the gap is 300,000,000 ns, within the interval, so the activity
		// finishes from any page; otherwise the time is kept for comparison with the next press.
		if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
			finish();
		} else {
			lastPressTime = pressTime;
			// At the menu a single press leaves with the reverse slide animation; elsewhere it
			// goes back one page.
			if (settingsFlipperCount == 0) {
				finish();
				overridePendingTransition(R.anim.aviary_slide_in_right, 
						R.anim.aviary_slide_out_left);
			} else {
				backaction();
			}
		}

	}

	public void showToast(String Msg) {
		showToastMessage(Msg, getApplicationContext());
	}

	/**
	 * Inflates the custom toast layout with the logo and the message in the medium typeface,
	 * centred vertically and moved 120 pixels down, shown for the short duration.
	 */
	public void showToastMessage(String message, Context context) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.customToast));

		// set the logo image
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.logo_cloud);

		// set a message
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		text.setTypeface(Privaza.privazaActivity.typface_Med);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens ChangeProfilePhotoActivity with request code 500, which onActivityResult checks for.
	 */
	public void showPhotoChooseOptions() {

		Intent myintent = new Intent(getApplicationContext(),
				ChangeProfilePhotoActivity.class);
		startActivityForResult(myintent, 500);

	}

	public String fromInt(int val) {
		return String.valueOf(val);
	}

	/**
	 * Handles only a RESULT_OK reply to request 500: decodes the chosen file, shrinks it to a 50
	 * by 50 bitmap, shows it in both profile image views, uploads its Base64 form and leaves the
	 * picture page, child 1, on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			if (requestCode == 500) {
				settingsFlipperCount = 1;
				FlipperEffect fx = new FlipperEffect();
				fx.slideStop(settingsFlipper);
				settingsFlipper.setDisplayedChild(settingsFlipperCount);

				// The chooser returns a File in the ImageCode extra.
				File selecUri = (File) data.getSerializableExtra("ImageCode");

				Bitmap thePic = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				try {
					thePic = BitmapFactory.decodeStream(new FileInputStream(selecUri),
							null, options);
					new ConvertBase64Image().bitmapToBase64(thePic);
				} catch (FileNotFoundException e) {
					// If the file cannot be opened the whole settings activity finishes.
					finish();
					e.printStackTrace();
					return;
				}

				// The upload uses the scaled copy, so a 1000 by 800 pick becomes a 50 by 50 square
				// with filtering.
				Bitmap bm = Bitmap.createScaledBitmap(thePic, 50, 50, true);
				thePic = bm;
				String imageCode = new ConvertBase64Image().bitmapToBase64(thePic);
				ImageView picView = (ImageView) findViewById(R.id.imgProfilePicChange);
				picView.setImageBitmap(thePic);

				ImageView profilePicImageView = (ImageView) findViewById(R.id.profilePicImageView);
				profilePicImageView.setImageBitmap(thePic);

				// start code for upload

				startProgressDialog("Wait...");
				Privaza.METHOD_NAME = "MemberUpdateProfilePic";
				Privaza.SOAP_ACTION = Privaza.NAMESPACE
						+ Privaza.METHOD_NAME;

				SoapObject request2 = new SoapObject(Privaza.NAMESPACE,
						Privaza.METHOD_NAME);

				request2.addProperty("MemberUIN", pref.getString("UIN", ""));
				request2.addProperty("ProfilePic", imageCode);
				request2.addProperty("UserName", Privaza.USER_NAME);
				request2.addProperty("Password", Privaza.PASSWORD);

				// Same tag as MemberUpdateProfilePic, so the reply reaches the same response
				// method and triggers the profile refresh.
				STATUS_HANDLER = "MemberUpdateProfilePic";

				final SoapObject request = request2;
				Thread thread = new Thread(new Runnable() {
					public void run() {
						soapRequest(request);
					}
				});

				thread.start();

				// end code for upload

				settingsFlipper.setDisplayedChild(1);
				// Wires the done button and the image after the upload has started; the marker was
				// set to 1 above, so back returns to the menu.
				changeProfilePic();
			}

		}
	}

	/**
	 * Helper method to carry out crop operation
	 */
	private void performCrop() {
		// take care of exceptions
		try {
			// call the standard crop action intent (the user device may not
			// support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			// Equal aspect values keep the crop square.
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 256);
			// Asks the crop app for a 256 by 256 result.
			cropIntent.putExtra("outputY", 256);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			cropIntent.putExtra("scale", true);

			// The result comes back with PIC_CROP as its request code.
			startActivityForResult(cropIntent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			// Devices without a crop handler get a short toast and no crop.
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Disables both post buttons; every text field's touch listener calls this.
	 */
	public void deactivateButtons() {

		((Button) findViewById(R.id.postComment)).setEnabled(false);
		((Button) findViewById(R.id.postComment2)).setEnabled(false);

	}

	/**
	 * Reverse of deactivateButtons; runs on back and on any editor action.
	 */
	public void activateButtons() {

		((Button) findViewById(R.id.postComment)).setEnabled(true);
		((Button) findViewById(R.id.postComment2)).setEnabled(true);

	}

	/**
	 * Click handler for views that use this activity directly as listener; it only hides the
	 * keyboard.
	 */
	@Override
	public void onClick(View v) {

		hideKeyboard(v);

	}

	/**
	 * Editor action listener shared by every text field: re-enables the post buttons, and on the
	 * done action hides the keyboard and posts the comment when the field is one of the two
	 * comment inputs.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			activateButtons();
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Fields are told apart by view id; the comment text is cleared right after
				// CommentCreate has taken it.
				if (v.getId() == (((EditText) findViewById(R.id.editAddComment))
						.getId())) {
					// submit the comment
					final EditText txtAddComment = (EditText) findViewById(R.id.editAddComment);

					CommentCreate(txtAddComment.getText().toString());
					txtAddComment.setText("");
				}
				if (v.getId() == (((EditText) findViewById(R.id.editAddComment2))
						.getId())) {
					// submit the comment
					final EditText txtAddComment = (EditText) findViewById(R.id.editAddComment2);

					CommentCreate(txtAddComment.getText().toString());
					txtAddComment.setText("");
				}

				// Only the done action is consumed; any other action returns false so the default
				// IME handling still runs.
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * Cuts PhotoFileName into pages of 12 for the event grid, setting PagedPhotoFile,
	 * imageStartFrom and availableNext. With 30 photos, page 0 starts at 0 and takes 12 with more
	 * available, page 1 starts at 12 and takes 12, page 2 starts at 24 and takes the last 6 with
	 * availableNext false.
	 */
	public void paginationGallery(int currentPage) {

		int startccount;
		int stringCount;

		if (currentPage == 0) {
			startccount = 0;
			int remaingingCount = PhotoFileName.length - startccount;
			// Exactly 12 remaining fill the page but leave availableNext false, so 24 photos stop
			// after page 1.
			if (remaingingCount > 12) {
				stringCount = 12;
				availableNext = true;
			} else {
				stringCount = remaingingCount;
				availableNext = false;
			}
		} else {
			// (currentPage - 1) * 12 + 12 equals currentPage * 12, so both branches compute the
			// start the same way.
			startccount = (currentPage - 1) * 12 + 12;
			int remaingingCount = PhotoFileName.length - startccount;
			if (remaingingCount > 12) {
				stringCount = 12;
				availableNext = true;
			} else {
				stringCount = remaingingCount;
				availableNext = false;
			}
		}
		PagedPhotoFile = new String[stringCount];
		int orginalPosition = startccount;
		// Stored so a grid tap can add it to the position and reach the full array index.
		imageStartFrom = orginalPosition;
		for (int i = 0; i < stringCount; i++) {
			PagedPhotoFile[i] = PhotoFileName[orginalPosition];
			orginalPosition++;

		}

	}

	/**
	 * Converts density-independent pixels to pixels with rounding: 10 dips at density 1.5 gives 15
	 * plus 0.5, truncated to 15.
	 */
	public int convertDipToPixels(float dips) {
		return (int) (dips
				* getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
