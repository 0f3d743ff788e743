/*
 * Holds one smart-lock key as parsed by Gson, with an accessor for every field. Two derived checks
 * read the key's status text and end time.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * 智能门锁的电子钥匙，由 Gson 从钥匙列表 list 解析（字段名即 JSON 键）。
 */
public class ElecKey implements Serializable {
    private int keyId;
    private String keyName;
    /**
     * 接收钥匙的账号
     */
    private String username;
    /**
     * Start time as text in the same format as end.
     */
    private String begin;
    /**
     * 到期时间 yyyy-MM-dd HH:mm；永久钥匙的开始与结束都是“永久有效”
     */
    private String end;
    /**
     * Status text from the server; isFreeze compares it exactly with the frozen label.
     */
    private String state;
    /**
     * 1 管理员钥匙
     */
    private int keyRight;
    /**
     * 1 允许远程开锁，2 不允许
     */
    private int remoteEnable;
    private int brandType;
    private String roomId;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public int getKeyRight() {
        return keyRight;
    }

    public void setKeyRight(int keyRight) {
        this.keyRight = keyRight;
    }

    public int getRemoteEnable() {
        return remoteEnable;
    }

    public void setRemoteEnable(int remoteEnable) {
        this.remoteEnable = remoteEnable;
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

    /**
     * 是否限期钥匙：结束时间为空或为“永久有效”时是永久钥匙。
     */
    public boolean isTime() {
        // Null is checked before length, so a missing end counts as permanent instead of throwing.
        // Any other non-empty text returns true, even text that is not a time; for example, the
        // permanent label gives false and "abc" gives true.
        return end != null && end.length() > 0 && !"永久有效".equals(end);
    }

    /**
     * 钥匙当前是否已冻结。
     */
    public boolean isFreeze() {
        // The constant is on the left, so a null state gives false instead of throwing.
        return "已冻结".equals(state);
    }
}
