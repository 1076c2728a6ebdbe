/*
 * Reports whether touch exploration, the mode screen readers such as TalkBack enable, is on, and
 * returns false when the accessibility service is unavailable.
 */
package com.zalsalio.oldfix.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class TalkBackUtils {

    public static boolean getTalkBackState(Context context) {
        AccessibilityManager am = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null)
            return false;
        return am.isTouchExplorationEnabled();
    }
}
