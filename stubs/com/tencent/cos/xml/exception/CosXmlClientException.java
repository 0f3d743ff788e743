// Stand-in for the Tencent Cloud COS upload SDK (com.tencent.cos.xml), which no registry serves:
// an error on the client side of a COS call; here it says the service is unavailable.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    /** The COS service can't be reached from this machine. */
    public static final int SERVICE_UNAVAILABLE = -1;

    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
