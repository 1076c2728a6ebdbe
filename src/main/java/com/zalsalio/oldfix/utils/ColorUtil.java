/*
 * Formats three color components as a lowercase #rrggbb string, with two hex digits each for
 * values 0 to 255.
 */
package com.zalsalio.oldfix.utils;

import java.util.Locale;

public class ColorUtil {

    /**
     * For example 255, 128, 0 gives "#ff8000".
     */
    public static String rgb2Hex(int r, int g, int b) {
        return String.format(Locale.US, "#%02x%02x%02x", r, g, b);
    }
}
