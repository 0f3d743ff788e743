/*
 * Represents one purchase order read from JSON by Gson, and turns its fields into ordered
 * label/value maps and status text for display. getDetail, getPayItems, getCalcItems and
 * getInvoiceInfo each build a LinkedHashMap, so entries keep the order in which they are put. Some
 * entries are skipped when a field is empty or a flag is off. payStatusStr, isWating, isCancel and
 * isReturnGold derive the status from PayStatus and PayPath together.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;

/**
 * The field names start with capitals, so Gson expects JSON keys such as TradeId and PayStatus in
 * exactly that casing.
 */
public class Trade implements Serializable{

    private int TradeId;
    private String TradeNo;
    private String BeginDate;
    private String EndDate;
    private int BuyAmount; //房态数量
    private int ReduceAmount; //减小房态
    private String MonthDesc;
    private int RoomAmount; //房号扩容
    /**
     * getDetail compares this against AccountPay.PathAddRoom to choose which capacity rows to
     * show.
     */
    private int Path;
    private String PathName;
    private double TotalMoney;
    private String DiscountDesc; //优惠
    private double GoldDeduction;  //金币消费
    private double PayMoney;
    /**
     * Pay path 3 combined with certain PayStatus values gives the waiting and cancelled texts in
     * payStatusStr.
     */
    private int PayPath;
    private String PayPathName;
    private String CreateTime;
    private String PayDateTime;
    private String CancelTime;
    private String CancelDesc;
    private String BuyTimeDesc;
    /**
     * Used directly as an index into the four status texts in payStatusStr, so it must be between
     * 0 and 3.
     */
    private int PayStatus;
    /**
     * When this is 0, getInvoiceInfo returns an empty map.
     */
    private int Invoice;
    private int InvoiceType;
    private String Letterhead;
    private String Recipients;
    private String Contact;
    private String DeliveryAdd;
    private String TaxNumber;
    private String InvoiceUrl;

    //Json字符串转类
    public static Trade objectFromData(String jsonString) {
        // Missing keys leave their fields at Java defaults: 0, 0.0 or null.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Trade.class);
    }

    public int getTradeId() {
        return TradeId;
    }

    public void setTradeId(int tradeId) {
        TradeId = tradeId;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String beginDate) {
        BeginDate = beginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getBuyAmount() {
        return BuyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        BuyAmount = buyAmount;
    }

    public int getRoomAmount() {
        return RoomAmount;
    }

    public void setRoomAmount(int roomAmount) {
        RoomAmount = roomAmount;
    }

    public int getPath() {
        return Path;
    }

    public void setPath(int path) {
        Path = path;
    }

    public String getPathName() {
        return PathName;
    }

    public void setPathName(String pathName) {
        PathName = pathName;
    }

    public double getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        TotalMoney = totalMoney;
    }

    public double getGoldDeduction() {
        return GoldDeduction;
    }

