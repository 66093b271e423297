/*
 * The base class of the book's Robolectric tests. Each test starts MainActivity afresh, and
 * helpers move it on by two clocks: warte sleeps in real time for the pages' Timer threads and
 * then runs the main looper, while laufen advances the looper's own time task by task for
 * animations, voices and handler delays. blaettern and wischen drive page turns, zuSeite walks
 * forward to a page, and the assertion helpers read players, sound pools and views through
 * Robolectric's shadows. The @After step stops the activity and waits for the pages' background
 * threads, so one test's posts do not land in the next.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the book in MainActivity as the app does, on page 1, with every sound and voice 1000 ms
 * long.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BuchTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void starteBuch() throws IllegalAccessException {
        // Set before the activity is built, so page 1's players already get these lengths.
        stimmenDauer(1000);
        // setup() runs create, start, postCreate, resume and visible, so page 1 is shown when the
        // test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Every voice (szeneNa, szeneNb) lasts ms from now on; the looping music lasts an hour, as
     * Robolectric's player keeps looping at the end of a piece without letting the looper rest.
     */
    static void stimmenDauer(int ms) throws IllegalAccessException {
        Set<DataSource> musik = new HashSet<DataSource>();
        // Every raw resource whose name is not szene, digits, then a or b counts as music, so
        // szene3b is a voice while a name such as flug joins the music set.
        for (java.lang.reflect.Field f : R.raw.class.getFields()) {
            if (!f.getName().matches("szene\\d+[ab]")) {
                musik.add(quelle(f.getInt(null)));
            }
        }
        // Applies to every player whose data source is set after this call; the second argument,
        // 0, means no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(musik.contains(dataSource) ? 3600000 : ms, 0));
    }

    /**
     * The pages' frame tasks run until onStop. Their Timer threads post to the main looper, which
     * the next test gets: wait until none of them has a task left.
     */
    @After
    public void beendeBuch() throws InterruptedException {
        controller.pause().stop().destroy();
        // The page is left, as a page turn leaves it: its frame tasks end on their next look at
        // the page, at the latest after 5 s.
        activity.szenenHandler("getAniStopHandler").dispatchMessage(new Message());
        // Waits at most 10 s of real time, and the loop ends early once no Timer thread is
        // sleeping toward a task and no AsyncTask thread is running or blocked.
        long ende = System.currentTimeMillis() + 10000;
        while ((laeuft("Timer-", Thread.State.TIMED_WAITING)
                || laeuft("AsyncTask #", Thread.State.RUNNABLE, Thread.State.BLOCKED))
                && System.currentTimeMillis() < ende) {
            Thread.sleep(50);
        }
    }

    /**
     * A java.util.Timer thread with a task scheduled waits in TIMED_WAITING and an idle one waits
     * in WAITING, so only Timers that still have work count.
     */
    static boolean laeuft(String name, Thread.State... states) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith(name) && java.util.Arrays.asList(states).contains(t.getState())) {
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
            // An interrupt fails the test instead of quietly cutting the wait short.
            throw new AssertionError(e);
        }
        abarbeiten();
    }

    /**
     * Runs the main looper's tasks for ms of its own time: animations and voices go on. Task by
     * task, as idle() never ends while an endless animation runs.
     */
    static void laufen(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long ende = SystemClock.uptimeMillis() + ms;
        // A zero time means the queue is empty and ends the loop, while a task due after ende
        // stays queued. Example: at uptime 1000 with ms 500, tasks due up to 1500 run, including
        // any they post within that span.
        for (Duration t = looper.getNextScheduledTaskTime(); !t.isZero() && t.toMillis() <= ende;
                t = looper.getNextScheduledTaskTime()) {
            looper.runOneTask();
        }
    }

    /**
     * Runs the main looper's tasks that are due now, and the next frame: a view that waits for its
     * layout holds back the messages after it until then.
     */
    static void abarbeiten() {
        // A frame falls due well within 100 ms of looper time.
        laufen(100);
    }

    /** Sends the host a page-turn message, as a swipe or a page button would. */
    void blaettern(String direction) {
        // obtainMessage binds the message to gestureHandler, and abarbeiten then delivers it.
        Message msg = activity.gestureHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("direction", direction);
        msg.setData(b);
        activity.gestureHandler.sendMessage(msg);
        abarbeiten();
    }

    /**
     * Goes forward to page n by the host's messages, letting each page start its animations
     * 800 ms after it is placed and play out its first swipe: a page left before that fails when
     * its timer fires or its animation ends. Page 7 is left once its background has scrolled down.
     */
    <T extends Fragment> T zuSeite(int n) {
        warte(900);
        while (activity.seite < n) {
            int vorher = activity.seite;
            if (activity.szene instanceof Scene7Interface.Scene7) {
                scrollAbwarten();
            }
            blaettern("RIGHT2LEFT");
            // If the page number did not change, the swipe was the page's first swipe, and 3500 ms
            // of looper time play out its animations before the next swipe turns the page.
            if (activity.seite != vorher) {
                warte(900);
            } else {
                laufen(3500);
            }
        }
        return seite();
    }

    /** Page n, on page 7 once its scroll has placed the figures. */
    void zuSeiteMitFiguren(int n) {
        zuSeite(n);
        if (n == 7) {
            scrollAbwarten();
        }
    }

    /** Page 7's scroll thread ticks in real time, 500 ticks until the figures are placed. */
    void scrollAbwarten() {
        Scene7Interface.Scene7 s = seite();
        // Up to 200 rounds of 50 ms real time, about 10 s; the method then returns without failing
        // even if scrolled is still below 500.
        for (int i = 0; i < 200 && s.scrolled < 500; i++) {
            warte(50);
        }
    }

    /** A fast horizontal fling on the view, from x to x. */
    static void wischen(View view, float vonX, float bisX) {
        long t = SystemClock.uptimeMillis();
        // Four evenly spaced points, 10 ms apart: from 300 to 0 they are 300, 200, 100 and 0, a
        // 300 px move in 30 ms, about 10000 px/s.
        float[] xs = {vonX, (2 * vonX + bisX) / 3, (vonX + 2 * bisX) / 3, bisX};
        int[] aktionen = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Every event keeps y at 100, so the fling has no vertical drift.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, aktionen[i], xs[i], 100, 0));
        }
        abarbeiten();
    }

    /** The bitmaps the view shows while ms of real time pass: more than one when its frames change. */
    static Set<Object> bilder(ImageView view, long ms) throws InterruptedException {
        Set<Object> bilder = new HashSet<Object>();
        // One sample every 50 ms, so 1000 ms gives 20 samples; the set keeps only distinct
        // bitmaps, so a size above 1 means the frame changed.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            abarbeiten();
            bilder.add(((BitmapDrawable) view.getDrawable()).getBitmap());
        }
        return bilder;
    }

    /** Pages 2, 6 and 10: Nini flies off, lands, and 3 s after the landing asks for the next page. */
    void niniLandetUndBlaettert(View fliegend, View gelandet) {
        assertEquals(View.VISIBLE, fliegend.getVisibility());
        // 2600 ms of looper time covers the flight up to the landing.
        laufen(2600);
        assertEquals(View.VISIBLE, gelandet.getVisibility());
        assertEquals(View.INVISIBLE, fliegend.getVisibility());
        // 2500 ms of real time after the landing, the first swipe is still unused; 700 ms later,
        // 3.2 s in, the page has used it.
        warte(2500);
        assertTrue(activity.ersterSwipe);
        warte(700);
        assertFalse(activity.ersterSwipe);
    }

    /**
     * Pages 2, 6 and 10: the snail's frames change while Nini blinks, and so they do again after
     * the app has been stopped long enough for the frame loops to end, and started.
     */
    void schneckeUndNiniWechselnIhreBilder(ImageView nini, ImageView schnecke) throws InterruptedException {
        assertTrue(bilder(nini, 1000).size() > 1);
        assertTrue(bilder(schnecke, 1000).size() > 1);
        controller.pause().stop();
        // 5500 ms of real time outlasts the 5 s within which the frame tasks end.
        warte(5500);
        controller.start().resume();
        assertTrue(bilder(nini, 1000).size() > 1);
        assertTrue(bilder(schnecke, 1000).size() > 1);
    }

    /** Pages 2, 6 and 10: the music is lowered for the voice and back at full volume after it. */
    static void musikKommtNachDerStimmeZurueck(MediaPlayer hintergrund) {
        // The comparison uses a delta of 0, so the volume must be exactly 0.1 while the 1000 ms
        // voice plays and exactly 1 after 1100 ms.
        assertEquals(0.1F, shadowOf(hintergrund).getLeftVolume(), 0F);
        laufen(1100);
        assertEquals(1F, shadowOf(hintergrund).getLeftVolume(), 0F);
    }

    /** The page's text in the drawer. */
    String text() {
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    boolean vibriert() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Whether the player plays the raw resource. */
    static boolean spielt(MediaPlayer player, int rawRes) {
        // A player counts only if its state is STARTED and its data source equals the resource's
        // android.resource URI.
        return spielt(player) && shadowOf(player).getDataSource().equals(quelle(rawRes));
    }

    static DataSource quelle(int rawRes) {
        Context context = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes));
    }

    /** Flips a setting in the options menu, as a tap on it would. */
    void menue(int item) {
        shadowOf(activity).clickMenuItem(item);
        abarbeiten();
    }

    /** How often the shown page's sound effects played the raw resource. */
    static int gespielt(SoundManager sounds, int rawRes) {
        // Counts the pool's playbacks of the raw resource, so the sound must have been loaded by
        // that resource id.
        return shadowOf(sounds.mSoundPool).getResourcePlaybacks(rawRes).size();
    }

    static boolean spielt(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** A player of the shown page, by its field's name. */
    MediaPlayer spieler(String name) {
        // Reads the field by name through reflection, private ones too, so the tests depend on the
        // page's field names.
        return ReflectionHelpers.getField(activity.szene, name);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T seite() {
        // An unchecked cast to the caller's type, so the wrong page type fails with a
        // ClassCastException at the caller's assignment.
        return (T) activity.szene;
    }
}
