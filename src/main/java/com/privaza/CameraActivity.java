package com.privaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Takes a photo with the device camera and adds it to the signed-in member's print queue in
 * MyPrefsFile: slot n = Count_UIN + 1 gets Image_UIN_n (Base64 JPEG), ImageCaption_UIN_n and
 * Quantity_UIN_n (1 copy).
 */
public class CameraActivity extends Activity {

	private static final int TAKE_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Object photo = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
		if (resultCode == RESULT_OK && photo instanceof Bitmap) {
			SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String uin = pref.getString("UIN", "0");
			int slot = pref.getInt("Count_" + uin, 0) + 1;
			pref.edit().putInt("Count_" + uin, slot)
					.putString("Image_" + uin + "_" + slot, new ConvertBase64Image().bitmapToBase64((Bitmap) photo))
					.putString("ImageCaption_" + uin + "_" + slot, "")
					.putInt("Quantity_" + uin + "_" + slot, 1).commit();
			setResult(RESULT_OK);
			Privaza.privazaActivity.refreshPrivazaActivity();
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
