/*
 * Builds the app's main tabbed screen and hosts four activities: home, gallery, upload and QR
 * code. The tab icons follow the login flags saved in preferences, and some tab switches also call
 * refresh methods on other activities through their static instances. When a member UIN is stored,
 * a background thread polls the SOAP service for a queue count. The reply passes through the
 * shared SOAPRESPONSE and STATUS_HANDLER fields to a main-thread Handler, which shows or hides the
 * badge in the QR tab. Static fields expose this activity, its TabHost and the icon views to other
 * classes.
 */
package com.privaza;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CloustaprintTab extends TabActivity{

	/**
	 * Set in onCreate so that other activities can call back into this tab host.
	 */
	public static CloustaprintTab cloustaprintTab;
	public static TabHost changetabHost;
	public static TabWidget tabWidget;
	public static SharedPreferences pref;
	static LocationManager locationManager;
	public static Context context;
	/**
	 * Loaded from the "login1" preference in onCreate; onResume shows the tab bar only when it is
	 * true.
	 */
	public static boolean login1 = false;
	/**
	 * Loaded from the "login2" preference; it picks which icon set the home, upload and QR tabs
	 * start with.
	 */
	public static boolean login2 = false;
	public static ImageView qrcode_fake;
	public static ImageView upload_fake;
	public static ImageView home_fake;
	public Activity activity;
	/**
	 * Written by the worker thread in soapRequest and read by counterResponse on the main thread;
	 * null means the call failed or returned no body.
	 */
	String SOAPRESPONSE = "";
	/**
	 * Names the request in flight; handlerResponse reads this field, not the message bundle, to
	 * choose its branch.
	 */
	String STATUS_HANDLER = "";
	Thread counterThread;
	/**
	 * Records the last tab the change listener handled.
	 */
	public static int previousTab=0;
	/**
	 * Keeps the last accepted fix; stays unchanged when getCurLocation finds nothing usable.
	 */
	public  static Location location = null;
	/**
	 * Badge view inside the QR tab indicator that shows the queue count.
	 */
	public static TextView counter;
	JSONObject jObject;
	String strResponse;
	String strData;
	
	
	/**
	 * Reads only cached last-known fixes and does not request new updates. The network provider is
	 * tried only when GPS is disabled, so an enabled GPS with no fix leaves loc null. The location
	 * manager must already be assigned, as onCreate does just before the first call.
	 */
	public static void getCurLocation() {

		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		Location loc = null;
		// Prefer the GPS provider, fall back to the network provider
		if (isGPSEnabled) {
			if (locationManager != null) {
				loc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} else {
			if (isNetworkEnabled) {
				if (locationManager != null) {
					loc = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

			}
		}

		if (loc != null) {
			// A fix with a latitude or longitude of exactly 0.0 is dropped; for example, lat 0.0
			// and lon 12.5 keeps the previous location.
			if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0)
				location = loc;
		} 

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before getCurLocation, which reads this static field.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		getCurLocation();
		context = getApplicationContext();
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabactivity);
		cloustaprintTab = this;

		TabHost tabHost = getTabHost();
		changetabHost=tabHost;
		Intent intent = null;
		tabWidget =  getTabWidget();

		// The same preferences file is used by resetUserData and by the polling code for UIN and
		// EventUIN_ keys.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		login1 = pref.getBoolean("login1", false);
		login2 = pref.getBoolean("login2", false);

		// Home tab
		TabHost.TabSpec homeSpec = tabHost.newTabSpec("0");
		View vtab0 = LayoutInflater.from(context).inflate(R.layout.home, getTabWidget(), false);
		vtab0.setBackgroundColor(Color.BLUE);
		home_fake = (ImageView) vtab0.findViewById(R.id.image_home_text);
		home_fake.setImageResource(R.drawable.icon_home_selected); 
		if(login2)home_fake.setImageResource(R.drawable.icon_home_inactive); 
		homeSpec.setIndicator(vtab0);
		intent = new Intent(this, Privaza.class);
		homeSpec.setContent(intent);
		// Gallery tab
		TabHost.TabSpec gallerySpec = tabHost.newTabSpec("1");

		View vtab1 = LayoutInflater.from(context).inflate(R.layout.gallery, getTabWidget(), false);
		gallerySpec.setIndicator(vtab1);
		intent = new Intent(this, GalleryActivity.class);
		gallerySpec.setContent(intent);
		// Upload tab
		TabHost.TabSpec uploadSpec = tabHost.newTabSpec("2");

		View vtab4 = LayoutInflater.from(context).inflate(R.layout.upload, getTabWidget(), false);
		upload_fake = (ImageView) vtab4.findViewById(R.id.image_upload_fake);
		upload_fake.setImageResource(R.drawable.icon_upload_inactive);
		if(login2)upload_fake.setImageResource(R.drawable.icon_upload_selected); 
		uploadSpec.setIndicator(vtab4);
		intent = new Intent(this, TempActivity.class);
		uploadSpec.setContent(intent);

		// Screen width in pixels, used below to size three of the four tab indicators.
		int width = getWindowManager().getDefaultDisplay().getWidth();

		// Tab for QRCode
		TabHost.TabSpec qrcodeSpec = tabHost.newTabSpec("3");

		View vtab2 = LayoutInflater.from(context).inflate(R.layout.qrcode,getTabWidget(), false);
		// The counter badge lives in the QR indicator, so counterResponse updates it no matter
		// which tab is showing.
		counter = (TextView) vtab2.findViewById(R.id.counter);
		qrcode_fake = (ImageView) vtab2.findViewById(R.id.image_qccode);
		if( login1 == false)qrcode_fake.setImageResource(R.drawable.icon_qrcode_inactive); 
		if( login2 == false)qrcode_fake.setImageResource(R.drawable.icon_qrcode_inactive); 
		else qrcode_fake.setImageResource(R.drawable.icon_qrcode_active); 

		qrcodeSpec.setIndicator(vtab2);

		intent = new Intent(this, QRCodeActivity.class);
		qrcodeSpec.setContent(intent);
		// Adding all TabSpec to TabHost

		tabHost.addTab(homeSpec);
		tabHost.addTab(gallerySpec);
		tabHost.addTab(uploadSpec);
		tabHost.addTab(qrcodeSpec);
		tabHost.setPadding(0, 0, 0, 0);

		// Tabs 0 to 2 each get a third of the screen width; for example, 720 px gives 240 px each.
		// Tab 3 keeps the params from its inflated layout.
		tabHost.getTabWidget().getChildAt(2).setLayoutParams(new LinearLayout.LayoutParams((width/3), LinearLayout.LayoutParams.FILL_PARENT));
		tabHost.getTabWidget().getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams((width/3), LinearLayout.LayoutParams.FILL_PARENT));
		tabHost.getTabWidget().getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams((width/3), LinearLayout.LayoutParams.FILL_PARENT));

		tabHost.getTabWidget().setStripEnabled(false);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 

		{
			@Override
			public void onTabChanged(String arg0) {
				UtilsLog.Log("CloustaprintTab", "onTabChanged: "+arg0);

				if(arg0.equals("3"))

				{
					if( login2 == false){
						home_fake.setImageResource(R.drawable.icon_home_active);

						upload_fake.setImageResource(R.drawable.icon_upload_active); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_selected);
					}
					else
					{

						home_fake.setImageResource(R.drawable.icon_home_active);
						upload_fake.setImageResource(R.drawable.icon_upload_active); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_selected);
					}
					previousTab=3;
					// Fetches the queue count at once, so the badge does not wait for the next
					// polling cycle.
					runOneUpdate();
					QRCodeActivity.activityQR.refreshQRCodeActivity();
				}

				else if(arg0.equals("1"))
				{
					if( login2 == false){ 
						home_fake.setImageResource(R.drawable.icon_home_selected);
						upload_fake.setImageResource(R.drawable.icon_upload_active); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_active);
					}
					else
					{
						home_fake.setImageResource(R.drawable.icon_home_selected);
						upload_fake.setImageResource(R.drawable.icon_upload_active); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_active);
					}
					previousTab=1;
					GalleryActivity.galleryActivity.refreshGalleryActivity();
				}
				else if(arg0.equals("2"))
				{
					if( login2 == false){ 
						home_fake.setImageResource(R.drawable.icon_home_active);
						upload_fake.setImageResource(R.drawable.icon_upload_selected); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_active);
					}
					else
					{
						home_fake.setImageResource(R.drawable.icon_home_active);
						upload_fake.setImageResource(R.drawable.icon_upload_selected); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_active);
					}
					previousTab=1;
					Intent i = new Intent();
					i.setClassName("com.privaza", "com.privaza.CameraActivity");
					// Opens the camera for request code 123; onActivityResult then moves to the QR
					// tab on success or back to the gallery otherwise.
					startActivityForResult(i,123);
				}

				else if(arg0.equals("4"))
				{
					if( login2 == false)
					{
						home_fake.setImageResource(R.drawable.icon_home_active);  
						upload_fake.setImageResource(R.drawable.icon_upload_inactive); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_inactive);
					}
					else
					{
						upload_fake.setImageResource(R.drawable.icon_upload_active); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_active);
					}				   		
					previousTab=4;
					SettingActivity.settingsActivity.refreshSettingActivity();

				}

				else
				{
					if( login2 == false)
					{
						home_fake.setImageResource(R.drawable.icon_home_selected);
						upload_fake.setImageResource(R.drawable.icon_upload_inactive); 
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_inactive);
					}
					else
					{
						qrcode_fake.setImageResource(R.drawable.icon_qrcode_active);
						upload_fake.setImageResource(R.drawable.icon_upload_active); 
					}
					previousTab=0;
					Privaza.privazaActivity.refreshPrivazaActivity();
				}
			}
		});

		initTabsAppearance(tabHost);
		// With no stored UIN the tab bar is disabled and no polling starts. Otherwise enableTab
		// hides the home tab, switches to the gallery, and the counter thread begins.
		if (pref.getString("UIN", "").equals(""))
			disableTab();
		else {
			enableTab();
			runCounter();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, whatever the request code, returns to tab 1. A
		// RESULT_OK with a request code other than 123 changes nothing.
		if(resultCode == RESULT_OK)
		{
			if (requestCode == 123) {
				changetabHost.setCurrentTab(3);
				Log.e("Privaza", "Change Tab: 3");
			}
		}
		else
		{
			changetabHost.setCurrentTab(1);
		}
	}
	public void hideTabButton() {
		Button but = (Button) findViewById(R.id.titlebar_button);
		but.setVisibility(View.GONE);
	}

	public void showTabButton() {
		Button but = (Button) findViewById(R.id.titlebar_button);
		but.setVisibility(View.VISIBLE);
	}

	public void showCameraTabButton() {
		Button but = (Button) findViewById(R.id.titlebar_button);
		but.setVisibility(View.VISIBLE);
	}

	public void hideCameraTabButton() {
		Button but = (Button) findViewById(R.id.titlebar_button);
		but.setVisibility(View.GONE);
	}

	private void initTabsAppearance(TabHost tabhost) {
		// Gives every tab indicator the same tab_bg background resource, replacing any background
		// set on the inflated view.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
			tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and re-inflated each time it is shown, so items are never added
		// twice.
		menu.clear();		    	
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Home item clears stored user data and closes this activity. Every item, handled or
		// not, is reported as consumed by returning true.
		switch (item.getItemId()) {
		case R.id.Home:
			resetUserData();
			finish();
			break;
		}
		return true;
	}


	public void resetUserData()
	{
		SharedPreferences myPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// Blanks every profile field, including UIN, so the next onCreate finds no UIN and starts
		// with the tabs disabled and no polling. The login1 and login2 flags are not touched.
		myPref.edit().putString("Phone", "")
		.putString("QRCode", "")
		.putString("Website", "")
		.putString("Password", "")
		.putString("UserName", "")
		.putString("LastName", "") 
		.putString("Email", "") 
		.putString("Gender", "") 
		.putString("Address", "") 
		.putString("ProfilePic", "") 
		.putString("Birthdate", "") 
		.putString("FirstName", "") 
		.putString("UIN", "")
		.putString("Bio", "")
		.commit();
	}

	/**
	 * Assumes onCreate has already set changetabHost, because hideTab0 and setCurrentTab go
	 * through it.
	 */
	public void enableTab() {
		UtilsLog.Log("CloustaprintTab", "enableTab");
		getTabWidget().setEnabled(true);
		hideTab0();
		changetabHost.setCurrentTab(1);
	}
	
	/**
	 * Guards hideTab0 so that repeated enableTab calls only change the visibility once.
	 */
	public boolean isHideTab0 = false;
	
	public void hideTab0() {
		if (!isHideTab0) {
			changetabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
			isHideTab0 = true;
		}
	}

	public void disableTab() {
		getTabWidget().setEnabled(false);
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there. This lets
	 * counterResponse touch views even though soapRequest posts from a worker thread.
	 */
	public Handler handlerResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the queue counter response is handled here
			if (STATUS_HANDLER.equals("EventGetAll")) {
			} else if (STATUS_HANDLER.equals("EventAttended")) {
			} else if (STATUS_HANDLER.equals("PhotoGetEvent")) {
			} else if (STATUS_HANDLER.equals("EventDetail")) {
			} else if (STATUS_HANDLER.equals("getEventDetail")) {
			}else if (STATUS_HANDLER.equals("MemberGetProfile")) {
			}else if (STATUS_HANDLER.equals("PhotoLikeGetPhoto")) {
			}else if (STATUS_HANDLER.equals("PhotoCommentGetPhoto")) {
			}else if (STATUS_HANDLER.equals("PhotoLikeCreate")) {
			}else if (STATUS_HANDLER.equals("PhotoUnsuitable")) {
			}else if (STATUS_HANDLER.equals("CommentGetPhoto")) {
			}else if (STATUS_HANDLER.equals("CommentCreate")) {
			}else if (STATUS_HANDLER.equals("GetQueueCount")) {
				counterResponse();
			}
			
		}
	};

	/**
	 * Runs on a worker thread. It posts a SOAP 1.1 .NET-style envelope to Privaza.URL using the
	 * shared Privaza.SOAP_ACTION, which the caller must set first. It stores the first property of
	 * the reply as a string in SOAPRESPONSE, or null if the call throws or returns no body, and
	 * then always wakes the handler.
	 */
	public void soapRequest(SoapObject request) {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		Log.e("Debug", "request: " + request.getName());
		SoapObject result = null;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Privaza.URL);
		androidHttpTransport.debug = true;
		try {
			androidHttpTransport.call(Privaza.SOAP_ACTION, envelope);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			result = (SoapObject) envelope.bodyIn;
			Log.e("Debug", "result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null) {
			SOAPRESPONSE = result.getProperty(0).toString();
		} else {
			SOAPRESPONSE = null;
		}

		Message myMessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", STATUS_HANDLER);
		myMessage.obj = resBundle;
		handlerResponse.sendMessage(myMessage);
	}
	
	
	/**
	 * Expects JSON such as {"Message":"OK","Data":"5"}, which shows "5" on the badge. A parse
	 * error, a Message other than "OK", or Data of "0" or "" hides the badge instead. A null
	 * response leaves the badge as it is.
	 */
	public void counterResponse() {
		if (SOAPRESPONSE != null) {
			try {
				jObject = new JSONObject(SOAPRESPONSE);
				strResponse = jObject.getString("Message");
				strData = jObject.getString("Data");

			} catch (JSONException e) {
				counter.setVisibility(View.INVISIBLE);
				e.printStackTrace();
				return;
			}

			if (!strResponse.equals("OK")) {
				counter.setVisibility(View.INVISIBLE);
			} else {
				if (strData.equals("0")||strData.equals("")) {
					counter.setVisibility(View.INVISIBLE);
				}else
				{
					counter.setVisibility(View.VISIBLE);
					counter.setText(strData);
				}

			}

		}
	}
	@Override
	protected void onDestroy(){
		// Interrupting wakes the counter thread from either of its sleeps; its catch block
		// returns, which ends the polling loop.
		if( counterThread != null )
		{
			counterThread.interrupt();
		}

		super.onDestroy();
	}
	public void runOneUpdate()
	{

		// Writes Privaza's static method name and action, which soapRequest reads. Any other
		// request using these statics at the same time would be affected.
		Privaza.METHOD_NAME = "GetQueueCount";
		Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
		final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
		request.addProperty("UserName", Privaza.USER_NAME);
		request.addProperty("Password", Privaza.PASSWORD);
		request.addProperty("MemberID",pref.getString("UIN", ""));	
		// The event is looked up under "EventUIN_" plus the UIN, with "0" standing in for the UIN
		// in the key when none is stored.
		request.addProperty("EventID",pref.getString("EventUIN_"+pref.getString("UIN", "0"), ""));
		STATUS_HANDLER = "GetQueueCount";
		// The network call runs off the main thread, and the result comes back through
		// handlerResponse.
		new Thread(new Runnable() {
			public void run() {
				soapRequest(request);
			}

		}).start();
	}
	public void runCounter()
	{
		// Polls the queue count until the thread is interrupted
		counterThread = new Thread() {
			@Override
			public void run() {
				// Each cycle waits 60 s, may start one request, and then waits 120 s, so a request
				// goes out about every 180 s while a UIN is stored.
				while (true) {
					try {
						sleep(60 * 1000);
						// The UIN is read again on each cycle, so clearing it stops requests
						// without stopping the thread. A UIN of a single space is also skipped.
						if(!pref.getString("UIN", "").equals(" ") && !pref.getString("UIN", "").equals(""))
						{

								Privaza.METHOD_NAME = "GetQueueCount";
								Privaza.SOAP_ACTION = Privaza.NAMESPACE + Privaza.METHOD_NAME;
								final SoapObject request = new SoapObject(Privaza.NAMESPACE, Privaza.METHOD_NAME);
								request.addProperty("UserName", Privaza.USER_NAME);
								request.addProperty("Password", Privaza.PASSWORD);
								request.addProperty("MemberID",pref.getString("UIN", ""));	
								request.addProperty("EventID",pref.getString("EventUIN_"+pref.getString("UIN", "0"), ""));
								STATUS_HANDLER = "GetQueueCount";
								new Thread(new Runnable() {
									public void run() {
										soapRequest(request);
									}

								}).start();
						}
						
						sleep(60 * 2000);

					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};

		counterThread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume: the whole tab bar is hidden unless login1 was true when onCreate
		// loaded it.
		if(login1 == false)
		{
			cloustaprintTab.getTabWidget().setVisibility(View.GONE);
		}
		else
		{
			cloustaprintTab.getTabWidget().setVisibility(View.VISIBLE);
		}
	}
}
