package com.privaza;

import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises a horizontal swipe and calls onSwipe; getSwipeTo() is then 1 for a swipe to the
 * left (next page) and 2 for a swipe to the right (previous page).
 */
public abstract class OnSwipeListener implements View.OnTouchListener {

	private static final float SWIPE_MIN_DISTANCE = 100;

	private float downX, downY;
	private int swipeTo = 0;

	public abstract void onSwipe(View v, MotionEvent event);

	public int getSwipeTo() {
		return swipeTo;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) >= SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				swipeTo = dx < 0 ? 1 : 2;
				onSwipe(v, event);
			}
		}
		return true;
	}
}
