// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the answer of a QQ
// call (login, user info). With the stand-in every call ends in onError (QQ unavailable).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
