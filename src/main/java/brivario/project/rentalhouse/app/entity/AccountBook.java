/*
 * Represents one ledger entry stored in the T_ABOOK table through xUtils column annotations. It
 * holds the house, room and tenant the entry belongs to, an amount kept as a string, pay and
 * settlement dates, fee-period and reminder settings, and a type code taken from the constants
 * below. The same object also serves a multi-item list as a group: it is item 0, and the entries
 * in bookLists follow it, with getItem and getItemCount sharing that numbering. getAdapterTitle
 * and getImageDate derive display text on demand from type, billView, cycleSwitch and toAccount.
 * The two getNewAccountBook overloads and getABookByAboutBook fill this same instance in place
 * rather than building a new one.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

@Table(name = "T_ABOOK")
public class AccountBook extends BillAndAbook implements MultiItemEntity ,Cloneable{
    /**
     * Values for the type field. getAdapterTitle switches on all four. getImageDate treats type <
     * 2 (ABOOK_RECEIVABLE and ABOOK_INCOME) as the receiving side and 2 or 3 as the paying side.
     */
    public static final int ABOOK_RECEIVABLE = 0,ABOOK_INCOME=1,ABOOK_HANDLE=2,ABOOK_EXPEND=3;

    @Column(name = "houseName")
    private String houseName;

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    @Column(name = "RoomId")
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    @Column(name = "TenantId")
    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    @Column(name = "roomName")
    private String roomName;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    @Column(name = "reason")
    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
    @Column(name = "money")
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
    @Column(name = "OwnerType")
    private int ownerType;

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }
    private int feeType;

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }
    @Column(name = "payDate")
    private String payDate;

    /**
     * With i == 0 the first ten characters are returned, and any other i returns the stored text
     * unchanged. The i == 0 path has no null or length guard, so payDate must be set and at least
     * ten characters long, or substring throws.
     */
    public String getPayDate(int i) {
        if (i==0) {
            return payDate.substring(0,10);
        }
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }
    @Column(name = "toAccountDate")
    private String toAccountDate;

    /**
     * When StringUtils.isEmpty reports the value empty, it is returned unchanged for every i.
     * Otherwise i == 0 cuts it to its first ten characters, which still requires at least ten to
     * be present.
     */
    public String getToAccountDate(int i) {
        if (!StringUtils.isEmpty(toAccountDate)) {
            if (i==0) {
                return toAccountDate.substring(0,10);
            }
        }
        return toAccountDate;
    }

    public void setToAccountDate(String toAccountDate) {
        this.toAccountDate = toAccountDate;
    }
    @Column(name = "payPeriodsNumber")
    private String payPeriodsNumber;

    /**
     * Reading normalises the period count: null or "0" is replaced by "1" and written back to the
     * field, so this getter changes state. Example: a stored "0" returns "1" and stays "1"
     * afterwards, while "3" is returned unchanged. Any other text passes through as is.
     */
    public String getPayPeriodsNumber() {
        if (payPeriodsNumber ==  null || payPeriodsNumber.equals("0") ){
            payPeriodsNumber = 1+"";
        }
        return payPeriodsNumber;
    }

    public void setPayPeriodsNumber(String payPeriodsNumber) {
        this.payPeriodsNumber = payPeriodsNumber;
    }
    @Column(name = "payPeriodsUnit")
    private String payPeriodsUnit;

    /**
     * An empty or null unit reads as "月". Unlike getPayPeriodsNumber, the default is not written
     * back, so the field itself stays empty.
     */
    public String getPayPeriodsUnit() {
        return TextUtils.isEmpty(payPeriodsUnit)?"月":payPeriodsUnit;
    }

    public void setPayPeriodsUnit(String payPeriodsUnit) {
        this.payPeriodsUnit = payPeriodsUnit;
    }
    @Column(name = "toAccount")
    private int toAccount;

    public int getToAccount() {
        return toAccount;
    }

    public void setToAccount(int toAccount) {
        this.toAccount = toAccount;
    }
    @Column(name = "remind")
    private boolean remind=true;

    public boolean getRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }
    @Column(name = "alertDay")
    private int alertDay;

    public int getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(int alertDay) {
        this.alertDay = alertDay;
    }
    @Column(name = "alertHour")
    private String alertHour;

    public String getAlertHour() {
        return alertHour;
    }

    public void setAlertHour(String alertHour) {
        this.alertHour = alertHour;
    }
    @Column(name = "alertMinute")
    private String alertMinute;

    public String getAlertMinute() {
        return alertMinute;
    }

    public void setAlertMinute(String alertMinute) {
        this.alertMinute = alertMinute;
    }
    @Column(name = "type")
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    @Column(name = "remark")
    private String remark;

    public String getRemark() {
        return remark;
    }
    @Column(name = "Repeat")
    private int repeat;

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    @Column(name = "tenantName")
    private String tenantName;

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    @Column(name = "startDate")
    private String startDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    @Column(name = "endDate")
    private String endDate;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    @Column(name = "cycleSwitch")
    private boolean cycleSwitch;

    public boolean isCycleSwitch() {
        return cycleSwitch;
    }

    public void setCycleSwitch(boolean cycleSwitch) {
        this.cycleSwitch = cycleSwitch;
    }
    @Column(name = "OnlinePay")
    private boolean onlinePay;

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public void setOnlinePay(boolean onlinePay) {
        this.onlinePay = onlinePay;
    }
    @Column(name = "billId")
    private String billId;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }
    @Column(name = "ReceiptPathName")
    private String receiptPathName;

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }
    @Column(name = "BillView")
    private int billView;

    public int getBillView() {
        return billView;
    }

    public void setBillView(int billView) {
        this.billView = billView;
    }

    /**
     * billView == 1 marks an arrears bill, and getAdapterTitle uses this to pick the suffix for
     * receivables.
     */
    public boolean isArrearsBill() {
        return billView==1;
    }
    private double payMoney;

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    private boolean isFree;

    public boolean isFree() {
        return isFree;
    }
    public void setFree(boolean free) {
        isFree = free;
    }
    private double arrearsMoney;

    public double getArrearsMoney() {
        return arrearsMoney;
    }

    public void setArrearsMoney(double arrearsMoney) {
        this.arrearsMoney = arrearsMoney;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    private double total;

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpend() {
        return expend;
    }

    public void setExpend(double expend) {
        // Negative values are stored as their absolute value: setExpend(-50.5) stores 50.5, and
        // setExpend(20) stores 20.
        this.expend = expend<0?Math.abs(expend):expend;
    }

    private double income;
    private double expend;
    private  int year ;
    private  int month ;
    private  String ym;

    public String getYm() {
        return ym;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "BillSent")
    private int billSent;

    public int getBillSent() {
        return billSent;
    }

    public void setBillSent(int billSent) {
        this.billSent = billSent;
    }
    @Column(name = "TenantMarkPay")
    private int tenantMarkPay;

    public int getTenantMarkPay() {
        return tenantMarkPay;
    }

    public void setTenantMarkPay(int tenantMarkPay) {
        this.tenantMarkPay = tenantMarkPay;
    }

    public String getTenantMarkPayDate() {
        return tenantMarkPayDate;
    }

    public void setTenantMarkPayDate(String tenantMarkPayDate) {
        this.tenantMarkPayDate = tenantMarkPayDate;
    }
    @Column(name = "TenantMarkPayDate")
    private String tenantMarkPayDate;
    @Column(name = "PrintStatus")
    private int printStatus;

    /**
     * Child entries grouped under this one. The field starts as an empty list, and setBookLists
     * replaces the list object that addBook appends to.
     */
    private List<AccountBook> bookLists = new ArrayList<>();

    public  List<AccountBook>getBookLists(){
        return bookLists;
    }

    public void setBookLists(List<AccountBook> bookLists) {
        this.bookLists = bookLists;
    }
    public void addBook(AccountBook book){
        bookLists.add(book);
    }

    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
          this.printStatus = printStatus;
    }

    @Override
    public int getItemType() {
        return TYPE_ACCOUNT_BOOK;
    }

    // Position 0 is this book itself, the rest come from bookLists
    public AccountBook getItem(int position) {
        if (position == 0) {
            return this;
        } else {
            return bookLists.get(position-1);
        }
    }
    /**
     * The count is one more than the number of children, because item 0 is this book. Example:
     * with two children the count is 3, and getItem(2) returns bookLists.get(1).
     */
    public int getItemCount() {
        return bookLists.size()+1;
    }

    private AccountBook arrearBook;

    public AccountBook getArrearBook() {
        return arrearBook;
    }

    public void setArrearBook(AccountBook arrearBook) {
        this.arrearBook = arrearBook;
    }

    private String payRemark;

    public String getPayRemark() {
        return payRemark;
    }

    public void setPayRemark(String payRemark) {
        this.payRemark = payRemark;
    }

    private List<Picture> PayVoucher  ;

    public List<Picture> getPayVoucher() {
        return PayVoucher;
    }

    public void setPayVoucher(List<Picture> payVoucher) {
        PayVoucher = payVoucher;
    }
    /**
     * Builds label-to-value pairs whose display order follows insertion, which LinkedHashMap
     * keeps. The date label depends on type < 2. The fee-period line is added only when
     * cycleSwitch is on, and the settlement date and payment method only when toAccount == 1. The
     * first entry calls getPayDate(0), so payDate must already be set.
     */
    public LinkedHashMap<String,String>getImageDate(){
        LinkedHashMap<String,String>map=new LinkedHashMap<>();
        map.put(type<2?"收款日期":"付款日期",getPayDate(0));
        if (cycleSwitch) {
            map.put("费用周期",startDate+" ~ "+endDate);
        }
        if (toAccount == 1) {
            map.put("支付日期",getToAccountDate(0));
            map.put("支付方式",receiptPathName);
        }
        return map;
    }
    /**
     * Receivables and payables are titled by the truncated pay date plus a suffix, and receivables
     * take the arrears suffix when isArrearsBill is true. Income and expense entries use reason,
     * which may be null. Any other type leaves the empty string.
     */
    public String getAdapterTitle(){
        String title="";
        switch(type){
            case ABOOK_RECEIVABLE:
                title=getPayDate(0)+(isArrearsBill()?" 欠款":" 应收");
                break;

            case ABOOK_INCOME:
                title=getReason();
                break;
            case ABOOK_HANDLE:
                title=getPayDate(0)+" 应付";
                break;
            case ABOOK_EXPEND:
                title=getReason();
                break;

        }
        return title;
    }

    /**
     * Resets this instance for a new entry of the given type and returns it, not a copy. It sets
     * amount "0", CalendarUtils.getCurrentDate() for the pay, start and end dates, alert day 1 at
     * hour "20" minute "10", repeat 0, and period "1" "月". Fields not set here, such as reason,
     * house and tenant, keep their current values.
     */
    public AccountBook getNewAccountBook(int type) {
        this.type = type;
        this.setMoney("0");
        this.setPayDate(CalendarUtils.getCurrentDate());
        this.setAlertDay(1);
        this.setAlertHour("20");
        this.setAlertMinute("10");
        this.setRepeat(0);
        this.setPayPeriodsNumber("1");
        this.setPayPeriodsUnit("月");
        this.setStartDate(CalendarUtils.getCurrentDate());
        this.setEndDate(CalendarUtils.getCurrentDate());
        return this;
    }


    /**
     * Copies the editable fields of dto onto this instance and returns this. Values pass through
     * dto's getters, so payDate arrives cut to ten characters and the period unit gets its
     * default. The period count is normalised to "1" both here and in dto, since that getter
     * writes back. dto and its payDate must be non-null.
     */
    public AccountBook getNewAccountBook(AccountBook dto) {
        this.setType(dto.getType());
        this.setMoney(dto.getMoney());
        this.setReason(dto.getReason());
        this.setPayDate(dto.getPayDate(0));
        this.setAlertDay(dto.getAlertDay());
        this.setAlertHour(dto.getAlertHour());
        this.setAlertMinute(dto.getAlertMinute());
        this.setRepeat(dto.getRepeat());
        this.setPayPeriodsNumber(dto.getPayPeriodsNumber());
        this.setPayPeriodsUnit(dto.getPayPeriodsUnit());
        this.setStartDate(dto.getStartDate());
        this.setEndDate(dto.getEndDate());

        return this;
    }
    public  List<String>reasons=new ArrayList<>();
    public  List<String>houses=new ArrayList<>();

    /**
     * Copies only the house, room and tenant identity from dto, taking the tenant name from
     * customerName. Amounts, dates and type are left as they were.
     */
    public void getABookByAboutBook(AbookAboutCustomerAdapter.AbookAbout dto) {
        this.houseId=dto.houseId;
        this.houseName=dto.houseName;
        this.roomId=dto.roomId;
        this.roomName=dto.roomName;
        this.tenantId=dto.tenantId;
        this.tenantName=dto.customerName;

    }
    /**
     * Returns super.clone() cast to AccountBook. If CloneNotSupportedException is thrown, the
     * trace is printed and null is returned, so callers should check for null.
     */
    @Override
    public Object clone() {
        AccountBook o = null;
        try {
            o = (AccountBook)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

  }
