/*
 * Holds one bill row stored in T_BILL: the rent period, rent, deposit, totals, and payment and
 * print state. It also carries in-memory helpers such as the customer, fee lines and submission
 * results; these have no @Column and so are not mapped to the table. The display builders
 * getBillDate, getBillBaseFee, getBillFeeByImage and getBillTotal each return an insertion-ordered
 * label-to-text map, and the entries in each depend on billType and billCategory. toBillSnap
 * flattens the bill and its customer, room and house into a BillSnap with amounts in integer
 * hundredths. Ordering comes from BillAndAbook's sortDate, and getItemType puts every bill under
 * one adapter item type.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 账单实体类
 */
@Table(name = "T_BILL")
public class Bill extends BillAndAbook implements MultiItemEntity {

    /**
     * Values of billType. firstBill_type adds a deposit line outside the hydropower category.
     * cleanBill_type drops the rent line, shows the deposit as a refund, switches the date labels
     * and adds a second total row.
     */
    public static final int commomBill_type = 0;
    public static final int firstBill_type = 1;
    public static final int cleanBill_type = 2;

    /**
     * Values of billCategory. Only billCategory_hydropower changes output here, by suppressing the
     * rent and deposit lines; the display builders treat the other two alike.
     */
    public static final int billCategory_blend = 0;  // 综合
    public static final int billCategory_rent = 1;  // 租金
    public static final int billCategory_hydropower = 2; // 水电


    /**
     * Due date, shown as the collection date or, for a clearance bill, as the clearance date;
     * getLateDays counts from it.
     */
    @Column(name = "rentDay")
    private String rentDay;
    @Column(name = "rent")
    private double rent;
    @Column(name = "billSent")
    private boolean billSent;
    @Column(name = "toAccount")
    private boolean toAccount;
    /**
     * Together with rentENd, this forms the "start ~ end" period text in getBillDate, and it is
     * copied into the snapshot's rent start.
     */
    @Column(name = "rentStart")
    private String rentStart;
    /**
     * The column name keeps this exact spelling, so changing the annotation changes which column
     * is read.
     */
    @Column(name = "rentENd")
    private String rentENd;
    @Column(name = "remark")
    private String remark;  // 备注
    @Column(name = "status")
    private int status;
    @Column(name = "orderNum")
    private long orderNum;
    @Column(name = "customerId")
    private String customerId;
    /**
     * Not a column; attach it before calling toBillSnap if the tenant, room and house details
     * should be filled in.
     */
    public Customer customer;

    @Column(name = "dataUpload")
    private boolean dataUpload;

    // 补贴、优惠
    public double exemptValue = 0;
    // 费用项目
    public List<CustomerBillCostItem> costItems;
    // 账单类型，0：普通账单，1：首期账单，2：清算账单。
    @Column(name = "billType")
    private int billType;
    // 押金
    @Column(name = "pledge")
    private double pledge;
    // 交租时间
    @Column(name = "toAccountDate")
    private String toAccountDate;
    // 应交租
    @Column(name = "totalMeoney")
    private double totalMeoney;
    // 实收租金
    @Column(name = "PayAmount")
    private double payAmount;

    // 租客欠租、盈余
    @Column(name = "Surplus")
    private double surplus;
    // 交租时间
    @Column(name = "ToAccountOpTime")
    private String toAccountOpTime;
    // 账单类型，0：综合账单，1：租金账单，2：水电费账单
    @Column(name = "BillCategory")
    private int billCategory;
    // 楼盘名称
    @Column(name = "houseName")
    private String houseName;
    // 房间名称
    @Column(name = "roomName")
    private String roomName;
    // 是否已打印
    @Column(name = "printStatus")
    private int printStatus;
    // 租户是否标记已支付
    @Column(name = "tenantMarkPay")
    private int tenantMarkPay;

    // 抄表状态
    @Column(name = "readingStatus")
    private int readingStatus;

    // 收款方式
    @Column(name = "ReceiptPathName")
    private String receiptPathName;

    // 租户标记已支付时间
    @Column(name = "TenantMarkPayDate")
    private String tenantMarkPayDate;

    /**
     * Not a column; in this class only toString reads it.
     */
    public List<BillFee> billFeeList;

