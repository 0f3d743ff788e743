/*
 * Persistent tenant record for the xUtils ORM: fields carrying @Column map to columns of
 * T_CUSTOMER, while the public list, room and color fields and the private fields without @Column
 * live only on the in-memory object. As a MultiItemEntity it reports a view type so one list
 * adapter can show customers beside other row kinds. getLeaseInfo turns the lease columns into an
 * ordered label-to-text map. It adds the utility-billing rows only when billCategory equals
 * billCategory_split, and CustomerHistory builds the same map by reading that constant from here.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

@Table(name = "T_CUSTOMER")
public class Customer extends EntityStrBase implements MultiItemEntity {


    public String key;
    public List<Picture> pics;
    public List<CustomerBillCostItem> costItems;
    public List<Identity> identities;
    public List<RentIP> rentIPList;
    public Room room;
    /**
     * dayColor, titleColor and dayDiff are plain values held on the object; nothing in this class
     * computes or reads them.
     */
    public int dayColor;
    public int titleColor;
    public long dayDiff;
    public boolean isChange;
    /**
     * The explicit false matches the boolean default, so a new object starts with the flag off
     * either way.
     */
    public boolean isNoticeSelSys = false;

    /**
     * 获取key
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置key
     *
     * @param key
     */
    public void setKey(String key) {
        this.key = key;
    }

    public long getDayDiff() {
        return dayDiff;
    }

    public void setDayDiff(long dayDiff) {
        this.dayDiff = dayDiff;
    }

    public int getDayColor() {
        return dayColor;
    }

    public void setDayColor(int dayColor) {
        this.dayColor = dayColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    private String qrCodeUrl;

    private int overDubBillDay;

    public int getUnpaidCount() {
        return unpaidCount;
    }

    public void setUnpaidCount(int unpaidCount) {
        this.unpaidCount = unpaidCount;
    }

    /**
     * 未缴账单数量
     */
    private int unpaidCount;

    private double newRent;

    public double getNewRent() {
        return newRent;
    }

    public void setNewRent(double newRent) {
        this.newRent = newRent;
    }


    @Column(name = "name")
    private String name;
    @Column(name = "phone")
    private String phone;
    @Column(name = "remark")
    private String remark;
    @Column(name = "cid")
    private String cid;
    @Column(name = "landlordBindStatus")
    private int landlordBindStatus;
    @Column(name = "tenantBindStatus")
    private int tenantBindStatus;
    /**
     * Day count handed to CustomerUtils.getAdvanceDaysStr for the collection-day row of
     * getLeaseInfo; CostAdvanceDays plays the same role for the utility row.
     */
    @Column(name = "AdvanceDays")
    private int AdvanceDays;
    /**
     * The Java field eCAmount maps to column ECAmount, and its accessors are geteCAmount and
     * seteCAmount.
     */
    @Column(name = "ECAmount")
    private int eCAmount;

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    @Column(name = "bindCode")
    private String bindCode;

    @Column(name = "rentalStartDate")
    private String rentalStartDate;
    @Column(name = "deposit")
    private double deposit;
    @Column(name = "rent")
    private double rent;
    @Column(name = "paymentNum")
    private int paymentNum;

    @Column(name = "CostAdvanceDays")
    private int CostAdvanceDays;
    @Column(name = "paymentPeriods")
    private String paymentPeriods;
    @Column(name = "leaseTime")
    private String leaseTime;
    /**
     * lastRentDay is stored in the column named itemName, so any query on this value must use
     * itemName; CustomerHistory uses the same mapping.
     */
    @Column(name = "itemName")
    private String lastRentDay;
    @Column(name = "totalCustomer")
    private int totalCustomer;


    @Column(name = "remind")
    private boolean remind;
    @Column(name = "roomId")
    private String roomId;
    @Column(name = "orderNum")
    private long orderNum;
    @Column(name = "dataUpload")
    private boolean dataUpload;
    @Column(name = "remindMrinute")
    private int remindMrinute;
    @Column(name = "remindHour")
    private int remindHour;
    @Column(name = "remindDay")
    private int remindDay;
    @Column(name = "db_status")
    private int db_status;

    //水电费相关字段
    @Column(name = "BillCategory")
    private int billCategory;
    /**
     * The utility cycle count and unit are stored as CostSettlementCycle and CostSettlementUnit,
     * and getLeaseInfo joins them into one period text in the same way as the rent period.
     */
    @Column(name = "CostSettlementCycle")
    private int paymentNum_hydropower;
    @Column(name = "CostSettlementUnit")
    private String paymentPeriods_hydropower;


    /**
     * Returns TYPE_CUSTOMER so a multi-item adapter can choose this row's layout; CustomerHistory
     * returns TYPE_CUSTOMER_HIS instead.
     */
    @Override
    public int getItemType() {
        return TYPE_CUSTOMER;
    }

    @Column(name = "createTime")
    private String createTime;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }




    public int getAdvanceDays() {
        return AdvanceDays;
    }

    /**
     * The field and the parameter differ only in case, so the bare assignment writes the field;
     * setCostAdvanceDays relies on the same thing.
     */
    public void setAdvanceDays(int advanceDays) {
        AdvanceDays = advanceDays;
    }

    public String getRentalStartDate() {
        return rentalStartDate;
    }

    public void setRentalStartDate(String rentalStartDate) {
        this.rentalStartDate = rentalStartDate;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public int getPaymentNum() {
        return paymentNum;
    }

    public void setPaymentNum(int paymentNum) {
        this.paymentNum = paymentNum;
    }

    public int getCostAdvanceDays() {
        return CostAdvanceDays;
    }

    public void setCostAdvanceDays(int costAdvanceDays) {
        CostAdvanceDays = costAdvanceDays;
    }

    public String getPaymentPeriods() {
        return paymentPeriods;
    }

    public void setPaymentPeriods(String paymentPeriods) {
        this.paymentPeriods = paymentPeriods;
    }

    public String getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(String leaseTime) {
        this.leaseTime = leaseTime;
    }

    public String getLastRentDay() {
        return lastRentDay;
    }

    public void setLastRentDay(String lastRentDay) {
        this.lastRentDay = lastRentDay;
    }

    public int getTotalCustomer() {
        return totalCustomer;
    }

    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLandlordBindStatus() {
        return landlordBindStatus;
    }

    public void setLandlordBindStatus(int landlordBindStatus) {
        this.landlordBindStatus = landlordBindStatus;
    }

    public int getTenantBindStatus() {
        return tenantBindStatus;
    }

    public void setTenantBindStatus(int tenantBindStatus) {
        this.tenantBindStatus = tenantBindStatus;
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public boolean getDataUpload() {
        return dataUpload;
    }

    public void setDataUpload(boolean dataUpload) {
        this.dataUpload = dataUpload;
    }


    public int getRemindMrinute() {
        return remindMrinute;
    }

    public void setRemindMrinute(int remindMrinute) {
        this.remindMrinute = remindMrinute;
    }

    public int getRemindHour() {
        return remindHour;
    }

    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public int getRemindDay() {
        return remindDay;
    }

    public void setRemindDay(int remindDay) {
        this.remindDay = remindDay;
    }

    public boolean getRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public int getDb_status() {
        return db_status;
    }

    public void setDb_status(int db_status) {
        this.db_status = db_status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public int getPaymentNum_hydropower() {
        return paymentNum_hydropower;
    }

    public void setPaymentNum_hydropower(int paymentNum_hydropower) {
        this.paymentNum_hydropower = paymentNum_hydropower;
    }

    public String getPaymentPeriods_hydropower() {
        return paymentPeriods_hydropower;
    }

    public void setPaymentPeriods_hydropower(String paymentPeriods_hydropower) {
        this.paymentPeriods_hydropower = paymentPeriods_hydropower;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }


    public static final int bind = 1;
    public static final int unbind = 0;

    /**
     * billCategory values: blend is 0, which is also the int default, so an object whose category
     * was never set counts as blend. Only split (1) makes getLeaseInfo add the utility rows, and
     * CustomerHistory compares against these same constants.
     */
    public static final int billCategory_blend = 0;
    public static final int billCategory_split = 1;

    public int geteCAmount() {
        return eCAmount;
    }

    public void seteCAmount(int eCAmount) {
        this.eCAmount = eCAmount;
    }

    public int getOverDubBillDay() {
        return overDubBillDay;
    }

    public void setOverDubBillDay(int overDubBillDay) {
        this.overDubBillDay = overDubBillDay;
    }



    /**
     * Builds a fresh map on each call. Because LinkedHashMap keeps insertion order, the rows come
     * out as start date, lease time, payment period, rent, deposit, collection day, the optional
     * utility rows, then total customers.
     */
    public LinkedHashMap<String, String> getLeaseInfo() {
        LinkedHashMap<String, String> schemaItem = new LinkedHashMap<>();
        schemaItem.put(CommonUtils.getString(R.string.text_customer_rentalStartDate), rentalStartDate);
        schemaItem.put(CommonUtils.getString(R.string.text_customer_leaseTime), leaseTime);
        // int plus String concatenates, so paymentNum 3 with paymentPeriods "月" gives "3月/次"; a
        // null paymentPeriods prints as "3null/次".
        schemaItem.put(CommonUtils.getString(R.string.text_customer_paymentNum), paymentNum + paymentPeriods + "/次");
        schemaItem.put(CommonUtils.getString(R.string.text_customer_rent), AppUtils.float2Str2(rent));
        schemaItem.put(CommonUtils.getString(R.string.text_customer_deposit), AppUtils.float2Str2(deposit));
        // This label is a literal rather than a string resource, and its value is whatever
        // CustomerUtils.getAdvanceDaysStr returns for AdvanceDays.
        schemaItem.put("收租日", CustomerUtils.getAdvanceDaysStr(AdvanceDays));
        // With billCategory 1 the map has nine rows, and with 0 or any other value it has seven,
        // provided no two labels are equal.
        if (billCategory == billCategory_split) {
            schemaItem.put("水电周期", paymentNum_hydropower + paymentPeriods_hydropower + "/次");
            schemaItem.put("水电收租日", CustomerUtils.getAdvanceDaysStr(CostAdvanceDays));

        }
        // Appending "" turns the int into text, so zero customers shows as "0" rather than being
        // left out.
        schemaItem.put(CommonUtils.getString(R.string.text_customer_totalCustomer), totalCustomer + "");
        return schemaItem;
    }
}
