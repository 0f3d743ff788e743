// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves:
// what the bank card scanner read: the card number, where it sits on the picture, and the
// picture's file.
package com.yunmai.cc.bank.card.vo;

import java.io.Serializable;

public class BankCardInfo implements Serializable {
    private String num;
    private int[] numRect;
    private String imgPath;

    public BankCardInfo(String num, int[] numRect, String imgPath) {
        this.num = num;
        this.numRect = numRect;
        this.imgPath = imgPath;
    }

    public String getNum() {
        return num;
    }

    public int[] getNumRect() {
        return numRect;
    }

    public String getImgPath() {
        return imgPath;
    }
}
