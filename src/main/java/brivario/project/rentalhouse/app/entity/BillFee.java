/*
 * Holds one fee line of a bill, stored in T_BillFee under its own integer Id and linked to a bill
 * by billId. A line holds the template name, type and unit code, last and current meter readings,
 * unit price, amount and an optional floor price. Each of three converters copies a different
 * subset: copyBillFee makes a fresh unlinked line, ToFeeTemplate turns the line back into a
 * FeeTemplate, and toBillFeeSnap builds a snapshot in integer hundredths. Fields without @Column,
 * such as checked, customerName, the smart values, the exemption flag and the share flag, live
 * only in memory.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;

@Table(name = "T_BillFee")
public class BillFee extends EntityBase {

    /**
     * Fee-type codes 0 to 3 and 9; nothing in this class branches on them.
     */
    public static final int type_fixed = 0;   // 固定值
    public static final int type_reading = 1;  // 录数
    public static final int type_hand = 2;  // 自定义
    public static final int type_derated = 3;  // 减免
    public static final int type_changeHouse = 9;  // 换租房屋 费用调整

    public boolean checked;
    /**
     * Primary-key column. copyBillFee leaves it at 0, along with billId, so a copy is tied to
     * neither the original row nor its bill.
     */
    @Column(name = "Id", isId = true)
    private int id;
    @Column(name = "FeeTempId")
    private int feeTempId;
    // 费用项名称
    @Column(name = "FeeTempName")
    private String feeTempName;
    // 费用类型
    @Column(name = "FeeTempType")
    private int feeTempType;
    // 上次读数
    @Column(name = "FeeTempLastValue")
    private double feeTempLastValue;
    // 本次读数
    @Column(name = "FeeTempThisValue")
    private double feeTempThisValue;
    // 费用金额
    @Column(name = "FeeTempMoney")
    private double feeTempValue;
    // 费用单价
    @Column(name = "FeeTempPrice")
    private double feeTempPrice;
    /**
     * Unit code, turned into display text by getFeeTempUnitName through Config.getFeeTempUnit.
     */
    @Column(name = "FeeTempUnit")
    private int feeTempUnit;

    @Column(name = "BillId")
    private String billId;
    @Column(name = "FloorPrice")
    private double floorPrice;
    /**
     * The floor price and its switch go into every conversion: copies, templates and snapshots.
     */
    @Column(name = "FloorPriceSwitch")
    private boolean floorPriceSwitch;
    /**
     * Only copyBillFee keeps the reading date; templates and snapshots drop it.
     */
    @Column(name = "ReadingDate")
    private String readingDate;
    /**
     * Not columns, and no conversion here copies them; they stay with this object.
     */
    private String customerName;
    private int totalCustomer;

    // 费用模板
    public FeeTemplate feeTemplate;

    /**
     * Also held only in memory and dropped by every conversion.
     */
    private int smartType;
    private double smartValue;

    /**
     * Not a column; copyBillFee keeps it, while ToFeeTemplate and toBillFeeSnap drop it.
     */
    private boolean isExemptFee;

    // 公摊费用标志
    public int RoomCustomerShareequally;

    /**
     * Not a column, and none of the conversions copies it.
     */
    public boolean isChange;

    public int getId() {
        return this.id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getFeeTempId() {
        return this.feeTempId;
    }
    public void setFeeTempId(int feeTempId) {
        this.feeTempId = feeTempId;
    }
    public String getFeeTempName() {
        return this.feeTempName;
    }
    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }
    public int getFeeTempType() {
        return this.feeTempType;
    }
    public void setFeeTempType(int feeTempType) {
        this.feeTempType = feeTempType;
    }
    public double getFeeTempLastValue() {
        return this.feeTempLastValue;
    }
    public void setFeeTempLastValue(double feeTempLastValue) {
        this.feeTempLastValue = feeTempLastValue;
    }
    public double getFeeTempThisValue() {
        return this.feeTempThisValue;
    }
    public void setFeeTempThisValue(double feeTempThisValue) {
        this.feeTempThisValue = feeTempThisValue;
    }
    public double getFeeTempValue() {
        return this.feeTempValue;
    }
    public void setFeeTempValue(double feeTempValue) {
        this.feeTempValue = feeTempValue;
    }

    public double getFeeTempPrice() {
        return this.feeTempPrice;
    }
    public void setFeeTempPrice(double feeTempPrice) {
        this.feeTempPrice = feeTempPrice;
    }
    public int getFeeTempUnit() {
        return this.feeTempUnit;
    }
    public void setFeeTempUnit(int feeTempUnit) {
        this.feeTempUnit = feeTempUnit;
    }

    /**
     * Joins the name, type code and unit code with no separator: name "Fee", type 1 and unit 3
     * give "Fee13".
     */
    public String feeTempStr() {

        return getFeeTempName() + getFeeTempType() + getFeeTempUnit();
    }


    public String getBillId() {
        return this.billId;
    }
    public void setBillId(String billId) {
        this.billId = billId;
    }

    public double getFloorPrice() {
        return this.floorPrice;
    }
    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public boolean isFloorPriceSwitch() {
        return this.floorPriceSwitch;
    }
    public void setFloorPriceSwitch(boolean floorPriceSwitch) {
        this.floorPriceSwitch = floorPriceSwitch;
    }

    public String getReadingDate() {
        return this.readingDate;
    }
    public void setReadingDate(String readingDate) {
        this.readingDate = readingDate;
    }

    public String getCustomerName() {
        return this.customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    public int getTotalCustomer() {
        return this.totalCustomer;
    }
    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }


    public int getSmartType() {
        return this.smartType;
    }
    public void setSmartType(int smartType) {
        this.smartType = smartType;
    }
    public double getSmartValue() {
        return this.smartValue;
    }
    public void setSmartValue(double smartValue) {
        this.smartValue = smartValue;
    }

    public boolean isExemptFee() {
        return this.isExemptFee;
    }
    public void setExemptFee(boolean exemptFee) {
        this.isExemptFee = exemptFee;
    }

    /**
     * Copies the template id, name, type, unit, price, amount, readings, floor price, reading
     * date, exemption flag and share flag. The feeTemplate reference is shared, not cloned, so
     * changes made through it are seen from both lines. id, billId, checked, customerName,
     * totalCustomer, the smart values and isChange keep their defaults.
     */
    public BillFee copyBillFee() {
        BillFee itemBillFee = new BillFee();

        itemBillFee.setFeeTempName(this.getFeeTempName());
        itemBillFee.setFeeTempType(this.getFeeTempType());
        itemBillFee.setFeeTempUnit(this.getFeeTempUnit());
        itemBillFee.setFeeTempPrice(this.getFeeTempPrice());
        itemBillFee.setFeeTempValue(this.getFeeTempValue());
        itemBillFee.setFeeTempLastValue(this.getFeeTempLastValue());
        itemBillFee.setFeeTempThisValue(this.getFeeTempThisValue());
        itemBillFee.setFeeTempId(this.getFeeTempId());
        itemBillFee.setFloorPrice(this.getFloorPrice());
        itemBillFee.setFloorPriceSwitch(this.isFloorPriceSwitch());
        itemBillFee.setReadingDate(this.getReadingDate());
        itemBillFee.setExemptFee(this.isExemptFee());
        itemBillFee.feeTemplate = this.feeTemplate;
        itemBillFee.RoomCustomerShareequally = this.RoomCustomerShareequally;


        return itemBillFee;
    }
    /**
     * Carries the same template, amount and reading fields as copyBillFee, including the share
     * flag, but not readingDate, the exemption flag or the attached feeTemplate.
     */
    public FeeTemplate ToFeeTemplate() {
        FeeTemplate itemFeeTemplate = new FeeTemplate();

        itemFeeTemplate.setFeeTempName(this.getFeeTempName());
        itemFeeTemplate.setFeeTempType(this.getFeeTempType());
        itemFeeTemplate.setFeeTempUnit(this.getFeeTempUnit());
        itemFeeTemplate.setFeeTempPrice(this.getFeeTempPrice());
        itemFeeTemplate.setFeeTempValue(this.getFeeTempValue());
        itemFeeTemplate.setFeeTempLastValue(this.getFeeTempLastValue());
        itemFeeTemplate.setFeeTempThisValue(this.getFeeTempThisValue());
        itemFeeTemplate.setFeeTempId(this.getFeeTempId());
        itemFeeTemplate.setFloorPrice(this.getFloorPrice());
        itemFeeTemplate.setFloorPriceSwitch(this.isFloorPriceSwitch());
        itemFeeTemplate.RoomCustomerShareequally = this.RoomCustomerShareequally;

        return itemFeeTemplate;
    }

    /**
     * Amounts and meter readings are both scaled by 100 and rounded to the nearest whole number:
     * price 1.25 gives 125, and a reading of 356.7 gives 35670. feeTempId, the template and the share
     * flag are not carried into the snapshot.
     */
    public BillFeeSnap toBillFeeSnap() {
        BillFeeSnap billFeeSnap = new BillFeeSnap();
        billFeeSnap.setBillId(this.getBillId());
        billFeeSnap.setFeeTempName(this.getFeeTempName());
        billFeeSnap.setFeeTempType(this.getFeeTempType());
        billFeeSnap.setFeeTempUnit(this.getFeeTempUnit());
        billFeeSnap.setFeeTempPrice((int) Math.rint(this.getFeeTempPrice() * 100));
        billFeeSnap.setFeeTempValue((int) Math.rint(this.getFeeTempValue() * 100));
        billFeeSnap.setFeeTempLastValue((int) Math.rint(this.getFeeTempLastValue() * 100));
        billFeeSnap.setFeeTempThisValue((int) Math.rint(this.getFeeTempThisValue() * 100));
        billFeeSnap.setFloorPrice((int) Math.rint(this.getFloorPrice() * 100));
        billFeeSnap.setFloorPriceSwitch(this.isFloorPriceSwitch());

        return billFeeSnap;
    }

    /**
     * Returns the text after the slash in Config's unit label, so a label "A/B" gives "B". A label
     * StringUtils treats as empty, one with no slash, or one with two or more slashes gives "".
     */
    public String getFeeTempUnitName() {
        String temp = Config.getFeeTempUnit(feeTempUnit);
        if (StringUtils.isEmpty(temp)) return "";
        String[] strings = temp.split("/");
        if (strings != null && strings.length == 2) {
            return strings[1];
        } else {
            return "";
        }
    }

}
