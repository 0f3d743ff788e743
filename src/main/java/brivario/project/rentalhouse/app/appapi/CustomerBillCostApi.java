/*
 * Builds the request for the bill-reading cost calculation, posts it through
 * XUtilsService.postSync to URL_BILL_CALCULATE, and returns the AppApiResponse. The bill supplies
 * the id and the total. Each of the three lists becomes a JSON array of small objects sent under
 * its own key. A null or empty list still sends an empty array under that key.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.activity.house.BillReadingActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;

public class CustomerBillCostApi extends AppApi {
	/**
	 * 抄表， 计算费用
	 * 
	 * @param result
	 * @param bill
	 * @param calculateCostsSets
	 * @param tenantList
	 * @return
	 */
	public static AppApiResponse billCalculateCosts(List<BillReadingActivity.BillCalculateCostsResult> result,
			Bill bill, List<CalculateCostsSet> calculateCostsSets,
			List<CustomerBillCostItem> tenantList) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("BillId", bill.getId());
		apiMaps.put("TotalMoney", AppUtils.float2Str2(bill.getTotalMeoney()));
		JSONArray nonconstantCosts = new JSONArray();
		try {
			nonconstantCosts = new JSONArray();
			if (result != null && result.size() > 0) {
				for (BillReadingActivity.BillCalculateCostsResult temp : result) {
					JSONObject job = new JSONObject();
					job.put("TempName", temp.costName);
					job.put("TempValue", AppUtils.float2Str2(temp.costValue));
					// Objects in this array and in the tenant array below have the same shape and
					// differ only in this tag: 2 for reading results, 4 for tenant fee items.
					job.put("TempType", 2);
					nonconstantCosts.put(job);
				}
			}
			apiMaps.put("NonconstantCosts", nonconstantCosts);

			JSONArray feeItems = new JSONArray();
			if (tenantList != null && tenantList.size() > 0) {
				for (CustomerBillCostItem temp : tenantList) {
					JSONObject job = new JSONObject();
					job.put("TempName", temp.getItemName());
					// Values pass through AppUtils.float2Str2, the same as the total and the unit
					// prices, so every amount in the request is formatted one way.
					job.put("TempValue", AppUtils.float2Str2(temp
							.getItemValue()));
					job.put("TempType", 4);
					feeItems.put(job);
				}
			}
			apiMaps.put("BillTableNumbers", feeItems);

			// 将计费单价配置数据写入到云端
			JSONArray calculateCosts = new JSONArray();
			if (calculateCostsSets != null && calculateCostsSets.size() > 0) {
				for (CalculateCostsSet temp : calculateCostsSets) {
					JSONObject job = new JSONObject();
					job.put("CostName", temp.getCostName());
					job.put("Univalent", AppUtils.float2Str2(temp.getUnivalent()));
					job.put("ReadingName", temp.getReadingNane());
					// The boolean check flag is sent as an integer, so true becomes 1 and false
					// becomes 0. The key starts in lower case, unlike its neighbours, and is sent
					// exactly as spelled.
					job.put("checkItem", temp.getCheckItem() ? 1 : 0);
					calculateCosts.put(job);
				}
			}
			apiMaps.put("CalculateCostsSet", calculateCosts);
		} catch (JSONException e) {
		}
		return XUtilsService.getInstance().postSync(URL_BILL_CALCULATE,
				apiMaps);
	}
}