    /**
     * Not a column; it is reachable only through getKey/setKey and toString.
     */
    private String key;

    public List<BankAccount> bankAccounts;

    public int sendStatus;//提交状态

    /**
     * Another Bill held by reference and not stored; toString prints it in full through its own
     * toString.
     */
    public Bill group;

    /**
     * Not a column; it has a capitalised name and is reached through getPayVoucher/setPayVoucher.
     */
    private List<brivario.project.rentalhouse.app.entity.Picture> PayVoucher;

    private String payRemark;

    public int isPay;

    public int billSnapId;//服务器账单快照ID

    public int bkCount;//账本单据数量

    public String sendResult;//提交结果

    public String sendResultMsg;//提交结果信息

    public boolean isAccountAbook;


    @Override
    public String toString() {
        // Built only from fields declared in this class. id and sortDate from the base classes are
        // not printed, and neither are exemptValue, roundMoney, payRemark, PayVoucher, arrearsBook
        // or isAccountAbook; customer and group appear through their own toString.
        return "Bill{" +
                "rentDay='" + rentDay + '\'' +
                ", rent=" + rent +
                ", billSent=" + billSent +
                ", toAccount=" + toAccount +
                ", rentStart='" + rentStart + '\'' +
                ", rentENd='" + rentENd + '\'' +
                ", remark='" + remark + '\'' +
                ", status=" + status +
                ", orderNum=" + orderNum +
                ", customerId='" + customerId + '\'' +
                ", customer=" + customer +
                ", dataUpload=" + dataUpload +
                ", costItems=" + costItems +
                ", billType=" + billType +
                ", pledge=" + pledge +
                ", toAccountDate='" + toAccountDate + '\'' +
                ", totalMeoney=" + totalMeoney +
                ", payAmount=" + payAmount +
                ", surplus=" + surplus +
                ", toAccountOpTime='" + toAccountOpTime + '\'' +
                ", billCategory=" + billCategory +
                ", houseName='" + houseName + '\'' +
                ", roomName='" + roomName + '\'' +
                ", printStatus=" + printStatus +
                ", tenantMarkPay=" + tenantMarkPay +
                ", readingStatus=" + readingStatus +
                ", receiptPathName='" + receiptPathName + '\'' +
                ", tenantMarkPayDate='" + tenantMarkPayDate + '\'' +
                ", billFeeList=" + billFeeList +
                ", key='" + key + '\'' +
                ", bankAccounts=" + bankAccounts +
                ", group=" + group +
                ", sendStatus=" + sendStatus +
                ", isPay=" + isPay +
                ", billSnapId=" + billSnapId +
                ", bkCount=" + bkCount +
                ", sendResult='" + sendResult + '\'' +
                ", sendResultMsg='" + sendResultMsg + '\'' +
                '}';
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRentENd() {
        return rentENd;
    }

    public void setRentENd(String rentENd) {
        this.rentENd = rentENd;
    }

    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public boolean getToAccount() {
        return toAccount;
    }

    public void setToAccount(boolean toAccount) {
        this.toAccount = toAccount;
    }

    public boolean getBillSent() {
        return billSent;
    }

    public void setBillSent(boolean billSent) {
        this.billSent = billSent;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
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

    public String getToAccountDate() {
        return toAccountDate;
    }

    public void setToAccountDate(String toAccountDate) {
        this.toAccountDate = toAccountDate;
    }

    public double getTotalMeoney() {
        return totalMeoney;
    }

    public void setTotalMeoney(double totalMeoney) {
        this.totalMeoney = totalMeoney;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getSurplus() {
        return surplus;
    }

    public void setSurplus(double surplus) {
        this.surplus = surplus;
    }


    public double getRoundMoney() {
        return roundMoney;
    }

    public void setRoundMoney(double roundMoney) {
        this.roundMoney = roundMoney;
    }

    /**
     * Declared after its accessors; the position makes no difference to the RoundMoney column. It
     * is neither printed nor snapshotted.
     */
    @Column(name = "RoundMoney")
    private double roundMoney;

    public String getToAccountOpTime() {
        return toAccountOpTime;
    }

    public void setToAccountOpTime(String toAccountOpTime) {
        this.toAccountOpTime = toAccountOpTime;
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

    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
    }

    public int getTenantMarkPay() {
        return tenantMarkPay;
    }

    public void setTenantMarkPay(int tenantMarkPay) {
        this.tenantMarkPay = tenantMarkPay;
    }

    public int getReadingStatus() {
        return readingStatus;
    }

    public void setReadingStatus(int readingStatus) {
        this.readingStatus = readingStatus;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    public String getTenantMarkPayDate() {
        return tenantMarkPayDate;
    }

    public void setTenantMarkPayDate(String tenantMarkPayDate) {
        this.tenantMarkPayDate = tenantMarkPayDate;
    }


    /**
     * Not a column; this class only stores and returns it.
     */
    private AccountBook arrearsBook;

    public AccountBook getArrearsBook() {
        return arrearsBook;
    }

    public void setArrearsBook(AccountBook arrearsBook) {
        this.arrearsBook = arrearsBook;
    }

    /**
     * Carries only the id, dates, type, category, four amounts, remark, and the tenant, room and
     * house details; payAmount, payment flags and status are not carried over. Room and house
     * names come from the attached customer's objects, not from this bill's own roomName and
     * houseName fields.
     */
    public BillSnap toBillSnap() {
        BillSnap billSnap = new BillSnap();
        billSnap.setBillId(this.getId());
        billSnap.setRentDay(this.getRentDay());
        billSnap.setRentStart(this.getRentStart());
        billSnap.setRentEnd(this.getRentENd());
        billSnap.setBillType(this.getBillType());
        billSnap.setBillCategory(this.getBillCategory());
        // Each amount is rounded to the nearest hundredth: rent 1500.5 becomes 150050, and surplus -12.5
        // becomes -1250. Any amount above 21474836.47 saturates at Integer.MAX_VALUE.
        billSnap.setPledge((int) Math.rint(this.getPledge() * 100));
        billSnap.setRent((int) Math.rint(this.getRent() * 100));
        billSnap.setTotalMeoney((int) Math.rint(this.getTotalMeoney() * 100));
        billSnap.setSurplus((int) Math.rint(this.getSurplus() * 100));

        // Each level is checked on its own: with a customer but no room, the tenant fields are set
        // and the room and house fields keep the snapshot's defaults.
        if (this.customer != null) {
            billSnap.setTenantId(this.customer.getId());
            billSnap.setTenantName(this.customer.getName());
            billSnap.setTenantPhone(this.customer.getPhone());

            if (this.customer.room != null) {
                billSnap.setRoomName(this.customer.room.getRoomName());

                if (this.customer.room.house != null) {
                    billSnap.setHouseId(this.customer.room.house.getId());
                    billSnap.setHouseName(this.customer.room.house.getHouseName());
                }
            }
        }
        billSnap.setRemark(this.getRemark());

        return billSnap;
    }


    /**
     * Keys are added in display order. An ordinary or first bill yields 收租日期, then 缴费周期 as
     * "rentStart ~ rentENd", where a null end shows as the text "null". A clearance bill yields
     * 到租日期 from the customer's lease time, then 清算日期. The customer argument is dereferenced only
     * in the clearance branch, so it may be null for other bill types. Payment date and method are
     * appended only when toAccount is set and the caller passes showPayInfo true.
     */
    public LinkedHashMap<String, String> getBillDate(Customer customer, boolean showPayInfo) {
        LinkedHashMap<String, String> billDate = new LinkedHashMap<>();
        if (this.billType != Bill.cleanBill_type) {
            billDate.put("收租日期", this.rentDay);
            billDate.put("缴费周期", this.rentStart + " ~ " + this.rentENd);
        } else {
            billDate.put("到租日期", customer.getLeaseTime());
            billDate.put("清算日期", this.rentDay);
        }
        if (this.toAccount && showPayInfo) {
            billDate.put("支付日期", this.toAccountDate);
            billDate.put("支付方式", this.receiptPathName);
        }
        return billDate;
    }

    /**
     * Example: a first bill in the rent category with rent 1500 and pledge 3000 gives 租金 then 押金,
     * each formatted by doble2Str2. The same bill in the hydropower category gives an empty map. A
     * clearance bill gives only 退还押金, the deposit with a leading minus, whatever its category.
     */
    public LinkedHashMap<String, String> getBillBaseFee() {
        LinkedHashMap<String, String> billItemName = new LinkedHashMap<>();
        if (this.billType != Bill.cleanBill_type && this.billCategory != Bill.billCategory_hydropower) {
            billItemName.put("租金", AppUtils.doble2Str2(this.rent));
        }
        if (this.billType == Bill.firstBill_type && this.billCategory != Bill.billCategory_hydropower) {
            billItemName.put("押金", AppUtils.doble2Str2(this.pledge));
        }
        if (this.billType == Bill.cleanBill_type) {
            billItemName.put("退还押金", "-" + AppUtils.doble2Str2(this.pledge));
        }
        return billItemName;
    }

    /**
     * Applies the same rent, deposit and refund rules as getBillBaseFee under the 应交 labels, then
     * appends the carried-over balance.
     */
    public LinkedHashMap<String, String> getBillFeeByImage() {
        LinkedHashMap<String, String> billItemName = new LinkedHashMap<>();

        if (this.billType != Bill.cleanBill_type && this.billCategory != Bill.billCategory_hydropower) {
            billItemName.put("应交租金", AppUtils.doble2Str2(this.rent));
        }
        if (this.billType == Bill.firstBill_type && this.billCategory != Bill.billCategory_hydropower) {
            billItemName.put("应交押金", AppUtils.doble2Str2(this.pledge));
        }
        if (this.billType == Bill.cleanBill_type) {
            billItemName.put("退还押金", "-" + AppUtils.doble2Str2(this.pledge));
        }
        // A zero balance adds nothing. A surplus of 200 shows as "-" plus 200 under the surplus
        // label, and a surplus of -50 shows as 50 under the arrears label, so the direction is
        // carried by the label and prefix, not by the number's sign.
        if (this.surplus != 0) {
            if (this.surplus > 0) {
                billItemName.put(CommonUtils.getString(R.string.text_bill_surplus), "-" + AppUtils.doble2Str2(Math.abs(this.surplus)));
            } else {
                billItemName.put(CommonUtils.getString(R.string.text_bill_arrears), AppUtils.doble2Str2(Math.abs(this.surplus)));
            }
        }
        return billItemName;
    }

    /**
     * The total row is always first. For a clearance bill a second row repeats totalMeoney, under
     * label1 when it is above zero and under label2 when it is zero or below.
     */
    public LinkedHashMap<String, String> getBillTotal() {
        LinkedHashMap<String, String> totalInfo = new LinkedHashMap<>();
        totalInfo.put(CommonUtils.getString(R.string.text_bill_total), AppUtils.doble2Str2(this.totalMeoney));

        if (this.billType == Bill.cleanBill_type) {
            if (this.totalMeoney > 0) {
                totalInfo.put(CommonUtils.getString(R.string.text_bill_total_lable1), AppUtils.doble2Str2(this.totalMeoney));
            } else {
                totalInfo.put(CommonUtils.getString(R.string.text_bill_total_lable2), AppUtils.doble2Str2(this.totalMeoney));
            }
        }
        // Only paid bills other than clearance bills get the received-amount row, formatted by
        // doble2StrByFlot rather than doble2Str2.
        if (this.toAccount && this.billType != Bill.cleanBill_type) {
            // 实收金额为 -1 时按应交金额显示
            totalInfo.put(CommonUtils.getString(R.string.text_bill_payAmount), AppUtils.doble2StrByFlot(this.payAmount == -1 ? this.totalMeoney : this.payAmount));
        }

        return totalInfo;
    }

    /**
     * Every bill reports TYPE_CUSTOMER_BILL whatever its billType or category, so all bills share
     * one adapter item type.
     */
    @Override
    public int getItemType() {
        return TYPE_CUSTOMER_BILL;
    }

    // 逾期天数
    public int getLateDays() {
        return CalendarUtils.getDateDifferenceInDay(this.rentDay, CalendarUtils.getCurrentDate());
    }

    public String getPayRemark() {
        return this.payRemark;
    }

    /**
     * Held only in memory; it is neither a column nor part of toString.
     */
    public void setPayRemark(String txtRemark) {
        this.payRemark = txtRemark;
    }

    public List<Picture> getPayVoucher() {
        return this.PayVoucher;
    }

    public void setPayVoucher(List<Picture> pics) {
        this.PayVoucher = pics;
    }

}
