/*
 * Shows one queued photo from the home activity's print queue. The picture is decoded from the
 * Base64 string stored under that activity's key for the given position, and the caption and copy
 * count come from the keys beside it. Save writes the caption and count back to the same slot, and
 * Delete passes the position to the home activity. Either way the home pages are refreshed and
 * this screen closes.
 */
package com.privaza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * One photo of the home page's print queue, at the extra queuePosition: its caption and copies
 * are saved to its slot, or the slot is emptied.
 */
public class CartDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartdetail);
		// With no extra the position is 0, and it must be a valid index into the home activity's
		// queue key arrays.
		final int position = getIntent().getIntExtra("queuePosition", 0);
		final HomeEvent home = Privaza.privazaActivity;
		final SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		final EditText caption = (EditText) findViewById(R.id.editCartCaption);
		final EditText copies = (EditText) findViewById(R.id.editCartCopies);

		((ImageView) findViewById(R.id.imgCartPhoto)).setImageBitmap(new ConvertBase64Image()
				.base64ToBitmap(pref.getString(home.QueueKey[position], "")));
		caption.setText(pref.getString(home.QueueCaptionKey[position], ""));
		copies.setText(String.valueOf(pref.getInt(home.QueueQtyKey[position], 1)));

		findViewById(R.id.btnCartSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String count = copies.getText().toString();
				// An empty copies field is saved as 1 copy, the same default the field shows when
				// the slot has no count.
				pref.edit().putString(home.QueueCaptionKey[position], caption.getText().toString())
						.putInt(home.QueueQtyKey[position], count.equals("") ? 1 : Integer.parseInt(count)).commit();
				backToQueue();
			}
		});
		findViewById(R.id.btnCartDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				home.deleteSelectedQueue(position);
				backToQueue();
			}
		});
	}

	/**
	 * The home pages are refreshed before finishing, so the queue already shows the saved or
	 * deleted slot when this screen closes.
	 */
	private void backToQueue() {
		Privaza.privazaActivity.refreshPrivazaActivity();
		finish();
	}
}
