/*
 * Turns touch events on a view into four swipe callbacks: onTouch forwards every event to a
 * GestureDetector, whose listener classifies each fling by its dominant axis and direction and
 * calls onSwipeTop, onSwipeBottom, onSwipeLeft or onSwipeRight, which do nothing unless a subclass
 * overrides them.
 */
package com.selriro.st.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @SuppressWarnings("unused")
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        private GestureListener() {}

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown claims the gesture; without it GestureDetector would not
            // go on to report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger displacement picks the axis, and both distance and velocity on that
                // axis must exceed 100: a fling 150 px right and 40 px down at 300 px/s calls
                // onSwipeRight, while one of only 80 px is ignored.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) onSwipeRight();
                        else onSwipeLeft();
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (diffY > 0) onSwipeBottom();
                    else onSwipeTop();
                    result = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeTop(){
    }

    public void onSwipeBottom(){
    }

    public void onSwipeLeft(){
    }

    public void onSwipeRight(){
    }
}
