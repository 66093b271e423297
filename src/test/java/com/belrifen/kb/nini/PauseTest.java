/*
 * Checks how every page pauses and releases its media players. A create listener, registered
 * before the activity is built, collects every player Robolectric makes so that none can escape
 * the check.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class PauseTest extends BuchTest {

    /** Every player the pages make, from the first page on. */
    final List<MediaPlayer> alleSpieler = new ArrayList<MediaPlayer>();

    @Before
    @Override
    public void starteBuch() throws IllegalAccessException {
        // Registered before super.starteBuch so that page 1's players are caught as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alleSpieler.add(player));
        super.starteBuch();
    }

    /** A page in its second part speaks that part again after a pause, not the first. */
    @Test
    public void nachDerPauseSprichtJedeSeiteIhrenTeil() throws ReflectiveOperationException {
        // The pages whose first swipe starts a second voice, szene<n>b; pages 1, 2, 6 and 10 are
        // not in the list.
        for (int n : new int[] {3, 4, 5, 7, 8, 9, 11, 12}) {
            zuSeiteMitFiguren(n);
            // The first swipe moves the page into its second part.
            blaettern("RIGHT2LEFT");
            controller.pause().resume();
            abarbeiten();
            assertTrue("Seite " + n, spielt(spieler("stimme"), R.raw.class.getField("szene" + n + "b").getInt(null)));
            // Lets the b voice and the first swipe's animations run out before the next page.
            laufen(3500);
        }
    }

    /** Each page releases every player it made, those made before its first resume too. */
    @Test
    public void jedeSeiteGibtIhreSpielerFrei() {
        zuSeite(12);
        // The shown page's two players are still in use, so they are removed before every other
        // player must be in END, the state after release.
        alleSpieler.remove(spieler("stimme"));
        alleSpieler.remove(spieler("hintergrund"));
        for (MediaPlayer p : alleSpieler) {
            assertEquals(shadowOf(p).getDataSource().toString(), ShadowMediaPlayer.State.END, shadowOf(p).getState());
        }
    }
}
