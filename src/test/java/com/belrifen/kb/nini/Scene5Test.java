/*
 * Checks page 5. In part a, Karla, Nini and the background take turns, so a figure tapped twice in
 * a row does not jump again. The first swipe plays part b's text, voice and textszene5b1. It shows
 * Jakob, who is gone again, with his jakobConScroll, after about three seconds.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class Scene5Test extends BuchTest {

    @Test
    public void karlaNiniUndHintergrundSindAbwechselndDran() {
        Scene5Interface.Scene5 s = zuSeite(5);
        s.szene5_karla.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene5a1));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump2));
        assertNotNull(s.karlaConScroll.getAnimation());
        // Karla's second tap adds no jump2 and does not move Nini either.
        s.szene5_karla.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump2));
        assertNull(s.niniConScroll.getAnimation());
        // Nini's first tap plays no jump, and her second plays it once and animates niniConScroll.
        s.szene5_nini.performClick();
        assertEquals(0, gespielt(s.mSoundManager, R.raw.jump));
        s.szene5_nini.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump));
        assertNotNull(s.niniConScroll.getAnimation());
        // Two background taps then add one jump2 and one jump, giving 2 and 2. textszene5a1 stays
        // at 1.
        s.bg.performClick();
        s.bg.performClick();
        assertEquals(2, gespielt(s.mSoundManager, R.raw.jump2));
        assertEquals(2, gespielt(s.mSoundManager, R.raw.jump));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene5a1));
    }

    @Test
    public void ersterSwipeLaesstJakobDavonfliegen() {
        Scene5Interface.Scene5 s = zuSeite(5);
        blaettern("RIGHT2LEFT");
        assertTrue(text().startsWith("Seite 5, Teil b"));
        assertTrue(spielt(s.stimme, R.raw.szene5b));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene5b1));
        assertEquals(View.VISIBLE, s.szene5_jakob.getVisibility());
        // Jakob is visible right after the swipe. After laufen(3100) both he and jakobConScroll
        // are invisible.
        laufen(3100);
        assertEquals(View.INVISIBLE, s.szene5_jakob.getVisibility());
        assertEquals(View.INVISIBLE, s.jakobConScroll.getVisibility());
    }
}
