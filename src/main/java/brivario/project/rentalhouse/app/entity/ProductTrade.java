/*
 * Holds one product order as it arrives in JSON and turns it into display text for order screens.
 * objectFromData builds an instance with Gson. writeToParcel and the Parcel constructor carry it
 * between Android components. payStatusStr, getTrackItem, getPayItems and getCalcItems read the
 * same fields to produce a status label and ordered label-to-value rows. isWating and isCancel
 * combine PayPath and PayStatus, and payStatusStr lays their results over the plain status name.
 * Every field has a setter, so a label reflects the field values at the moment it is requested.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;

public class ProductTrade implements Parcelable  {

    /**
     * Gson matches JSON keys to the capitalised field names exactly, so the payload must use keys
     * such as "PayStatus" and "TradeNo". Keys with no matching field are ignored. Gson returns
     * null for null or empty input, so callers get null rather than an empty order.
     */
    public static ProductTrade objectFromData(String str) {

        return new Gson().fromJson(str, ProductTrade.class);
    }


    public int getProductTradeId() {
        return ProductTradeId;
    }

    public void setProductTradeId(int productTradeId) {
        ProductTradeId = productTradeId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public int getBuyAmount() {
        return BuyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        BuyAmount = buyAmount;
    }

    public double getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(double payMoney) {
        PayMoney = payMoney;
    }

    public int getPayPath() {
        return PayPath;
    }

    public void setPayPath(int payPath) {
        PayPath = payPath;
    }

    public int getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(int payStatus) {
        PayStatus = payStatus;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String tradeNo) {
        TradeNo = tradeNo;
    }

    public double getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        TotalMoney = totalMoney;
    }

    /**
     * Declared fields are read by Gson and by the parcel code. Their declaration order is
     * irrelevant to both, because Gson matches by name and the parcel code uses its own explicit
     * order.
     */
    private int ProductTradeId;

    private String ProductName ;
    private String Unit ;
    private int BuyAmount;
    private int PayPath;    //付款方式:3=转账
    private int PayStatus;  //支付状态: 0=无需支付,1:支付中,2=已支付,3=已关闭
    private String CreateTime;  //订单创建时间
    private String TradeNo;     //交易单号
    /**
     * TotalMoney is the only amount getCalcItems shows. Price, GoldDeduction and PayMoney are
     * carried but never formatted by this class.
     */
    private double TotalMoney;
    /**
     * Gson uses this no-argument constructor when one exists. Any field missing from the JSON
     * therefore keeps its Java default: 0 for numbers and null for strings.
     */
    public ProductTrade() {
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    private int ProductId;    //产品ID

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    private double Price ;    //交易价格

    public double getGoldDeduction() {
        return GoldDeduction;
    }

    public void setGoldDeduction(double goldDeduction) {
        GoldDeduction = goldDeduction;
    }

    /**
     * isReturnGold reads this value. Any positive deduction on a cancelled order counts, and 0 or
     * a negative value never does.
     */
    private double GoldDeduction;   //黄金抵扣

    private double PayMoney;     //支付金额

    public String getPayPathName() {
        return PayPathName;
    }

    public void setPayPathName(String payPathName) {
        PayPathName = payPathName;
    }

    /**
     * This text is shown verbatim in the payment-method row of getPayItems. It is separate from
     * the numeric PayPath that isWating tests.
     */
    private String PayPathName;
    public String getPayDateTime() {
        return PayDateTime;
    }

    public void setPayDateTime(String payDateTime) {
        PayDateTime = payDateTime;
    }

    /**
     * When this is null or empty, getPayItems leaves out the completion-time row altogether.
     */
    private String PayDateTime;

    public String getProductRecipients() {
        return ProductRecipients;
    }

    public void setProductRecipients(String productRecipients) {
        ProductRecipients = productRecipients;
    }

    public String getProductDeliveryAdd() {
        return ProductDeliveryAdd;
    }

    public void setProductDeliveryAdd(String productDeliveryAdd) {
        ProductDeliveryAdd = productDeliveryAdd;
    }

    public String getProductContact() {
        return ProductContact;
    }

    public void setProductContact(String productContact) {
        ProductContact = productContact;
    }

    public int getProductDeliveryStatus() {
        return ProductDeliveryStatus;
    }

    public void setProductDeliveryStatus(int productDeliveryStatus) {
        ProductDeliveryStatus = productDeliveryStatus;
    }

    public int getInvoice() {
        return Invoice;
    }

    public void setInvoice(int invoice) {
        Invoice = invoice;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public String getLetterhead() {
        return Letterhead;
    }

    public void setLetterhead(String letterhead) {
        Letterhead = letterhead;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String recipients) {
        Recipients = recipients;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getDeliveryAdd() {
        return DeliveryAdd;
    }

    public void setDeliveryAdd(String deliveryAdd) {
        DeliveryAdd = deliveryAdd;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        TaxNumber = taxNumber;
    }

    public int getCheckStatus() {
        return CheckStatus;
    }

    public void setCheckStatus(int checkStatus) {
        CheckStatus = checkStatus;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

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

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getTrackingNo() {
        return TrackingNo;
    }

    public void setTrackingNo(String trackingNo) {
        TrackingNo = trackingNo;
    }

    private String ProductRecipients  ;	 	 //产品收件人
    private String ProductDeliveryAdd 	;  //产品收件地址
    private String ProductContact    ; 	    //产品联系方式
    private int	ProductDeliveryStatus ; 	    //产品发货状态

    private int Invoice;   // 是否开具发票

    private int	InvoiceType ; 	    	    //发票类型

    private String	Letterhead; 	    //抬头

    private String	Recipients  ;		 	 //收件人

    private String	Contact     ;  		    //联系方式

    private String	DeliveryAdd ; 				    //送货地址


    private String	TaxNumber  ;		     //公司税号

    private int	CheckStatus  ;  		    //审核状态

    private String	CancelTime   ; 			     //取消支付时间

    private String	CancelDesc   ;		     //支付取消原因

    private String	Remark    ; 					 //备注

    private String	ReceiptAccount   ;	     //收款账号

    private String	ImgUrl  ;				     //支付截图

    private String	TrackingNo        ;	     //快递跟踪号

    /**
     * Builds the status label in three steps. First it takes the base name indexed by PayStatus,
     * then it overrides that with the awaiting-transfer text when isWating holds, then with the
     * cancelled text when isCancel holds. The two overrides need different PayStatus values (1 and
     * 3), so at most one of them applies. For example, PayPath 3 with PayStatus 1 starts as "支付中"
     * and ends as "待转账". PayPath 1 with PayStatus 1 stays "支付中".
     */
    public String payStatusStr() {
        String[] stats = new String[]{"无需支付", "支付中", "已支付", "已关闭"};
        // PayStatus is used directly as the array index. Only 0 to 3 are valid, and any other
        // value throws ArrayIndexOutOfBoundsException before either override runs.
        String strRet = stats[PayStatus];

        if (isWating()) {
            strRet = "待转账";
        }

        if (isCancel()) {
            strRet = "已取消";
        }

        return strRet;
    }

    //转账支付中，等待转账
    public boolean isWating() {
        // Both conditions must hold together. A transfer order that is already paid (status 2) or
        // closed (status 3) is not waiting.
        return PayPath == 3 && PayStatus == 1;
    }

    /**
     * Closed status 3 is treated as cancelled. payStatusStr therefore never shows the plain closed
     * name, because this override always replaces it.
     */
    public boolean isCancel(){
        return PayStatus == 3;
    }
    /**
     * True only when the order is cancelled and some gold was deducted. For example, PayStatus 3
     * with GoldDeduction 5.0 gives true, while PayStatus 2 with the same deduction gives false.
     */
    public boolean isReturnGold(){
        return isCancel()&&GoldDeduction>0;
    }

    /**
     * The delivery-method row is always present with a fixed free-express text. The
     * tracking-number row is added only when TrackingNo is non-empty. LinkedHashMap keeps
     * insertion order, so callers that iterate the map show the rows in this order.
     */
    public Map<String,String> getTrackItem(){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("配送方式:", "快递包邮");
        if (!TextUtils.isEmpty(TrackingNo)) {
            map.put("快递单号:", TrackingNo);
        }
        return map;
    }


    /**
     * The first three rows are always added, even when their values are null, because
     * LinkedHashMap accepts null values. Callers that render the map must therefore cope with null
     * text. Only the completion-time row depends on PayDateTime being non-empty.
     */
    public Map<String,String> getPayItems(){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("交易单号:", TradeNo);
        map.put("支付方式:", PayPathName);
        map.put("下单时间:", CreateTime);
        if (!TextUtils.isEmpty(PayDateTime)) {
            map.put("完成时间:", PayDateTime);
        }
        return map;
    }

    public Map<String,String> getCalcItems(){
        Map<String, String> map = new LinkedHashMap<>();
        // The amount formatting is delegated to AppUtils.doble2Str2, and the yuan suffix is
        // appended here. A map with a single entry is still returned so callers can render every
        // section the same way.
        map.put("总金额:", AppUtils.doble2Str2(TotalMoney)+"元");
        return map;
    }
    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ProductTradeId);
        dest.writeString(this.ProductName);
        dest.writeString(this.Unit);
        dest.writeInt(this.BuyAmount);
        dest.writeInt(this.PayPath);
        dest.writeInt(this.PayStatus);
        dest.writeString(this.CreateTime);
        dest.writeString(this.TradeNo);
        dest.writeInt(this.ProductId);
        dest.writeDouble(this.Price);
        dest.writeDouble(this.TotalMoney);
        dest.writeDouble(this.GoldDeduction);
        dest.writeDouble(this.PayMoney);
        dest.writeString(this.PayPathName);
        dest.writeString(this.PayDateTime);
        dest.writeString(this.ProductRecipients);
        dest.writeString(this.ProductDeliveryAdd);
        dest.writeString(this.ProductContact);
        dest.writeInt(this.ProductDeliveryStatus);
        dest.writeInt(this.Invoice);
        dest.writeInt(this.InvoiceType);
        dest.writeString(this.Letterhead);
        dest.writeString(this.Recipients);
        dest.writeString(this.Contact);
        dest.writeString(this.DeliveryAdd);
        dest.writeString(this.TaxNumber);
        dest.writeInt(this.CheckStatus);
        dest.writeString(this.CancelTime);
        dest.writeString(this.CancelDesc);
        dest.writeString(this.Remark);
        dest.writeString(this.ReceiptAccount);
        dest.writeString(this.ImgUrl);
        dest.writeString(this.TrackingNo);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Each int, double or
     * string call must line up with its counterpart, or later fields receive the wrong bytes.
     */
    protected ProductTrade(Parcel in) {
        this.ProductTradeId = in.readInt();
        this.ProductName = in.readString();
        this.Unit = in.readString();
        this.BuyAmount = in.readInt();
        this.PayPath = in.readInt();
        this.PayStatus = in.readInt();
        this.CreateTime = in.readString();
        this.TradeNo = in.readString();
        this.ProductId = in.readInt();
        this.Price = in.readDouble();
        this.TotalMoney = in.readDouble();
        this.GoldDeduction = in.readDouble();
        this.PayMoney = in.readDouble();
        this.PayPathName = in.readString();
        this.PayDateTime = in.readString();
        this.ProductRecipients = in.readString();
        this.ProductDeliveryAdd = in.readString();
        this.ProductContact = in.readString();
        this.ProductDeliveryStatus = in.readInt();
        this.Invoice = in.readInt();
        this.InvoiceType = in.readInt();
        this.Letterhead = in.readString();
        this.Recipients = in.readString();
        this.Contact = in.readString();
        this.DeliveryAdd = in.readString();
        this.TaxNumber = in.readString();
        this.CheckStatus = in.readInt();
        this.CancelTime = in.readString();
        this.CancelDesc = in.readString();
        this.Remark = in.readString();
        this.ReceiptAccount = in.readString();
        this.ImgUrl = in.readString();
        this.TrackingNo = in.readString();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so this
     * name and modifier cannot change. newArray only allocates an array of nulls for the framework
     * to fill.
     */
    public static final Parcelable.Creator<ProductTrade> CREATOR = new Parcelable.Creator<ProductTrade>() {
        @Override
        public ProductTrade createFromParcel(Parcel source) {
            return new ProductTrade(source);
        }

        @Override
        public ProductTrade[] newArray(int size) {
            return new ProductTrade[size];
        }
    };
}
