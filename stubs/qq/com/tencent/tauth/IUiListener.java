// Stand-in for the QQ SDK (com.tencent.tauth), which is not served with the members ShareHelper
// calls: the callback of a QQ share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
