package com.privaza;

/**
 * Writes the app's debug lines to Android's log.
 */
public class UtilsLog {

	public static void Log(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
