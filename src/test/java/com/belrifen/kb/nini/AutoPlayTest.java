package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AutoPlayTest extends BuchTest {

    /**
     * Each page's voice leads to its first swipe, the voice after it to the next page; the test
     * only lets the clock run, and the real time that the pages' timers and page 7's scroll take.
     * The voices last 8 s here, as a voice does, so that each page has placed its figures and
     * played out its first swipe's animations before it is left.
     */
    @Test
    public void mitAutoPlayBlaettertDasBuchVonSelbstBisSeite12() throws IllegalAccessException {
        warte(900);
        stimmenDauer(8000);
        menue(MainActivity.AUTOPLAY);
        for (int seite = 1; seite < 12; seite++) {
            assertEquals(seite, activity.seite);
            for (int i = 0; i < 150 && activity.seite == seite; i++) {
                if (seite == 7) {
                    scrollAbwarten();
                }
                laufen(500);
                warte(100);
            }
            warte(900);
        }
        assertEquals(12, activity.seite);
    }
}
