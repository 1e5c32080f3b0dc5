package com.privaza;

import android.app.Activity;

/**
 * The upload tab's page: choosing the tab opens the camera from CloustaprintTab.
 */
public class TempActivity extends Activity {
}
