// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi), which no registry serves:
// an image to share, as encoded bytes.
package com.alipay.share.sdk.openapi;

public class APImageObject implements APMediaMessage.IMediaObject {
    public byte[] imageData;
}
