/*
 * Checks page 8, whose camera animation on the host's R.id.bg view runs from the start. Before the
 * swipe, background taps play textszene8a1 only once. The first swipe brings in the snail after
 * about two seconds. After that, each background tap starts a new camera animation and steps
 * through textszene8b1 and textszene8b2.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;

public class Scene8Test extends BuchTest {

    @Test
    public void kameraAmAnfangUndHintergrundTippen() {
        Scene8Interface.Scene8 s = zuSeite(8);
        assertNotNull(activity.findViewById(R.id.bg).getAnimation());
        s.bg.performClick();
        // Two taps leave textszene8a1 at 1, so the second tap adds no sound.
        s.bg.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene8a1));
    }

    @Test
    public void ersterSwipeDannSchneckeUndKamerarunde() {
        Scene8Interface.Scene8 s = zuSeite(8);
        View bild = activity.findViewById(R.id.bg);
        blaettern("RIGHT2LEFT");
        assertEquals(View.INVISIBLE, s.szene8_schneck.getVisibility());
        // The snail stays invisible right after the swipe. It appears with snail2 once
        // laufen(2100) has passed.
        laufen(2100);
        assertEquals(View.VISIBLE, s.szene8_schneck.getVisibility());
        assertEquals(1, gespielt(s.mSoundManager, R.raw.snail2));
        // Rows give the counts of textszene8b1 and textszene8b2 after each tap: the first tap
        // plays 8b1, the second adds nothing, and the third plays 8b2. Every tap must replace the
        // camera animation, and laufen(1600) runs it before the next tap.
        int[][] klaenge = {{1, 0}, {1, 0}, {1, 1}};
        for (int[] erwartet : klaenge) {
            Animation vorher = bild.getAnimation();
            s.bg.performClick();
            assertTrue(vorher != bild.getAnimation());
            assertEquals(erwartet[0], gespielt(s.mSoundManager, R.raw.textszene8b1));
            assertEquals(erwartet[1], gespielt(s.mSoundManager, R.raw.textszene8b2));
            laufen(1600);
        }
    }
}
