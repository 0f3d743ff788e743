/*
 * Maps one bill snapshot to a row of T_BILLSnap. The row covers the tenant, the rent period, the
 * amounts, the bank details, and the status and payment flags. The primary key is not generated,
 * so callers must set billSnapId before saving. billFeeSnapList, houseId and customer have no
 * @Column annotation and are not part of the table mapping, so they must be filled separately. The
 * int constants list the values this code defines for status, billType, billCategory and isPay.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 账单快照
 */
@Table(name = "T_BILLSnap")
public class BillSnap implements Serializable {

    /**
     * autoGen is false, so this value must be set before insert and must be unique. A duplicate
     * collides with an existing primary key.
     */
    @Column(name = "BillSnapId", isId = true, autoGen = false)
    private int billSnapId;
    @Column(name = "PayOrderNumber")
    private String payOrderNumber;
    @Column(name = "BillId")
    private String billId;
    @Column(name = "TenantId")
    private String tenantId;
    /**
     * The rent span and the two period dates are stored as strings, so no date checks happen here.
     */
    @Column(name = "RentDay")
    private String rentDay;
    @Column(name = "RentStart")
    private String rentStart;
    @Column(name = "RentEnd")
    private String rentEnd;

    /**
     * Compared with the *_type constants: 0 is ordinary, 1 is first-period and 2 is move-out
     * settlement.
     */
    @Column(name = "BillType")
    private int billType;

    /**
     * Uses the billCategory_* constants: 0 is mixed, 1 is rent only and 2 is water and
     * electricity.
     */
    @Column(name = "BillCategory")
    private int billCategory;

    @Column(name = "Pledge")
    private int pledge;
    @Column(name = "Rent")
    private int rent;
    /**
     * The column TotalMoney maps to the field totalMeoney. The accessors keep that spelling, so
     * callers must use getTotalMeoney and setTotalMeoney.
     */
    @Column(name = "TotalMoney")
    private int totalMeoney;
    /**
     * Amounts here are ints, unlike BillFeeSnap.floorPrice, which is a double.
     */
    @Column(name = "PayFee")
    private int payFee;
    @Column(name = "SettlementMoney")
    private int settlementMoney;
    @Column(name = "HouseName")
    private String houseName;
    @Column(name = "RoomName")
    private String roomName;
    @Column(name = "TenantName")
    private String tenantName;
    @Column(name = "BankName")
    private String bankName;
    @Column(name = "BankCode")
    private String bankCode;
    @Column(name = "BankHolder")
    private String bankHolder;
    /**
     * Holds one of the stauts_* codes. No setter checks the range.
     */
    @Column(name = "Status")
    private int status;
    /**
     * An int flag that is compared with pay_no (0) and pay_yes (1).
     */
    @Column(name = "IsPay")
    private int isPay;
    @Column(name = "Remark")
    private String remark;
    @Column(name = "PayDate")
    private String payDate;
    @Column(name = "SettlementTime")
    private String settlementTime;
    @Column(name = "CreateTime")
    private String createTime;
    /**
     * The column Tel maps to the field tenantPhone.
     */
    @Column(name = "Tel")
    private String tenantPhone;
    @Column(name = "Surplus")
    private int surplus; //净收

    /**
     * Public and unmapped. It is not read or written with this row, and the fee rows it holds link
     * back through BillSnapId.
     */
    public List<BillFeeSnap> billFeeSnapList;

    public String houseId;
    /**
     * Public and unmapped. Serializing this object succeeds only while this reference is null or
     * points to a Serializable object, because Java serialization walks every non-transient field.
     */
    public Customer customer;

    //账单状态
    public static final int stauts_cancel = -1;    //已取消
    /**
     * The status codes skip 0: -1 is cancelled, then 1 through 5 run from sent to invalid.
     */
    public static final int stauts_send = 1;    //已发送账单
    public static final int stauts_read = 2;   //租客已读
    public static final int stauts_pay = 3;   //已收款
    public static final int stauts_settlement = 4;   //已退租
    public static final int stauts_failure = 5;   //失效账单


    //账单类型
    public static final int commomBill_type = 0;   //普通账单
    public static final int firstBill_type = 1;   //首期账单
    public static final int cleanBill_type = 2;   //退租结算账单

