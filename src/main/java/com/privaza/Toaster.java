/*
 * Shows the message as a short toast over the given activity.
 */
package com.privaza;

import android.app.Activity;
import android.widget.Toast;

public class Toaster {

	public void showToast(String message, Activity activity) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
