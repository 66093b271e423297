/*
 * Checks page 2, reached through zuSeite(2), so each test builds its own page and nothing carries
 * between tests. A background swipe reaches the host, and the worm starts Nini's flight. Tree and
 * tower jump, but they vibrate only while sound is on. The shared BuchTest checks cover the
 * snail's frames and the music coming back after the voice.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Scene2Test extends BuchTest {

    @Test
    public void wischenErreichtDenHost() {
        Scene2Interface.Scene2 s = zuSeite(2);
        assertTrue(s instanceof Scene2Interface.Scene2);
        // A right-to-left swipe (400 to 100) only clears ersterSwipe. After laufen(500), a
        // left-to-right swipe goes back to page 1.
        wischen(s.bg, 400, 100);
        assertFalse(activity.ersterSwipe);
        laufen(500);
        wischen(s.bg, 100, 400);
        assertEquals(1, activity.seite);
        assertTrue(activity.szene instanceof Scene1Interface.Scene1);
    }

    @Test
    public void wurmLaesstNiniFliegenUndBlaettertDreiSekundenNachDerLandung() {
        Scene2Interface.Scene2 s = zuSeite(2);
        s.szene2_wurm.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene21));
        niniLandetUndBlaettert(s.szene1_nini2, s.szene2_nini3);
    }

    @Test
    public void baumUndTurmHuepfenUndVibrierenNurMitTon() {
        Scene2Interface.Scene2 s = zuSeite(2);
        s.szene2_baum.performClick();
        assertNotNull(s.szene2_baum.getAnimation());
        assertTrue(vibriert());
        // TON is switched off after laufen(600). The tower still gets an animation but vibriert()
        // is false, so vibration follows the sound switch.
        laufen(600);
        menue(MainActivity.TON);
        s.szene2_turm.performClick();
        assertNotNull(s.szene2_turm.getAnimation());
        assertFalse(vibriert());
    }

    @Test
    public void schneckeWechseltIhreBilderWaehrendNiniBlinzelt() throws InterruptedException {
        Scene2Interface.Scene2 s = zuSeite(2);
        schneckeUndNiniWechselnIhreBilder(s.szene2_nini1, s.szene2_schnecke);
    }

    @Test
    public void musikNachDerStimmeWiederLaut() {
        Scene2Interface.Scene2 s = zuSeite(2);
        musikKommtNachDerStimmeZurueck(s.hintergrund);
    }
}
