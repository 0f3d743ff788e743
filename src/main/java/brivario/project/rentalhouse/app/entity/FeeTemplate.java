/*
 * Fee item definition that is stored in the xUtils table T_FeeTemplate and also parsed from JSON
 * by Gson. ToBillFee turns a template into a BillFee, and ToFeeTempletList turns BillFee items
 * back into templates through BillFee.ToFeeTemplate. Persisted fields use column names such as
 * ItemName and ItemMoney, while Gson reads the Java field names. The same value therefore has
 * different keys in the table and in JSON.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_FeeTemplate")
public class FeeTemplate implements Serializable {

    public static final int type_fixed = 0;
    public static final int type_reading = 1;
    public static final int type_hand = 2;
    public static final int type_derated = 3;
    @Column(name = "feeTempId", autoGen = false, isId = true)
    private int feeTempId;
    @Column(name = "ItemName")
    private String feeTempName;
    @Column(name = "ItemType")
    private int feeTempType;
    @Column(name = "LastValue")
    private double feeTempLastValue;
    @Column(name = "ThisValue")
    private double feeTempThisValue;
    @Column(name = "ItemMoney")
    private double feeTempValue;
    @Column(name = "ItemPrice")
    private double feeTempPrice;
    @Column(name = "ItemUnit")
    private int feeTempUnit;
    @Column(name = "FloorPrice")
    private double floorPrice;

    public boolean checked;
    public boolean floorPriceSwitch;

    public String readingDate;
    public int RoomCustomerShareequally;

    /**
     * Uses a fresh Gson on each call; JSON keys must match the Java field names, for example
     * feeTempName rather than ItemName.
     */
    public static FeeTemplate objectFromData(String str) {
        return new Gson().fromJson(str, FeeTemplate.class);
    }

    public int getFeeTempId() {
        return feeTempId;
    }

    public void setFeeTempId(int feeTempId) {
        this.feeTempId = feeTempId;
    }

    public String getFeeTempName() {
        return feeTempName;
    }

    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }

    public int getFeeTempType() {
        return feeTempType;
    }

    public void setFeeTempType(int feeTempType) {
        this.feeTempType = feeTempType;
    }

    public double getFeeTempLastValue() {
        return feeTempLastValue;
    }

    public void setFeeTempLastValue(double feeTempLastValue) {
        this.feeTempLastValue = feeTempLastValue;
    }

    public double getFeeTempThisValue() {
        return feeTempThisValue;
    }

    public void setFeeTempThisValue(double feeTempThisValue) {
        this.feeTempThisValue = feeTempThisValue;
    }

    public double getFeeTempValue() {
        return feeTempValue;
    }

    public void setFeeTempValue(double feeTempValue) {
        this.feeTempValue = feeTempValue;
    }

    public double getFeeTempPrice() {
        return feeTempPrice;
    }

    public void setFeeTempPrice(double feeTempPrice) {
        this.feeTempPrice = feeTempPrice;
    }

    public int getFeeTempUnit() {
        return feeTempUnit;
    }

    public void setFeeTempUnit(int feeTempUnit) {
        this.feeTempUnit = feeTempUnit;
    }

    public boolean isFloorPriceSwitch() {
        return floorPriceSwitch;
    }

    public void setFloorPriceSwitch(boolean floorPriceSwitch) {
        this.floorPriceSwitch = floorPriceSwitch;
    }

    public String getReadingDate() {
        return readingDate;
    }

    public void setReadingDate(String readingDate) {
        this.readingDate = readingDate;
    }

    /**
     * Copies each value field one by one into a new BillFee, including the unpersisted floor-price
     * switch, reading date and RoomCustomerShareequally. Only checked is not copied.
     */
    public BillFee ToBillFee() {
        BillFee billFee = new BillFee();
        billFee.setFeeTempName(this.getFeeTempName());
        billFee.setFeeTempType(this.getFeeTempType());
        billFee.setFeeTempUnit(this.getFeeTempUnit());
        billFee.setFeeTempPrice(this.getFeeTempPrice());
        billFee.setFeeTempValue(this.getFeeTempValue());
        billFee.setFeeTempLastValue(this.getFeeTempLastValue());
        billFee.setFeeTempThisValue(this.getFeeTempThisValue());
        billFee.setFeeTempId(this.getFeeTempId());
        billFee.setFloorPrice(this.getFloorPrice());
        billFee.setFloorPriceSwitch(this.isFloorPriceSwitch());
        billFee.setReadingDate(this.getReadingDate());
        billFee.RoomCustomerShareequally = this.RoomCustomerShareequally;
        return billFee;
    }

    /**
     * Never returns null: a null or empty input gives a new empty list, and any other input gives
     * one template per BillFee in the same order.
     */
    public static final List<FeeTemplate> ToFeeTempletList(List<BillFee> billFees) {
        List<FeeTemplate> feeTemplates = new ArrayList<>();
        if (billFees != null && billFees.size() > 0) {
            for (BillFee billFee : billFees) {
                feeTemplates.add(billFee.ToFeeTemplate());
            }
        }
        return feeTemplates;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }
}
