/*
 * Plain Serializable value object, not an xUtils table, filled from JSON through objectFromData.
 * By default Gson matches JSON keys to field names, so the capitalised fields expect keys such as
 * ContractTradeId and PayDateTime.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class ElecContractRecord implements Serializable{


    private int ContractTradeId;
    private int Type;
    private String Name;
    private int Amount;
    /**
     * Description has a getter but no setter, so only Gson's reflective field filling sets it.
     */
    private String Description;
    /**
     * PayDateTime stays the raw JSON string; nothing here parses it.
     */
    private String PayDateTime;
    private String TradeNO;
    public void setHouseName(String houseName) {
    }

    private int IsOwner;
    private String InvoiceUrl;


    /**
     * Builds a new Gson on each call. Malformed JSON raises Gson's JsonSyntaxException, and null
     * or empty input returns null instead of an object.
     */
    public static ElecContractRecord objectFromData(String str) {

        return new Gson().fromJson(str, ElecContractRecord.class);
    }

    public int getContractTradeId() {
        return ContractTradeId;
    }

    public void setContractTradeId(int contractTradeId) {
        ContractTradeId = contractTradeId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public String getPayDateTime() {
        return PayDateTime;
    }

    public void setPayDateTime(String payDateTime) {
        PayDateTime = payDateTime;
    }

    public String getDescription() {
        return Description;
    }

    public String getTradeNO() {
        return TradeNO;
    }

    public void setTradeNO(String tradeNO) {
        TradeNO = tradeNO;
    }

    public int getIsOwner() {
        return IsOwner;
    }

    public void setIsOwner(int isOwner) {
        IsOwner = isOwner;
    }

    public String getInvoiceUrl() {
        return InvoiceUrl;
    }

    public void setInvoiceUrl(String invoiceUrl) {
        InvoiceUrl = invoiceUrl;
    }
}
