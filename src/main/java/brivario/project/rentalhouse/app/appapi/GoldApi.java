/*
 * Wraps the gold-account, trade and purchase requests, plus two parsers for their results. Every
 * request method builds a parameter map, or passes null, and hands it with one of the inherited
 * URL_ constants to XUtilsService's postSync, returning the AppApiResponse unchanged.
 * parseGoldInfo and parseTrade take a response data string and build a GoldInfo or Trade from it.
 * On a JSON error they log it and return a default-built object. All members are static and share
 * no state.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.Trade;

public class GoldApi extends AppApi {

    /**
     * 获取积分账户信息
     *
     * @return
     */
    public static AppApiResponse getGoldInfo() {
        // Sends a null parameter map and returns the response unparsed; parseGoldInfo can turn its
        // data string into a GoldInfo.
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_GET_GOLD_INFO, null);
        return response;
    }

    /**
     * 获取积分记录
     *
     * @param pageIndex 页码
     * @return
     */
    public static AppApiResponse getGoldLogs(int pageIndex) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        // Page size is fixed at 20 here and in getTrades, so callers choose only PageIndex.
        params.put("PageSize", 20);
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_GET_GOLD_LOGS, params);
        return response;
    }

    /**
     * 解析积分信息
     *
     * @param Data
     * @return
     */
    public static GoldInfo parseGoldInfo(String Data) {

        GoldInfo goldInfo = new GoldInfo();

        try {
            // All five values are read before any setter runs. A missing or non-numeric key
            // therefore jumps to the catch before any setter, and the returned GoldInfo keeps
            // every constructor default rather than a mix of old and new fields.
            JSONObject Goldjson = new JSONObject(Data);
            double Gold = Goldjson.getDouble("Gold");
            int RoomCount = Goldjson.getInt("RoomCount");
            int UseRoomCount = Goldjson.getInt("UseRoomCount");
            int DaysRemaining = Goldjson.getInt("DaysRemaining");
            int IsFree = Goldjson.getInt("IsFree");
            goldInfo.setGold(Gold);
            goldInfo.setRoomCount(RoomCount);
            goldInfo.setUseRoomCount(UseRoomCount);
            goldInfo.setDaysRemaining(DaysRemaining);
            goldInfo.setIsFree(IsFree);

        } catch (JSONException e) {
            LogUtil.e(e.toString());
        }

        return goldInfo;
    }

    /**
     * 获取订单记录
     *
     * @param pageIndex 页码
     * @return
     */
    public static AppApiResponse getTrades(int pageIndex) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_GET_TRADES, params);
        return response;
    }

    /**
     * 获取订单
     *
     * @param tradeId 订单Id
     * @return
     */
    public static AppApiResponse getTrade(int tradeId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tradeId", tradeId);
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_GET_TRADE, params);
        return response;
    }

    /**
     * 解析订单
     *
     * @param Data
     * @return
     */
    public static Trade parseTrade(String Data) {
        Trade trade = new Trade();
        try {

            JSONObject jsonObject = new JSONObject(Data);
            // The trade is nested under the "Trade" key and handed to Trade.objectFromData as a
            // string. If that key is missing, the catch leaves the empty Trade built above to be
            // returned.
            trade = Trade.objectFromData(jsonObject.getString("Trade"));
        } catch (JSONException e) {
            LogUtil.e(e.toString());
        }
        return trade;
    }

    /**
     * 新增订单(支付)
     *
     * @return
     */
    public static AppApiResponse newOrder(AccountPay pay) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Path", pay.getPath());
        params.put("BuyAmount", pay.getBuyAmount());
        params.put("BuyTimeType", pay.getBuyTimeType());
        params.put("BuyTime", pay.getBuyTime());
        params.put("PayPath", pay.getPayPath());

        InvoiceInfo invoiceInfo = pay.getInvoiceInfo();
        // The Invoice flag is always sent, so getInvoiceInfo must not return null here.
        params.put("Invoice", invoiceInfo.getInvoice());

        // Only a flag of 1 adds the invoice details. Any other value sends the flag alone.
        if (invoiceInfo.getInvoice() == 1) {
            params.put("InvoiceType", invoiceInfo.getInvoiceType());
            params.put("Letterhead", invoiceInfo.getLetterhead());
            params.put("Recipients", invoiceInfo.getRecipients());
            params.put("Contact", invoiceInfo.getContact());
            // The delivery address joins province, city, district and street with no separator.
            // For example, "P", "C", "D" and "12 Road" become "PCD12 Road".
            params.put("DeliveryAdd", invoiceInfo.getProvince() + invoiceInfo.getCity() + invoiceInfo.getDistrict() + invoiceInfo.getDeliveryAdd());
            params.put("TaxNumber", invoiceInfo.getTaxNumber());
        }

        params.put("Gold", pay.getGold());
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_NEW_ORDER, params);
        return response;
    }


    public static AppApiResponse cancelOrder(int TradeId, String CancelDesc) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TradeId", TradeId);
        params.put("CancelDesc", CancelDesc);
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_CANCEL_ORDER, params);
        return response;
    }

    public static AppApiResponse FreeTrial() {
        // Like GetGoldAlert, this request carries no parameters.
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_FREE_TRAIL, null);
        return response;
    }

    public static AppApiResponse GetGoldAlert() {
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_GET_GOLD_ALERT, null);
        return response;
    }

    //获取收费标准等购买信息
    public static AppApiResponse getPurchaseInfo(int Path) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Path", Path);
        AppApiResponse response = XUtilsService.getInstance().postSync(URL_GET_PURCHASEINFO, params);
        return response;
    }

}
