// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo), which no registry serves: reading
// the QQ user's profile needs QQ's server, which can't be had here, so it answers onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(Tencent.ERROR_UNAVAILABLE, Tencent.UNAVAILABLE_MESSAGE,
                    "QQ user info is not available"));
        }
    }
}
