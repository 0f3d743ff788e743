// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves:
// the request that sends a message to the Alipay app.
package com.alipay.share.sdk.openapi;

public final class SendMessageToZFB {
    private SendMessageToZFB() {
    }

    public static class Req {
        public String transaction;
        public APMediaMessage message;
    }
}
