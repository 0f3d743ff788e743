/*
 * Stores one fee line of a bill snapshot as a row of T_BillFeeSnap through xUtils ORM annotations.
 * BillId and BillSnapId tie the row to its bill and to its bill snapshot. The row holds the fee
 * name, type, meter readings, amount, unit price, unit code and floor-price settings. Most methods
 * are plain accessors. getFeeTempUnitName resolves the unit code through Config and returns only
 * the text after the slash.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 账单费用快照
 */
@Table(name = "T_BillFeeSnap")
public class BillFeeSnap implements Serializable {

    /**
     * The database assigns this key when the row is inserted, so it stays 0 on an object that has
     * not been saved.
     */
    @Column(name = "BillFeeSnapId", isId = true, autoGen = true)
    private int billFeeSnapId;

    @Column(name = "BillId")
    private String billId;

    /**
     * Matches the BillSnapId key of the BillSnap row this fee belongs to.
     */
    @Column(name = "BillSnapId")
    private int billSnapId;

    @Column(name = "FeeTempName")
    private String feeTempName;
    /**
     * The type_* constants below are the fee kinds this class defines for this value.
     */
    @Column(name = "FeeTempType")
    private int feeTempType;
    /**
     * The previous reading and the current reading below go with meter-read fees.
     */
    @Column(name = "FeeTempLastValue")
    private int feeTempLastValue;
    @Column(name = "FeeTempThisValue")
    private int feeTempThisValue;
    /**
     * The column is named FeeTempMoney while the field and its accessors use feeTempValue, so
     * queries by column name must use FeeTempMoney.
     */
    @Column(name = "FeeTempMoney")
    private int feeTempValue;
    @Column(name = "FeeTempPrice")
    private int feeTempPrice;
    @Column(name = "FeeTempUnit")
    private int feeTempUnit;

    public static final int type_fixed = 0;    // 固定费用
    public static final int type_reading = 1;  // 抄表费用
    public static final int type_hand = 2;     // 手动输入
    public static final int type_derated = 3;  // 减免费用

    /**
     * This amount is a double, while every other amount in this class is an int.
     */
    @Column(name = "FloorPrice")
    private double floorPrice; // 保底消费
    @Column(name = "FloorPriceSwitch")
    private boolean floorPriceSwitch; //保底消费开关

    /**
     * 账单费用快照编号
     *
     * @return
     */
    public int getBillFeeSnapId() {
        return billFeeSnapId;
    }

    public void setBillFeeSnapId(int billFeeSnapId) {
        this.billFeeSnapId = billFeeSnapId;
    }

    /**
     * 账单编号
     *
     * @return
     */
    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    /**
     * 账单快照编号
     *
     * @return
     */
    public int getBillSnapId() {
        return billSnapId;
    }

    public void setBillSnapId(int billSnapId) {
        this.billSnapId = billSnapId;
    }

    /**
     * 费用模板名称
     *
     * @return
     */
    public String getFeeTempName() {
        return feeTempName;
    }

    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }

    /**
     * 费用模板类型
     *
     * @return
     */
    public int getFeeTempType() {
        return feeTempType;
    }

    public void setFeeTempType(int feeTempType) {
        this.feeTempType = feeTempType;
    }

    /**
     * 上期读数
     *
     * @return
     */
    public int getFeeTempLastValue() {
        return feeTempLastValue;
    }

    public void setFeeTempLastValue(int feeTempLastValue) {
        this.feeTempLastValue = feeTempLastValue;
    }

    /**
     * 本期读数
     *
     * @return
     */
    public int getFeeTempThisValue() {
        return feeTempThisValue;
    }

    public void setFeeTempThisValue(int feeTempThisValue) {
        this.feeTempThisValue = feeTempThisValue;
    }

    /**
     * 收费金额
     *
     * @return
     */
    public int getFeeTempValue() {
        return feeTempValue;
    }

    public void setFeeTempValue(int feeTempValue) {
        this.feeTempValue = feeTempValue;
    }

    /**
     * 收费单价
     *
     * @return
     */
    public int getFeeTempPrice() {
        return feeTempPrice;
    }

    public void setFeeTempPrice(int feeTempPrice) {
        this.feeTempPrice = feeTempPrice;
    }

    /**
     * 收费单位
     *
     * @return
     */
    public int getFeeTempUnit() {
        return feeTempUnit;
    }

    public void setFeeTempUnit(int feeTempUnit) {
        this.feeTempUnit = feeTempUnit;
    }

    /**
     * 保底消费
     *
     * @return
     */
    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }


    /**
     * 保底消费开关
     */
    public boolean isFloorPriceSwitch() {
        return floorPriceSwitch;
    }

    public void setFloorPriceSwitch(boolean floorPriceSwitch) {
        this.floorPriceSwitch = floorPriceSwitch;
    }

    /**
     * 获取收费单位字符串中"/"后的单位名称
     */
    public String getFeeTempUnitName() {
        // Config maps the int unit code to a unit string. This local variable hides the
        // feeTempName field within the method.
        String feeTempName = Config.getFeeTempUnit(feeTempUnit);
        if (StringUtils.isEmpty(feeTempName)) {
            return "";
        }
        // Exactly one slash is required. "A/B" returns "B", while "A" and "A/B/C" return "". "A/"
        // also returns "" because split drops the trailing empty part and leaves one element.
        String[] arys = feeTempName.split("/");
        if (arys == null || arys.length != 2) {
            return "";
        }
        return arys[1];
    }

}
