/*
 * Persists one named cost item in T_BILLCOSTITEM with a type code, an ordering number and a
 * dataUpload flag; it holds only getters and setters, and its identity comes from EntityStrBase.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 账单费用项目 实体类
 */
@Table(name = "T_BILLCOSTITEM")
public class BillCostItem extends EntityStrBase {


    /**
     * The field and its column are both capitalised as ItemName, while the accessors read
     * getItemName/setItemName.
     */
    @Column(name = "ItemName")
    private String ItemName; // 费用名称
    @Column(name = "itemType")
    private int itemType; // 费用类型
    @Column(name = "orderNum")
    private long orderNum; // 排序号
    @Column(name = "dataUpload")
    private boolean dataUpload;

    public String getItemName() {
        return this.ItemName;
    }
    public void setItemName(String value) {
        this.ItemName = value;
    }

    public int getItemType() {
        return this.itemType;
    }
    public void setItemType(int value) {
        this.itemType = value;
    }

    public long getOrderNum() {
        return this.orderNum;
    }
    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public boolean getDataUpload() {
        return dataUpload;
    }
    public void setDataUpload(boolean dataUpload) {
        this.dataUpload = dataUpload;
    }

}
