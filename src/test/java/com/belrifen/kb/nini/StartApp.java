/*
 * Serves as a runner, not a check: start() has no assertions, and its results are the printed
 * lines and the PNG file. The page number comes from the seite system property through
 * Integer.getInteger, with 1 when it is unset.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric, which is its host here, on a
 * 640x400 landscape screen, turns forward to page -Dseite=N (default 1), prints the page shown
 * and its text, and writes a screenshot of it to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class StartApp extends BuchTest {

    @Test
    public void start() throws Exception {
        // the curtain opens, and 800 ms later the page starts its animations
        zuSeite(Integer.getInteger("seite", 1));
        // laufen(300) lets the page's pending start work run before its state is read and drawn.
        laufen(300);
        System.out.println("Seite " + activity.seite + ": " + activity.szene.getClass().getSimpleName()
                + ", Vorhang " + (activity.vorhang.getVisibility() == View.VISIBLE ? "zu" : "offen"));
        System.out.println("Text: " + text());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so it covers the whole window as laid out under
        // the configured qualifiers.
        Bitmap bild = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bild));
        File datei = new File("target/screenshot.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(datei)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bild.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + datei.getAbsolutePath());
    }
}
