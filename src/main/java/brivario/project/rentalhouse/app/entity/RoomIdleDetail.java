/*
 * Carries a tenant entry with begin and end dates and a day count, parsed from JSON by Gson and
 * passed between components as a Parcelable. The four strings go straight through the parcel. The
 * nullable Days count travels behind a marker byte, so a null survives the round trip.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class RoomIdleDetail implements Parcelable {

    private String TenantId;
    private String TenantName;
    private String BeginDate;
    private String EndDate;
    /**
     * Days is a boxed Integer, so a missing JSON key leaves it null rather than 0.
     */
    private Integer Days;

    /**
     * Creates a new Gson for each call; null or empty input gives null.
     */
    public static RoomIdleDetail objectFromData(String str) {

        return new Gson().fromJson(str, RoomIdleDetail.class);
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public static Parcelable.Creator<RoomIdleDetail> getCREATOR() {
        return CREATOR;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String BeginDate) {
        this.BeginDate = BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public Integer getDays() {
        return Days;
    }

    public void setDays(Integer Days) {
        this.Days = Days;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TenantId);
        dest.writeString(this.TenantName);
        dest.writeString(this.BeginDate);
        dest.writeString(this.EndDate);
        // 先写标记字节，区分 Days 是否为 null
        if (this.Days == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.Days);
        }
    }

    protected RoomIdleDetail(Parcel in) {
        this.TenantId = in.readString();
        this.TenantName = in.readString();
        this.BeginDate = in.readString();
        this.EndDate = in.readString();
        // Reads the marker written by writeToParcel: 0 means null and no int follows, and any
        // other byte means an int follows, so a Days of 5 is read back as byte 1 and then int 5.
        if (in.readByte() == 0) {
            this.Days = null;
        } else {
            this.Days = in.readInt();
        }
    }

    public static final Parcelable.Creator<RoomIdleDetail> CREATOR = new Parcelable.Creator<RoomIdleDetail>() {
        @Override
        public RoomIdleDetail createFromParcel(Parcel source) {
            return new RoomIdleDetail(source);
        }

        @Override
        public RoomIdleDetail[] newArray(int size) {
            return new RoomIdleDetail[size];
        }
    };
}
