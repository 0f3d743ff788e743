/*
 * Holds one user's profile, third-party login ids and landlord statistics, filled from JSON by
 * Gson through objectFromData. Gson with no naming policy matches JSON keys to field names exactly
 * as written, so the capitalized names must equal the server's keys. The getters and setters only
 * pass values through. isBindWx and isBindQQ derive a bound state from whether the matching open
 * id is present.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 用户信息
 * */
public class UserInfoEntity {

    /**
     * Every field is an object type, so a key missing from the JSON leaves it null rather than
     * zero or empty; renaming a field makes Gson silently stop filling it.
     */
    private String MobileNumber;
    private String EmailAddress;
    private String QQOpenId;
    private String UnionId;
    private String WeChatOpenId;
    private String AppleUserId;
    private String NickName;
    private String QQNickName;
    private String WXNickName;
    private String Signature;
    private String Area;
    /**
     * Kept as the raw string from the JSON; nothing here parses it into a time.
     */
    private String IconUpdateTime;
    private String CIBuncketName;
    private String CIAppId;
    private String CISign;
    private String Icon;
    /**
     * SetPassword and Switch are boxed Integers, so unboxing them into an int throws
     * NullPointerException when the key was absent.
     */
    private Integer SetPassword;
    private Integer Switch;
    private String Description;
    /**
     * The count fields, IdleRate and SumDeposit below, are taken as sent and are not checked
     * against each other here.
     */
    private Integer HouseCount;
    private Integer RoomCount;
    private Integer IdleRoomCount;
    private Integer RentRoomCount;
    private Integer TenantCount;
    private Integer IdleRate;
    /**
     * A JSON number here is read as a Double; if it is absent the field stays null, and
     * auto-unboxing it would throw.
     */
    private Double SumDeposit;
    private String RegisterDate;
    /**
     * Filled from a nested JSON object under the key "AlipayInfo"; it stays null when the key is
     * missing.
     */
    private AlipayInfoBean AlipayInfo;

    /**
     * Creates a new Gson per call. Gson returns null for null or empty input and throws
     * JsonSyntaxException on malformed JSON, so callers must handle both cases.
     */
    public static UserInfoEntity objectFromData(String str) {

        return new Gson().fromJson(str, UserInfoEntity.class);
    }

    /**
     * Static nested so Gson can create it without an enclosing UserInfoEntity instance.
     */
    public static class AlipayInfoBean {
        /**
         * Null when the nested object lacks a "Status" key.
         */
        private Integer Status;

        /**
         * Parses a standalone JSON object into the nested type, with the same null and exception
         * behaviour as the outer objectFromData.
         */
        public static AlipayInfoBean objectFromData(String str) {

            return new Gson().fromJson(str, AlipayInfoBean.class);
        }
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String MobileNumber) {
        this.MobileNumber = MobileNumber;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String EmailAddress) {
        this.EmailAddress = EmailAddress;
    }

    public String getQQOpenId() {
        return QQOpenId;
    }

    public void setQQOpenId(String QQOpenId) {
        this.QQOpenId = QQOpenId;
    }

    public String getUnionId() {
        return UnionId;
    }

    public void setUnionId(String UnionId) {
        this.UnionId = UnionId;
    }

    public String getWeChatOpenId() {
        return WeChatOpenId;
    }

    public void setWeChatOpenId(String WeChatOpenId) {
        this.WeChatOpenId = WeChatOpenId;
    }

    public String getAppleUserId() {
        return AppleUserId;
    }

    public void setAppleUserId(String AppleUserId) {
        this.AppleUserId = AppleUserId;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getQQNickName() {
        return QQNickName;
    }

    public void setQQNickName(String QQNickName) {
        this.QQNickName = QQNickName;
    }

    public String getWXNickName() {
        return WXNickName;
    }

    public void setWXNickName(String WXNickName) {
        this.WXNickName = WXNickName;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String Signature) {
        this.Signature = Signature;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }

    public String getIconUpdateTime() {
        return IconUpdateTime;
    }

    public void setIconUpdateTime(String IconUpdateTime) {
        this.IconUpdateTime = IconUpdateTime;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    /**
     * May return null; compare with equals or check for null before unboxing.
     */
    public Integer getSetPassword() {
        return SetPassword;
    }

    public void setSetPassword(Integer SetPassword) {
        this.SetPassword = SetPassword;
    }

    public Integer getSwitch() {
        return Switch;
    }

    public void setSwitch(Integer Switch) {
        this.Switch = Switch;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getRegisterDate() {
        return RegisterDate;
    }

    public void setRegisterDate(String RegisterDate) {
        this.RegisterDate = RegisterDate;
    }

    public Integer getHouseCount() {
        return HouseCount;
    }

    public void setHouseCount(Integer HouseCount) {
        this.HouseCount = HouseCount;
    }

    public Integer getRoomCount() {
        return RoomCount;
    }

    public void setRoomCount(Integer RoomCount) {
        this.RoomCount = RoomCount;
    }

    public Integer getIdleRoomCount() {
        return IdleRoomCount;
    }

    public void setIdleRoomCount(Integer IdleRoomCount) {
        this.IdleRoomCount = IdleRoomCount;
    }

    public Integer getRentRoomCount() {
        return RentRoomCount;
    }

    public void setRentRoomCount(Integer RentRoomCount) {
        this.RentRoomCount = RentRoomCount;
    }

    public Integer getTenantCount() {
        return TenantCount;
    }

    public void setTenantCount(Integer TenantCount) {
        this.TenantCount = TenantCount;
    }

    public Integer getIdleRate() {
        return IdleRate;
    }

    public void setIdleRate(Integer IdleRate) {
        this.IdleRate = IdleRate;
    }

    public Double getSumDeposit() {
        return SumDeposit;
    }

    public void setSumDeposit(Double SumDeposit) {
        this.SumDeposit = SumDeposit;
    }

    public String getCIAppId() {
        return CIAppId;
    }

    public void setCIAppId(String CIAppId) {
        this.CIAppId = CIAppId;
    }

    public String getCIBuncketName() {
        return CIBuncketName;
    }

    public void setCIBuncketName(String CIBuncketName) {
        this.CIBuncketName = CIBuncketName;
    }

    public String getCISign() {
        return CISign;
    }

    public void setCISign(String CISign) {
        this.CISign = CISign;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so this is true for any other value. For
     * example, " " counts as bound because it is not trimmed.
     */
    public boolean isBindWx(){
        return !TextUtils.isEmpty(WeChatOpenId);
    }

    /**
     * Same rule as isBindWx, applied to QQOpenId.
     */
    public boolean isBindQQ(){
        return !TextUtils.isEmpty(QQOpenId);
    }
}
