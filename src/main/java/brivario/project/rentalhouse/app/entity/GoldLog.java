/*
 * Describes one gold transaction, with its time, source, amounts and trade number. Instances are
 * built from JSON by objectFromData. getDetail turns the trade number and time into an ordered
 * label-to-value map for display.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoldLog extends EntityBase {

    private String CreateTime;
    private int Path;
    private int SourceId;
    private double PayMoney;
    private String PayPathName;
    private double Amount;
    private String Description;
    private String TradeNo;

    /**
     * Gson matches JSON keys to the field names exactly and case-sensitively, so a key must be
     * "TradeNo", not "tradeNo". Keys with no matching field are ignored. Malformed JSON makes Gson
     * throw rather than return a partial object.
     */
    public static GoldLog objectFromData(String str) {

        return new Gson().fromJson(str, GoldLog.class);
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String tradeNo) {
        TradeNo = tradeNo;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getPath() {
        return Path;
    }

    public void setPath(int path) {
        Path = path;
    }

    public int getSourceId() {
        return SourceId;
    }

    public void setSourceId(int sourceId) {
        SourceId = sourceId;
    }

    public double getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(double payMoney) {
        PayMoney = payMoney;
    }

    public String getPayPathName() {
        return PayPathName;
    }

    public void setPayPathName(String payPathName) {
        PayPathName = payPathName;
    }

    /**
     * Builds a new map on each call. Because it is a LinkedHashMap, the rows come out in insertion
     * order: the trade-number label first, then the time label. A null TradeNo or CreateTime is
     * stored as a null value rather than being skipped.
     */
    public Map<String, String> getDetail() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("交易单号", TradeNo);
        map.put("时间", CreateTime);
        return map;
    }
}
