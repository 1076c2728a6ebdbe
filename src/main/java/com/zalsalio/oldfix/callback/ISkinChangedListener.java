/*
 * A single hook with no arguments, for reacting to a skin change.
 */
package com.zalsalio.oldfix.callback;

public interface ISkinChangedListener {

    void onSkinChanged();
}
