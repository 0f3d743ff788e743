/*
 * Carries one main meter's comparison report, parsed from JSON by Gson, with plain getters and
 * setters and no derived values.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

/**
 * Stands alone: it extends no base class and declares no item type.
 */
public class MainMeterReport {

    /**
     * MainMeterId : 1
     * MainMeterName : 小区A总表
     * Amount_BranchMeter : 1875.11
     * Amount_MainMeter : 2480
     * Amount_Diff : 604.89 (-24.39%)
     * Money_BranchMeter : 921.13
     * Money_MainMeter : 1360
     * Money_Diff : 438.87 (-32.27%)
     */

    private int MainMeterId;
    private String MainMeterName;
    /**
     * Every amount and money figure is a String, so the text is kept as received. The sample's
     * diff fields combine a value and a percentage in one string, so they cannot be read with a
     * plain number parse.
     */
    private String Amount_BranchMeter;
    private String Amount_MainMeter;
    private String Amount_Diff;
    private String Money_BranchMeter;
    private String Money_MainMeter;
    private String Money_Diff;

    /**
     * Parses one report object with a default Gson; the JSON keys must match the field names,
     * underscores included.
     */
    public static MainMeterReport objectFromData(String str) {
        return new Gson().fromJson(str, MainMeterReport.class);
    }

    public int getMainMeterId() {
        return MainMeterId;
    }

    public void setMainMeterId(int MainMeterId) {
        this.MainMeterId = MainMeterId;
    }

    public String getMainMeterName() {
        return MainMeterName;
    }

    public void setMainMeterName(String MainMeterName) {
        this.MainMeterName = MainMeterName;
    }

    public String getAmount_BranchMeter() {
        return Amount_BranchMeter;
    }

    public void setAmount_BranchMeter(String Amount_BranchMeter) {
        this.Amount_BranchMeter = Amount_BranchMeter;
    }

    public String getAmount_MainMeter() {
        return Amount_MainMeter;
    }

    public void setAmount_MainMeter(String Amount_MainMeter) {
        this.Amount_MainMeter = Amount_MainMeter;
    }

    public String getAmount_Diff() {
        return Amount_Diff;
    }

    public void setAmount_Diff(String Amount_Diff) {
        this.Amount_Diff = Amount_Diff;
    }

    public String getMoney_BranchMeter() {
        return Money_BranchMeter;
    }

    public void setMoney_BranchMeter(String Money_BranchMeter) {
        this.Money_BranchMeter = Money_BranchMeter;
    }

    public String getMoney_MainMeter() {
        return Money_MainMeter;
    }

    public void setMoney_MainMeter(String Money_MainMeter) {
        this.Money_MainMeter = Money_MainMeter;
    }

    public String getMoney_Diff() {
        return Money_Diff;
    }

    public void setMoney_Diff(String Money_Diff) {
        this.Money_Diff = Money_Diff;
    }
}
