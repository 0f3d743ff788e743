/*
 * Holds a late-fee rule: a rent-or-total selector, the number of days late, a percentage and a
 * status, parsed from JSON by objectFromData. It is Serializable, so it can be written with Java
 * serialization.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class LateFee implements Serializable{

    private int RentOrTotal;
    private int DaysLater;
    /**
     * Stored exactly as received. Nothing in this class checks the range or scale of the number.
     */
    private double Percentage;
    private int Status;

    /**
     * Every field is primitive, so missing keys read as 0.
     */
    public static LateFee objectFromData(String str) {

        return new Gson().fromJson(str, LateFee.class);
    }

    public int getRentOrTotal() {
        return RentOrTotal;
    }

    public void setRentOrTotal(int RentOrTotal) {
        this.RentOrTotal = RentOrTotal;
    }

    public int getDaysLater() {
        return DaysLater;
    }

    public void setDaysLater(int DaysLater) {
        this.DaysLater = DaysLater;
    }

    public double getPercentage() {
        return Percentage;
    }

    public void setPercentage(double Percentage) {
        this.Percentage = Percentage;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }
}
