/*
 * Represents one electronic-contract purchase order. Gson builds it from JSON, and it travels
 * between Android components as a Parcelable. Helper methods build ordered label-to-value maps for
 * the detail, payment, amount and invoice sections. Status methods interpret the PayPath and
 * PayStatus codes together. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order, or every value after the first mismatch is misread.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;

public class ContractTrade implements android.os.Parcelable {
    private int ContractTradeId;
    private String TradeNo;
    private int PurchaseAmount;
    private int TotalMoney;
    private int GoldDeduction;
    private int PayMoney;
    private int PayPath;
    private int PayStatus;
    private String PayPathName;
    private String PayDateTime;
    private int Invoice;
    private int InvoiceType;
    private String Letterhead;
    private String Recipients;
    private String Contact;
    private String DeliveryAdd;
    private String TaxNumber;
    private int CheckStatus;
    private String CancelTime;
    private String CancelDesc;
    private String Remark;
    private String ReceiptAccount;
    private String CreateTime;
    private String InvoiceUrl;

    /**
     * Gson fills the capitalised fields from JSON keys of the same spelling, using the no-argument
     * constructor.
     */
    public static ContractTrade objectFromData(String str) {

        return new Gson().fromJson(str, ContractTrade.class);
    }

    /**
     * 合同交易
     */
    public int getContractTradeId() {
        return ContractTradeId;
    }

    public void setContractTradeId(int contractTradeId) {
        ContractTradeId = contractTradeId;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    /**
     * 交易单号
     */
    public void setTradeNo(String tradeNo) {
        TradeNo = tradeNo;
    }

    /**
     * 购买数量
     */
    public int getPurchaseAmount() {
        return PurchaseAmount;
    }

    public void setPurchaseAmount(int purchaseAmount) {
        PurchaseAmount = purchaseAmount;
    }

    /**
     * 总金额
     */
    public int getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        TotalMoney = totalMoney;
    }

    /**
     * 购金抵扣金额
     */
    public int getGoldDeduction() {
        return GoldDeduction;
    }

    public void setGoldDeduction(int goldDeduction) {
        GoldDeduction = goldDeduction;
    }

    /**
     * 应付金额（除去购金抵扣金额所需要支付的金额）
     */
    public int getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(int payMoney) {
        PayMoney = payMoney;
    }

    /**
     * 支付方式
     */
    public int getPayPath() {
        return PayPath;
    }

    public void setPayPath(int payPath) {
        PayPath = payPath;
    }

    /**
     * 支付状态
     */
    public int getPayStatus() {
        return PayStatus;
    }

    /**
     * 支付状态
     */
    public void setPayStatus(int payStatus) {
        PayStatus = payStatus;
    }

    public String getPayPathName() {
        return PayPathName;
    }

    public void setPayPathName(String payPathName) {
        PayPathName = payPathName;
    }

    public String getPayDateTime() {
        return PayDateTime;
    }

    /**
     * 支付成功时间
     */
    public void setPayDateTime(String payDateTime) {
        PayDateTime = payDateTime;
    }

    public int getInvoice() {
        return Invoice;
    }

    /**
     * 是否需要发票（1:是  0:否）
     */
    public void setInvoice(int invoice) {
        Invoice = invoice;
    }

    /**
     * 发票类型
     */
    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    /**
     * 发票抬头
     */
    public String getLetterhead() {
        return Letterhead;
    }

    public void setLetterhead(String letterhead) {
        Letterhead = letterhead;
    }

    /**
     * 收件人/单位
     */
    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String recipients) {
        Recipients = recipients;
    }

    /**
     * 联系人 电话|邮箱
     */
    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    /**
     * 发票地址
     */
    public String getDeliveryAdd() {
        return DeliveryAdd;
    }

    public void setDeliveryAdd(String deliveryAdd) {
        DeliveryAdd = deliveryAdd;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    /**
     * 纳税号
     */
    public void setTaxNumber(String taxNumber) {
        TaxNumber = taxNumber;
    }

    /**
     * 审核状态
     */
    public int getCheckStatus() {
        return CheckStatus;
    }

    public void setCheckStatus(int checkStatus) {
        CheckStatus = checkStatus;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    /**
     * 取消时间
     */
    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

    /**
     *  取消描述
     */
    public String getCancelDesc() {
        return CancelDesc;
    }

    public void setCancelDesc(String cancelDesc) {
        CancelDesc = cancelDesc;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getReceiptAccount() {
        return ReceiptAccount;
    }

    public void setReceiptAccount(String receiptAccount) {
        ReceiptAccount = receiptAccount;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }


    public String getInvoiceUrl() {
        return InvoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        InvoiceUrl = invoiceUrl;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel, and createFromParcel delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<ContractTrade> CREATOR = new Creator<ContractTrade>() {
        @Override
        public ContractTrade createFromParcel(Parcel in) {
            return new ContractTrade(in);
        }

        @Override
        public ContractTrade[] newArray(int size) {
            return new ContractTrade[size];
        }
    };

    public static Creator<ContractTrade> getCREATOR() {
        return CREATOR;
    }

    /**
     * LinkedHashMap keeps insertion order, so the rows appear in the order they are put: the fixed
     * product label first, then the purchase count as text.
     */
    public Map<String, String> getDetail() {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("购买产品", "电子合同");
        item.put("购买数量", PurchaseAmount + "");

        return item;
    }

    public Map<String, String> getPayItems() {
        Map<String, String> item = new LinkedHashMap<>();
        // TradeNo, CreateTime and PayPathName are put even when null, because LinkedHashMap
        // accepts null values.
        item.put("交易单号", TradeNo);
        item.put("下单时间", CreateTime);
        item.put("支付方式", PayPathName);
        // The completion-time row is added only when PayDateTime is non-null and non-empty.
        if (!TextUtils.isEmpty(PayDateTime)) {
            item.put("完成时间", PayDateTime);
        }
        return item;
    }

    public Map<String, String> getCalcItems() {
        Map<String, String> item = new LinkedHashMap<>();
        // The int TotalMoney is formatted by AppUtils.doble2Str2, and the 元 suffix is appended to
        // the result.
        item.put("总金额", AppUtils.doble2Str2(TotalMoney) + "元");
        return item;
    }

    public Map<String, String> getInvoiceInfo() {
        Map<String, String> item = new LinkedHashMap<>();
        // When Invoice is 0 the map is returned empty, and any other value adds the invoice rows.
        // The tax number row is skipped when it is empty. Contact is shown under the email label.
        if (Invoice != 0) {
            item.put("发票抬头", Letterhead);
            if (!TextUtils.isEmpty(TaxNumber)) {
                item.put("纳税号", TaxNumber);
            }
            item.put("联系人", Recipients);
            item.put("邮箱", Contact);
        }

        return item;
    }

    public String getRoomAccountStr(int roomAccount) {
        // Only counts from 1 to 399 are shown as a number, so 5 gives "5间". Values 0, -1 and 400
        // all give "不限".
        return roomAccount > 0 && roomAccount <= 399 ? roomAccount + "间" : "不限";
    }

    public String getAddress() {
        // String concatenation turns null fields into the text "null". For example, a null
        // DeliveryAdd leaves "null" on the second line.
        return Recipients +" " + Contact + "\n" + DeliveryAdd;
    }

    public String payStatusStr() {
        // PayStatus indexes this four-entry array, so it must be 0 to 3. Any other value throws
        // ArrayIndexOutOfBoundsException before the overrides run.
        String[] statuses = new String[]{"无需支付", "支付中", "已支付", "已关闭"};
        String str = statuses[PayStatus];
        // With PayPath 3, status 1 shows "待转账" instead of "支付中" and status 3 shows "已取消" instead
        // of "已关闭". Both overrides can never apply at once, because each needs a different
        // PayStatus.
        if (isWating()) {
            str = "待转账";
        }

        if (isCancel()) {
            str = "已取消";
        }
        return str;
    }

    /**
     * 检测是否需要转账
     */
    public boolean isWating() {
        // True only for PayPath 3 together with PayStatus 1. For example, PayPath 1 with PayStatus
        // 1 returns false.
        return PayPath == 3 && PayStatus == 1;
    }

    public boolean isCancel() {
        return PayPath == 3 && PayStatus == 3;
    }

    /**
     * 已取消 退款金币
     */
    public boolean isReturnGold() {
        // True only for a cancelled PayPath 3 order whose GoldDeduction is above 0.
        return isCancel() && GoldDeduction > 0;
    }

    /**
     * Gson uses this no-argument constructor when it creates instances from JSON.
     */
    public ContractTrade() {
    }

    /**
     * Fields must be read in the same order and with the same types as writeToParcel writes them.
     * InvoiceUrl is carried last.
     */
    protected ContractTrade(Parcel in) {
        // readString returns null where writeString wrote null, so null strings survive the round
        // trip.
        ContractTradeId = in.readInt();
        TradeNo = in.readString();
        PurchaseAmount = in.readInt();
        TotalMoney = in.readInt();
        GoldDeduction = in.readInt();
        PayMoney = in.readInt();
        PayPath = in.readInt();
        PayStatus = in.readInt();
        PayPathName = in.readString();
        PayDateTime = in.readString();
        Invoice = in.readInt();
        InvoiceType = in.readInt();
        Letterhead = in.readString();
        Recipients = in.readString();
        Contact = in.readString();
        DeliveryAdd = in.readString();
        TaxNumber = in.readString();
        CheckStatus = in.readInt();
        CancelTime = in.readString();
        CancelDesc = in.readString();
        Remark = in.readString();
        ReceiptAccount = in.readString();
        CreateTime = in.readString();
        InvoiceUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and to the Parcel constructor at the same position, with
        // the same read and write type.
        dest.writeInt(ContractTradeId);
        dest.writeString(TradeNo);
        dest.writeInt(PurchaseAmount);
        dest.writeInt(TotalMoney);
        dest.writeInt(GoldDeduction);
        dest.writeInt(PayMoney);
        dest.writeInt(PayPath);
        dest.writeInt(PayStatus);
        dest.writeString(PayPathName);
        dest.writeString(PayDateTime);
        dest.writeInt(Invoice);
        dest.writeInt(InvoiceType);
        dest.writeString(Letterhead);
        dest.writeString(Recipients);
        dest.writeString(Contact);
        dest.writeString(DeliveryAdd);
        dest.writeString(TaxNumber);
        dest.writeInt(CheckStatus);
        dest.writeString(CancelTime);
        dest.writeString(CancelDesc);
        dest.writeString(Remark);
        dest.writeString(ReceiptAccount);
        dest.writeString(CreateTime);
        dest.writeString(InvoiceUrl);
    }
}
