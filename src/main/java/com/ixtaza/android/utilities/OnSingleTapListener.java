package com.ixtaza.android.utilities;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listener to handle single tap on a view immediately upon touch.
 * The subclass of this should implement onSingleTap() method to handle the tap.
 */
public class OnSingleTapListener implements View.OnTouchListener {

    private GestureDetectorCompat gestureDetectorCompat;

    public OnSingleTapListener(Context context) {
        // GestureListener is an inner class, so its callbacks reach this instance's onSingleTap,
        // including any subclass override.
        gestureDetectorCompat = new GestureDetectorCompat(context, new OnSingleTapListener.GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns whether the detector consumed the event. Because onDown always returns true,
        // every gesture is reported as consumed from its first touch.
        return gestureDetectorCompat.onTouchEvent(motionEvent);
    }

    /**
     * Subclasses should implement this method to handle the single tap.
     */
    public void onSingleTap(MotionEvent e) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Consume the down event so the rest of the gesture is delivered.
            return true;
        }

        /**
         * Fires when the finger lifts after a tap, without waiting to rule out a double tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Handle the tap immediately upon touching motion.
            onSingleTap(e);

            return super.onSingleTapUp(e);
        }
    }
}
