/*
 * A gesture listener that reports horizontal flings to a handler as page-turn messages; every
 * other gesture keeps the superclass defaults.
 */
package com.belrifen.kb.nini;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into the page-turn message every page sends: "direction" is
 * "RIGHT2LEFT" for a fling to the left (forward) and "LEFT2RIGHT" for one to the right (back).
 * Only such a swipe is reported as handled, so taps stay taps.
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private final Handler gHandler;

    public MyGestureDetector(Handler gHandler) {
        this.gHandler = gHandler;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Rejects flings whose first event is missing, flings that drift more than 250 px
        // vertically, and flings slower than 200 px/s horizontally.
        if (e1 == null || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH
                || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
            return false;
        }
        String direction;
        // Example: a down at x = 500 and an up at x = 300 give 200 > 120, so RIGHT2LEFT; a 100 px
        // move either way returns false.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
            direction = "RIGHT2LEFT";
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
            direction = "LEFT2RIGHT";
        } else {
            return false;
        }
        Message msg = gHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("direction", direction);
        msg.setData(b);
        gHandler.sendMessage(msg);
        return true;
    }
}
