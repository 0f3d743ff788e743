// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves.
// The Alipay app can't be had here: the api it creates reports Alipay as not installed.
package com.alipay.share.sdk.openapi;

import android.content.Context;

public final class APAPIFactory {
    private APAPIFactory() {
    }

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new IAPApi();
    }
}
