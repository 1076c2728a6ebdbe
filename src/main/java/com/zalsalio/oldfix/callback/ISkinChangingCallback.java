/*
 * Hooks for the start, failure and completion of a skin change. DEFAULT_SKIN_CHANGING_CALLBACK is
 * one shared implementation whose methods all do nothing, for callers that need no notification.
 */
package com.zalsalio.oldfix.callback;

public interface ISkinChangingCallback {

    DefaultSkinChangingCallback DEFAULT_SKIN_CHANGING_CALLBACK = new DefaultSkinChangingCallback();

    void onStart();
    void onError(Exception e);
    void onComplete();

    /**
     * Every method has an empty body, so one shared instance is enough.
     */
    class DefaultSkinChangingCallback implements ISkinChangingCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onComplete() {

        }
    }
}
