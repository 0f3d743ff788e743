/*
 * Persists a record with xUtils into table T_RentIP: each field marked with @Column maps to a
 * column, and Id is the key. isRise has no @Column, so it exists only on the in-memory object and
 * is not restored when a row is loaded. Implementing Serializable lets a whole record, isRise
 * included, travel through Java serialization, for example as an Android Intent extra. The class
 * only holds values; it computes nothing from the money, rent or date.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 涨租提醒记录
 */

@Table(name = "T_RentIP")
public class RentIP implements Serializable {

    /**
     * xUtils uses this key column to find the row again on update and delete.
     */
    @Column(name = "Id", isId = true)
    private int id;

    @Column(name = "TenantId")
    private String tenantId;
    @Column(name = "IPMoney")
    private double iPMoney;
    /**
     * The date is kept as a String, so its format is whatever callers write, and ordering rows by
     * this column compares text, not dates.
     */
    @Column(name = "IPDate")
    private String iPDate;
    /**
     * isRemind and isScale are plain int flags; nothing here checks which values they may take.
     */
    @Column(name = "IsRemind")
    private int isRemind;

    @Column(name = "Rent")
    private double rent;

    @Column(name = "IsScale")
    private int isScale;

    private boolean isRise;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }


    public double getiPMoney() {
        return iPMoney;
    }

    public void setiPMoney(double iPMoney) {
        this.iPMoney = iPMoney;
    }

    public String getiPDate() {
        return iPDate;
    }

    public void setiPDate(String iPDate) {
        this.iPDate = iPDate;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public int getIsScale() {
        return isScale;
    }

    public void setIsScale(int isScale) {
        this.isScale = isScale;
    }

    public boolean getIsRise() {
        return isRise;
    }

    public void setIsRise(boolean isRise) {
        this.isRise = isRise;
    }

    @Override
    public String toString() {
        return "RentIP{" +
                "id=" + id +
                ", tenantId='" + tenantId + '\'' +
                ", iPMoney=" + iPMoney +
                ", iPDate='" + iPDate + '\'' +
                ", isRemind=" + isRemind +
                ", rent=" + rent +
                ", isScale=" + isScale +
                ", isRise=" + isRise +
                '}';
    }

    /**
     * Three distinct static int constants with values 2, 1 and 3; being static and unannotated,
     * they are never stored as columns.
     */
    public static final int zz = 2;
    public static final int cs = 1;
    public static final int bzz = 3;

}
