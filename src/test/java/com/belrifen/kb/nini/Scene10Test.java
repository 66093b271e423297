/*
 * Tests page 10, reached through zuSeite: tapping the tower, the tree and the worm, the frame
 * changes of the snail and Nini, and the music's volume around the voice. The last three use
 * BuchTest helpers shared with pages 2 and 6.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Scene10Test extends BuchTest {

    @Test
    public void turmLaesstNiniFliegenUndBlaettertDreiSekundenNachDerLandung() {
        Scene10Interface.Scene10 s = zuSeite(10);
        s.szene2_turm.performClick();
        // Exactly one play each of the flight sound and the spoken line, right after the tap.
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene101));
        niniLandetUndBlaettert(s.szene1_nini2, s.szene2_nini3);
    }

    @Test
    public void baumUndWurmLassenDenBaumHuepfen() {
        Scene10Interface.Scene10 s = zuSeite(10);
        s.szene2_baum.performClick();
        assertNotNull(s.szene2_baum.getAnimation());
        assertTrue(vibriert());
        // 600 ms of looper time, then clearAnimation, so the next assertNotNull proves that the
        // worm's tap set a new animation and no old one remained.
        laufen(600);
        s.szene2_baum.clearAnimation();
        s.szene2_wurm.performClick();
        assertNotNull(s.szene2_baum.getAnimation());
        assertTrue(vibriert());
    }

    @Test
    public void schneckeWechseltIhreBilderWaehrendNiniBlinzelt() throws InterruptedException {
        Scene10Interface.Scene10 s = zuSeite(10);
        schneckeUndNiniWechselnIhreBilder(s.szene2_nini1, s.szene2_schnecke);
    }

    @Test
    public void musikNachDerStimmeWiederLaut() {
        Scene10Interface.Scene10 s = zuSeite(10);
        musikKommtNachDerStimmeZurueck(s.hintergrund);
    }
}
