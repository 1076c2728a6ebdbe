package com.zalsalio.oldfix.engine;

/**
 * error() carries no cause; callers learn only that the request failed.
 */
public interface ApiCallBack<T> {
    void success(T data);
    void error();
}
