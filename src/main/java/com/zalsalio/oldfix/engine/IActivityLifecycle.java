/*
 * Contract for the handler that restyles pages: pages are registered and unregistered, single
 * views are initialised, and one page or all pages are updated, either natively or through the web
 * script.
 */
package com.zalsalio.oldfix.engine;

import android.app.Activity;
import android.view.View;

/**
 *
 *         有关界面换肤的生命处理
 */
public interface IActivityLifecycle {
    /**
     * 注册页面
     *
     * @param activity
     */
    void register(Activity activity);

    void reCreate();

    /**
     * Counterpart of register, for a page that is going away.
     */
    void unregister(Activity activity);

    void restartSystem();

    /**
     * 初始化单个view
     * @param parent
     */
    void initView(View parent);

    /**
     * 切换更新单个页面元素
     * @param activity
     */
    void notifyPageChange(Activity activity);

    /**
     * 全局切换更新各个页面
     */
    void notifyAllPageChange();

    /**
     * 全局更新各个页面采用jsPlugin
     */
    void notifyAllPageChangeByJsPlugin();

    void notifyAllPageChangeByStyleChange();

}
