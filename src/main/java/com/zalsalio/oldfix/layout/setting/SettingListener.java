/*
 * Receives both a chosen theme name and a general configuration-change signal.
 */
package com.zalsalio.oldfix.layout.setting;

import com.zalsalio.oldfix.layout.adapter.ThemeAdapter;

public interface SettingListener extends ThemeAdapter.ThemeListener {

    void configChange();

}
