/*
 * xUtils entity for T_CUSTOMER_HISTORY that holds the same lease terms as Customer, plus the house
 * id, house and room names and relieveDate. Several column names differ from Customer's: the name
 * is stored in customerName, and the ids in RoomId and HouseId. getLeaseInfo repeats Customer's
 * map construction and uses Customer.billCategory_split to decide on the utility rows, so a change
 * to one copy belongs in both. As a MultiItemEntity it returns TYPE_CUSTOMER_HIS, so history rows
 * can share an adapter with other row kinds.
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

@Table(name = "T_CUSTOMER_HISTORY")
public class CustomerHistory extends EntityStrBase implements MultiItemEntity {
    /**
     * Stored in customerName, whereas Customer stores its name in the column name, so copying
     * between the two classes needs this mapping.
     */
    @Column(name = "customerName")
    private String customerName;
    @Column(name = "phone")
    private String phone;
    @Column(name = "remark")
    private String remark;
    @Column(name = "RoomId")
    private String roomId;
    /**
     * houseId, houseName and roomName exist here but not on Customer, which reaches its room only
     * through roomId and its non-persisted room field.
     */
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "landlordBindStatus")
    private int landlordBindStatus;
    @Column(name = "tenantBindStatus")
    private int tenantBindStatus;
    @Column(name = "AdvanceDays")
    private int AdvanceDays;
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
     * As in Customer, lastRentDay lives in the column named itemName.
     */
    @Column(name = "itemName")
    private String lastRentDay;
    @Column(name = "totalCustomer")
    private int totalCustomer;
    @Column(name = "roomName")
    private String roomName;
    @Column(name = "houseName")
    private String houseName;
    /**
     * Kept as a String, so xUtils does no date parsing; its format is whatever the writer
     * supplied.
     */
    @Column(name = "relieveDate")
    private String relieveDate;
    @Column(name = "orderNum")
    private long orderNum;
    @Column(name = "ECAmount")
    private int eCAmount;


    //水电费相关字段
    @Column(name = "BillCategory")
    private int billCategory;
    /**
     * Utility cycle count and unit use the same column names as in Customer, and getLeaseInfo
     * shows them only when billCategory is split.
     */
    @Column(name = "CostSettlementCycle")
    private int paymentNum_hydropower;
    @Column(name = "CostSettlementUnit")
    private String paymentPeriods_hydropower;

    public List<Identity> identities;
    public List<Picture> pics;
    public List<CustomerBillCostItem> costItems;
    public List<Bill> bills;
    public List<RentIP> rentIPList;


    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public int getAdvanceDays() {
        return AdvanceDays;
    }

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

    public String getRelieveDate() {
        return relieveDate;
    }

    public void setRelieveDate(String relieveDate) {
        this.relieveDate = relieveDate;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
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

    public List<Picture> getPics() {
        return pics;
    }

    public void setPics(List<Picture> pics) {
        this.pics = pics;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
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

    public int getCostAdvanceDays() {
        return CostAdvanceDays;
    }

    public void setCostAdvanceDays(int costAdvanceDays) {
        CostAdvanceDays = costAdvanceDays;
    }

    public int geteCAmount() {
        return eCAmount;
    }

    public void seteCAmount(int eCAmount) {
        this.eCAmount = eCAmount;
    }

    /**
     * Produces the same output as Customer.getLeaseInfo, an insertion-ordered map of seven rows,
     * or nine when billCategory is split. For example, paymentNum 1 with paymentPeriods "年" gives
     * the period text "1年/次".
     */
    public LinkedHashMap<String, String> getLeaseInfo() {
        LinkedHashMap<String, String> schemaItem = new LinkedHashMap<>();
        schemaItem.put(CommonUtils.getString(R.string.text_customer_rentalStartDate), rentalStartDate);
        schemaItem.put(CommonUtils.getString(R.string.text_customer_leaseTime), leaseTime);
        schemaItem.put(CommonUtils.getString(R.string.text_customer_paymentNum), paymentNum + paymentPeriods + "/次");
        schemaItem.put(CommonUtils.getString(R.string.text_customer_rent), AppUtils.float2Str2(rent));
        schemaItem.put(CommonUtils.getString(R.string.text_customer_deposit), AppUtils.float2Str2(deposit));
        schemaItem.put("收租日", CustomerUtils.getAdvanceDaysStr(AdvanceDays));
        // Compares against the constant declared on Customer, so both classes follow any change to
        // its value.
        if (billCategory == Customer.billCategory_split) {
            schemaItem.put("水电周期", paymentNum_hydropower + paymentPeriods_hydropower + "/次");
            schemaItem.put("水电收租日", CustomerUtils.getAdvanceDaysStr(CostAdvanceDays));

        }
        schemaItem.put(CommonUtils.getString(R.string.text_customer_totalCustomer), totalCustomer + "");
        return schemaItem;
    }

    /**
     * History rows report TYPE_CUSTOMER_HIS, distinct from Customer's TYPE_CUSTOMER, so an adapter
     * can give them their own layout.
     */
    @Override
    public int getItemType() {
        return TYPE_CUSTOMER_HIS;
    }
}
