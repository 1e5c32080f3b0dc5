/*
 * Builds horizontal slide animations for a ViewFlipper. Each one is a 300 ms TranslateAnimation
 * with an accelerating interpolator, and its offsets are fractions of the parent's width.
 * slideLeft and slideRight install matching in and out pairs, so the next view change slides in
 * that direction, and slideStop removes both animations. The pairs must be set before the flipper
 * changes views to take effect on that change.
 */
package com.privaza;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class FlipperEffect {
	
    ViewFlipper flipper;
    
    /**
     * Starts one parent width to the left and ends in place; for a 480 px parent, the view moves
     * from x = -480 to 0. Y offsets are zero, so the motion is purely horizontal.
     */
    private Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(300);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves the leaving view from its place to one full parent width to the right.
     */
    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoRight.setDuration(300);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Mirrors inFromLeftAnimation: the entering view starts one parent width to the right.
     */
    private Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(300);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Moves the leaving view one full parent width to the left off screen.
     */
    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        outtoLeft.setDuration(300);
        outtoLeft.setInterpolator(new AccelerateInterpolator());     
        return outtoLeft;
    }
    
    /**
     * The entering and leaving views move in the same leftward direction, so the two views appear
     * to slide together.
     */
    public void slideLeft(ViewFlipper v) {
        // Set the in and out animations of the ViewFlipper
        v.setInAnimation(inFromRightAnimation());
        v.setOutAnimation(outToLeftAnimation());
    }

    /**
     * The reverse pairing of slideLeft: both views move to the right.
     */
    public void slideRight(ViewFlipper v) {
        // Set the in and out animations of the ViewFlipper
        v.setInAnimation(inFromLeftAnimation());
        v.setOutAnimation(outToRightAnimation());
        
    }
    
    public void slideStop(ViewFlipper v) {
        // null clears the animations
        v.setInAnimation(null);
        v.setOutAnimation(null);
    }
}
