/*
 * Holds one AnimationDrawable and calls its start when run, so starting it can be queued as a task
 * instead of made at once.
 */
package com.belrifen.kb.nini;

import android.graphics.drawable.AnimationDrawable;

/**
 * Starts a frame animation once it is posted, when its view is attached to a window.
 */
public class AnimStarter implements Runnable {

    private final AnimationDrawable animation;

    public AnimStarter(AnimationDrawable animation) {
        this.animation = animation;
    }

    public void run() {
        animation.start();
    }
}
