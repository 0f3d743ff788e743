/*
 * Builds request parameter maps for login, registration, verification-code, bank-account,
 * third-party binding, feedback and version calls, and hands each map to the XUtilsService
 * singleton together with a URL constant from AppApi. Most methods fill a HashMap and return the
 * AppApiResponse from postSync or getSync directly. GetVersion and GetWx2Version instead pass a
 * caller's XCallBack to get and return nothing. parseLogin, parseUserInfo and parseVersion read
 * JSON text the server already returned, and either fill an object or write values into the shared
 * Config state. assemblyBankAccount builds the payload shared by the add and update bank-account
 * calls.
 */
package brivario.project.rentalhouse.app.appapi;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Every member is static, so the class keeps no instance state; the VERIFY_CODE_TYPE_* strings are
 * codes, one of which deleteBankAccount sends as VerifyType.
 */
public class UserApi extends AppApi {

	/**
	 * 注册
	 */
	public static final String VERIFY_CODE_TYPE_REG = "1";
	/**
	 * 找回密码
	 */
	public static final String VERIFY_CODE_TYPE_FIND = "2";
	/**
	 * 快速登录
	 */
	public static final String VERIFY_CODE_TYPE_FAST = "3";
	/**
	 * 绑定
	 */
	public static final String VERIFY_CODE_TYPE_BIND = "4";
	/**
	 * 修改手机号
	 */
	public static final String VERIFY_CODE_TYPE_CHANGE = "5";
	/**
	 * 电子合同验证码
	 */
	public static final String VERIFY_CODE_TYPE_ELEC_CONTRACT = "6";

	/**
	 * Sends the credentials with OS fixed at "2"; LoginName and Password are the field names the
	 * request carries, so renaming them changes the payload.
	 */
	public static AppApiResponse userLogin(String userName, String password) {
		Map<String, Object> params = new HashMap<>();
		params.put("LoginName", userName);
		params.put("Password", password);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(URL_USER_LOIN, params);
	}

	/**
	 * Same payload shape as userLogin, but the SMS code goes under Code in place of Password, and
	 * it is posted to the fast-login URL.
	 */
	public static AppApiResponse fastLogin(String phoneNumber, String code) {
		Map<String, Object> params = new HashMap<>();
		params.put("LoginName", phoneNumber);
		params.put("Code", code);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(URL_FAST_LOIN, params);
	}

	/**
	 * Signature is always sent as an empty string; only the open id, nickname and icon URL come
	 * from the caller.
	 */
	public static AppApiResponse qqLogin(String openID, String qqName,
										 String qqHeadUrl) {
		Map<String, Object> params = new HashMap<>();
		params.put("OpenId", openID);
		params.put("NickName", qqName);
		params.put("Signature", "");
		params.put("Icon", qqHeadUrl);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(QQ_LOIGN, params);
	}

	/**
	 * 微信登录，注册
	 */
	public static AppApiResponse WeChatLogin(String code) {
		// Only the code passed in and the fixed OS value are posted.
		Map<String, Object> params = new HashMap<>();
		params.put("code", code);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(URL_WECHAT_LOGIN, params);
	}

