package com.privaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the introduction on the first run, the tab host after that.
 */
public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean("IntroPagesShown", false)) {
			startActivity(new Intent(this, CloustaprintTab.class));
		} else {
			startActivity(new Intent(this, IntroductionActivity.class));
		}
		finish();
	}
}
