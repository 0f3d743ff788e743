// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves:
// the link to the Alipay app. No Alipay app is installed here, so nothing can be sent.
package com.alipay.share.sdk.openapi;

public class IAPApi {
    IAPApi() {
    }

    public boolean isZFBAppInstalled() {
        return false;
    }

    /** Hands the message to the Alipay app; without it nothing is sent (false). */
    public boolean sendReq(SendMessageToZFB.Req req) {
        return false;
    }
}
