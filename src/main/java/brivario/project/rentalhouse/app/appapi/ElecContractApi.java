/*
 * Static wrappers for the electronic-contract and lease-contract endpoints: contract purchase and
 * pricing, identity authentication, lease contract listing and editing, drafts, contract templates
 * and signing. Each method fills a String-to-Object parameter map, or passes null when the
 * endpoint takes no parameters. It then hands the map with a URL constant from AppApi to
 * XUtilsService.postSync and returns the AppApiResponse unchanged. Optional filters are left out
 * of the map rather than sent empty: an empty tenantId or an ownerId of 0 drops that key.
 * modifyLeaseContract relies on three private helpers to turn its lists into JSON arrays.
 */
package brivario.project.rentalhouse.app.appapi;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.entity.ElecContractPrice;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.RoomItem;

public class ElecContractApi extends AppApi {

	public static AppApiResponse getContractPrice() {
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_PRICE_LIST, null);
	}

	public static AppApiResponse getAuthList() {
		return XUtilsService.getInstance().postSync(
				URL_GET_AUTH_LIST, null);
	}

	public static AppApiResponse getElecContract() {
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT, null);
	}

	/**
	 * Sends the purchase quantity, payment path and gold amount, plus the invoice flag. The
	 * invoice details are added only when that flag is 1.
	 */
	public static AppApiResponse elecContractBuy(ElecContractPrice elecContractPrice,
			InvoiceInfo invoiceInfo, int payPath, int gold) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("PurchaseAmount", elecContractPrice.getQuantity());
		apiMaps.put("PayPath", payPath);
		apiMaps.put("Gold", gold);
		apiMaps.put("Invoice", invoiceInfo.getInvoice());
		// Any other invoice value, such as 0, sends only the Invoice key, so the invoice fields
		// below need not be filled in that case.
		if (invoiceInfo.getInvoice() == 1) {
			apiMaps.put("InvoiceType", invoiceInfo.getInvoiceType());
			apiMaps.put("Letterhead", invoiceInfo.getLetterhead());
			apiMaps.put("Recipients", invoiceInfo.getRecipients());
			apiMaps.put("Contact", invoiceInfo.getContact());
			apiMaps.put("DeliveryAdd", invoiceInfo.getDeliveryAdd());
			apiMaps.put("TaxNumber", invoiceInfo.getTaxNumber());
		}

		return XUtilsService.getInstance().postSync(
				URL_CONTRACT_BUY, apiMaps);
	}

	public static AppApiResponse getElecContractTrade(int contractTradeId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("ContractTradeId", contractTradeId);
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_TRADE, apiMaps);
	}

	public static AppApiResponse cancelElecContractOrder(int contractTradeId,
			String cancelDesc) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("ContractTradeId", contractTradeId);
		apiMaps.put("CancelDesc", cancelDesc);
		return XUtilsService.getInstance().postSync(
				URL_CANCEL_CONTRACT_ORDER, apiMaps);
	}

	/**
	 * Page size is fixed at 20, so pageIndex steps through results twenty at a time. The
	 * "leaseEnd" key is sent in lower case as written.
	 */
	public static AppApiResponse getLeaseContracts(int pageIndex, int status, int leaseEnd) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("PageIndex", pageIndex);
		apiMaps.put("Status", status);
		apiMaps.put("PageSize", 20);
		apiMaps.put("leaseEnd", leaseEnd);
		return XUtilsService.getInstance().postSync(
				URL_GET_LEASE_CONTRACTS, apiMaps);
	}

	public static AppApiResponse getElecContractTrades(int pageIndex) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("PageIndex", pageIndex);
		// A page size of 9999 makes the first page hold up to 9999 trades, so callers normally get
		// every trade in one call.
		apiMaps.put("PageSize", 9999);
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_TRADES, apiMaps);
	}

	/**
	 * All identity and company fields are always sent, whatever the auth type. Fields the caller
	 * left unset go in as their getter values, including null, because HashMap accepts null
	 * values.
	 */
	public static AppApiResponse authentication(AuthInfo authInfo) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("ContractAuthenticationId", authInfo.getContractAuthenticationId());
		apiMaps.put("Path", authInfo.getPath());
		apiMaps.put("Type", authInfo.getType());
		// TenantId is only sent when the path is PATH_TENANT. For any other path the tenant id is
		// left out even if authInfo holds one.
		if (authInfo.getPath() == AuthInfo.PATH_TENANT) {
			apiMaps.put("TenantId", authInfo.getTenantId());
		}
		apiMaps.put("RealName", authInfo.getRealName());
		apiMaps.put("IdentityCode", authInfo.getIdentityCode());
		apiMaps.put("Phone", authInfo.getPhone());
		apiMaps.put("VerifyCode", authInfo.getVerifyCode());
		apiMaps.put("CompanyName", authInfo.getCompanyName());
		apiMaps.put("CompanyCode", authInfo.getCompanyCode());
		apiMaps.put("CorporateName", authInfo.getCorporateName());
		apiMaps.put("CorporateIdCard", authInfo.getCorporateIdCard());
		return XUtilsService.getInstance().postSync(
				URL_AUTHENTICATION, apiMaps);
	}

	/**
	 * Tenant and owner filters are each optional. With an empty tenantId and an ownerId of 0 only
	 * the paging keys are sent.
	 */
	public static AppApiResponse getLeaseContracts(String tenantId, int ownerId, int pageIndex) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(tenantId)) {
			apiMaps.put("TenantId", tenantId);
		}
		if (ownerId != 0) {
			apiMaps.put("OwnerId", ownerId);
		}
		apiMaps.put("PageIndex", pageIndex);
		apiMaps.put("PageSize", 20);
		return XUtilsService.getInstance().postSync(
				URL_LEASE_CONTRACTS, apiMaps);
	}

	/**
	 * Sends the full contract for editing. roomItems, feeItems and leaseContract.getRoommateArr()
	 * must not be null, since the helpers iterate them directly and a for-each over null throws
	 * NullPointerException. Empty lists give empty arrays.
	 */
	public static AppApiResponse modifyLeaseContract(String tenantId, int ownerId, int contractAuthenticationId, LeaseContract leaseContract,
													 List<RoomItem> roomItems, List<FeeTemplate> feeItems, int itemId, String item) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContract.getLeaseContractId());
		if (!TextUtils.isEmpty(tenantId)) {
			apiMaps.put("TenantId", tenantId);
		}
		if (ownerId != 0) {
			apiMaps.put("OwnerId", ownerId);
		}
		apiMaps.put("ContractAuthenticationId", contractAuthenticationId);
		apiMaps.put("HouseName", leaseContract.getHouseName());
		apiMaps.put("RoomName", leaseContract.getRoomName());
		apiMaps.put("TenantName", leaseContract.getTenantName());
		apiMaps.put("TenantIdentityCode", leaseContract.getTenantIdentityCode());
		apiMaps.put("TenantTel", leaseContract.getTenantTel());
		apiMaps.put("TenantType", leaseContract.getTenantType());
		apiMaps.put("CostHolder", leaseContract.getCostHolder());
		apiMaps.put("Province", leaseContract.getProvince());
		apiMaps.put("City", leaseContract.getCity());
		apiMaps.put("District", leaseContract.getDistrict());
		apiMaps.put("Address", leaseContract.getAddress());
		apiMaps.put("RoomArea", leaseContract.getRoomArea());
		apiMaps.put("Usage", leaseContract.getUsage());
		apiMaps.put("BeginRental", leaseContract.getBeginRental());
		apiMaps.put("EndRental", leaseContract.getEndRental());
		apiMaps.put("SettlementCycle", leaseContract.getSettlementCycle());
		apiMaps.put("SettlementUnit", leaseContract.getSettlementUnit());
		apiMaps.put("Rent", leaseContract.getRent());
		apiMaps.put("Deposit", leaseContract.getDeposit());
		// The three list fields are sent as JSONArray values inside the parameter map, unlike the
		// scalar fields around them.
		apiMaps.put("RoomItemArr", getRoomItems(roomItems));
		apiMaps.put("RoommateArr", getRoomMates(leaseContract.getRoommateArr()));
		apiMaps.put("FeeArr", getFeeItems(feeItems));
		apiMaps.put("ItemId", itemId);
		apiMaps.put("Item", item);
		apiMaps.put("Remark", leaseContract.getRemark());
		return XUtilsService.getInstance().postSync(
				URL_MODIFY_LEASE_CONTRACT, apiMaps);
	}

	/**
	 * Each room item becomes an object with a name and a value. A JSONException is printed and the
	 * array built so far is returned, so the request still goes out with the entries added before
	 * the failure.
	 */
	private static JSONArray getRoomItems(List<RoomItem> roomItems) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (RoomItem roomItem : roomItems) {
				JSONObject job = new JSONObject();
				job.put("RoomItemName", roomItem.getItemName());
				job.put("RoomItemValue", roomItem.getItemValue());
				jsonArray.put(job);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Same pattern as getRoomItems, for roommates: a name and a code per object.
	 */
	private static JSONArray getRoomMates(List<LeaseContract.RoomMate> roommates) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (LeaseContract.RoomMate roomItem : roommates) {
				JSONObject job = new JSONObject();
				job.put("RoommateName", roomItem.getRoommateName());
				job.put("RoommateCode", roomItem.getRoommateCode());
				jsonArray.put(job);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Converts fee templates to fee objects. BeginValue comes from the template's current value,
	 * while FloorPrice is read from the BillFee that ToBillFee() produces rather than from the
	 * template itself.
	 */
	private static JSONArray getFeeItems(List<FeeTemplate> feeItems) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (FeeTemplate billFee : feeItems) {
				JSONObject job = new JSONObject();
				job.put("FeeName", billFee.getFeeTempName());
				job.put("FeeType", billFee.getFeeTempType());
				job.put("FeePrice", billFee.getFeeTempPrice());
				job.put("FeeUnit", billFee.getFeeTempUnit());
				job.put("BeginValue", billFee.getFeeTempThisValue());
				job.put("FloorPrice", billFee.ToBillFee().getFloorPrice());
				jsonArray.put(job);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Uses the same optional tenant and owner keys as getLeaseContracts. With neither set, the map
	 * is sent empty rather than null.
	 */
	public static AppApiResponse getDraft(String tenantId, int ownerId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(tenantId)) {
			apiMaps.put("TenantId", tenantId);
		}
		if (ownerId != 0) {
			apiMaps.put("OwnerId", ownerId);
		}
		return XUtilsService.getInstance().postSync(
				URL_GET_DRAFT, apiMaps);
	}

	public static AppApiResponse getContractItem(String usage) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("Usage", usage);
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_ITEM, apiMaps);
	}

	public static AppApiResponse saveContractItem(String usage, String value) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("Usage", usage);
		apiMaps.put("Item", value);
		return XUtilsService.getInstance().postSync(
				URL_SAVE_CONTRACT_ITEM, apiMaps);
	}

	public static AppApiResponse delDraft(int leaseContractId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContractId);
		return XUtilsService.getInstance().postSync(
				URL_DEL_DRAFT, apiMaps);
	}

	public static AppApiResponse cancelLeaseContract(int leaseContractId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContractId);
		return XUtilsService.getInstance().postSync(
				URL_CANCEL_CONTRACT, apiMaps);
	}

	public static AppApiResponse getAuthUrl(int path, int type) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		// This key is "path" in lower case, while getAuthentication-style calls elsewhere send
		// "Path"; each key is sent exactly as spelled.
		apiMaps.put("path", path);
		apiMaps.put("Type", type);
		return XUtilsService.getInstance().postSync(
				URL_GET_AUTH, apiMaps);
	}

	public static AppApiResponse getContractExiSign(int leaseContractId, int path) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContractId);
		apiMaps.put("path", path);
		return XUtilsService.getInstance().postSync(
				URL_GET_EXTSIGN, apiMaps);
	}

	/**
	 * Exactly one of two keys is added. An empty or null phone sends Type 0 and no Phone.
	 * Otherwise Phone is sent and Type is left out.
	 */
	public static AppApiResponse sendSignMessage(int leaseContractId, String phone) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContractId);
		if (TextUtils.isEmpty(phone)) {
			apiMaps.put("Type", 0);
		} else {
			apiMaps.put("Phone", phone);
		}
		return XUtilsService.getInstance().postSync(
				URL_SEND_SIGN_MSG, apiMaps);
	}

	public static AppApiResponse getInvoiceInfo() {
		return XUtilsService.getInstance().postSync(
				URL_GET_INVOICE_INFO, null);
	}

	public static AppApiResponse getSkipUrl(int leaseContractId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContractId);
		return XUtilsService.getInstance().postSync(
				URL_GET_SKIP_URL, apiMaps);
	}

	public static AppApiResponse signClear() {
		return XUtilsService.getInstance().postSync(
				URL_SIGN_CLEAR, null);
	}

	public static AppApiResponse setDefault(int contractAuthenticationId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("ContractAuthenticationId", contractAuthenticationId);
		return XUtilsService.getInstance().postSync(
				URL_SET_DEFAULT, apiMaps);
	}

	public static AppApiResponse delAuth(int contractAuthenticationId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("ContractAuthenticationId", contractAuthenticationId);
		return XUtilsService.getInstance().postSync(
				URL_SIGN_DEL, apiMaps);
	}

	public static AppApiResponse getContractTemplates() {
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_ITEMS, null);
	}

	/**
	 * One call covers both add and update. An itemId of 0 means a new template: no ItemId key is
	 * sent and URL_ADD_CONTRACT_ITEM is used. Any other id, for example 7, is sent as ItemId=7 to
	 * URL_UPD_CONTRACT_ITEM.
	 */
	public static AppApiResponse addOrUpdContractTemplate(ContractTemplate contractTemplate) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		if (contractTemplate.getItemId() != 0) {
			apiMaps.put("ItemId", contractTemplate.getItemId());
		}
		apiMaps.put("Usage", contractTemplate.getUsage());
		apiMaps.put("Item", contractTemplate.getItem());
		apiMaps.put("FixedTerms1", contractTemplate.getFixedTerms1());
		apiMaps.put("FixedTerms2", contractTemplate.getFixedTerms2());
		// The same id test chooses the URL, so the ItemId key and the endpoint always agree.
		return XUtilsService.getInstance().postSync(
				contractTemplate.getItemId() == 0
						? URL_ADD_CONTRACT_ITEM : URL_UPD_CONTRACT_ITEM, apiMaps);
	}

	public static AppApiResponse delContractTemplate(int itemId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("ItemId", itemId);
		return XUtilsService.getInstance().postSync(
				URL_DEL_CONTRACT_ITEM, apiMaps);
	}

	public static AppApiResponse getContractById(int leaseContractId) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("LeaseContractId", leaseContractId);
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_BY_ID, apiMaps);
	}

	/**
	 * 按关键字搜索合同
	 * @param key
	 * @return
	 */
	public static AppApiResponse getContractsBykey(String key) {
		Map<String, Object> apiMaps = new HashMap<String, Object>();
		apiMaps.put("Keyword", key);
		return XUtilsService.getInstance().postSync(
				URL_GET_CONTRACT_BY_KEY, apiMaps);
	}
}
