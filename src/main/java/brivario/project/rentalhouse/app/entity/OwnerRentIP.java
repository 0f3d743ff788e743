/*
 * Holds one rent record for an owner in table T_OwnerRentIP: an amount, a date string, a remind
 * flag, a rent and a scale flag, all stored as columns. isRise has no @Column, so it is not a
 * table column. Because it is not transient, it is still written when the object goes through Java
 * serialization. toString lists every field except id.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_OwnerRentIP")
public class OwnerRentIP implements Serializable {
    @Column(name = "Id", isId = true)
    private int id;
    @Column(name = "OwnerId")
    private int ownerId;
    /**
     * Money and rent are doubles, so values can carry binary rounding; for example, 0.1 plus 0.2
     * is not exactly 0.3.
     */
    @Column(name = "IPMoney")
    private double iPMoney;
    /**
     * The date is kept as text, and this class never parses it or checks its format.
     */
    @Column(name = "IPDate")
    private String iPDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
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

    /**
     * isRemind and isScale are ints rather than booleans, so any integer can be stored; this class
     * sets no range for them.
     */
    @Column(name = "IsRemind")
    private int isRemind;
    @Column(name = "Rent")
    private double rent;
    @Column(name = "IsScale")
    private int isScale;


    public  boolean getIsRise() {
        return isRise;
    }

    public void setIsRise(boolean isRise) {
        this.isRise = isRise;
    }

    private boolean isRise;


    @Override
    public String toString() {
        return "OwnerRentIP{" +
                "ownerId='" + ownerId + '\'' +
                ", iPMoney=" + iPMoney +
                ", iPDate='" + iPDate + '\'' +
                ", isRemind=" + isRemind +
                ", rent=" + rent +
                ", isScale=" + isScale+
                ", isRise=" + isRise+
                '}';
    }

}
