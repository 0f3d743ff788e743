/*
 * Holds one set of expiry-reminder settings: two flags stored as ints and exposed as booleans, a
 * reminder day, hour and minute, and an array of group months. Instances arrive inside
 * ExpireSetList through Gson.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

public class ExpireSet implements Serializable {

    private int IsTenant;
    private int IsRemind;
    private int RemindDay;
    private int RemindHour;
    private int RemindMinute;
    private int[] GroupMonths;


    /**
     * True only when the stored value is exactly 1; 0, 2 or any other number reads as false.
     */
    public boolean getIsTenant() {
        return IsTenant==1;
    }

    public void setIsTenant(int IsTenant) {
        this.IsTenant = IsTenant;
    }

    public boolean getIsRemind() {
        return IsRemind==1;
    }

    public void setIsRemind(int IsRemind) {
        this.IsRemind = IsRemind;
    }

    public int getRemindDay() {
        return RemindDay;
    }

    public void setRemindDay(int RemindDay) {
        this.RemindDay = RemindDay;
    }

    public int getRemindHour() {
        return RemindHour;
    }

    public void setRemindHour(int RemindHour) {
        this.RemindHour = RemindHour;
    }

    public int getRemindMinute() {
        return RemindMinute;
    }

    public void setRemindMinute(int RemindMinute) {
        this.RemindMinute = RemindMinute;
    }

    /**
     * Returns the stored array itself, so writes through it change this object.
     */
    public int[] getGroupMonths() {
        return GroupMonths;
    }

    public void setGroupMonths(int[] GroupMonths) {
        this.GroupMonths = GroupMonths;
    }
}