    public void setGoldDeduction(double goldDeduction) {
        GoldDeduction = goldDeduction;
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

    public String getPayPathName() {
        return PayPathName;
    }

    public void setPayPathName(String payPathName) {
        PayPathName = payPathName;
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

    public String getPayDateTime() {
        return PayDateTime;
    }

    public void setPayDateTime(String payDateTime) {
        PayDateTime = payDateTime;
    }

    public String getCancelDesc() {
        return CancelDesc;
    }

    public void setCancelDesc(String cancelDesc) {
        CancelDesc = cancelDesc;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

    public int getReduceAmount() {
        return ReduceAmount;
    }

    public void setReduceAmount(int reduceAmount) {
        ReduceAmount = reduceAmount;
    }

    public String getMonthDesc() {
        return MonthDesc;
    }

    public void setMonthDesc(String monthDesc) {
        MonthDesc = monthDesc;
    }

    public Map<String,String> getDetail(){
        // A LinkedHashMap keeps the display order: type, then time range, then capacity rows, then
        // any discount.
        Map<String,String> map = new LinkedHashMap<>();
        map.put("类型",PathName);
        map.put("时间区间",getBuyTimeDesc());

        // On the add-room path, the added count and the total room count are shown. Otherwise a
        // reduction row appears only when it is non-zero, followed by the bought count. For
        // example, ReduceAmount 0 and BuyAmount 10 give one row, 购买容量 with the value 10间.
        if(Path == AccountPay.PathAddRoom){
            map.put("增加容量",getRoomAccountStr(BuyAmount));
            map.put("房号容量",getRoomAccountStr(RoomAmount));
        }else{
            if(ReduceAmount!=0)
                map.put("减少容量",getRoomAccountStr(ReduceAmount));
            map.put("购买容量",getRoomAccountStr(BuyAmount));
        }

        // TextUtils.isEmpty is true for null as well as length 0, so an absent discount adds no
        // row.
        if(!TextUtils.isEmpty(DiscountDesc))
            map.put("优惠",DiscountDesc);
        return map;
    }

    public Map<String,String> getPayItems(){
        Map<String,String> map = new LinkedHashMap<>();
        // The order number and creation time are put in even if null, since LinkedHashMap accepts
        // null values.
        map.put("交易单号",TradeNo);
        map.put("下单时间",CreateTime);
        // The completion time is added only once it has a value.
        if(!TextUtils.isEmpty(PayDateTime))
            map.put("完成时间",PayDateTime);
        map.put("支付方式",PayPathName);
        return map;
    }

    public Map<String,String> getCalcItems(){
        Map<String,String> map = new LinkedHashMap<>();
        // The formatted total is joined with the currency suffix 元.
        map.put("总金额",AppUtils.doble2Str2(TotalMoney) + "元");
        return map;
    }

    public Map<String,String> getInvoiceInfo(){
        Map<String,String> map = new LinkedHashMap<>();
        // Returns an empty map rather than null, so callers can iterate it the same way in both
        // cases.
        if(Invoice==0)
            return map;
        map.put("发票抬头",Letterhead);
        // The tax number row is optional; the contact and mailbox rows are always added once an
        // invoice is requested.
        if(!TextUtils.isEmpty(TaxNumber))
            map.put("纳税号",TaxNumber);
        map.put("联系人",Recipients);
        map.put("邮箱",Contact);
        return map;
    }

    public String getBuyTimeDesc(){
        // Joins the start, the end and the month text; Java string concatenation turns an unset
        // field into the text null.
        return BeginDate + "至" + EndDate + "  " + MonthDesc ;
    }

    public String getRoomAccountStr(int roomAccount){
        // Counts from 1 to 399 show as a number of rooms, and anything else shows 不限. For example,
        // 20 gives 20间, while 0 or 400 gives 不限.
        return roomAccount>0 && roomAccount<=399 ? roomAccount + "间" : "不限";
    }

    public String getAddress(){
        // Puts recipient and contact on the first line and the delivery address on the second.
        return Recipients + " " + Contact + "\n" + DeliveryAdd;
    }

    public String payStatusStr(){
        // Status texts in index order 0 to 3. For example, PayStatus 2 selects 已支付. A value
        // outside 0..3 throws ArrayIndexOutOfBoundsException.
        String [] status = new String[]{"无需支付","支付中","已支付","已关闭"};
        String payresult = status[PayStatus];
        // These overrides apply only to pay path 3 and run after the array lookup, so the index
        // must still be valid. For example, PayPath 3 with PayStatus 1 first selects 支付中, then
        // becomes 待转账.
        if(isWating())
            payresult = "待转账";
        if(isCancel())
            payresult = "已取消";
        return payresult;
    }

    public boolean isWating(){
        // True only for pay path 3 with PayStatus 1.
        return PayPath == 3 && PayStatus == 1;
    }

    public boolean isCancel(){
        // True only for pay path 3 with PayStatus 3; other pay paths with status 3 keep 已关闭.
        return PayPath == 3 && PayStatus == 3;
    }

    public boolean isReturnGold(){
        // True when the order is cancelled under isCancel and a gold deduction above 0 was
        // applied.
        return isCancel() && GoldDeduction>0;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String tradeNo) {
        TradeNo = tradeNo;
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

    public String getDiscountDesc() {
        return DiscountDesc;
    }

    public void setDiscountDesc(String discountDesc) {
        DiscountDesc = discountDesc;
    }

    public String getInvoiceUrl() {
        return InvoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        InvoiceUrl = invoiceUrl;
    }
}
