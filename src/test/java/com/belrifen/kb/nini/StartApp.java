package com.belrifen.kb.nini;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app under Robolectric, which is its host here, on a
 * 640x400 landscape screen, and writes a screenshot of the page to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the curtain opens, and 800 ms later the page starts its animations
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("Seite " + activity.seite + ": " + activity.szene.getClass().getSimpleName()
                + ", Vorhang " + (activity.vorhang.getVisibility() == View.VISIBLE ? "zu" : "offen"));
        System.out.println("Text: " + ((TextView) activity.findViewById(R.id.text)).getText());

        View decor = activity.getWindow().getDecorView();
        Bitmap bild = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bild));
        File datei = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(datei)) {
            bild.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + datei.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
