package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class Scene6Test extends BuchTest {

    @Test
    public void baumLaesstNiniFliegenUndBlaettertDreiSekundenNachDerLandung() {
        Scene6Interface.Scene6 s = zuSeite(6);
        s.szene2_baum.performClick();
        assertEquals(1, gespielt(s.mSoundManager, R.raw.flug));
        assertEquals(1, gespielt(s.mSoundManager, R.raw.textszene61));
        assertEquals(View.VISIBLE, s.szene1_nini2.getVisibility());
        laufen(2600);
        assertEquals(View.VISIBLE, s.szene2_nini3.getVisibility());
        warte(2500);
        assertTrue(activity.ersterSwipe);
        warte(700);
        assertFalse(activity.ersterSwipe);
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
        assertTrue(bilder(s.szene2_nini1, 1000).size() > 1);
        assertTrue(bilder(s.szene2_schnecke, 1000).size() > 1);
    }

    @Test
    public void musikNachDerStimmeWiederLaut() {
        Scene6Interface.Scene6 s = zuSeite(6);
        assertEquals(0.1F, shadowOf(s.hintergrund).getLeftVolume(), 0F);
        laufen(1100);
        assertEquals(1F, shadowOf(s.hintergrund).getLeftVolume(), 0F);
    }
}
