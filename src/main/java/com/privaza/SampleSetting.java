package com.privaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class SampleSetting extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Must be requested before setContentView. The custom title layout is then attached
		 // through setFeatureInt, once the window has its content.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		 setContentView(R.layout.samplesettings);  
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
		 R.layout.customtitlebar);  
		 
		 
	}
}
