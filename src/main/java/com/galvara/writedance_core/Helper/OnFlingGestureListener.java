/*
 * Turns the touches on a view into direction callbacks for subclasses. onTouch passes every event
 * to a GestureDetector and consumes it. The inner listener reports each touch-down to onTouchDown
 * and sorts a fling by how far it moved into one of four direction callbacks. Subclasses supply
 * all five abstract handlers.
 */
package com.galvara.writedance_core.Helper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galvara.writedance_core.Singleton.SettingsManager;

/**
 * Class that implement fling gesture
 *
 */
public abstract class OnFlingGestureListener implements View.OnTouchListener {

    private final GestureDetector gdt = new GestureDetector(new GestureListener());

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gdt.onTouchEvent(event);
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public abstract void onTouchDown(MotionEvent event);
    public abstract void onRightToLeft(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);
    public abstract void onLeftToRight(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);
    public abstract void onBottomToTop(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);
    public abstract void onTopToBottom(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 5;
        private static final int SWIPE_THRESHOLD_VELOCITY = 0;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;

            // Horizontal checks come first, so a diagonal fling that passes the horizontal
            // threshold is reported as horizontal even if it moved further vertically. With
            // screenRatio 2 the threshold is 10 pixels: x going from 300 to 280 moves 20 and calls
            // onRightToLeft. A velocity threshold of 0 accepts any nonzero speed.
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE*SettingsManager.screenRatio && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                result = true;
                onRightToLeft(e1, e2, velocityX, velocityY);
            }
            else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE*SettingsManager.screenRatio && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
            {
                result = true;
                onLeftToRight(e1, e2, velocityX, velocityY);
            }
            else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE*SettingsManager.screenRatio && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                result = true;
                onBottomToTop(e1, e2, velocityX, velocityY);
            }
            else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE*SettingsManager.screenRatio && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                result = true;
                onTopToBottom(e1, e2, velocityX, velocityY);
            }

            // False when no direction passed its threshold; no callback is made in that case.
            return result;
        }
        @Override
        public boolean onDown(MotionEvent event) {
            // Every touch-down reaches onTouchDown before any fling is classified.
            onTouchDown(event);
            return true;
        }
    }
}
