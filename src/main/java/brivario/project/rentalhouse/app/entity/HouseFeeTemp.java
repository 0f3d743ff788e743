/*
 * Describes one fee item in a house fee template, with a name, type, price, money, unit, current
 * and last values and a floor price. It is parsed from JSON by objectFromData.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

public class HouseFeeTemp {

    /**
     * This is the only primitive field, so it reads 0 when the JSON omits it.
     */
    private int FeeTempId;
    private String ItemName;
    /**
     * The boxed Integer and Double fields stay null when their JSON key is absent, which lets
     * callers tell "missing" apart from 0. Unboxing one of them into a primitive while it is null
     * throws NullPointerException.
     */
    private Integer ItemType;
    private Double ItemPrice;
    private Double ItemMoney;
    private Integer ItemUnit;
    private Double ThisValue;
    private Double LastValue;
    private Double FloorPrice;

    /**
     * Keys must match the capitalised field names exactly, for example "ItemPrice".
     */
    public static HouseFeeTemp objectFromData(String str) {

        return new Gson().fromJson(str, HouseFeeTemp.class);
    }

    public int getFeeTempId() {
        return FeeTempId;
    }

    public void setFeeTempId(int FeeTempId) {
        this.FeeTempId = FeeTempId;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public Integer getItemType() {
        return ItemType;
    }

    public void setItemType(Integer ItemType) {
        this.ItemType = ItemType;
    }

    public Double getItemPrice() {
        return ItemPrice;
    }

    public void setItemPrice(Double ItemPrice) {
        this.ItemPrice = ItemPrice;
    }

    public Double getItemMoney() {
        return ItemMoney;
    }

    public void setItemMoney(Double ItemMoney) {
        this.ItemMoney = ItemMoney;
    }

    public Integer getItemUnit() {
        return ItemUnit;
    }

    public void setItemUnit(Integer ItemUnit) {
        this.ItemUnit = ItemUnit;
    }

    public Double getThisValue() {
        return ThisValue;
    }

    public void setThisValue(Double ThisValue) {
        this.ThisValue = ThisValue;
    }

    public Double getLastValue() {
        return LastValue;
    }

    public void setLastValue(Double LastValue) {
        this.LastValue = LastValue;
    }

    public Double getFloorPrice() {
        return FloorPrice;
    }

    public void setFloorPrice(Double FloorPrice) {
        this.FloorPrice = FloorPrice;
    }
}
