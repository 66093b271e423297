/*
 * Checks page 3's part a and the first swipe into part b. A background tap shows the beetle's
 * hand, and a beetle tap also sends the first swipe. The star moves the camera on the host's
 * R.id.bg view only after the background has been tapped, then turns the page within 2600. After
 * the swipe, part b brings its own text and voice, and the hand rotates.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import org.junit.Test;

public class Scene3Test extends BuchTest {

    @Test
    public void hintergrundTippenZeigtDieHandDannNurNochDenKlang() {
        Scene3Interface.Scene3 s = zuSeite(3);
        assertEquals(View.INVISIBLE, s.szene3_kaefer_hand.getVisibility());
        // Both background taps play textszene3a1. The second tap leaves the same Animation object
        // on the hand, so the hand is started only once, and neither tap sends the first swipe.
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene3a1));
        assertEquals(View.VISIBLE, s.szene3_kaefer_hand.getVisibility());
        Animation hand = s.szene3_kaefer_hand.getAnimation();
        s.bg.performClick();
        assertEquals(2, gespielt(s.mSoundManager, R.raw.textszene3a1));
        assertTrue(hand == s.szene3_kaefer_hand.getAnimation());
        assertTrue(activity.ersterSwipe);
    }

    @Test
    public void kaeferTippenSchicktDenErstenSwipe() {
        Scene3Interface.Scene3 s = zuSeite(3);
        // The beetle plays the same sound and shows the hand just as the background does. After
        // abarbeiten() it has also moved the host to part b.
        s.szene3_kaefer.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene3a1));
        assertEquals(View.VISIBLE, s.szene3_kaefer_hand.getVisibility());
        abarbeiten();
        assertFalse(activity.ersterSwipe);
        assertTrue(text().startsWith("Seite 3, Teil b"));
    }

    @Test
    public void sternNachDerReaktionFaehrtDieKameraUndBlaettert() {
        Scene3Interface.Scene3 s = zuSeite(3);
        View bild = activity.findViewById(R.id.bg);
        // Before any background tap the star leaves the camera view without an animation. After
        // the tap the same star tap starts it, and the forward message arrives within
        // laufen(2600).
        s.szene3_stern.performClick();
        assertEquals(null, bild.getAnimation());
        s.bg.performClick();
        s.szene3_stern.performClick();
        assertNotNull(bild.getAnimation());
        assertTrue(activity.ersterSwipe);
        laufen(2600);
        assertFalse(activity.ersterSwipe);
    }

    @Test
    public void ersterSwipeMitTextUndStimmeBUndDrehenderHand() {
        Scene3Interface.Scene3 s = zuSeite(3);
        blaettern("RIGHT2LEFT");
        assertTrue(text().startsWith("Seite 3, Teil b"));
        assertTrue(spielt(s.stimme, R.raw.szene3b));
        // After laufen(1100) the hand carries a RotateAnimation.
        laufen(1100);
        assertTrue(s.szene3_kaefer_hand.getAnimation() instanceof RotateAnimation);
    }
}
