/*
 * Maps the landlord profile in T_UserInfo: nickname, signature, area, phone, email, avatar URL, a
 * WeChat Pay QR code, account text, two integer flags and a register date. Email and register date
 * have getters only, so they come from the stored row and cannot be changed through this class.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房东本人的资料，本地只存一行（随数据包下载，之后由同步更新）。
 */
@Table(name = "T_UserInfo")
public class UserInfo implements Serializable {
    /**
     * Generated on insert, so saving a new object rather than the loaded one adds a second row
     * instead of replacing the first.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "NickName")
    private String nickName;
    @Column(name = "Signature")
    private String signature;
    @Column(name = "Area")
    private String area;
    @Column(name = "PhoneNumber")
    private String phoneNumber;
    @Column(name = "EmailAddress")
    private String emailAddress;
    /**
     * Stored as an int, not a boolean; the setter accepts any value.
     */
    @Column(name = "PasswordIsNil")
    private int passwordIsNil;
    @Column(name = "IconURL")
    private String iconURL;
    /**
     * Held as a string; the getter and setter use the upper-case WXPay spelling while the field is
     * wxPayQRCode.
     */
    @Column(name = "WXPayQRCode")
    private String wxPayQRCode;
    @Column(name = "AccountDescription")
    private String accountDescription;
    /**
     * An integer flag with no range check, so values other than 0 and 1 are stored as given.
     */
    @Column(name = "SwitchOn")
    private int switchOn;
    @Column(name = "RegisterDate")
    private String registerDate;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public int getPasswordIsNil() {
        return passwordIsNil;
    }

    public void setPasswordIsNil(int passwordIsNil) {
        this.passwordIsNil = passwordIsNil;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getWXPayQRCode() {
        return wxPayQRCode;
    }

    public void setWXPayQRCode(String wxPayQRCode) {
        this.wxPayQRCode = wxPayQRCode;
    }

    public String getAccountDescription() {
        return accountDescription;
    }

    public void setAccountDescription(String accountDescription) {
        this.accountDescription = accountDescription;
    }

    public int getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(int switchOn) {
        this.switchOn = switchOn;
    }

    public String getRegisterDate() {
        return registerDate;
    }
}
