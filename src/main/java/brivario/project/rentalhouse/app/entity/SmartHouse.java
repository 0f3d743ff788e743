/*
 * Holds a smart-device house record together with a room of this app and its binding state, filled
 * from JSON by Gson. The sd-prefixed fields carry the device-side house and device ids and names.
 * roomId and roomName name the local room. bind is an int flag that is 0 when absent, and
 * bindRoomIds lists the room ids bound to it.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

/**
 * 智能设备房源类
 */
public class SmartHouse extends EntityBase{
    private String sdHouseId;
    private String sdHouseName;
    private String roomId;
    private String roomName;
    private int bind;
    private String sdDeviceId;
    private String sdDeviceName;
    /**
     * Gson builds this array from a JSON array and leaves it null when the key is missing, so
     * check for null before iterating.
     */
    private String[] bindRoomIds;

    public String getSdHouseId() {
        return sdHouseId;
    }

    public void setSdHouseId(String sdHouseId) {
        this.sdHouseId = sdHouseId;
    }

    public String getSdHouseName() {
        return sdHouseName;
    }

    public void setSdHouseName(String sdHouseName) {
        this.sdHouseName = sdHouseName;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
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

    public String[] getBindRoomIds() {
        // Returns the array itself, not a copy, so any change a caller makes to its elements
        // changes this object.
        return bindRoomIds;
    }

    public void setBindRoomIds(String[] bindRoomIds) {
        this.bindRoomIds = bindRoomIds;
    }

    //Json字符串转类
    public static SmartHouse objectFromData(String jsonString) {
        // Each call uses a new Gson and returns a separate SmartHouse instance.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, SmartHouse.class);
    }
}
