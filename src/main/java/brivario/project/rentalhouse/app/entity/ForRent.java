/*
 * Rental listing row in the xUtils table T_ForRent that also serves as an item for a multi-type
 * list adapter, reporting EntityBase.TYPE_FOR_RENT as its item type. Besides the persisted room,
 * house, contact and status columns, it holds unpersisted links to a House and a Room and a
 * publish platform. getPublishStr turns the stored publish time into a short relative label.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.utils.CalendarUtils;

@Table(name = "T_ForRent")
public class ForRent extends EntityIntegerBase implements MultiItemEntity {

    @Column(name = "roomId")
    private String roomId;
    /**
     * The field is spelled housetId but maps to the column houseId, which is the name queries must
     * use.
     */
    @Column(name = "houseId")
    private String housetId;


    @Column(name = "rentType")
    // 0-整租 1-合租
    private int rentType;

    @Column(name = "checkInDate")
    private String checkInDate;
    @Column(name = "contact")
    private String contact;
    @Column(name = "tel")
    private String tel;

    @Column(name = "status")
    // 0-未出租 1-已出租 3-下架 4-上架 5-续租不平台不交 6-续租平台自动续租  99-删除
    private int status;

    @Column(name = "gender")
    // 0-无 1-男 2-女
    private int gender;

    @Column(name = "publishTime")
    private String publishTime;//yyyy-MM-DD HH:mm:ss

    public String getHousetId() {
        return housetId;
    }

    public void setHousetId(String housetId) {
        this.housetId = housetId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPublishTime() {
        return publishTime;
    }

    /**
     * Formats publishTime, takes its first four characters as the year and counts the days to
     * today. Zero days gives the today label, and up to 3 days gives the count with the days-ago
     * suffix. Up to 365 days within the current year drops the first five characters, which are
     * the year and its separator. Anything older, or from another year, returns the formatted
     * string whole. If formatStr returns fewer than four characters, substring throws.
     */
    public String getPublishStr() {
        String publishTimeStr = CalendarUtils.formatStr(publishTime);
        String publishYear = publishTimeStr.substring(0, 4);
        String curYear = CalendarUtils.getCurYear() + "";
        int days = CalendarUtils.daysBetween(publishTimeStr, CalendarUtils.getCurrentDate());
        if (days == 0)
            publishTimeStr = "今天";
        else if (days <= 3)
            publishTimeStr = days + "天前";
        else if (days <= 365 && publishYear.equals(curYear))
            publishTimeStr = publishTimeStr.substring(5);
        return publishTimeStr;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Not annotated, so not stored; these are filled only by code that assigns them directly.
     */
    public House house;
    public Room room;


    @Override
    public int getItemType() {
        return EntityBase.TYPE_FOR_RENT;
    }

    @Column(name = "OffShelvesTime")
    private String offShelvesTime;

    public String getOffShelvesTime() {
        return offShelvesTime;
    }

    public void setOffShelvesTime(String offShelvesTime) {
        this.offShelvesTime = offShelvesTime;
    }

    private int PublishPlatform;

    public int getPublishPlatform() {
        return PublishPlatform;
    }

    public void setPublishPlatform(int PublishPlatform) {
        this.PublishPlatform = PublishPlatform;
    }
}
