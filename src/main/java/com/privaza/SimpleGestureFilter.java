package com.privaza;

/**
 * IntroductionActivity declares a field of this type; its swipes are read by OnSwipeListener.
 */
public class SimpleGestureFilter {
}
