/*
 * A GradientDrawable subclass that adds no fields, methods or behavior of its own.
 */
package com.zalsalio.oldfix.manager;

import android.graphics.drawable.GradientDrawable;

public class OldGradientDrawable extends GradientDrawable {

}
