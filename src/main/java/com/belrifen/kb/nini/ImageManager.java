/*
 * Caches decoded bitmaps by resource id and carries a flag that other threads poll. getBitmap
 * decodes a bitmap only on a miss and stores the result, so repeated calls for one id return the
 * same object. recycleBitmaps recycles every cached bitmap and empties the map, so a later
 * getBitmap decodes afresh.
 */
package com.belrifen.kb.nini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Decodes the drawables of one scene. Each bitmap is decoded once and handed on again on every
 * later call, until recycleBitmaps() frees them all. The frame tasks read isActive() to know whether
 * the scene still shows.
 */
public class ImageManager {

    private final Context context;
    private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    /**
     * volatile, so a frame task on another thread sees a setActive(false) made on the main thread
     * without any locking.
     */
    private volatile boolean active = true;

    public ImageManager(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap(int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void recycleBitmaps() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
