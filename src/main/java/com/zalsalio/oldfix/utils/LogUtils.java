/*
 * Holds the switch that PLog reads; it starts false, and the code here only ever sets it to true.
 */
package com.zalsalio.oldfix.utils;

public class LogUtils {

    static boolean open;

    /**
     * From now on PLog writes to the log.
     */
    public static void openLog() {
        open = true;
    }
}
