/*
 * Drives page 1 through the BuchTest host. Each test gets the page object from seite(), taps its
 * views or flips menu switches, and then checks three things: play counts from gespielt, player
 * state from spielt, and host fields such as vorhang, ersterSwipe and szene. The field s is shared
 * by the tests. It is filled either by bereit() or directly, when a test needs the page before its
 * start has passed.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class Scene1Test extends BuchTest {

    Scene1Interface.Scene1 s;

    /**
     * Waits 900 after getting the page. The page starts its animations 800 ms after the curtain
     * opens, so taps in the tests below land on a started page.
     */
    void bereit() {
        s = seite();
        warte(900);
    }

    @Test
    public void startetAufSeite1UndDerVorhangGehtAuf() {
        s = seite();
        assertTrue(s instanceof Scene1Interface.Scene1);
        abarbeiten();
        assertEquals(View.INVISIBLE, activity.vorhang.getVisibility());
        assertTrue(spielt(s.stimme));
        // Under the voice the background music plays at left volume 0.1. The delta 0F demands
        // exactly that float.
        assertEquals(0.1F, shadowOf(s.hintergrund).getLeftVolume(), 0F);
    }

    @Test
    public void fuenfKaefertippenMitKlaengen668Und6() {
        bereit();
        // kaefer1 appears twice, so the sixth tap repeats the first beetle.
        View[] kaefer = {s.szene1_kaefer1, s.szene1_kaefer2, s.szene1_kaefer3, s.szene1_kaefer4, s.szene1_kaefer5, s.szene1_kaefer1};
        // Each row holds the counts of textszene11, 12 and 13 after that tap. Taps 1, 2 and 5
        // raise textszene11 to 1, 2 and 3, tap 3 plays textszene12, and tap 4 plays textszene13.
        // The sixth row equals the fifth, so a tap after all five beetles plays nothing new.
        int[][] erwartet = {{1, 0, 0}, {2, 0, 0}, {2, 1, 0}, {2, 1, 1}, {3, 1, 1}, {3, 1, 1}};
        for (int i = 0; i < kaefer.length; i++) {
            kaefer[i].performClick();
            assertEquals("tap " + (i + 1), erwartet[i][0], gespielt(s.mSoundManager, R.raw.textszene11));
            assertEquals("tap " + (i + 1), erwartet[i][1], gespielt(s.mSoundManager, R.raw.textszene12));
            assertEquals("tap " + (i + 1), erwartet[i][2], gespielt(s.mSoundManager, R.raw.textszene13));
        }
    }

    @Test
    public void niniFliegtMitKlaengenUndBlaettertDann() {
        bereit();
        s.szene1_nini.performClick();
        assertEquals(View.VISIBLE, s.szene1_nini2.getVisibility());
        // Nini's tap shows szene1_nini2 and plays the flight sound and textszene14 once each. The
        // host still has ersterSwipe set until laufen(3000) has passed.
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene14));
        assertTrue(activity.ersterSwipe);
        laufen(3000);
        // the forward message has reached the host: it went to the first swipe
        assertFalse(activity.ersterSwipe);
    }

    @Test
    public void textschubladeAufUndZu() {
        bereit();
        Button griff = activity.findViewById(R.id.handleBtn);
        s.textDrawer.open();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.draweropen));
        assertEquals(activity.getString(R.string.slider_close), griff.getText().toString());
        assertEquals(View.INVISIBLE, s.textalarm.getVisibility());
        s.textDrawer.close();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.drawerclose));
        assertEquals(activity.getString(R.string.slider_text), griff.getText().toString());
    }

    @Test
    public void ersterSwipeStelltDenAnfangWiederHer() {
        bereit();
        s.textDrawer.open();
        ((TextView) activity.findViewById(R.id.text)).setText("");
        // After laufen(1100) the voice is asserted to have stopped, so the restart of the voice by
        // the swipe can be told apart below.
        laufen(1100);
        assertFalse(spielt(s.stimme));
        // The first swipe on page 1 keeps the same page object, which is also activity.szene. It
        // shows textalarm, closes the drawer and brings back text and voice.
        blaettern("RIGHT2LEFT");
        assertEquals(View.VISIBLE, s.textalarm.getVisibility());
        assertFalse(s.textDrawer.isOpened());
        assertTrue(text().startsWith("Seite 1"));
        assertTrue(spielt(s.stimme));
        assertTrue(s instanceof Scene1Interface.Scene1);
        assertTrue(s == activity.szene);
    }

    @Test
    public void menueSchalterErreichenDieSeite() {
        bereit();
        // Each menue call toggles a switch. The first SPRECHER and TON calls turn narrator and
        // sound off, and the kaefer1 tap then plays nothing. AUTOPLAY turns the narrator back on
        // too, and the second TON turns sound back on.
        menue(MainActivity.SPRECHER);
        assertFalse(s.sprecherOn);
        assertFalse(spielt(s.stimme));
        menue(MainActivity.TON);
        assertFalse(s.soundOn);
        assertFalse(spielt(s.hintergrund));
        s.szene1_kaefer1.performClick();
        assertEquals(0, gespielt(s.mSoundManager, R.raw.textszene11));
        menue(MainActivity.AUTOPLAY);
        assertTrue(s.autoPlay);
        assertTrue(s.sprecherOn);
        assertTrue(spielt(s.stimme));
        menue(MainActivity.TON);
        assertTrue(s.soundOn);
    }

    @Test
    public void autoPlayBlaettertNachDerStimmeDesErstenSwipes() {
        bereit();
        menue(MainActivity.AUTOPLAY);
        // the voice ends: AutoPlay sends the first swipe, which starts the voice again
        laufen(1100);
        assertFalse(activity.ersterSwipe);
        assertTrue(spielt(s.stimme));
        List<String> richtungen = new ArrayList<String>();
        // A replaced gHandler catches the next message before it reaches the host. This shows the
        // second voice end sending exactly one RIGHT2LEFT direction.
        s.gHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                richtungen.add(msg.getData().getString("direction"));
            }
        };
        laufen(1100);
        assertEquals(List.of("RIGHT2LEFT"), richtungen);
    }
}
