/*
 * Holds one device bound to a room, as parsed from JSON by Gson, with no database mapping.
 * objectFromData turns a JSON object string into an instance; the getters and setters only read
 * and write fields. Serializable lets an instance be passed whole between Android components.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class RoomDevice implements Serializable{

    /**
     * All numbers are boxed Integer, so a key missing from the JSON leaves the field null;
     * comparing it directly with a primitive, as in getCanMeter() == 1, would then unbox null and
     * throw NullPointerException.
     */
    private Integer customId;
    private String customName;
    private String sdDeviceId;
    private String sdDeviceName;
    /**
     * Gson matches JSON keys to field names exactly, so this field is filled from the key
     * FeeTempName with a capital F, unlike the fields around it.
     */
    private String FeeTempName;
    private Integer deviceType;
    private Integer canMeter; //是否是电表  1为是
    private Integer canControlPower; //可以通断的设备    1为是
    private Integer canLock;  //可以控制电磁锁的，1为可以
    private Integer roomBindId;
    private Integer brandType; //品牌类型
    private String brandName;   //品牌名称
    private String closeName;
    private String openName;


    /**
     * Creates a new Gson for each call and copies JSON keys onto fields of the same name; unknown
     * keys are ignored, a null or empty string gives null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static RoomDevice objectFromData(String str) {

        return new Gson().fromJson(str, RoomDevice.class);
    }

    public Integer getRoomBindId() {
        return roomBindId;
    }

    public void setRoomBindId(Integer roomBindId) {
        this.roomBindId = roomBindId;
    }

    public Integer getBrandType() {
        return brandType;
    }

    public void setBrandType(Integer brandType) {
        this.brandType = brandType;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSdDeviceId() {
        return sdDeviceId;
    }

    public void setSdDeviceId(String sdDeviceId) {
        this.sdDeviceId = sdDeviceId;
    }

    public Integer getCustomId() {
        return customId;
    }

    public void setCustomId(Integer customId) {
        this.customId = customId;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getSdDeviceName() {
        return sdDeviceName;
    }

    public void setSdDeviceName(String sdDeviceName) {
        this.sdDeviceName = sdDeviceName;
    }

    public String getFeeTempName() {
        return FeeTempName;
    }

    public void setFeeTempName(String feeTempName) {
        FeeTempName = feeTempName;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getCanMeter() {
        return canMeter;
    }

    public void setCanMeter(Integer canMeter) {
        this.canMeter = canMeter;
    }

    public Integer getCanControlPower() {
        return canControlPower;
    }

    public void setCanControlPower(Integer canControlPower) {
        this.canControlPower = canControlPower;
    }


    public Integer getCanLock() {
        return canLock;
    }

    public void setCanLock(Integer canLock) {
        this.canLock = canLock;
    }

    public String getCloseName() {
        return closeName;
    }

    public void setCloseName(String closeName) {
        this.closeName = closeName;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }
}
