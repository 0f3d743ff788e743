/*
 * Models a bank account that xUtils stores as a row of table T_BankAccount and that Android can
 * pass between components as a Parcelable. Fields marked @Column map to table columns. The other
 * fields hold in-memory data only, such as linked houses, selection state, the card image path and
 * the province and city. writeToParcel and the Parcel constructor must handle the same values in
 * the same order, and CREATOR rebuilds instances through that constructor.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类名 BankAccount.java <br/>
 * 类描述 银行账户实体 <br/>
 */
@Table(name = "T_BankAccount")
public class BankAccount implements Parcelable {
    /**
     * 银行ID
     */
    @Column(name = "bankid", autoGen = false, isId = true)
    private int bankId;
    /**
     * 银行名称
     */
    @Column(name = "bankName")
    private String bankName;
    /**
     * 银行账号
     */
    @Column(name = "bankAccount")
    private String bankAccount;
    /**
     * 收款人
     */
    @Column(name = "payee")
    private String payee;
    /**
     * 类型
     */
    @Column(name = "bankType")
    private int bankType;
    /**
     * 备注
     */
    @Column(name = "remark")
    private String remark;
    /**
     * 分行名
     */
    @Column(name = "branchName")
    private String branchName;

    /**
     * 排序
     */
    @Column(name = "sortNo")
    private int sortNo;
    /**
     * 是否网上申请1是 0否
     */
    @Column(name = "IsOnLine")
    private int isOnline;
    /**
     * 归属房东代码
     */
    @Column(name = "Area")
    private String area;
    /**
     * 银行代码
     */
    @Column(name = "BankCode")
    private String bankCode;
    /**
     * 分行代码
     */
    @Column(name = "BranchBankCode")
    private String branchBankCode;
    /**
     * 账户类型2私人1公司
     */
    @Column(name = "AccountType")
    private int accountType = 2;
    /**
     * 银行卡图片
     */
    @Column(name = "BankCardUrl")
    private String bankCardUrl;
    /**
     * 银行预留手机号码
     */
    @Column(name = "BankMobile")
    private String bankMobile;

    /**
     * 房源列表
     */
    private List<House> houses;
    public List<HouseBankAccount> houseBankAccountList;

    public OnlineRentsArea onlineRentsArea;

    /**
     * 是否已选
     */
    private boolean isChoose;

    /**
     * 银行卡图片路径
     */
    private String bankCardpath;

    /**
     *  开户行省市
     */
    private String bankPorvince;
    /**
     * Pairs with bankPorvince to give the opening branch's location; both travel in the parcel as
     * its last two strings.
     */
    private String bankCity;

    public int getBankId() {
        return bankId;
    }

    /**
     * bankId is the table's primary key with autoGen false, so xUtils will not generate it and it
     * must be set before the row is saved.
     */
    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Static accessor that returns the same CREATOR instance the Android framework finds by field
     * name.
     */
    public static Creator<BankAccount> getCREATOR() {
        return CREATOR;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public List<House> getHouses() {
        return houses;
    }

    public void setHouses(List<House> houses) {
        this.houses = houses;
    }

    public String getBankMobile() {
        return bankMobile;
    }

    public void setBankMobile(String bankMobile) {
        this.bankMobile = bankMobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBranchBankCode() {
        return branchBankCode;
    }

    public void setBranchBankCode(String branchBankCode) {
        this.branchBankCode = branchBankCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankPorvince() {
        return bankPorvince;
    }

    public void setBankPorvince(String bankPorvince) {
        this.bankPorvince = bankPorvince;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    /**
     * A new instance returns 2 from the field initializer until set; a parcel copy returns
     * whatever value was written.
     */
    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getBankCardUrl() {
        return bankCardUrl;
    }

    public void setBankCardUrl(String bankCardUrl) {
        this.bankCardUrl = bankCardUrl;
    }

    public String getBankCardpath() {
        return bankCardpath;
    }

    public void setBankCardpath(String bankCardpath) {
        this.bankCardpath = bankCardpath;
    }

    /**
     * Keeps every declared default, so accountType starts at 2 and all references start null.
     */
    public BankAccount() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags mask is 0.
        return 0;
    }

    /**
     * bankCardUrl, bankCardpath, houseBankAccountList and onlineRentsArea are not written here, so
     * a copy rebuilt from the parcel holds null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads these eighteen values
        // back in exactly this sequence. Adding, removing or reordering one here needs the same
        // change there, or every later value lands in the wrong field.
        dest.writeInt(this.bankId);
        dest.writeString(this.bankName);
        dest.writeString(this.bankAccount);
        dest.writeString(this.payee);
        dest.writeString(this.branchName);
        dest.writeInt(this.bankType);
        dest.writeString(this.remark);
        dest.writeInt(this.sortNo);
        dest.writeInt(this.isOnline);
        // The list is written element by element; the reader restores the elements with House's
        // class loader.
        dest.writeList(this.houses);
        // The boolean travels as byte 1 or 0 because Parcel is read back with readByte.
        dest.writeByte(this.isChoose ? (byte) 1 : (byte) 0);
        dest.writeString(this.area);
        dest.writeString(this.branchBankCode);
        dest.writeString(this.bankCode);
        dest.writeString(this.bankMobile);
        dest.writeInt(this.accountType);
        dest.writeString(this.bankPorvince);
        dest.writeString(this.bankCity);
    }

    /**
     * Mirror of writeToParcel; each read must match the type and position of the matching write.
     */
    protected BankAccount(Parcel in) {
        this.bankId = in.readInt();
        this.bankName = in.readString();
        this.bankAccount = in.readString();
        this.payee = in.readString();
        this.branchName = in.readString();
        this.bankType = in.readInt();
        this.remark = in.readString();
        this.sortNo = in.readInt();
        this.isOnline = in.readInt();
        // A fresh list is created before readList fills it, so the rebuilt object always holds a
        // non-null houses list.
        this.houses = new ArrayList<>();
        in.readList(this.houses, House.class.getClassLoader());
        // Any non-zero byte reads back as true.
        this.isChoose = in.readByte() != 0;
        this.area = in.readString();
        this.branchBankCode = in.readString();
        this.bankCode = in.readString();
        this.bankMobile = in.readString();
        this.accountType = in.readInt();
        this.bankPorvince = in.readString();
        this.bankCity = in.readString();
    }

    /**
     * Android requires this public static CREATOR to rebuild BankAccount objects from a parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<BankAccount> CREATOR = new Creator<BankAccount>() {
        @Override
        public BankAccount createFromParcel(Parcel source) {
            return new BankAccount(source);
        }

        @Override
        public BankAccount[] newArray(int size) {
            // Returns an array of the requested size with null slots, for the framework to fill.
            return new BankAccount[size];
        }
    };
}
