/*
 * Shows one page fragment at a time in R.id.seite, with a curtain view laid over it while the page
 * is built. zeigeSeite swaps pages, and the pages are found and wired by reflection on class and
 * member names, so every page class must keep those names. Two handlers run on the main thread:
 * gestureHandler turns page-turn messages into zeigeSeite calls or a first-swipe signal, and
 * vorhangHandler hides the curtain. The options menu flips three settings, which reach every new
 * page through newInstance and the shown page through its handlers.
 */
package com.belrifen.kb.nini;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Hosts the pages of the book. Each page is a fragment nested in its SceneNInterface, with the same
 * outside: the host creates it through newInstance, hands it the gesture and curtain handlers and
 * talks to it through the handlers it hands back.
 */
public class MainActivity extends FragmentActivity {

    /** The pages of the book: Scene1 to Scene{SEITEN}. */
    static final int SEITEN = 12;

    /* menu items */
    static final int SPRECHER = 1;
    static final int TON = 2;
    static final int AUTOPLAY = 3;

    /*OPTIONEN & EINSTELLUNGEN, passed to every new page*/
    boolean autoPlay = false;
    boolean soundOn = true;
    boolean sprecherOn = true;

    /**
     * The 1-based number of the shown page, kept within 1..SEITEN by the guards in gestureHandler.
     */
    int seite;
    /**
     * Set to true by every zeigeSeite, so each page spends one forward swipe on its own first
     * swipe before a forward swipe can turn it.
     */
    boolean ersterSwipe;
    /**
     * Null only before the first zeigeSeite; szenenHandler relies on it being set.
     */
    Fragment szene;
    View vorhang;

    /**
     * A page asks for a page turn with "direction". The first RIGHT2LEFT on a page goes to its
     * firstSwipeHandler, every later one turns to the next page; LEFT2RIGHT turns back.
     */
    final Handler gestureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message without the "direction" key yields null, which matches neither branch and
            // is ignored.
            String direction = msg.getData().getString("direction");
            if ("RIGHT2LEFT".equals(direction)) {
                if (ersterSwipe) {
                    ersterSwipe = false;
                    // Fetched fresh from szene on every swipe, so the signal always goes to the
                    // page now shown.
                    szenenHandler("getFirstSwipeHandler").sendEmptyMessage(0);
                } else if (seite < SEITEN) {
                    zeigeSeite(seite + 1);
                }
            } else if ("LEFT2RIGHT".equals(direction) && seite > 1) {
                zeigeSeite(seite - 1);
            }
        }
    };

    /** The page has placed its pictures: the curtain opens. */
    final Handler vorhangHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message hides the curtain, whatever it carries; the next zeigeSeite shows it
            // again.
            vorhang.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        vorhang = findViewById(R.id.vorhang);
        // Every onCreate shows page 1, whatever savedInstanceState holds.
        zeigeSeite(1);
    }

    /** The page that is left stops its animations once the new one stands in its place. */
    void zeigeSeite(int neueSeite) {
        // The old page's stop handler must be fetched before szene is replaced, since afterwards
        // szenenHandler would reach the new page.
        Handler aniStop = szene == null ? null : szenenHandler("getAniStopHandler");
        // The curtain covers the swap until the new page signals through vorhangHandler.
        vorhang.setVisibility(View.VISIBLE);
        seite = neueSeite;
        ersterSwipe = true;
        szene = neueSzene(neueSeite);
        getSupportFragmentManager().beginTransaction().replace(R.id.seite, szene).commit();
        // Runs the replace at once, so the new page is attached and the old one removed before the
        // stop message goes out.
        getSupportFragmentManager().executePendingTransactions();
        if (aniStop != null) {
            // Goes through the old page's own handler, so it reaches the old page even though
            // szene already points to the new one.
            aniStop.sendEmptyMessage(0);
        }
    }

    /** SceneNInterface.SceneN.newInstance with the screen size and the current settings. */
    Fragment neueSzene(int n) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            // For n = 3 this loads the nested class Scene3 inside <package>.Scene3Interface.
            Class<?> c = Class.forName(getPackageName() + ".Scene" + n + "Interface$Scene" + n);
            // The parameter types must match newInstance exactly: width and height in pixels, then
            // autoPlay, soundOn and sprecherOn.
            Fragment f = (Fragment) c.getMethod("newInstance", int.class, int.class, boolean.class, boolean.class, boolean.class)
                    .invoke(null, metrics.widthPixels, metrics.heightPixels, autoPlay, soundOn, sprecherOn);
            c.getMethod("setGestureHandler", Handler.class).invoke(f, gestureHandler);
            c.getMethod("setVorhangHandler", Handler.class).invoke(f, vorhangHandler);
            return f;
        } catch (ReflectiveOperationException e) {
            // A missing page class or member ends the app here, with the page number in the
            // message, rather than returning null.
            throw new IllegalStateException("Scene" + n, e);
        }
    }

    /** A handler of the shown page: a getter such as getFirstSwipeHandler, or a field such as tonHandler. */
    Handler szenenHandler(String name) {
        try {
            // Names starting with "get" are called as public no-argument methods, all others are
            // read as public fields; either must hold a Handler, or the cast fails.
            return (Handler) (name.startsWith("get") ? szene.getClass().getMethod(name).invoke(szene)
                    : szene.getClass().getField(name).get(szene));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The check marks are taken from the fields each time the menu is built, and
        // invalidateOptionsMenu rebuilds it after AutoPlay changes sprecherOn.
        menu.add(0, SPRECHER, 0, R.string.sprecher).setCheckable(true).setChecked(sprecherOn);
        menu.add(0, TON, 0, R.string.ton).setCheckable(true).setChecked(soundOn);
        menu.add(0, AUTOPLAY, 0, R.string.autoplay).setCheckable(true).setChecked(autoPlay);
        return true;
    }

    /**
     * Flips a setting and tells the shown page with "switch" = "ON" or "OFF". AutoPlay switched on
     * turns the narrator on too, for the pages created after it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean an;
        String handler;
        if (item.getItemId() == SPRECHER) {
            an = sprecherOn = !sprecherOn;
            handler = "sprecherHandler";
        } else if (item.getItemId() == TON) {
            an = soundOn = !soundOn;
            handler = "tonHandler";
        } else if (item.getItemId() == AUTOPLAY) {
            an = autoPlay = !autoPlay;
            // Switching AutoPlay on forces sprecherOn to true; switching it off leaves sprecherOn
            // as it was. Only the page's autoPlayHandler gets a message here.
            sprecherOn |= autoPlay;
            invalidateOptionsMenu();
            handler = "autoPlayHandler";
        } else {
            return super.onOptionsItemSelected(item);
        }
        item.setChecked(an);
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("switch", an ? "ON" : "OFF");
        msg.setData(b);
        // The handler is read from the shown page at the moment of the tap.
        szenenHandler(handler).sendMessage(msg);
        return true;
    }
}
