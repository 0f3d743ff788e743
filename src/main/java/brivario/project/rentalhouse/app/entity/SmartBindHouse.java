/*
 * Describes one node of a house, room and device binding tree that Gson reads from JSON. The same
 * class is used at every level: rooms and devices hold child SmartBindHouse objects, so a house
 * can list its rooms and a room its devices. Which fields are filled depends on the level the JSON
 * describes, and the others keep Gson defaults of null or 0. getRooms and getDevices never return
 * null, so callers can iterate them without checking.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SmartBindHouse extends EntityBase {
    private String houseId;
    private String houseName;

    private String roomId;
    private String roomName;
    /**
     * An int id, so it is 0 when absent from the JSON.
     */
    private int roomBindId;
    private String sdDeviceId;
    private String sdDeviceName;
    private int customId;
    private int deviceType;

    /**
     * These self-typed lists make the structure recursive; Gson builds nested instances from
     * nested arrays, to any depth.
     */
    private List<SmartBindHouse> devices;
    private List<SmartBindHouse> rooms;
    /**
     * Both counters are primitive ints and default to 0 when their keys are missing.
     */
    private int bindDeviceCount;
    private int canMeter;

    //Json字符串转类
    public static SmartBindHouse objectFromData(String jsonString) {
        // Parses the whole tree in one call, including any nested rooms and devices.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, SmartBindHouse.class);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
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

    public int getRoomBindId() {
        return roomBindId;
    }

    public void setRoomBindId(int roomBindId) {
        this.roomBindId = roomBindId;
    }

    public List<SmartBindHouse> getDevices() {
        // When no devices were set, returns a new empty list each time. Adding to that list does
        // not store anything in this object, so use setDevices to attach children.
        if(devices==null)
            return new ArrayList<>();
        return devices;
    }

    public void setDevices(List<SmartBindHouse> devices) {
        this.devices = devices;
    }

    public int getBindDeviceCount() {
        return bindDeviceCount;
    }

    public void setBindDeviceCount(int bindDeviceCount) {
        this.bindDeviceCount = bindDeviceCount;
    }

    public int getCanMeter() {
        return canMeter;
    }

    public void setCanMeter(int canMeter) {
        this.canMeter = canMeter;
    }

    public List<SmartBindHouse> getRooms() {
        // Same fallback as getDevices: an unset rooms list yields a fresh empty list that is not
        // kept, so call setRooms to store one.
        if(this.rooms==null)
            return new ArrayList<>();
        return rooms;
    }

    public void setRooms(List<SmartBindHouse> rooms) {
        this.rooms = rooms;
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

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
