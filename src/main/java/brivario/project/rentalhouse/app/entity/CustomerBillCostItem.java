/*
 * xUtils row in T_CUSTOMERBILLCOSTITEM holding one named cost: a double value, an int type, an
 * order number, foreignId and an upload flag. Customer and CustomerHistory hold lists of these in
 * fields that are not columns, so the items are not saved together with those records.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_CUSTOMERBILLCOSTITEM")
public class CustomerBillCostItem extends EntityStrBase {
    @Column(name = "itemName")
    private String itemName;
    @Column(name = "itemValue")
    private double itemValue;
    @Column(name = "itemType")
    private int itemType;
    @Column(name = "orderNum")
    private long orderNum;
    @Column(name = "foreignId")
    private String foreignId;
    @Column(name = "dataUpload")
    private boolean dataUpload;


    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getItemValue() {
        return itemValue;
    }

    public void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }

    /**
     * Plain getter for the itemType column; the class does not implement MultiItemEntity, so this
     * value is not an adapter view type.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public String getForeignId() {
        return foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public boolean getDataUpload() {
        return dataUpload;
    }

    public void setDataUpload(boolean dataUpload) {
        this.dataUpload = dataUpload;
    }




}
