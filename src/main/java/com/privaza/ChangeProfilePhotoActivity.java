/*
 * Copies the picked picture byte by byte into a file in the app's private storage and hands that
 * File back to the caller.
 */
package com.privaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the member pick a picture with the system's picker, saves it into the app's own storage
 * and returns that File as the serializable extra "ImageCode".
 */
public class ChangeProfilePhotoActivity extends Activity {

	private static final int PICK_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled is set first, so every path that does not reach the end of the copy returns
		// canceled: a cancelled pick, no data, or an IOException.
		setResult(RESULT_CANCELED);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The name is fixed, so each new pick overwrites the picture saved before.
			File picture = new File(getFilesDir(), "profile_picture");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(picture);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1. Only the n bytes actually read are
				// written each time.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				// RESULT_OK is set only after the whole picture is copied and both streams are
				// closed.
				setResult(RESULT_OK, new Intent().putExtra("ImageCode", picture));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
