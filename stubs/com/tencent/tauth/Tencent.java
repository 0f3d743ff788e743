// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), which no registry serves. QQ (the app
// and its sign-in service) can't be had here: login never opens a session and answers onError
// "QQ服务不可用"; no activity result is ever a QQ result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** Error code of every call: QQ is not available on this device. */
    public static final int ERROR_UNAVAILABLE = -6;
    public static final String UNAVAILABLE_MESSAGE = "QQ服务不可用";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** No QQ sign-in without QQ: no session is ever valid. */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE_MESSAGE, "QQ login is not available"));
        }
        return ERROR_UNAVAILABLE;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    /** Whether this activity result came from QQ; never here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
