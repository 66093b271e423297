/*
 * Tests page 12, the last page: taps on the stars, figures and banner, then the first swipe, which
 * makes the figures jump and later moves the camera, after which forward swipes do nothing.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class Scene12Test extends BuchTest {

    @Test
    public void tippenAufSterneFigurenUndBanner() {
        Scene12Interface.Scene12 s = zuSeite(12);
        // The stars start hidden, and a tap on the background shows them.
        assertEquals(View.INVISIBLE, s.szene12_sterne.getVisibility());
        s.bg.performClick();
        assertEquals(View.VISIBLE, s.szene12_sterne.getVisibility());
        s.szene12_nini.performClick();
        // Nini's animation is set on its container, not on the image itself.
        assertNotNull(s.niniConScroll.getAnimation());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump3));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene12a2));
        s.szene12_jakob.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene12a3));
        s.szene12_kaefer.performClick();
        assertNotNull(s.kaeferConScroll.getAnimation());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump5));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene12a1));
        s.szene12_banner.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
    }

    @Test
    public void ersterSwipeAlleSpringenDannKameraUndDannNichtsMehr() {
        Scene12Interface.Scene12 s = zuSeite(12);
        View bild = activity.findViewById(R.id.bg);
        blaettern("RIGHT2LEFT");
        assertTrue(text().startsWith("Seite 12, Teil b"));
        assertNotNull(s.jakobConScroll.getAnimation());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump3));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump4));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump5));
        // The background's animation starts later: there is none right after the swipe and one
        // after 1100 ms of looper time.
        assertNull(bild.getAnimation());
        laufen(1100);
        assertNotNull(bild.getAnimation());
        blaettern("RIGHT2LEFT");
        // On the last page gestureHandler drops the second forward swipe, so the same fragment
        // stays.
        assertEquals(12, activity.seite);
        assertTrue(s == activity.szene);
    }
}
