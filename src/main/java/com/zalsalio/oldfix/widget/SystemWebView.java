/*
 * A plain WebView subclass with the code constructor and the (Context, AttributeSet) constructor
 * that layout inflation calls.
 */
package com.zalsalio.oldfix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The care web screen's WebView (the "web" view of activity_web).
 */
public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
