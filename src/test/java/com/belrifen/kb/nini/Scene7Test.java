/*
 * Checks page 7, whose background scrolls after the page opens. Nini and Karla appear only once
 * the scrolled count reaches 500. The shared field s is set by bisZurTuer(), which also waits out
 * the scroll, or by zuSeite(7) directly in tests that look at the scroll itself. The scroll runs
 * in real time, so the pauses here use warte.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;

public class Scene7Test extends BuchTest {

    Scene7Interface.Scene7 s;

    /** Page 7 with its background scrolled down: the scroll thread ticks in real time. */
    void bisZurTuer() {
        s = zuSeite(7);
        scrollAbwarten();
    }

    @Test
    public void hintergrundScrolltUndBeim500TickKommenDieFiguren() {
        s = zuSeite(7);
        // Two reads of getScrollY 100 apart show the scroll moving. szene7_nini is still null, and
        // it is only set by the end of the scroll.
        int y = s.bg.getScrollY();
        warte(100);
        assertTrue(s.bg.getScrollY() > y);
        assertNull(s.szene7_nini);
        scrollAbwarten();
        assertTrue(s.scrolled >= 500);
        assertEquals(View.VISIBLE, s.szene7_nini.getVisibility());
        assertEquals(View.VISIBLE, s.szene7_karla.getVisibility());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.niniszene7));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.karlaszene7));
    }

    /** A pause and resume while the background scrolls: the figures still come at tick 500. */
    @Test
    public void nachEinerPauseImScrollenKommenDieFiguren() {
        s = zuSeite(7);
        assertTrue(s.scrolled < 500);
        // The pause and resume fall while scrolled < 500, so the scroll must survive them to reach
        // tick 500.
        controller.pause().resume();
        scrollAbwarten();
        assertEquals(View.VISIBLE, s.szene7_nini.getVisibility());
    }

    /** A swipe while the background still scrolls changes nothing; after the scroll it is the first swipe. */
    @Test
    public void wischenWirktErstWennDieFigurenStehen() {
        s = zuSeite(7);
        assertTrue(s.scrolled < 500);
        // This swipe comes during the scroll, so ersterSwipe stays set. Only the swipe after
        // scrollAbwarten() sends the page to part b.
        wischen(s.bg, 400, 100);
        assertTrue(activity.ersterSwipe);
        scrollAbwarten();
        assertEquals(View.VISIBLE, s.szene7_nini.getVisibility());
        wischen(s.bg, 400, 100);
        assertFalse(activity.ersterSwipe);
        assertTrue(text().startsWith("Seite 7, Teil b"));
    }

    @Test
    public void hintergrundTippenSpielt8Und9MitDreiSekundenPause() {
        bisZurTuer();
        // Two quick taps play textszene7a1 once and nothing else. textszene7a2 only follows a tap
        // after warte(3100), so taps inside the three seconds are dropped.
        s.bg.performClick();
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene7a1));
        assertEquals(0, gespielt(s.mSoundManager, R.raw.textszene7a2));
        warte(3100);
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene7a2));
    }

    @Test
    public void tuerGehtAufMitKlaengenUndBlaettert() throws InterruptedException {
        bisZurTuer();
        // The door plays door and snail and sends the first swipe. bilder samples the door's
        // images over 1500 and must see more than one.
        s.szene7_tuer.performClick();
        abarbeiten();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.door));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.snail));
        assertFalse(activity.ersterSwipe);
        assertTrue(bilder(s.szene7_tuer, 1500).size() > 1);
        // after its four frames the door's task ends
        warte(800);
        assertEquals(AsyncTask.Status.FINISHED, s.TuerAni.getStatus());
    }

    @Test
    public void ersterSwipeMitTextUndStimmeBDannKlang10() {
        bisZurTuer();
        blaettern("RIGHT2LEFT");
        assertTrue(text().startsWith("Seite 7, Teil b"));
        assertTrue(spielt(s.stimme, R.raw.szene7b));
        // After the swipe a background tap plays textszene7b1, and the part-a sound textszene7a1
        // stays at 0.
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene7b1));
        assertEquals(0, gespielt(s.mSoundManager, R.raw.textszene7a1));
    }
}
