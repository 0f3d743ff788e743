// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves:
// the result of reading an ID card from a picture: a status (1 = read) and the card's fields.
package com.yunmai.android.vo;

public class IDCard {
    /** The picture was read. */
    public static final int STATUS_OK = 1;
    /** The recognition engine could not be started. */
    public static final int STATUS_ENGINE_UNAVAILABLE = 9;

    private final int recogStatus;
    private String name;
    private String sex;
    private String ethnicity;
    private String birth;
    private String address;
    private String cardNo;
    private String authority;

    public IDCard(int recogStatus) {
        this.recogStatus = recogStatus;
    }

    public int getRecogStatus() {
        return recogStatus;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public String toString() {
        return "IDCard{recogStatus=" + recogStatus + ", name=" + name + ", cardNo=" + cardNo + "}";
    }
}
