/*
 * Renders a laid-out view and its children into a new bitmap of the given config; the view must
 * already be measured, because a zero width or height makes createBitmap throw.
 */
package com.galvara.writedance_core.Helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view, with its children, into a new bitmap of the view's size.
 */
public class GrabIt {

    public static Bitmap takeScreenshot(View pView, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(pView.getWidth(), pView.getHeight(), config);
        pView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
