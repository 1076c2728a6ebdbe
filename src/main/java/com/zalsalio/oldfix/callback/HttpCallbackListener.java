/*
 * Reports the result of an HTTP call: the response text on success, or a message text on failure.
 */
package com.zalsalio.oldfix.callback;

public interface HttpCallbackListener {
    void onSuccess(String response);
    void onFailed(String e);
}
