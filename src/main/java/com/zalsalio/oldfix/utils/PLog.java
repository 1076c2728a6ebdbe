/*
 * Writes error-level messages under the tag OldFix when logging is switched on; a null message is
 * logged as "null".
 */
package com.zalsalio.oldfix.utils;

import android.util.Log;

public class PLog {

    private static final String TAG = "OldFix";

    /**
     * Logs only once LogUtils.openLog() has been called.
     */
    public static void e(String msg) {
        if (LogUtils.open) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
