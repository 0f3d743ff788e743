/*
 * Carries one room's idle statistics, parsed from JSON by Gson through objectFromData and passed
 * between Android components as a Parcelable. Most figures arrive as strings; getY and getM turn
 * the year and month strings into ints by dropping their last character. writeToParcel and the
 * Parcel constructor must handle the eleven fields in the same order and with the same types, or
 * every later field is read from the wrong slot.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class RoomIdle implements Parcelable {

    /**
     * The snake_case field names match the JSON keys Gson reads, so renaming a field changes which
     * key fills it.
     */
    private String room_id;
    private String room_name;
    private String idle_days;
    private String total_idle_days;
    private String ct_days;
    private String idle_rt;
    /**
     * rent_days is the only int field: a missing JSON key leaves it 0, while a missing string key
     * leaves null.
     */
    private int rent_days;
    private String year;
    private String month;
    private String new_tenant;
    private String checkout_tenant;


    public static RoomIdle objectFromData(String str) {

        return new Gson().fromJson(str, RoomIdle.class);
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public static Parcelable.Creator<RoomIdle> getCREATOR() {
        return CREATOR;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getIdle_days() {
        return idle_days;
    }

    public void setIdle_days(String idle_days) {
        this.idle_days = idle_days;
    }

    public String getTotal_idle_days() {
        return total_idle_days;
    }

    public void setTotal_idle_days(String total_idle_days) {
        this.total_idle_days = total_idle_days;
    }

    public String getCt_days() {
        return ct_days;
    }

    public void setCt_days(String ct_days) {
        this.ct_days = ct_days;
    }

    public int getRent_days() {
        return rent_days;
    }

    public void setRent_days(int rent_days) {
        this.rent_days = rent_days;
    }

    public String getIdle_rt() {
        return idle_rt;
    }

    public void setIdle_rt(String idle_rt) {
        this.idle_rt = idle_rt;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getNew_tenant() {
        return new_tenant;
    }

    public void setNew_tenant(String new_tenant) {
        this.new_tenant = new_tenant;
    }

    public String getCheckout_tenant() {
        return checkout_tenant;
    }

    public void setCheckout_tenant(String checkout_tenant) {
        this.checkout_tenant = checkout_tenant;
    }


    // 去掉最后一个字符（单位）后解析为数字
    public int getY(){
        // For a year value such as "7x" this parses "7" and returns 7; null throws
        // NullPointerException, an empty string throws StringIndexOutOfBoundsException from
        // substring(0, -1), and any non-digit left over throws NumberFormatException.
        return Integer.parseInt(year.substring(0, year.length()-1));
    }

    public int getM(){
        // Same stripping and the same exceptions as getY, applied to month.
        return Integer.parseInt(month.substring(0, month.length()-1));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.room_id);
        dest.writeString(this.room_name);
        dest.writeString(this.idle_days);
        dest.writeString(this.total_idle_days);
        dest.writeString(this.ct_days);
        dest.writeString(this.idle_rt);
        // Written with writeInt, so the Parcel constructor must read this slot with readInt at the
        // same position.
        dest.writeInt(this.rent_days);

        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.new_tenant);
        dest.writeString(this.checkout_tenant);
    }

    public RoomIdle() {
    }

    protected RoomIdle(Parcel in) {
        this.room_id = in.readString();
        this.room_name = in.readString();
        this.idle_days = in.readString();
        this.total_idle_days = in.readString();
        this.ct_days = in.readString();
        this.idle_rt = in.readString();
        this.rent_days = in.readInt();

        this.year = in.readString();
        this.month = in.readString();
        this.new_tenant = in.readString();
        this.checkout_tenant = in.readString();
    }

    /**
     * Android finds the Creator through this public static final field named CREATOR;
     * createFromParcel hands the parcel to the protected constructor, and newArray supplies typed
     * arrays for parcelled lists.
     */
    public static final Parcelable.Creator<RoomIdle> CREATOR = new Parcelable.Creator<RoomIdle>() {
        @Override
        public RoomIdle createFromParcel(Parcel source) {
            return new RoomIdle(source);
        }

        @Override
        public RoomIdle[] newArray(int size) {
            return new RoomIdle[size];
        }
    };
}