    //账单性质
    public static final int billCategory_blend = 0;     //混合
    public static final int billCategory_rent = 1;     //房租
    public static final int billCategory_hydropower = 2;     //水电费

    //是否支付
    public static final int pay_no = 0;   //未支付
    /**
     * These are the values for isPay, and they are separate from status, which has its own code 3
     * for money received.
     */
    public static final int pay_yes = 1;   //已支付
    /**
     * 账单快照编号
     *
     * @return
     */
    public int getBillSnapId() {
        return billSnapId;
    }

    public void setBillSnapId(int billSnapId) {
        this.billSnapId = billSnapId;
    }

    /**
     * 第三方支付方订单号
     *
     * @return
     */
    public String getPayOrderNumber() {
        return payOrderNumber;
    }

    public void setPayOrderNumber(String payOrderNumber) {
        this.payOrderNumber = payOrderNumber;
    }

    /**
     * 账单编号
     *
     * @return
     */
    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    /**
     * 租客编号
     *
     * @return
     */
    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * 租金跨度
     *
     * @return
     */
    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    /**
     * 本期起租日
     *
     * @return
     */
    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    /**
     * 本期止租日
     *
     * @return
     */
    public String getRentEnd() {
        return rentEnd;
    }

    public void setRentEnd(String rentEnd) {
        this.rentEnd = rentEnd;
    }

    /**
     * 账单类型 首期账单、普通账单、结算账单
     *
     * @return
     */
    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * 账单性质 混合账单、房租账单、水电费账单
     * @return
     */
    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    /**
     * 押金
     *
     * @return
     */
    public int getPledge() {
        return pledge;
    }

    public void setPledge(int pledge) {
        this.pledge = pledge;
    }

    /**
     * 房租
     *
     * @return
     */
    public int getRent() {
        return rent;
    }

    public void setRent(int rent) {
        this.rent = rent;
    }

    /**
     * 总金额
     *
     * @return
     */
    public int getTotalMeoney() {
        return totalMeoney;
    }

    public void setTotalMeoney(int totalMeoney) {
        this.totalMeoney = totalMeoney;
    }

    /**
     * 已支付金额
     *
     * @return
     */
    public int getPayFee() {
        return payFee;
    }

    public void setPayFee(int payFee) {
        this.payFee = payFee;
    }

    /**
     * 结算金额
     */
    public int getSettlementMoney() {
        return settlementMoney;
    }

    public void setSettlementMoney(int settlementMoney) {
        this.settlementMoney = settlementMoney;
    }

    /**
     * 公寓编号
     *
     * @return
     */
    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * 公寓名称
     *
     * @return
     */
    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    /**
     * 房间名称
     *
     * @return
     */
    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * 租客名称
     *
     * @return
     */
    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    /**
     * 账单开户行
     *
     * @return
     */
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * 银行账号
     *
     * @return
     */
    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /**
     * 开户人
     *
     * @return
     */
    public String getBankHolder() {
        return bankHolder;
    }

    public void setBankHolder(String bankHolder) {
        this.bankHolder = bankHolder;
    }

    /**
     * 账单状态:-1已取消   1已发送   2租客已读    3已收款   4已退租   5失效
     *
     * @return
     */
    public int getStatus() {
        return status;
    }

    public void setIsPay(int isPay) {this.isPay = isPay;}

    public int getIsPay() {return isPay;}

    /**
     * Stores any int without checking it against the stauts_* constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 账单备注
     *
     * @return
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 支付日期
     *
     * @return
     */
    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    /**
     * 退租结算日
     *
     * @return
     */
    public String getSettlementTime() {
        return settlementTime;
    }

    public void setSettlementTime(String settlementTime) {
        this.settlementTime = settlementTime;
    }

    /**
     * 账单创建时间
     *
     * @return
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * 租客手机号
     *
     * @return
     */
    public String getTenantPhone() {
        return tenantPhone;
    }

    public void setTenantPhone(String tenantPhone) {
        this.tenantPhone = tenantPhone;
    }

    /**
     * 净收
     * @return
     */
    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }
}