	/**
	 * Reads the nested Access_Token object and stores its token and access type in Config. Missing
	 * AccessToken or AccessType keys fall back to "" and 0, so {"Access_Token":{"AccessType":2}}
	 * saves an empty token with type 2. If the body is not JSON or has no Access_Token object,
	 * getJSONObject throws before either Config setter runs. The exception is then only printed.
	 * The returned response is built from two nulls in every case, so the outcome is read from
	 * Config.
	 */
	public static AppApiResponse parseLogin(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			jsonObject = jsonObject.getJSONObject("Access_Token");
			String accessToken = "";
			if (jsonObject.has("AccessToken")) {
				accessToken = jsonObject.getString("AccessToken");
			}
			int accessType = 0;
			if (jsonObject.has("AccessType")) {
				accessType = jsonObject.getInt("AccessType");
			}
			// The access type is written before the token, and both setters run only when parsing
			// reached this point.
			Config.setAccessType(accessType);
			Config.savedToken(accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new AppApiResponse(null, null);
	}

	/**
	 * Uses the same field names as userLogin plus UserCode, posted to the register URL.
	 */
	public static AppApiResponse register(String loginName, String password,
										  String userCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("LoginName", loginName);
		params.put("Password", password);
		// 短信验证码
		params.put("UserCode", userCode);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(USER_REGISTER, params);
	}

	/**
	 * Sends a GET with a null parameter map; getUserInfo further down does the same against
	 * URL_GET_USER_INFO, so the two differ only in endpoint.
	 */
	public static AppApiResponse GetUserInfo() {
		return XUtilsService.getInstance().getSync(USER_GETUSERINFO, null);
	}

	/**
	 * Fields are set in order, so a missing Icon key still leaves NickName filled. Bad JSON or a
	 * missing UserInfo object yields an empty UserInfo rather than null, and the error is only
	 * printed.
	 */
	public static UserInfo parseUserInfo(String content) {
		UserInfo info = new UserInfo();
		try {
			JSONObject jsonObject = new JSONObject(content);
			jsonObject = jsonObject.getJSONObject("UserInfo");
			info.setNickName(jsonObject.getString("NickName"));
			info.setIconURL(jsonObject.getString("Icon"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 更新头像地址
	 */
	public static AppApiResponse updateUserIcon(String iconUrl) {
		Map<String, Object> params = new HashMap<>();
		params.put("Icon", iconUrl);
		return XUtilsService.getInstance().postSync(UPDATEUSERICON, params);
	}

	/**
	 * 更新用户数据
	 */
	public static AppApiResponse updateUserInfo(String name, String autograph,
												String areaCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("NickName", name);
		params.put("Signature", autograph);
		// All three fields are put in the map whether or not they are empty.
		params.put("Area", areaCode);
		return XUtilsService.getInstance().postSync(UPDATE_GETUSERINFO, params);
	}

	/**
	 * 更新用户支付二维码
	 */
	public static AppApiResponse setPayQRCode(String payQrCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("WXPayQRCode", payQrCode);
		return XUtilsService.getInstance().postSync(SET_PAYQRCODE, params);
	}

	/**
	 * 获取短信验证码，type 为 7 时不提交 LoginName
	 */
	public static AppApiResponse getYanzhenma(String phoneNumber,
											  String oldLoginname, String type) {
		Map<String, Object> params = new HashMap<>();
		// type is compared with equals, so it must not be null. "7" sends the request without
		// LoginName, and any other value includes phoneNumber.
		if (!type.equals("7")) {
			params.put("LoginName", phoneNumber);
		}
		// LoginNameType is added only for a non-empty oldLoginname, so null and "" both skip it.
		// Path carries type unchanged; for example, VERIFY_CODE_TYPE_FIND gives Path "2".
		if (!TextUtils.isEmpty(oldLoginname)) {
			params.put("LoginNameType", oldLoginname);
		}
		params.put("Path", type);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(GET_CODE, params);
	}

	/**
	 * 校验短信验证码
	 */
	public static AppApiResponse checkCode(String phoneNumber, String code) {
		// This overload sends LoginName and Code with getSync, while the overload below posts Path
		// and Code to the same CHECK_CODE endpoint.
		Map<String, Object> params = new HashMap<>();
		params.put("LoginName", phoneNumber);
		params.put("Code", code);
		params.put("OS", "2");
		return XUtilsService.getInstance().getSync(CHECK_CODE, params);
	}

	/**
	 * 校验短信验证码 - 4 绑定账号 5更换手机号
	 **/
	public static AppApiResponse checkCode(String verifyCode, int type) {
		Map<String, Object> params = new HashMap<>();
		// Path is the int type here, for example 4 or 5 per the Javadoc, and no LoginName is sent.
		params.put("Path", type);
		params.put("Code", verifyCode);
		params.put("OS", "2");
		return XUtilsService.getInstance().postSync(CHECK_CODE, params);
	}

	/**
	 * 重置密码
	 */
	public static AppApiResponse resetPwd(String phoneNumber, String password) {
		// Unlike register and the other password calls, this one goes through getSync.
		Map<String, Object> params = new HashMap<>();
		params.put("LoginName", phoneNumber);
		params.put("Password", password);
		params.put("OS", "2");
		return XUtilsService.getInstance().getSync(RESET_PASSWORLD, params);
	}

	public static AppApiResponse getDataBase(long timeSpan, boolean isSplitSql) {
		Map<String, Object> params = new HashMap<>();
		params.put("OS", "2");
		// Timespan is passed as the given long, and isSplitSql becomes 1 or 0; for example, true
		// sends isSplitSql=1.
		params.put("Timespan", timeSpan);
		params.put("isSplitSql", isSplitSql ? 1 : 0);
		return XUtilsService.getInstance()
				.getSync(URL_USER_DataBase, params);
	}

	/**
	 * 获取支付验证码
	 *
	 * @param phoneNumber 手机号
	 * @param verityType  验证码类型
	 */
	public static AppApiResponse getVerifyCode(String phoneNumber, int verityType) {
		Map<String, Object> params = new HashMap<>();
		// Account holds the phone number and VerifyType holds the caller's int code; the endpoint
		// is the pay SMS URL, not the GET_CODE used by getYanzhenma.
		params.put("Account", phoneNumber);
		params.put("VerifyType", verityType);
		return XUtilsService.getInstance().postSync(URL_PAY_GET_MSM, params);
	}

	/**
	 * 校验验证码
	 *
	 * @param code 验证码
	 */
	public static AppApiResponse checkVerifyCode(String account, int type, String code) {
		Map<String, Object> params = new HashMap<>();
		params.put("Account", account);
		// This call spells the key verifyType in lower case, while getVerifyCode sends VerifyType.
		params.put("verifyType", type);
		params.put("Code", code);
		return XUtilsService.getInstance().postSync(URL_PAY_CHECK_MSM, params);
	}

	/**
	 * 更换绑定手机号
	 */
	public static AppApiResponse changeMoblieNum(String newAccount, int verifyType, String verifyCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("MobileNumber", newAccount);
		params.put("VerifyType", verifyType);
		params.put("VerifyCode", verifyCode);

		return XUtilsService.getInstance().postSync(URL_PAY_CHANGE_MOBILE, params);
	}

	/***
	 * 添加银行账户
	 *
	 * @param needVerify 是否需要短信
	 * @param verifyCode 短信验证码
	 * @param account    银行账户信息
	 */
	public static AppApiResponse addBankAccount(BankAccount account, boolean needVerify, String phoneNumber, String verifyCode) {
		// isAdd true selects the add branch of assemblyBankAccount, which sends the base fields
		// plus verification data only when its condition holds.
		Map<String, Object> params = assemblyBankAccount(true, account, needVerify, phoneNumber, verifyCode);

		return XUtilsService.getInstance().postSync(URL_ADD_BANK_ACCOUNT, params);
	}

	/**
	 * 修改银行账户
	 *
	 * @param needVerify 是否需要短信验证
	 * @param verifyCode 短信验证码
	 * @param account    银行账户信息
	 */
	public static AppApiResponse updateBankAccount(BankAccount account, boolean needVerify, String phoneNumber, String verifyCode) {
		// isAdd false makes assemblyBankAccount also send BankId and the area, branch code, bank
		// code, mobile, account type and card-image fields.
		Map<String, Object> params = assemblyBankAccount(false, account, needVerify, phoneNumber, verifyCode);

		return XUtilsService.getInstance().postSync(URL_UPDATE_BANK_ACCOUNT, params);
	}

	/**
	 * Both callers share the six base fields and the Houseids array; the two branches differ in
	 * which extra fields they add and in the condition for the verification fields. account must
	 * be non-null, since its getters are called first.
	 */
	private static Map<String, Object> assemblyBankAccount(boolean isAdd, BankAccount account, boolean needVerify, String phoneNumber, String verifyCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("BankName", account.getBankName());
		params.put("BranchName", account.getBranchName());
		params.put("BankAccount", account.getBankAccount());
		params.put("Payee", account.getPayee());
		params.put("BankType", account.getBankType());
		params.put("Remark", account.getRemark());

		if (isAdd) {
			// 在线
			if (needVerify && account.getIsOnline() == 1) {
				params.put("MobileNumber", phoneNumber);
				params.put("VerifyCode", verifyCode);
				params.put("VerifyType", 3);
				params.put("IsOnline", account.getIsOnline());
			}
		} else {
			params.put("BankId", account.getBankId());
			params.put("Area", account.getArea());
			params.put("BranchBankCode", account.getBranchBankCode());
			params.put("BankCode", account.getBankCode());
			params.put("BankMobile", account.getBankMobile());
			params.put("AccountType", account.getAccountType());
			params.put("BankCardUrl", account.getBankCardUrl());
			// 在线
			if (needVerify && !StringUtils.isEmpty(verifyCode)) {
				params.put("MobileNumber", phoneNumber);
				params.put("VerifyCode", verifyCode);
				params.put("VerifyType", 3);
				params.put("IsOnline", account.getIsOnline());
			}
		}

		// House ids are collected into a JSONArray in list order; for example, houses with ids 5
		// and 9 give [5,9]. A null list sends an empty array, so Houseids is present in every
		// request.
		JSONArray houses = new JSONArray();
		if (account.getHouses() != null) {
			for (House h : account.getHouses()) {
				houses.put(h.getId());
			}
		}
		params.put("Houseids", houses);
		return params;
	}

	/**
	 * 删除银行账户
	 *
	 * @param needVerify 是否需要短信验证
	 * @param verifyCode 短信验证码
	 * @param account    银行账户信息
	 */
	public static AppApiResponse deleteBankAccount(BankAccount account, boolean needVerify, String phoneNumber, String verifyCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("BankId", account.getBankId());
		// VerifyType here is VERIFY_CODE_TYPE_FAST, the string "3", whereas assemblyBankAccount
		// puts the integer 3.
		if (needVerify) {
			params.put("MobileNumber", phoneNumber);
			params.put("VerifyCode", verifyCode);
			params.put("VerifyType", VERIFY_CODE_TYPE_FAST);
		}
		return XUtilsService.getInstance().postSync(URL_DELETE_BANK_ACCOUNT, params);
	}

	/**
	 * 更新在线支付状态
	 */
	public static AppApiResponse updateBankInfo(int onlinePay, String verifyCode) {
		Map<String, Object> params = new HashMap<>();
		// The onlinePay int goes under Switch, and the verifyCode argument goes under Description.
		params.put("Switch", onlinePay);
		params.put("Description", verifyCode);
		return XUtilsService.getInstance().postSync(URL_USER_BANKINFO, params);
	}

	/**
	 * 获取版本号相关信息
	 */
	public static void GetVersion(XUtilsService.XCallBack command) {
		Map<String, Object> params = new HashMap<>();
		// The version string is a literal that also appears in GetWx2Version, SendFeedBack and
		// getBankAccountByJson, so changing it means editing each place.
		params.put("VersionCode", "10.3.2");
		params.put("OS", "2");
		// The result reaches command instead of being returned, and that response can then be
		// given to parseVersion.
		XUtilsService.getInstance().get(URL_USER_GETNEWVERSION, params, command);
	}

	/**
	 * Sends the same parameters as GetVersion, to the WX2 version URL.
	 */
	public static void GetWx2Version(XUtilsService.XCallBack command) {
		Map<String, Object> params = new HashMap<>();
		params.put("VersionCode", "10.3.2");
		params.put("OS", "2");
		XUtilsService.getInstance().get(URL_USER_GET_WX2_VERSION, params, command);
	}

	/**
	 * Each field is read separately from response.content through AppUtils and stored into Config
	 * in the same order, so response must be non-null. What is stored for a missing key depends on
	 * the AppUtils helpers.
	 */
	public static void parseVersion(AppApiResponse response) {
		String versionCode = AppUtils.getStrByJson(response.content, "VersionCode");
		int needUpdate = AppUtils.getIdByJson(response.content, "NeedUpdate");
		String description = AppUtils.getStrByJson(response.content, "Description");
		String url = AppUtils.getStrByJson(response.content, "DownloadUrl");
		Config.setNewVersionCode(versionCode);
		Config.setNeedUpdate(needUpdate);
		Config.setUpgradeDescription(description);
		Config.setDownloadUrl(url);
	}

	/**
	 * Builds a JSON form of the account instead of the map that assemblyBankAccount builds. A null
	 * account gives an empty object, and on JSONException the keys added so far are kept. The
	 * account number goes under _BankAccount, BankType is turned into a string (2 becomes "2"),
	 * IsOnline is fixed at 1, and an empty BankCardUrl is sent as "".
	 */
	private static JSONObject getBankAccountByJson(BankAccount account) {
		JSONObject bankAccount = new JSONObject();
		try {
			if (account != null) {
				bankAccount.put("BankName", account.getBankName());
				bankAccount.put("BranchName", account.getBranchName());
				bankAccount.put("_BankAccount", account.getBankAccount());
				bankAccount.put("Payee", account.getPayee());
				bankAccount.put("BankType", account.getBankType() + "");
				bankAccount.put("Remark", account.getRemark());
				bankAccount.put("Version", "10.3.2");
				bankAccount.put("IsOnline", 1);
				bankAccount.put("BankMobile", account.getBankMobile());
				bankAccount.put("BranchBankCode", account.getBranchBankCode());
				bankAccount.put("Area", account.getArea());
				bankAccount.put("BankCode", account.getBankCode());
				bankAccount.put("AccountType", account.getAccountType());
				bankAccount.put("BankCardUrl", StringUtils.isEmpty(account.getBankCardUrl()) ? "" : account.getBankCardUrl());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bankAccount;
	}

	/**
	 * 查询租客是否开通在线支付
	 */
	public static AppApiResponse getOnlienRentsStatus() {
		// Posts an empty but non-null map; getOnlinePayInfo and the Alipay calls pass null
		// instead.
		HashMap<String, Object> params = new HashMap<>();
		return XUtilsService.getInstance().postSync(URL_PAY_GET_ONLINE_PAY_STATUS, params);
	}

	/**
	 * 获取在线支付的状态
	 */
	public static AppApiResponse getOnlinePayStatus() {
		HashMap<String, Object> params = new HashMap<>();
		return XUtilsService.getInstance().postSync(URL_ONLINE_PAY_STATUS, params);
	}

	/**
	 * 发送用户反馈
	 */
	public static AppApiResponse SendFeedBack(String feedBackContent, String contact, String appStore) {
		Map<String, Object> params = new HashMap<>();
		params.put("VersionCode", "10.3.2");
		params.put("OS", "2");
		params.put("FeedBackContent", feedBackContent);
		params.put("Phone", contact);
		// Time, DeviceID and the system fields are read from CalendarUtils and Config at call
		// time.
		params.put("Time", CalendarUtils.getCurrentTime());
		params.put("DeviceID", Config.DeviceID);
		params.put("SystemName", Config.SystemName);
		params.put("SystemVersion", Config.SystemVersion);
		params.put("AppStore", appStore);
		params.put("AppVersion", "10.3.2");
		// This call goes to a fixed absolute URL instead of one of the shared URL constants, and
		// uses GET; Config.server points it at this machine when set.
		return XUtilsService.getInstance().getSync(Config.server("http://api.rentals.example/FB.aspx"), params);
	}

	/**
	 * 获取用户基本资料（头像，昵称）
	 */
	public static AppApiResponse getUserInfo() {
		return XUtilsService.getInstance().getSync(URL_GET_USER_INFO, null);
	}

	/**
	 * 绑定第三方账号（微信公众号和QQ）
	 *
	 * @param path   账户路径 1:QQ 2.微信公众号
	 * @param openId 提交为 Code 的值
	 * @param appId  QQ昵称，仅在 path 为 1 时提交
	 */
	public static AppApiResponse bindOtherAccount(int path, String openId, String appId) {

		Map<String, Object> params = new HashMap<>();
		params.put("Path", path);
		params.put("Code", openId);
		// QQNickName is added only for path 1; for path 2 the request carries just Path and Code.
		if (path == 1) {
			params.put("QQNickName", appId);
		}
		return XUtilsService.getInstance().postSync(URL_BIND_OTHER_ACCOUNT, params);
	}

	/**
	 * 解除第三方绑定
	 *
	 * @param path 账户路径 1:QQ 2.微信公众号
	 */
	public static AppApiResponse unBindOtherAccount(int path) {
		Map<String, Object> params = new HashMap<>();
		// Path alone tells the endpoint which binding to remove.
		params.put("Path", path);
		return XUtilsService.getInstance().postSync(URL_UNBIND_OTHER_ACCOUNT, params);
	}

	/**
	 * 查询在线支付的相关信息
	 */
	public static AppApiResponse getOnlinePayInfo() {
		return XUtilsService.getInstance().postSync(URL_GET_ONLINE_PAY_INFO, null);
	}

	/**
	 * 更新是否需要验证账户
	 *
	 * @param isVerify 是否需要验证账户
	 */
	public static AppApiResponse updateIsVerifyAccount(boolean isVerify) {
		Map<String, Object> params = new HashMap<>();
		// The boolean is sent as 1 or 0.
		params.put("IsVerifyAccount", isVerify ? 1 : 0);
		return XUtilsService.getInstance().postSync(URL_UPDATE_VERIFY_ACCOUNT, params);
	}

	/**
	 * 获取支付宝的授权信息
	 */
	public static AppApiResponse getAlipayAuthInfo() {
		return XUtilsService.getInstance().postSync(URL_GET_ALIPAY_AUTH_INFO, null);
	}

	/**
	 * 绑定支付宝
	 *
	 * @param authCode 授权码
	 * @param userId   用户ID
	 */
	public static AppApiResponse bindAlipay(String authCode, String userId) {
		Map<String, Object> params = new HashMap<>();
		// These keys use the snake_case auth_code and user_id, unlike the other requests in this
		// class.
		params.put("auth_code", authCode);
		params.put("user_id", userId);
		return XUtilsService.getInstance().postSync(URL_BIND_ALIPAY, params);
	}

	/**
	 * 解绑定支付宝
	 */
	public static AppApiResponse UnBindAlipay() {
		return XUtilsService.getInstance().postSync(URL_UNBIND_ALIPAY, null);
	}

	public static AppApiResponse errLog(String message) {
		Map<String,Object> params = new HashMap<>();
		// The message is posted under ErrMessage, and the response is returned to the caller
		// unchanged.
		params.put("ErrMessage",message);
		return XUtilsService.getInstance().postSync(URL_ERR_LOG, params);
	}
}
