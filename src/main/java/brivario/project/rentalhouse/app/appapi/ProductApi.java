/*
 * Wraps the product purchase endpoints: listing products, fetching one, creating and cancelling
 * orders, and reading one or all trades. Each builds a parameter map, or passes null when there
 * are no parameters, for XUtilsService.getInstance().postSync. parseProduct takes the reply's
 * "Product" value and hands it to Product.objectFromData.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.entity.ProductPay;

/**
 * 购买相关接口
 */

public class ProductApi extends AppApi {
    //获取商品
    public static AppApiResponse GetProducts() {
        return XUtilsService.getInstance().postSync(URL_GET_PRODUCTS, null);
    }

    public static AppApiResponse GetProduct(int productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ProductId", productId);
        return XUtilsService.getInstance().postSync(URL_GET_PRODUCT, params);
    }

    public static Product parseProduct(String resultStr) {
        // AppUtils.getStrByJson extracts the "Product" field of the reply as a string, and
        // Product.objectFromData then builds the object from that string.
        return Product.objectFromData(AppUtils.getStrByJson(resultStr, "Product"));
    }

    //创建新订单
    public static AppApiResponse newProductOrder(Product product, ProductPay pay) {
        //创建及参数
        Map<String, Object> params = new HashMap<>();
        params.put("ProductId", product.getProductId());
        params.put("BuyAmount", pay.getBuyAmount());
        params.put("PayPath", pay.getPayPath());
        // Invoice is fixed at 0 and does not depend on pay.
        params.put("Invoice", 0);
        params.put("Gold", pay.getGold());
        params.put("ProductRecipients", pay.getProductRecipients());
        // The delivery address joins province, city, district and the street detail in that order
        // with no separator. For example, parts "A", "B", "C" and "D" give "ABCD".
        params.put("ProductDeliveryAdd", pay.getProvince() + pay.getCity() + pay.getDistrict() + pay.getProductDeliveryAdd());
        params.put("ProductContact", pay.getProductContact());

        return XUtilsService.getInstance().postSync(URL_NEW_PRODUCT_ORDER, params);
    }

    public static AppApiResponse getTrade(int tradeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ProductTradeId", tradeId);
        return XUtilsService.getInstance().postSync(URL_GET_PRODUCT_TRADE, params);
    }

    public static AppApiResponse cancelOrder(int tradeId, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("ProductTradeId", tradeId);
        params.put("CancelDesc", message);
        return XUtilsService.getInstance().postSync(URL_CANCEL_PRODUCT_ORDER, params);
    }

    //获取所有订单
    public static AppApiResponse getProductTrades() {
        return XUtilsService.getInstance().postSync(URL_GET_PRODUCT_TRADES, null);
    }
}
