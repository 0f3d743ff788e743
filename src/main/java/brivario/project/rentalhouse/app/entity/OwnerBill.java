/*
 * Maps one bill row of T_OwnerBill, tied to an owner through the ownerId column, and is also a
 * multi-type list item of type TYPE_OWNER_BILL. The columns cover rent, pledge, bill type, the
 * bill and rent dates, pay status and date, remark, pay operation time and receipt path. The
 * remaining fields live only in memory: pay remark, voucher pictures, key, day difference, status
 * colour, details, owner, total and count. Nothing here keeps ownerId and the owner field in step,
 * so setting one does not change the other.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "T_OwnerBill")
public class OwnerBill extends EntityBase implements MultiItemEntity {

    /**
     * Caller-assigned primary key (autoGen = false); every bill left unset shares the default id
     * 0.
     */
    @Column(name = "OwnerBillId", autoGen = false, isId = true)
    private int ownerBillId;

    @Column(name = "OwnerId")
    private int ownerId;
    /**
     * rent and pledge are doubles, so totals built from them can carry binary rounding.
     */
    @Column(name = "Rent")
    private double rent;
    @Column(name = "Pledge")
    private double pledge;
    @Column(name = "BillType")
    private int billType;
    @Column(name = "BillDate")
    private String billDate;
    @Column(name = "RentStart")
    private String rentStart;
    /**
     * The column is named RentEnd, but the field and its accessors use rentENd, so code must call
     * getRentENd and setRentENd.
     */
    @Column(name = "RentEnd")
    private String rentENd;
    @Column(name = "PayStatus")
    private int payStatus;
    @Column(name = "PayDate")
    private String payDate;
    @Column(name = "Remark")
    private String remark;
    @Column(name = "PayOpTime")
    private String payOpTime;
    @Column(name = "ReceiptPathName")
    private String receiptPathName;

    private String payRemark;

    /**
     * setPayVoucher stores the given list reference without copying, so later changes to that list
     * show up here.
     */
    private List<Picture> PayVoucher;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * key, diffDay and statusColor are public and in memory only; they can be read directly or
     * through their accessors.
     */
    public String key;

    public long getDiffDay() {
        return diffDay;
    }

    public void setDiffDay(long diffDay) {
        this.diffDay = diffDay;
    }

    public long diffDay;

    public int getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public int statusColor;

    public int getOwnerBillId() {
        return ownerBillId;
    }

    public void setOwnerBillId(int ownerBillId) {
        this.ownerBillId = ownerBillId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getPledge() {
        return pledge;
    }

    public void setPledge(double pledge) {
        this.pledge = pledge;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public String getRentENd() {
        return rentENd;
    }

    public void setRentENd(String rentENd) {
        this.rentENd = rentENd;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayOpTime() {
        return payOpTime;
    }

    public void setPayOpTime(String payOpTime) {
        this.payOpTime = payOpTime;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    /**
     * Returns TYPE_OWNER_BILL regardless of field values, so a multi-type adapter uses one layout
     * for every bill.
     */
    @Override
    public int getItemType() {
        return TYPE_OWNER_BILL;
    }

    public String getPayRemark() {
        return payRemark;
    }

    public void setPayRemark(String payRemark) {
        this.payRemark = payRemark;
    }

    /**
     * These four public fields are not columns and are never set in this class: the list and owner
     * stay null, and totalMeoney and count stay 0, until a caller assigns them.
     */
    public List<OwnerBillDetail> ownerBillDetails;
    public Owner owner;
    public double totalMeoney;
    public int count;

    public List<Picture> getPayVoucher() {
        return PayVoucher;
    }

    public void setPayVoucher(List<Picture> payVoucher) {
        PayVoucher = payVoucher;
    }
}
