/*
 * Robolectric tests that switch AutoPlay on and drive the clocks until the book turns its pages by
 * itself. Each waiting loop alternates looper time (laufen) with real time (warte) and has a fixed
 * bound, so a page that never turns fails the page assertion instead of hanging the run.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.Window;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AutoPlayTest extends BuchTest {

    /**
     * Each page's voice leads to its first swipe, the voice after it to the next page; the test
     * only lets the clock run, and the real time that the pages' timers and page 7's scroll take.
     * The voices last 8 s here, as a voice does, so that each page has placed its figures and
     * played out its first swipe's animations before it is left.
     */
    @Test
    public void mitAutoPlayBlaettertDasBuchVonSelbstBisSeite12() throws IllegalAccessException {
        // 900 ms of real time passes the 800 ms after which a page starts its animations.
        warte(900);
        stimmenDauer(8000);
        menue(MainActivity.AUTOPLAY);
        for (int seite = 1; seite < 12; seite++) {
            assertEquals(seite, activity.seite);
            // 150 rounds of 500 ms looper time and 100 ms real time bound each page to 75 s of
            // looper time.
            for (int i = 0; i < 150 && activity.seite == seite; i++) {
                if (seite == 7) {
                    scrollAbwarten();
                }
                laufen(500);
                warte(100);
            }
            // Gives each new page the same 900 ms of real time that page 1 had before the loop.
            warte(900);
        }
        assertEquals(12, activity.seite);
    }

    /**
     * With the narrator switched off first, AutoPlay turns it on for the pages made after it too:
     * page 2 narrates, and its voice turns the book on. The switches are tapped in the window's own
     * options menu, which shows the narrator on again.
     */
    @Test
    public void autoPlayNachAusgeschaltetemSprecherBlaettertBisSeite3() throws IllegalAccessException {
        warte(900);
        stimmenDauer(8000);
        optionsMenue().performIdentifierAction(MainActivity.SPRECHER, 0);
        assertFalse(optionsMenue().findItem(MainActivity.SPRECHER).isChecked());
        optionsMenue().performIdentifierAction(MainActivity.AUTOPLAY, 0);
        abarbeiten();
        // Reading the check mark from the same window menu shows that invalidateOptionsMenu
        // rebuilt it with sprecherOn set to true.
        assertTrue(optionsMenue().findItem(MainActivity.SPRECHER).isChecked());
        // Up to 300 rounds, twice the bound of the other test, because this loop covers two page
        // turns.
        for (int i = 0; i < 300 && activity.seite < 3; i++) {
            laufen(500);
            warte(100);
        }
        assertEquals(3, activity.seite);
        warte(900);
    }

    Menu optionsMenue() {
        // Reaches the options panel's menu through the window's internals by reflection, so the
        // test sees the menu the activity built for display.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }
}
