/*
 * Checks page 4's fixed tap order. In part a, Nini plays textszene4a1 and the background plays
 * textszene4a2. Only the third tap, on Jakob, animates niniConScroll with the jump sound. After
 * the first swipe, part b has its own order: Karla, then Nini, then the background makes the jump.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class Scene4Test extends BuchTest {

    @Test
    public void tippenSpielt5Dann6DannSpringtNini() {
        Scene4Interface.Scene4 s = zuSeite(4);
        s.szene4_nini.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene4a1));
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene4a2));
        // niniConScroll stays without an animation through the first two taps.
        assertNull(s.niniConScroll.getAnimation());
        s.szene4_jakob.performClick();
        assertNotNull(s.niniConScroll.getAnimation());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump));
    }

    @Test
    public void ersterSwipeMitTextUndStimmeBUndNeuenKlaengen() {
        Scene4Interface.Scene4 s = zuSeite(4);
        // One part-a tap comes before the swipe. Part b's counts below still begin at
        // textszene4b1, so the swipe starts the tap order over.
        s.szene4_nini.performClick();
        blaettern("RIGHT2LEFT");
        assertTrue(text().startsWith("Seite 4, Teil b"));
        assertTrue(spielt(s.stimme, R.raw.szene4b));
        s.szene4_karla.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene4b1));
        s.szene4_nini.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene4b2));
        s.bg.performClick();
        assertNotNull(s.niniConScroll.getAnimation());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.jump));
    }
}
