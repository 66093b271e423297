/*
 * Tests page 11: taps on the background play a line at most once every 3 s, and the first swipe
 * sends all the figures across before they hide.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class Scene11Test extends BuchTest {

    @Test
    public void hintergrundTippenSpielt5HoechstensAlleDreiSekunden() {
        Scene11Interface.Scene11 s = zuSeite(11);
        s.bg.performClick();
        // Two taps in a row give one playback, because the second falls inside the 3 s gap.
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene11a1));
        // 3100 ms of real time passes the 3 s gap, so the next tap plays again.
        warte(3100);
        s.bg.performClick();
        assertEquals(2, gespielt(s.mSoundManager, R.raw.textszene11a1));
    }

    @Test
    public void ersterSwipeLaesstAlleDurchziehen() throws InterruptedException {
        Scene11Interface.Scene11 s = zuSeite(11);
        blaettern("RIGHT2LEFT");
        View[] figuren = {s.szene11_nini, s.szene11_karla, s.szene11_jakob, s.szene11_kaefer1, s.szene11_kaefer2, s.szene11_rest};
        for (View figur : figuren) {
            assertEquals(View.VISIBLE, figur.getVisibility());
            // A figure may be moved by its own animation or by its parent's, since some figures
            // sit in a container.
            assertTrue(figur.getAnimation() != null || ((View) figur.getParent()).getAnimation() != null);
        }
        assertTrue(text().startsWith("Seite 11, Teil b"));
        assertTrue(spielt(s.stimme, R.raw.szene11b));
        assertTrue(bilder(s.szene11_nini, 1000).size() > 1);
        assertEquals(0, gespielt(s.mSoundManager, R.raw.flug2));
        // 6200 ms of real time passes before flug2 has played once.
        warte(6200);
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug2));
        assertTrue(bilder(s.szene11_jakob, 1000).size() > 1);
        assertTrue(bilder(s.szene11_kaefer1, 2000).size() > 1);
        assertTrue(bilder(s.szene11_kaefer2, 2000).size() > 1);
        // 9100 ms of looper time plays the crossing out, after which every figure is hidden.
        laufen(9100);
        for (View figur : figuren) {
            assertEquals(View.INVISIBLE, figur.getVisibility());
        }
    }

    @Test
    public void nachDemErstenSwipeSpielenTippen7Dann6Dann7() {
        Scene11Interface.Scene11 s = zuSeite(11);
        blaettern("RIGHT2LEFT");
        laufen(8100);
        // Running totals of b1 and b2 playbacks after each tap: the first tap plays b2, the second
        // b1, and the third b2 again.
        int[][] erwartet = {{0, 1}, {1, 1}, {1, 2}};
        for (int[] klaenge : erwartet) {
            s.bg.performClick();
            assertEquals(klaenge[0], gespielt(s.mSoundManager, R.raw.textszene11b1));
            assertEquals(klaenge[1], gespielt(s.mSoundManager, R.raw.textszene11b2));
            // Each tap comes 3100 ms of real time after the last, past the 3 s gap.
            warte(3100);
        }
    }
}
