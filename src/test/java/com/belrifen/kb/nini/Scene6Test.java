/*
 * Runs page 2's checks on page 6 through the same BuchTest helpers. Here the tree, not the worm,
 * starts Nini's flight, with textszene61 as its text sound. The tower test has no switch step, so
 * with sound on it must both jump and vibrate.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Scene6Test extends BuchTest {

    @Test
    public void baumLaesstNiniFliegenUndBlaettertDreiSekundenNachDerLandung() {
        Scene6Interface.Scene6 s = zuSeite(6);
        // Page 6's views keep the szene1_ and szene2_ names, so the shared helpers take them
        // unchanged.
        s.szene2_baum.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene61));
        niniLandetUndBlaettert(s.szene1_nini2, s.szene2_nini3);
    }

    @Test
    public void turmHuepftUndVibriert() {
        Scene6Interface.Scene6 s = zuSeite(6);
        s.szene2_turm.performClick();
        assertNotNull(s.szene2_turm.getAnimation());
        assertTrue(vibriert());
    }

    @Test
    public void schneckeWechseltIhreBilderWaehrendNiniBlinzelt() throws InterruptedException {
        Scene6Interface.Scene6 s = zuSeite(6);
        schneckeUndNiniWechselnIhreBilder(s.szene2_nini1, s.szene2_schnecke);
    }

    @Test
    public void musikNachDerStimmeWiederLaut() {
        Scene6Interface.Scene6 s = zuSeite(6);
        musikKommtNachDerStimmeZurueck(s.hintergrund);
    }
}
