/*
 * Holds one reading of a main meter, parsed from JSON, and marks itself as a TYPE_MAIN_METER_LOG
 * item for a multi-type list. Besides plain accessors, it splits ReadingDate into a year and a
 * month. When no date is set, it falls back to the current calendar values.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class MainMeterLog extends EntityBase implements MultiItemEntity {

    /**
     * MainMeterLogId : 1
     * ReadingDate : 2018-10-21
     * Price : 1
     * Unit : 0
     * LastValue : 1
     * CurValue : 1
     * UsedValue : 0
     */

    private int MainMeterLogId;
    private String ReadingDate;
    private double Price;
    private int Unit;
    private double LastValue;
    private double CurValue;
    private double UsedValue;

    public static MainMeterLog objectFromData(String str) {
        return new Gson().fromJson(str, MainMeterLog.class);
    }

    public int getMainMeterLogId() {
        return MainMeterLogId;
    }

    public void setMainMeterLogId(int MainMeterLogId) {
        this.MainMeterLogId = MainMeterLogId;
    }

    public String getReadingDate() {
        return ReadingDate;
    }

    public void setReadingDate(String ReadingDate) {
        this.ReadingDate = ReadingDate;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public int getUnit() {
        return Unit;
    }

    public void setUnit(int Unit) {
        this.Unit = Unit;
    }

    public double getLastValue() {
        return LastValue;
    }

    public void setLastValue(double LastValue) {
        this.LastValue = LastValue;
    }

    public double getCurValue() {
        return CurValue;
    }

    public void setCurValue(double CurValue) {
        this.CurValue = CurValue;
    }

    public double getUsedValue() {
        return UsedValue;
    }

    public void setUsedValue(int UsedValue) {
        this.UsedValue = UsedValue;
    }

    /**
     * Expects ReadingDate as year, month and day joined by dashes: splitting gives three parts,
     * and part 0 is parsed as the year. A null or empty date yields CalendarUtils.getCurYear(),
     * and a first part that is not digits makes Integer.parseInt throw.
     */
    public int getCurrYear() {
        return TextUtils.isEmpty(ReadingDate) ? CalendarUtils.getCurYear() : Integer.parseInt(ReadingDate.split("-")[0]);
    }

    /**
     * Parses part 1 of the same split, so a month written as 03 yields 3. A date with no dash
     * throws ArrayIndexOutOfBoundsException here.
     */
    public int getCurrMonth() {
        return TextUtils.isEmpty(ReadingDate) ? CalendarUtils.getCurMonth() : Integer.parseInt(ReadingDate.split("-")[1]);
    }

    @Override
    public int getItemType() {
        return TYPE_MAIN_METER_LOG;
    }
}
