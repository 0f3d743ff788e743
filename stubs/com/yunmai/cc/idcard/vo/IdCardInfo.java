// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves:
// what the ID card scanner read: the characters as GBK JSON bytes.
package com.yunmai.cc.idcard.vo;

public class IdCardInfo {
    private final byte[] charInfo;

    public IdCardInfo(byte[] charInfo) {
        this.charInfo = charInfo;
    }

    public byte[] getCharInfo() {
        return charInfo;
    }
}
