/*
 * Three text scale factors: 1.0, 1.15 and 1.3. They are non-final, so any code can reassign them.
 */
package com.zalsalio.oldfix.constant;

public class FontSize {

    public static float NORMAL= 1.0f;
    public static float MID= 1.15f;
    public static float MAX= 1.3f;
}
