/*
 * Reports usage events and a device profile to the server as GET requests through XUtilsService,
 * passing null as the third argument and returning nothing to the caller. AddLog tags an operation
 * name and a free-text description with Config.DeviceID. AddFirstLog sends the device model, CPU
 * type and Android release under the same id, together with a store name and a caller-supplied res
 * value. The long list of string constants holds fixed Chinese action labels, each a ready-made
 * value for AddLog's operationName.
 */
package brivario.project.rentalhouse.app.appapi;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.Config;

public class OperationLogApi extends AppApi {
    public static final String opreationUrl = "https://log.vendor.example/NewOperation.aspx";
    public static final String NewUserUrl = "https://log.vendor.example/NewUser.aspx";

    /**
     * Labels are sent exactly as written, so editing the text of one changes the OperationName
     * value the server receives for that action.
     */
    public static final String AppOpen = "打开APP";
    public static final String CheckUserInfo = "查看个人信息";
    public static final String StateMent = "免责声明";
    public static final String FeedBack = "意见反馈";
    public static final String CheckMsg = "查看系统公告";
    public static final String CheckTheMemo = "查看备忘录";
    public static final String CheckRights = "查看权限管理";
    public static final String ShareByWC = "微信分享";
    public static final String ShareByWCF = "朋友圈分享";
    public static final String ShareByQQ = "QQ分享";
    public static final String ShareBySMS = "短信分享";
    public static final String ShareZxByWC = "微信分享资讯";
    public static final String ShareZxByWCF = "微信朋友圈分享资讯";
    public static final String ShareZxByQQ = "QQ分享资讯";
    public static final String ShareZxByQZ = "QQ空间分享资讯";
    public static final String BillImgWC = "发送微信图片账单";
    public static final String BillTxtWC = "发送微信文字账单";
    public static final String BillImgZFB = "发送支付宝图片账单";
    public static final String BillTxtZFB = "发送支付宝文字账单";
    public static final String BillImgQQ = "发送QQ图片账单";
    public static final String BillTxtQQ = "发送QQ文字账单";
    public static final String BillTxtSms = "发送短信账单";
    public static final String HouseControl = "点击房产管理";
    public static final String RoomControl = "点击房号管理";
    public static final String CheckForRents = "查看招租列表";
    public static final String CheckTenants = "查看租客";
    public static final String CheckTenantsPBills = "查看租客账单";
    public static final String CheckTenantsPhoto = "查看租客照片";
    public static final String CheckTenantsDetail = "查看租客详情";
    /**
     * Labels that start with 首页- are distinct strings from similar labels without the prefix, such
     * as CheckTenantsFile versus CheckTenants.
     */
    public static final String CheckOwners = "首页-查看业主";
    public static final String CheckNoticesSend = "查看通知群发";
    public static final String SynchronousAddress = "打开/关闭同步通讯录";
    public static final String CheckDatas = "查看数据统计";
    public static final String CheckLeaseExpire = "查看租约到期";
    public static final String CheckIdleRooms = "查看闲置房号";
    public static final String CheckIdleRoomsReport = "查看闲置房号报表";
    public static final String CheckUnCollectBills = "查看未收账单";
    public static final String CheckunPayBills = "查看未付账单";
    public static final String ChecktoAccountBills = "查看到账账单";
    public static final String CheckAbookIn = "查看应收帐";
    public static final String CheckAbookOut = "查看应付帐";
    public static final String CheckAbookWater = "查看收支流水";
    public static final String CheckAbookReport = "查看统计报表";
    public static final String CheckAbookInDetail = "查看应收帐详情";
    public static final String CheckAbookOutDetail = "查看应付帐详情";
    public static final String CheckAbookWaterDetail = "查看流水详情";
    public static final String CheckAbookReportDetail = "查看统计报表详情";
    public static final String AbookSearch = "应收应付帐搜索";
    public static final String GlobalSearch = "全局搜素";
    public static final String TenantsFilSearch = "首页-搜索租客";
    public static final String CheckRooms = "查看房号";
    public static final String CheckMeterReading = "查看集中抄表";
    public static final String CheckIndustryConSultancy = "行业咨询";

    public static final String CheckTenantsAdd = "首页-查看添加租客";
    public static final String CheckTenantsFile = "首页-查看租客";
    public static final String CheckHistroyTenants = "首页-查看历史租客";
    public static final String HistroyTenantsSearch = "历史租客搜索";

    public static final String CalculateCost = "计算费用";

    /**
     * Labels of one flow share a prefix that ends in a hyphen with no spaces, like 换房- here.
     */
    public static final String ChangeHouseFeeClean = "换房-费用结算";
    public static final String ChangeHouseSelectRoom = "换房-选择房号";

    public static final String BluetoothPrintAll = "批量打印";
    public static final String BluetoothPrint = "蓝牙打印";

    public static final String IdCard = "识别身份证";

    public static final String SendCos = "上传图片-开始";
    public static final String SendCosFail = "上传图片-失败";

    /**
     * The online-rent labels put spaces around the hyphen, unlike the other prefixed labels, so
     * any text matching on them must include those spaces.
     */
    public static final String OnlineAgreement = "在线收租 - 协议页";
    public static final String OnlineAudit = "在线收租 - 查看审核结果";
    public static final String OnlineBill = "在线收租 - 查看流水统计";
    public static final String OnlineBillShap = "在线收租 - 查看交易详情";
    public static final String OnlineBillDetail = "在线收租 - 查看账单快照详情";
    public static final String OnlineTenants = "在线收租 - 邀请租客";
    public static final String OnlineBankAdd = "开通在线收租 - 添加收款银行卡页";
    public static final String OnlineBankUpdate = "在线收租 - 修改收款银行卡页";
    public static final String OnlinePhoneAdd = "开通在线收租 - 密保手机页";
    public static final String OnlinePhoneUpdate = "在线收租 - 修改密保手机页";
    public static final String OnlineIdCardAdd = "开通在线收租 - 身份证页";



    public static void AddLog(String operationName, String Description) {
        Map<String, Object> params = new HashMap<>();
        // DeviceId is read from the static Config.DeviceID at call time, so an entry logged before
        // that field is set carries whatever it holds then.
        params.put("DeviceId", Config.DeviceID);
        params.put("OperationName", operationName);
        // Concatenating with an empty string turns a null description into the text "null" rather
        // than a null map value.
        params.put("Description", Description + "");
        // The same fixed OS code is also sent by AddFirstLog and by OtherApi's fetches.
        params.put("OS", "2");
        XUtilsService.getInstance().get(URL_ADD_LOG, params, null);
    }

    public static void AddFirstLog(String appstore, String res) {
        // For example, Build.MODEL "M1" with CPU type "arm64" gives SystemName "M1 arm64", and
        // release "10" gives SystemVersion "Android:10".
        String sysName = Build.MODEL + " " + Config.getCpuType();
        String sysVersion = "Android:" + Build.VERSION.RELEASE;
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", Config.DeviceID);
        params.put("SystemName", sysName);
        params.put("SystemVersion", sysVersion);
        // appstore and res are forwarded untouched under AppStore and MobileRes.
        params.put("AppStore", appstore);
        params.put("MobileRes", res);
        params.put("OS", "2");
        XUtilsService.getInstance().get(URL_ADD_FIRST_LOG, params, null);
    }
}
