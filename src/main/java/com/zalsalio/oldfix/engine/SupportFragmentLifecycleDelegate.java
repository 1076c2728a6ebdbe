/*
 * Forwards each fragment view creation to IActivityLifecycle.notifyPageChange for the hosting
 * Activity, so fragment views get the same page pass as activity content. A view whose context is
 * not itself an Activity, such as a wrapping ContextThemeWrapper, is ignored.
 */
package com.zalsalio.oldfix.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 监听 Fragment View 生命周期的回调
 */
public class SupportFragmentLifecycleDelegate extends FragmentManager.FragmentLifecycleCallbacks {

    IActivityLifecycle activityLifecycle;

    public SupportFragmentLifecycleDelegate(IActivityLifecycle activityLifecycle) {
        this.activityLifecycle = activityLifecycle;
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        if(v.getContext() instanceof Activity){
            activityLifecycle.notifyPageChange((Activity) v.getContext());
        }
    }
}
