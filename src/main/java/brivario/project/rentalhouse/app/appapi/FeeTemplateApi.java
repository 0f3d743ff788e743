/*
 * Sends fee template changes to the server. Each public method posts a parameter map built by
 * assemblyFee to its own endpoint through XUtilsService.postSync and returns the AppApiResponse.
 * The four endpoints are add, update, delete and hide.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.FeeTemplate;

/**
 * 费用模板接口
 *
 */
public class FeeTemplateApi extends AppApi {

    /**
     * 添加费用模板
     * @param item
     * @return
     */
    public static AppApiResponse addFeeTemp(FeeTemplate item) {
        return XUtilsService.getInstance().postSync(
                URL_ADD_FEE_TEMPLATE, assemblyFee(item, true));
    }

    /**
     * 修改费用模板
     * @param item
     * @return
     */
    public static AppApiResponse updateFeeTemp(FeeTemplate item) {
        return XUtilsService.getInstance().postSync(
                URL_UPDATE_FEE_TEMPLATE, assemblyFee(item, true));
    }

    /**
     * 删除费用模板
     * @param item
     * @return
     */
    public static AppApiResponse deleteFeeTemp(FeeTemplate item) {
        Map<String, Object> apiMaps = new HashMap<String, Object>();
        apiMaps.put("ItemName", item.getFeeTempName());
        return XUtilsService.getInstance().postSync(
                URL_DELETE_FEE_TEMPLATE, assemblyFee(item, true));
    }

    /**
     * 隐藏费用模板
     * @param item
     * @return
     */
    public static AppApiResponse hideFeeTemp(FeeTemplate item) {
        return XUtilsService.getInstance().postSync(
                URL_HIDE_FEE_TEMPLATE, assemblyFee(item, true));
    }

    /**
     * 封装费用项提交参数
     * @param item
     * @param isAdd
     * @return
     */
    private static Map<String, Object> assemblyFee(FeeTemplate item,
                                                          boolean isAdd) {
        Map<String, Object> apiMaps = new HashMap<String, Object>();
        if (!isAdd) {
            apiMaps.put("FeeTempId", item.getFeeTempId());
        }
        apiMaps.put("ItemName", item.getFeeTempName());
        apiMaps.put("ItemType", item.getFeeTempType());
        // ItemMoney comes from getFeeTempValue and ItemPrice from getFeeTempPrice. The two are
        // separate fields and both are always sent.
        apiMaps.put("ItemMoney", item.getFeeTempValue());
        apiMaps.put("ItemPrice", item.getFeeTempPrice());
        apiMaps.put("ItemUnit", item.getFeeTempUnit());
        return apiMaps;
    }
}
