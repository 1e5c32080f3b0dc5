package com.privaza;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * The home tab: a welcome page with Sign In and Sign Up while no member is stored, then the events
 * pages of HomeEvent. It also holds the service's address and the app's credentials.
 */
public class Privaza extends HomeEvent {

	public static Privaza privazaActivity;
	public static ViewFlipper flipper;
	public static MemberLogged memberlog = new MemberLogged();

	/** The service's address: the system property privaza.url, else the service on this machine. */
	public static String URL = System.getProperty("privaza.url", "http://localhost:8080/PrivazaService.asmx");
	public static String NAMESPACE = "http://tempuri.org/";
	public static String METHOD_NAME = "";
	public static String SOAP_ACTION = "";
	public static String USER_NAME = "PrivazaApp";
	public static String PASSWORD = "Pr1vazaApp";

	private static final int SIGN_IN = 1;
	private static final int SIGN_UP = 2;

	public Typeface typface_Med;
	public Typeface typface_Bold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		privazaActivity = this;
		typface_Med = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-Med.otf");
		typface_Bold = Typeface.createFromAsset(getAssets(), "fonts/AmericanTypewriterStd-Bold.otf");
		super.onCreate(savedInstanceState);
		// The events pages of HomeEvent become the flipper's second page.
		setContentView(R.layout.privaza);
		flipper = (ViewFlipper) findViewById(R.id.privaza_flipper);
		eventsFlipper = (ViewFlipper) findViewById(R.id.events_flipper);
		setInstances();
		memberlog.setUIN(pref.getString("UIN", ""));

		findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Privaza.this, LoginActivity.class), SIGN_IN);
			}
		});
		findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Privaza.this, SignupActivity.class), SIGN_UP);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && (requestCode == SIGN_IN || requestCode == SIGN_UP)) {
			CloustaprintTab.login1 = true;
			pref.edit().putBoolean("login1", true).commit();
			memberlog.setUIN(pref.getString("UIN", ""));
			CloustaprintTab.cloustaprintTab.getTabWidget().setVisibility(View.VISIBLE);
			CloustaprintTab.cloustaprintTab.enableTab();
			CloustaprintTab.cloustaprintTab.runCounter();
			switchTab(0);
		}
	}

	/** Shows the welcome page while no member is stored, else refreshes the events pages. */
	public void refreshPrivazaActivity() {
		if (pref.getString("UIN", "").equals("")) {
			flipper.setDisplayedChild(0);
		} else {
			flipper.setDisplayedChild(1);
			refreshEventsActivity();
		}
	}

	/** Changes the tab host's current tab; works on any instance, as the other screens use it. */
	public void switchTab(int tab) {
		CloustaprintTab.changetabHost.setCurrentTab(tab);
	}

	public int convertDipToPixels(float dips) {
		return (int) (dips * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getWidthScreen() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}
}
