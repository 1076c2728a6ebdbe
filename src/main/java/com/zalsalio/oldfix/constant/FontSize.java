package com.zalsalio.oldfix.constant;

/**
 * Font scale factors relative to NORMAL; MAX makes text 30% larger.
 */
public class FontSize {

    public static float NORMAL= (float) 1.0;
    public static float MID= (float) 1.15;
    public static float MAX= (float) 1.3;
}
