/*
 * A static helper that adds a view to a RelativeLayout, taking its size and margins from a bitmap
 * and the background's scale.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PictureTools {

    /**
     * Places a view the size of the bitmap at x, y, given as fractions of the background's width
     * hgW and height hgH. Size and place are scaled by zoomFaktor percent, like the background,
     * and shifted by the offsets its crop cut off. With showBitmap the view, an ImageView, shows
     * the bitmap.
     */
    public static void placeImage(View view, Bitmap bitmap, float x, float y, int offsetB, int offsetH,
                                  float hgW, float hgH, boolean showBitmap, RelativeLayout parent, float zoomFaktor) {
        // Example: a 200x100 bitmap at zoomFaktor 150 gets a 300x150 view; the int casts truncate
        // any fraction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (bitmap.getWidth() * zoomFaktor / 100F), (int) (bitmap.getHeight() * zoomFaktor / 100F));
        // With x = 0.5, hgW = 800, zoomFaktor 150 and offsetB 100, leftMargin = 600 - 100 = 500.
        params.leftMargin = (int) (x * hgW * zoomFaktor / 100F) - offsetB;
        params.topMargin = (int) (y * hgH * zoomFaktor / 100F) - offsetH;
        parent.addView(view, params);
        // Without showBitmap the view need not be an ImageView; the bitmap then sets only its
        // size.
        if (showBitmap) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }
}
