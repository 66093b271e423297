/*
 * A background thread that posts empty messages to a handler in a loop with a fixed sleep; an
 * interrupt ends it whether it is sleeping or between sends.
 */
package com.belrifen.kb.nini;

import android.os.Handler;

/**
 * Sends its handler one empty message per tick, a few milliseconds apart, from the moment it is
 * started until it is interrupted. Each message lets the scene scroll one step.
 */
public class ScrollThread extends Thread {

    /**
     * 5 ms, so at most about 200 messages a second.
     */
    private static final long TICK = 5;

    private final Handler handler;

    public ScrollThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            handler.sendEmptyMessage(0);
            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
