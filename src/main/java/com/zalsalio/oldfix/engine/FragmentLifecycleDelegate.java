/*
 * Forwards fragment lifecycle events to an IActivityLifecycle handler so that the hosting page is
 * restyled whenever a fragment builds its views or comes back to the foreground. The handler is
 * given once, in the constructor, and is shared by both callbacks.
 */
package com.zalsalio.oldfix.engine;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

/**
 * <p>即<code>Activity</code>内部的<code>Fragment</code>的生命周期回调，可根据业务模块酌情加入，主要
 * 处理一些在<code>Fragment</code>生命周期控制的操作</p>
 */

public class FragmentLifecycleDelegate extends FragmentManager.FragmentLifecycleCallbacks {

    IActivityLifecycle activityLifecycle;

    public FragmentLifecycleDelegate(IActivityLifecycle activityLifecycle) {
        this.activityLifecycle = activityLifecycle;
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        // The host page is taken from the new view's context cast to Activity, so this callback
        // relies on that context being the Activity itself.
        activityLifecycle.notifyPageChange((Activity) v.getContext());
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        // Runs on every resume, so a page is restyled again each time one of its fragments returns
        // to the foreground.
        activityLifecycle.notifyPageChange(f.getActivity());
    }
}
