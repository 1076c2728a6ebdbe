/*
 * No-argument callback fired after a settings panel changes configuration.
 */
package com.zalsalio.oldfix.layout.setting;

public interface ConfigChangeListener {

    void change();

}
