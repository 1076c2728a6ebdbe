/*
 * Captures a view's current drawing as an ARGB_8888 bitmap.
 */
package com.zalsalio.oldfix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ConvertUtils {

    /**
     * Draws the view into a bitmap of its size; null for a view that has no size yet.
     */
    public static Bitmap toBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // Four bytes per pixel, so a 1080x1920 view needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws at the current size without measuring or laying out again.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
