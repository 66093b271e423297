/*
 * Checks page 9. Background taps send Nini and Karla flying in turn, each over two flier views
 * with its own whoosh. Each flier hides again after about two seconds. The first swipe launches
 * both first fliers at once, together with part b's text and voice.
 */
package com.belrifen.kb.nini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class Scene9Test extends BuchTest {

    @Test
    public void hintergrundTippenLaesstAbwechselndNiniUndKarlaFliegen() {
        Scene9Interface.Scene9 s = zuSeite(9);
        ImageView[] flieger = {s.szene9_nini1, s.szene9_karla1, s.szene9_nini2, s.szene9_karla2};
        int[] whoosh = {R.raw.whoosh1, R.raw.whoosh2, R.raw.whoosh1, R.raw.whoosh2};
        // The taps go Nini, Karla, Nini, Karla. i / 2 + 1 gives the whoosh count after each tap:
        // 1, 1, 2 and 2, since each sound is heard a second time on taps 3 and 4.
        for (int i = 0; i < 4; i++) {
            s.bg.performClick();
            assertEquals(View.VISIBLE, flieger[i].getVisibility());
            assertEquals(i / 2 + 1, gespielt(s.mSoundManager, whoosh[i]));
            laufen(2100);
            assertEquals(View.INVISIBLE, flieger[i].getVisibility());
        }
        // After the four taps, each of the two text sounds has played twice.
        assertEquals(2, gespielt(s.mSoundManager, R.raw.textszene9a2));
        assertEquals(2, gespielt(s.mSoundManager, R.raw.textszene9a1));
    }

    @Test
    public void ersterSwipeLaesstBeideFliegen() {
        Scene9Interface.Scene9 s = zuSeite(9);
        blaettern("RIGHT2LEFT");
        assertEquals(View.VISIBLE, s.szene9_nini1.getVisibility());
        assertEquals(View.VISIBLE, s.szene9_karla1.getVisibility());
        assertTrue(text().startsWith("Seite 9, Teil b"));
        assertTrue(spielt(s.stimme, R.raw.szene9b));
    }
}
