/*
 * Loops over pages 1 to 12 with zuSeiteMitFiguren and toggles the narrator and sound switches on
 * each page. The players must come back when switched on again, both directly and after a pause
 * and resume while off. While switched off, a player must sit in a STARTBAR state, because the
 * test player would start from any state. The AutoPlay loop checks that toggling the narrator
 * keeps the end of the voice sending the page on.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.EnumSet;

public class SchalterTest extends BuchTest {

    /** A device's player starts only from these states, Robolectric's from any. */
    static final EnumSet<State> STARTBAR = EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED);

    /**
     * On every page the narrator and the sound play again when they are switched off and on, and
     * when they are switched on after a pause and resume with them off.
     */
    @Test
    public void sprecherUndTonKommenAufJederSeiteWieder() {
        for (int n = 1; n <= 12; n++) {
            zuSeiteMitFiguren(n);
            ausUndAn(n, false);
            ausUndAn(n, true);
        }
    }

    /**
     * The narrator switched off and on under AutoPlay keeps AutoPlay's listener: the end of the
     * voice still sends the page forward.
     */
    @Test
    public void sprecherAnUnterAutoPlayBlaettertAufJederSeiteWeiter() {
        for (int n = 1; n <= 12; n++) {
            zuSeiteMitFiguren(n);
            menue(MainActivity.AUTOPLAY);
            menue(MainActivity.SPRECHER);
            menue(MainActivity.SPRECHER);
            // Up to 60 rounds of laufen(500) and warte(100) wait for the voice end to clear
            // ersterSwipe. The loop stops as soon as it is false, and AUTOPLAY is switched off
            // again before the next page.
            for (int i = 0; i < 60 && activity.ersterSwipe; i++) {
                laufen(500);
                warte(100);
            }
            assertFalse("Seite " + n, activity.ersterSwipe);
            menue(MainActivity.AUTOPLAY);
            laufen(3500);
        }
    }

    /**
     * Switches narrator and sound off, optionally pauses and resumes with them off, and requires
     * both players in a STARTBAR state. It then switches them on and requires both to play.
     * spieler finds a player by its name, and n and pause only label the failure messages.
     */
    void ausUndAn(int n, boolean pause) {
        menue(MainActivity.SPRECHER);
        menue(MainActivity.TON);
        if (pause) {
            controller.pause().resume();
            abarbeiten();
        }
        String wie = "Seite " + n + (pause ? " nach Pause" : "");
        assertTrue(wie + ": Sprecher", STARTBAR.contains(shadowOf(spieler("stimme")).getState()));
        assertTrue(wie + ": Ton", STARTBAR.contains(shadowOf(spieler("hintergrund")).getState()));
        menue(MainActivity.SPRECHER);
        menue(MainActivity.TON);
        assertTrue(wie + ": Sprecher an", spielt(spieler("stimme")));
        assertTrue(wie + ": Ton an", spielt(spieler("hintergrund")));
    }
}
