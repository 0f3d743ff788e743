// Stand-in for the Tencent Cloud COS upload SDK (com.tencent.cos.xml), which no registry serves:
// an error answered by the COS service. The stand-in never reaches the service, so it never
// creates one; the type is there for the callback's signature.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    private final String errorMessage;

    public CosXmlServiceException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
