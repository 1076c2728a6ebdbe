/*
 * Wraps a click listener so that a single tap, when the engine is enabled, strokes and speaks the
 * view through HookSetOnClickListenerHelper. Only a second tap within 800 ms runs the wrapped
 * listener. Tap times live in a static map shared by all proxies, keyed by the view's toString.
 */
package com.zalsalio.oldfix.manager;

import android.view.View;

import com.zalsalio.oldfix.engine.OldFixEngine;

import java.util.HashMap;

/**
 * 抽象一层接管，截获点击事件
 */
public class ProxyOnClickListener implements View.OnClickListener {

    View.OnClickListener listener;

    public ProxyOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        //计算两次点击的时间
        Long old = clickTime.get(view.toString());
        // A view with no recorded time counts as last tapped at 0, so its first tap always falls
        // outside the window.
        old = old == null ? 0 : old;
        long curr = System.currentTimeMillis();
        if (curr - old <= mistiming) {
            //双击时执行原点击事件
            if (listener != null) {
                listener.onClick(view);
            }
        } else {
            // A passing second tap does not update the time, so with taps at 0, 500 and 900 ms the
            // second runs the listener and the third strokes again.
            clickTime.put(view.toString(), curr);
            if (OldFixEngine.getInstance().isOldFixEnable()) {
                //描边、语音
                HookSetOnClickListenerHelper.doStrokeAndSpeakView(view);
            }

        }

    }

    private static final HashMap<String, Long> clickTime = new HashMap<>();

    private final long mistiming = 800L;
}
