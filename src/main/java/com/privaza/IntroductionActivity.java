/*
 * Shows a four-page introduction in a ViewFlipper, with a row of dot buttons marking the current
 * page. The currentPage field tracks the page layout on screen. The dot handler, the next and
 * previous handlers and swipes on the flipper each update currentPage, the flipper's displayed
 * child and the dark dot together. Leaving the last page through the next button records in
 * preferences that the introduction was shown and opens the tab activity.
 */
package com.privaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

public class IntroductionActivity extends Activity {
	private Button buttonNext;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private LinearLayout page1, page2, page3, page4;
	private LinearLayout currentPage;

	private ViewFlipper flipper;
	private SimpleGestureFilter detector;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hardware acceleration window flag is set only on API 11 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		/** Removing title bar */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** Setting content view layout */
		setContentView(R.layout.introduction);

		button1 = (Button) this.findViewById(R.id.button1);
		button2 = (Button) this.findViewById(R.id.button2);
		button3 = (Button) this.findViewById(R.id.button3);
		button4 = (Button) this.findViewById(R.id.button4);
		buttonNext = (Button) this.findViewById(R.id.btnNextPage);

		flipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		page1 = (LinearLayout) this.findViewById(R.id.page1);
		page2 = (LinearLayout) this.findViewById(R.id.page2);
		page3 = (LinearLayout) this.findViewById(R.id.page3);
		page4 = (LinearLayout) this.findViewById(R.id.page4);

		// currentPage must start on page1 to match child 0 of the flipper, because the next and
		// previous handlers switch on its id.
		this.currentPage = page1;

		flipper.setDisplayedChild(0);

		// The code treats a getSwipeTo value of 1 as next and 2 as previous; it passes a null
		// button, so a swipe on the last page never leaves the activity.
		flipper.setOnTouchListener(new OnSwipeListener() {
			@Override
			public void onSwipe(View v, MotionEvent event) {
				if (this.getSwipeTo() == 1) {
					onNextPageButtonClick(null);
				} else if (this.getSwipeTo() == 2) {
					onPreviousPageButtonClick(null);
				}
			}
		});
	}

	private void resetButtonIcons() {
		button1.setBackgroundResource(R.drawable.lightdot);
		button2.setBackgroundResource(R.drawable.lightdot);
		button3.setBackgroundResource(R.drawable.lightdot);
		button4.setBackgroundResource(R.drawable.lightdot);
	}

	/**
	 * Bound to the four dot buttons; the index given to setDisplayedChild (0 to 3) has to line up
	 * with page1 to page4 inside the flipper.
	 */
	public void onPageButtonClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			this.resetButtonIcons();
			this.currentPage = page1;
			flipper.setDisplayedChild(0);
			break;
		case R.id.button2:
			this.resetButtonIcons();
			this.currentPage = page2;
			flipper.setDisplayedChild(1);
			break;
		case R.id.button3:
			this.resetButtonIcons();
			this.currentPage = page3;
			flipper.setDisplayedChild(2);
			break;
		case R.id.button4:
			this.resetButtonIcons();
			this.currentPage = page4;
			flipper.setDisplayedChild(3);
			break;
		default:
			break;
		}
		// Runs for any clicked view, including the default branch, so the clicked view always ends
		// with the dark dot.
		v.setBackgroundResource(R.drawable.darkdot);
	}

	public void onNextPageButtonClick(View button) {
		switch (this.currentPage.getId()) {
		case R.id.page1:
			this.resetButtonIcons();
			this.currentPage = page2;
			flipper.setDisplayedChild(1);
			button2.setBackgroundResource(R.drawable.darkdot);
			break;

		case R.id.page2:
			this.resetButtonIcons();
			this.currentPage = page3;
			flipper.setDisplayedChild(2);
			button3.setBackgroundResource(R.drawable.darkdot);
			break;
		case R.id.page3:
			this.resetButtonIcons();
			this.currentPage = page4;
			flipper.setDisplayedChild(3);
			button4.setBackgroundResource(R.drawable.darkdot);
			break;
		case R.id.page4:
			this.resetButtonIcons();
			// Only the btnNextPage button finishes the introduction; a swipe, which passes null,
			// just clears the dots and stays on page four.
			if (button == null) {
			} else if (button == buttonNext) {
				// commit writes IntroPagesShown to MyPrefsFile synchronously, before the next
				// activity is started.
				getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
						.putBoolean("IntroPagesShown", true).commit();
				Intent i = new Intent();
				i.setClassName("com.privaza",
						"com.privaza.CloustaprintTab");
				this.startActivity(i);
				finish();
			}

			break;
		}
	}

	public void onPreviousPageButtonClick(View vu) {
		switch (this.currentPage.getId()) {
		// On the first page there is nothing to go back to, so it stays on page1 and marks its dot
		// again.
		case R.id.page1:
			this.resetButtonIcons();
			this.currentPage = page1;
			flipper.setDisplayedChild(0);
			button1.setBackgroundResource(R.drawable.darkdot);
			break;

		case R.id.page2:
			this.resetButtonIcons();
			this.currentPage = page1;
			flipper.setDisplayedChild(0);
			button1.setBackgroundResource(R.drawable.darkdot);
			break;
		case R.id.page3:
			this.resetButtonIcons();
			this.currentPage = page2;
			flipper.setDisplayedChild(1);
			button2.setBackgroundResource(R.drawable.darkdot);
			break;
		case R.id.page4:
			this.resetButtonIcons();
			this.currentPage = page3;
			flipper.setDisplayedChild(2);
			button3.setBackgroundResource(R.drawable.darkdot);
			break;
		}
	}

}
