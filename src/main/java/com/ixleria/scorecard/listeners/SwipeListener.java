/*
 * Tracks the direction of a touch drag on a view: ACTION_DOWN records the start point and clears
 * the direction, and each ACTION_MOVE compares the current point with that start. isSwiping
 * reports any direction set since the last down, and that direction persists after the finger
 * lifts until the next down.
 */
package com.ixleria.scorecard.listeners;

import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

    private float x1,x2;
    private float y1,y2;

    public static enum SwipeDirection {
        LR,RL,TB,BT,None
    }

    private SwipeDirection direction = SwipeDirection.None;
    private static final int MIN_DISTANCE = 40;
    private static final int Y_MIN_DISTANCE = 80;

    public boolean isSwiping() {
        return direction != SwipeDirection.None;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        boolean isEventConsumed = false;

        switch(m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = m.getX();
                y1 = m.getY();
                direction = SwipeDirection.None;
                break;
            case MotionEvent.ACTION_MOVE:
                x2 = m.getX();
                y2 = m.getY();
                // Differences are start minus current, so a rightward drag from x=100 to x=150
                // gives diffX=-50, which is past 40 and so gives LR; horizontal is checked before
                // vertical.
                float diffX = x1 - x2;
                float diffY = y1 - y2;
                if(Math.abs(diffX) > MIN_DISTANCE) {
                    if(diffX < 0) {
                        direction = SwipeDirection.LR;
                    } else if(diffX > 0) {
                        direction = SwipeDirection.RL;
                    }
                    isEventConsumed = true;
                } else if(Math.abs(diffY) > Y_MIN_DISTANCE) {
                    // vertical swipes are not consumed
                    if(diffY < 0) {
                        direction = SwipeDirection.TB;
                    } else if(diffY > 0) {
                        direction = SwipeDirection.BT;
                    }
                } else {
                    // Moves within both thresholds are consumed and leave the direction unchanged.
                    isEventConsumed = true;
                }
                break;
            default:
                break;
        }
        return isEventConsumed;
    }
}
