/*
 * Holds one IC card bound to a lock as parsed by Gson, with its validity window, status, gateway
 * and room. status has no setter, so it reflects only what the server sent. isTime decides
 * permanence from end alone and ignores begin.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * 门锁 IC 卡，由 Gson 从列表 list 解析（字段名即 JSON 键）。
 */
public class SmartLockICCard implements Serializable {
    private int cardId;
    private String cardName;
    private String cardNumber;
    private String begin;
    /**
     * 到期时间 yyyy-MM-dd HH:mm；永久卡的开始与结束都是“永久有效”
     */
    private String end;
    /**
     * 1 已生效
     */
    private int status;
    private int gateway;
    private String roomId;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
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

    public int getStatus() {
        return status;
    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * 是否限期卡：结束时间为空或为“永久有效”时是永久卡。
     */
    public boolean isTime() {
        // The null test runs before length() so a missing end cannot throw. For example, an end in
        // yyyy-MM-dd HH:mm form gives true, while null, "" and "永久有效" give false.
        return end != null && end.length() > 0 && !"永久有效".equals(end);
    }
}
