/*
 * Maps one fee-calculation setting to table T_CAlCULATECOSTSSET through xUtils. Each setting holds
 * a fee name, a unit price, a meter-reading name and a selected flag. Its key and base columns
 * come from EntityStrBase.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 计算费用设置
 */

@Table(name = "T_CAlCULATECOSTSSET")
public class CalculateCostsSet extends EntityStrBase {
    /**
     * 费用名称
     */
    @Column(name = "costName")
    private String costName;
    /**
     * 单价
     */
    @Column(name = "univalent")
    private double univalent;

    /**
     * 抄表名称
     */
    @Column(name = "readingNane")
    private String readingNane;

    /**
     * true 选中
     */
    @Column(name = "checkItem")
    private boolean checkItem;

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    /**
     * The unit price is a double, so fractional prices are kept.
     */
    public double getUnivalent() {
        return univalent;
    }

    public void setUnivalent(double univalent) {
        this.univalent = univalent;
    }

    public String getReadingNane() {
        return readingNane;
    }

    public void setReadingNane(String readingNane) {
        this.readingNane = readingNane;
    }

    /**
     * The boolean getter uses the get prefix rather than is.
     */
    public boolean getCheckItem() {
        return checkItem;
    }

    public void setCheckItem(boolean checkItem) {
        this.checkItem = checkItem;
    }
}
