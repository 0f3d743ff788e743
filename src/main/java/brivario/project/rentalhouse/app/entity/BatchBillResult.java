/*
 * Holds one bill or account-book row from a batch billing result and shows it in a multi-type list
 * adapter under one fixed item type. The server code in errCode drives two derived states.
 * setRefresh turns it into the isRefresh flag, and isShowToAccount combines toAccount, a second
 * code list and that flag to decide whether the move-to-account buttons appear. setErrCode must
 * run before setRefresh, because setRefresh only reads the stored code; changeRefresh clears the
 * flag later. clone gives a shallow copy.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 类名 BatchBillResult.java <br/>
 * 类描述 批量账单结果 <br/>
 */
public class BatchBillResult extends EntityBase implements MultiItemEntity, Cloneable {

    private int billType;
    /**
     * 是否是账本
     */
    private boolean isAccountAbook;
    /**
     * 是否是欠账
     */
    private boolean isArrearsBook;
    /**
     * 租赁时间
     */
    private String leaseTime;
    /**
     * 房源主键
     */
    private String houseId;
    /**
     * 租客主键
     */
    private String customerId;
    /**
     * 租金
     */
    private double rent;
    /**
     * 租金所属时间
     */
    private String rentDay;
    /**
     * 房号名称
     */
    private String houseName;
    /**
     * 房间号
     */
    private String roomName;
    /**
     * 账单主键
     */
    private String billId;
    /**
     * 下次账单主键
     */
    private String nextBillId;
    /**
     * 账单类型
     */
    private int billCategory;
    /**
     * 账单押金总额
     */
    private double totalMoney;
    /**
     * 账单类型 0431010签约 修改  其它 不可修改
     */
    private int status;
    /**
     * 是否进入到账
     */
    private boolean toAccount;
    /**
     * 账本是否可以修改 true 可以
     */
    private boolean isExpire;
    /**
     * true 账单已更新、已进入账本或已删除  false 账单未变化
     */
    private boolean isRefresh;

    /**
     * 租客姓名
     */
    private String customerName;
    /**
     * 租客IP
     */
    private RentIP rentIP;

    public String key;

    /**
     * The server code for this row; null or empty makes setRefresh clear isRefresh, and any of
     * five codes hides the to-account buttons.
     */
    private String errCode;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public String getNextBillId() {
        return nextBillId;
    }

    public void setNextBillId(String nextBillId) {
        this.nextBillId = nextBillId;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * Returns the value stored by the last setRefresh or changeRefresh; it is not recomputed on
     * read.
     */
    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Recomputes the flag from errCode alone. For example, "BILLDELETED" or "ACCOUNTBOOKUPDATED"
     * sets it to true, while null, "" or an unlisted code such as "OTHER" sets it to false. The
     * seven codes tested here are a superset of the five in errCodes.
     */
    public void setRefresh() {
        if (TextUtils.isEmpty(errCode)) {
            isRefresh = false;
        } else {
            isRefresh = (errCode.equals("BILLTOACCOUNT")
                    || errCode.equals("BILLDELETED") || errCode.equals("TENANTDELETED")
                    || errCode.equals("ACCOUNTBOOKTOACCOUNT") || errCode.equals("ACCOUNTBOOKDELETED")
                    || errCode.equals("BILLUPDATED") || errCode.equals("ACCOUNTBOOKUPDATED"));
        }
    }

    /**
     * Clears the flag whatever errCode holds; a later setRefresh derives it from errCode again.
     */
    public void changeRefresh() {
        isRefresh = false;
    }

    public boolean isToAccount() {
        return toAccount;
    }

    public void setToAccount(boolean toAccount) {
        this.toAccount = toAccount;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    public RentIP getRentIP() {
        return rentIP;
    }

    public void setRentIP(RentIP rentIP) {
        this.rentIP = rentIP;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * Only stores the code; isRefresh stays unchanged until setRefresh is called.
     */
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(String leaseTime) {
        this.leaseTime = leaseTime;
    }

    public boolean isAccountAbook() {
        return isAccountAbook;
    }

    public void setAccountAbook(boolean accountAbook) {
        isAccountAbook = accountAbook;
    }

    public boolean isArrearsBook() {
        return isArrearsBook;
    }

    public void setArrearsBook(boolean arrearsBook) {
        isArrearsBook = arrearsBook;
    }

    /**
     * Five of the seven codes tested by setRefresh. BILLUPDATED and ACCOUNTBOOKUPDATED are absent,
     * so those two hide the buttons only through isRefresh.
     */
    String[] errCodes = {"BILLTOACCOUNT", "BILLDELETED", "TENANTDELETED",
            "ACCOUNTBOOKTOACCOUNT", "ACCOUNTBOOKDELETED"};

    /**
     * 账本和账单  显示移动到入账与和批量生成入账按钮
     */
    public boolean isShowToAccount() {
        // Example: errCode "BILLUPDATED" passes isNotInErrCodes. After setRefresh, isRefresh is true,
        // so the buttons stay hidden until changeRefresh clears it.
        return !this.toAccount && isNotInErrCodes() && !this.isRefresh;
    }

    /**
     * Calls equals on each constant, so a null errCode matches nothing and returns true. For
     * example, "TENANTDELETED" returns false at the third entry.
     */
    private boolean isNotInErrCodes() {
        for (String err : errCodes) {
            if (err.equals(this.errCode))
                return false;
        }
        return true;
    }

    /**
     * 克隆
     */
    @Override
    public Object clone() {
        // A shallow copy shares rentIP and the errCodes array with the original. If
        // CloneNotSupportedException is thrown, the stack trace is printed and null is returned,
        // so callers cast the Object result.
        BatchBillResult copy = null;
        try {
            copy = (BatchBillResult) super.clone();//浅复隆
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public int getItemType() {
        // Every instance reports the same type, so the adapter lays out each of these rows with
        // one view type.
        return TYPE_BATCH_BILL;
    }
}
