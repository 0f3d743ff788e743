/*
 * Serves two JSON shapes at once: lock passwords (name, pwd, type, begin, end, state) and unlock
 * records (userName, time, eventDesc, sourceDesc). Fields missing from a given payload stay null
 * or 0. The record fields have getters only, so only Gson fills them. isTime classifies a password
 * by comparing type with the permanent label.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * 门锁密码或开锁记录，由 Gson 从列表 list 解析（字段名即 JSON 键）。
 */
public class SmartDoor implements Serializable {
    private int id;
    private String name;
    private String pwd;
    /**
     * “永久密码”或“期限密码”
     */
    private String type;
    private String begin;
    private String end;
    private String state;
    /**
     * gateway and brandType are kept as raw integers from the server and are not interpreted in
     * this class.
     */
    private int gateway;
    private int brandType;
    /**
     * The room is referenced by string id, so a password or record can be matched to its room
     * without a nested object.
     */
    private String roomId;
    /**
     * 开锁记录：开锁人、时间、事件与来源说明
     */
    private String userName;
    private String time;
    private String eventDesc;
    private String sourceDesc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public int getBrandType() {
        return brandType;
    }

    public void setBrandType(int brandType) {
        this.brandType = brandType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    /**
     * 是否期限密码。
     */
    public boolean isTime() {
        // Any type other than the exact permanent label counts as timed. For example, "期限密码" gives
        // true and "永久密码" gives false, and a null, empty or unrecognised type also gives true.
        // Placing the literal first avoids a NullPointerException when type is null.
        return !"永久密码".equals(type);
    }
}
