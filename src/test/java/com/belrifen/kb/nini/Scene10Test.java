package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class Scene10Test extends BuchTest {

    @Test
    public void turmLaesstNiniFliegenUndBlaettertDreiSekundenNachDerLandung() {
        Scene10Interface.Scene10 s = zuSeite(10);
        s.szene2_turm.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene101));
        assertEquals(View.VISIBLE, s.szene1_nini2.getVisibility());
        laufen(2600);
        assertEquals(View.VISIBLE, s.szene2_nini3.getVisibility());
        warte(2500);
        assertTrue(activity.ersterSwipe);
        warte(700);
        assertFalse(activity.ersterSwipe);
    }

    @Test
    public void baumUndWurmLassenDenBaumHuepfen() {
        Scene10Interface.Scene10 s = zuSeite(10);
        s.szene2_baum.performClick();
        assertNotNull(s.szene2_baum.getAnimation());
        assertTrue(vibriert());
        laufen(600);
        s.szene2_baum.clearAnimation();
        s.szene2_wurm.performClick();
        assertNotNull(s.szene2_baum.getAnimation());
        assertTrue(vibriert());
    }

    @Test
    public void schneckeWechseltIhreBilderWaehrendNiniBlinzelt() throws InterruptedException {
        Scene10Interface.Scene10 s = zuSeite(10);
        assertTrue(bilder(s.szene2_nini1, 1000).size() > 1);
        assertTrue(bilder(s.szene2_schnecke, 1000).size() > 1);
    }

    @Test
    public void musikNachDerStimmeWiederLaut() {
        Scene10Interface.Scene10 s = zuSeite(10);
        assertEquals(0.1F, shadowOf(s.hintergrund).getLeftVolume(), 0F);
        laufen(1100);
        assertEquals(1F, shadowOf(s.hintergrund).getLeftVolume(), 0F);
    }
}
