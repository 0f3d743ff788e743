/*
 * Holds a server's order response: trade ids, a need-pay flag, an Alipay order string and the
 * WeChat Pay parameter set, all readable through getters only. objectFromData builds an instance
 * from JSON with Gson, which matches fields by their exact names.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 下单结果：订单号与第三方支付参数，由 Gson 解析（字段名即 JSON 键）。
 */
public class PayInfo implements Serializable {
    private int TradeId;
    private int ContractTradeId;
    /**
     * 1 需要支付，0 无需支付
     */
    private int NeedPay;
    /**
     * 支付宝订单串
     */
    private String OrderInfo;
    /**
     * 微信支付参数
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a reserved word in Java, so the field is renamed and mapped back to the JSON key
     * here.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private String timestamp;
    private String sign;

    public int getTradeId() {
        return TradeId;
    }

    public int getContractTradeId() {
        return ContractTradeId;
    }

    public int getNeedPay() {
        return NeedPay;
    }

    public String getOrderInfo() {
        return OrderInfo;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Creates a new Gson on each call. A null string yields null and malformed JSON makes Gson
     * throw JsonSyntaxException, so callers must handle both.
     */
    public static PayInfo objectFromData(String str) {
        return new Gson().fromJson(str, PayInfo.class);
    }
}
