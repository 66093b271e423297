package com.belrifen.kb.nini;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the book in MainActivity as the app does, on page 1, with every sound and voice 1000 ms
 * long.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BuchTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void starteBuch() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The pages' frame tasks run until onStop. Their Timer threads post to the main looper, which
     * the next test gets: wait until none of them has a task left.
     */
    @After
    public void beendeBuch() throws InterruptedException {
        controller.pause().stop().destroy();
        long ende = System.currentTimeMillis() + 10000;
        while (timerWartet() && System.currentTimeMillis() < ende) {
            Thread.sleep(50);
        }
    }

    static boolean timerWartet() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive() && t.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /** Lets the pages' Timer threads run for ms of real time, then runs what they posted. */
    void warte(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns to page n by the host's own messages, as a swipe or a page button would. */
    void blaettern(String direction) {
        Message msg = activity.gestureHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("direction", direction);
        msg.setData(b);
        activity.gestureHandler.sendMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flips a setting in the options menu, as a tap on it would. */
    void menue(int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How often the shown page's sound effects played the raw resource. */
    static int gespielt(SoundManager sounds, int rawRes) {
        return shadowOf(sounds.mSoundPool).getResourcePlaybacks(rawRes).size();
    }

    static boolean spielt(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T seite() {
        return (T) activity.szene;
    }
}
