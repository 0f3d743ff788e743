/*
 * Carries a smart device bound to a room, read from JSON by Gson. It implements Serializable so it
 * can be passed through Java serialization, for example as Intent extras. It combines the device
 * ids and names, control labels, a fee template name, the house and room it belongs to, and a
 * nested Tenant list. Unlike SmartBindHouse, getTenants returns the raw field, so it is null when
 * the JSON has no tenants. Every field type, including Tenant, must itself be Serializable for an
 * instance to serialize.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so one is computed from the class structure. Adding or removing
 * fields changes it, and data serialized before the change can then no longer be read back.
 */
public class SmartDevice implements Serializable{
    private int roomBindId;
    private int customId;
    private String customName;
    private String sdDeviceId;
    private String sdDeviceName;
    private String feeTempName;
    /**
     * The flag fields canControlPower, deviceType and canMeter are ints, not booleans, and are 0
     * when the key is absent.
     */
    private int canControlPower;
    private int deviceType;
    private int canMeter;
    private String deviceName;
    /**
     * closeName and openName are plain text fields, kept exactly as received.
     */
    private String closeName;
    private String openName;

    /**
     * Gson fills this List field from a JSON array; the field stays null if the key is missing.
     */
    private List<Tenant> tenants;

    private int brandType;

    public int getRoomBindId() {
        return roomBindId;
    }

    public void setRoomBindId(int roomBindId) {
        this.roomBindId = roomBindId;
    }

    public String getSdDeviceId() {
        return sdDeviceId;
    }

    public void setSdDeviceId(String sdDeviceId) {
        this.sdDeviceId = sdDeviceId;
    }

    public String getSdDeviceName() {
        return sdDeviceName;
    }

    public void setSdDeviceName(String sdDeviceName) {
        this.sdDeviceName = sdDeviceName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFeeTempName() {
        return feeTempName;
    }

    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }

    public int getBrandType() {
        return brandType;
    }

    public void setBrandType(int brandType) {
        this.brandType = brandType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCanMeter() {
        return canMeter;
    }

    public void setCanMeter(int canMeter) {
        this.canMeter = canMeter;
    }

    public int getCanControlPower() {
        return canControlPower;
    }

    public void setCanControlPower(int canControlPower) {
        this.canControlPower = canControlPower;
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

    public List<Tenant> getTenants() {
        return tenants;
    }

    public void setTenants(List<Tenant> tenants) {
        this.tenants = tenants;
    }

    /**
     * These location fields are declared partway through the class; declaration order has no
     * effect on Gson mapping or on serialization.
     */
    private String houseId;
    private String roomId;
    private String houseName;
    private String roomName;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    /**
     * Json字符串转类
     * @param jsonString  Json字符串
     * @return SmartDevice类
     */
    public static SmartDevice objectFromData(String jsonString) {
        // Returns a SmartDevice with any nested tenants already built as Tenant objects.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, SmartDevice.class);
    }

    /**
     * Static nested, so a Tenant holds no reference to an outer SmartDevice and serializes on its
     * own. Its fields start with capitals, so Gson expects the exact keys TenantName and
     * FeeTempName.
     */
    public static class Tenant implements Serializable{
        private String TenantName;
        private String FeeTempName;

        public String getTenantName() {
            return TenantName;
        }

        public void setTenantName(String tenantName) {
            TenantName = tenantName;
        }

        public String getFeeTempName() {
            return FeeTempName;
        }

        public void setFeeTempName(String feeTempName) {
            FeeTempName = feeTempName;
        }

        /**
         * Json字符串转类
         * @param jsonString  Json字符串
         * @return Tenant类
         */
        public static Tenant objectFromData(String jsonString) {
            // Parses one tenant object without an enclosing SmartDevice.
            Gson gson = new Gson();
            return gson.fromJson(jsonString, Tenant.class);
        }
    }
}
