/*
 * Collects the client's server endpoints, the result keys the server sends back, and helpers that
 * turn those keys into Chinese messages for the user. The blank final URL fields are all filled in
 * one static block. That block first picks a base host for each server from the debug and develop
 * flags in Config, then appends a path to a base to form each endpoint, so the whole endpoint set
 * follows the build mode. Fixed web pages and third-party endpoints are plain string constants.
 * CheckDbVersion reads a server reply and adds the per-module version counts it returns into the
 * local T_Sync table through DataBaseHelper, using jsonToObject to flatten the SyncVersion object.
 * The nested callback interface, token holder and response wrapper carry results between request
 * code and its callers.
 */
package brivario.project.rentalhouse.app.appapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.common.DataBaseHelper;

/**
 * Every member is static, and the nested types are static classes or an interface, so nothing here
 * needs an AppApi instance.
 */
public class AppApi {
    // 服务器地址
    public static final String URL_SERVER;
    /**
     * Among the endpoints built below, only URL_GET_CUSTOMER_BIND_STATUS uses this base. In debug
     * builds it resolves to the same dev or test host as the other bases, and only the non-debug
     * host differs.
     */
    public static final String URL_SERVER1;
    /**
     * 账单结算的服务器地址
     */
    public static final String URL_SERVER2;
    /**
     * 用户登录相关服务器地址
     */
    public final static String URL_SERVER3;
    /**
     * 消息提醒相关服务器地址
     */
    public static final String URL_SERVER4;
    /**
     * 获取用户信息的接口
     */
    public static final String URL_GET_USER_INFO;
    /**
     * This and the other account endpoints are declared without a value and assigned in the static
     * block, because their base host depends on the Config flags read there.
     */
    public static final String URL_BIND_OTHER_ACCOUNT;
    public static final String URL_UNBIND_OTHER_ACCOUNT;

    /**
     * 获取已开通在线收租的人的列表
     */
    public static final String URL_GET_ONLINE_PAY_INFO;
    /**
     * 获取支付宝认证账号
     */
    public static final String URL_GET_ALIPAY_AUTH_INFO;

    /**
     * 绑定支付宝认证账号
     */
    public static final String URL_BIND_ALIPAY;


    /**
     * 设置验证绑定账户
     */
    public static final String URL_UPDATE_VERIFY_ACCOUNT;
    /**
     * 关闭验证,取消认证
     */
    public static final String URL_CLOSE_VERIFY_ACCOUNT;
    /**
     * 解除支付宝账号绑定
     */
    public static final String URL_UNBIND_ALIPAY;


    /**
     * Error reports go to this User path. Client crash logs and general logs use separate Log
     * endpoints that are assigned further down.
     */
    public static final String URL_ERR_LOG;

    /**
     * House endpoints from here to URL_SORT_HOUSE all hang off URL_SERVER under the House path.
     * The set-top and sort-number calls change list order on the server.
     */
    public static final String URL_GET_HOUSE_ROOM_CUSTOMER;
    public static final String URL_ADD_HOUSE;
    public static final String URL_UPDATE_HOUSE;
    public static final String URL_DELETE_HOUSE;
    public static final String URL_GET_HOUSE;
    public static final String URL_SETTOP_HOUSE;
    public static final String URL_SORT_HOUSE;
    /**
     * Room endpoints sit under House/Room on URL_SERVER. Listing a room for rent and taking it off
     * the shelves are two separate calls, not one toggle.
     */
    public static final String URL_ADD_ROOM;
    public static final String URL_UPDATE_ROOM;
    public static final String URL_DELETE_ROOM;
    public static final String URL_FOR_RENT;
    public static final String URL_OFF_SHELVES;
    public static final String URL_GET_ROOM;
    public static final String URL_SETTOP_ROOM;
    public static final String URL_SORT_ROOM;
    public static final String URL_ADD_ROOM_ITEMS;
    public static final String URL_UPDATE_ROOM_ITEMS;
    /**
     * Tenant endpoints share the House/Room/Tenant prefix. Changing room, renewing, evicting and
     * raising rent each have their own server action rather than going through the update call.
     */
    public static final String URL_ADD_CUSTOMER;
    public static final String URL_UPDATE_CUSTOMER;
    public static final String URL_DELETE_CUSTOMER;
    public static final String URL_GET_CUSTOMER;
    public static final String URL_CHANGEHOUSE_CUSTOMER;
    public static final String URL_RELET_CUSTOMER;
    public static final String URL_EVICTIONTENANT_CUSTOMER;
    /**
     * Raises rent for one tenant. The batch form declared next uses a path with a lowercase tenant
     * segment and is a separate endpoint.
     */
    public static final String URL_RaiseRent_CUSTOMER;
    /**
     * 多间调整在租租客租金
     */
    public static final String URL_UPD_BATCH_RENT;
    /**
     * 获取空房统计信息
     */
    public static final String URL_GET_ROOM_IDLE_TOTAL;
    /**
     * 空房列表统计信息
     */
    public static final String URL_GET_ROOM_IDLE_HOUSE;
    /**
     * 空房天数详情信息
     */
    public static final String URL_GET_ROOM_IDLE_DETAIL;
    /**
     * 按月空置天数
     */
    public static final String URL_GET_ROOM_IDLE_MONTH;
    /**
     * 今年按月每月空置天数
     */
    public static final String URL_GET_ROOM_IDLE_Year;
    /**
     * 房间空置率明细
     */
    public static final String URL_GET_IDLE_RATE;
    /**
     * 获取历史租客
     */
    public static final String URL_GET_CUSTOMER_HISTORY;
    /**
     * 删除历史租客
     */
    public static final String URL_DEL_CUSTOMER_HISTORY;
    /**
     * Despite the name, this is assigned the GetQRCode path. URL_GET_QR_STATUS then checks the
     * scan state, and URL_UNBIND_CUSTOMER undoes the binding.
     */
    public static final String URL_BIND_CUSTOMER;
    /**
     * 扫码,检查当前二维码状态
     */
    public static final String URL_GET_QR_STATUS;
    /**
     * 租客解绑
     */
    public static final String URL_UNBIND_CUSTOMER;
    /**
     * Bill endpoints on URL_SERVER. Note that update maps to the SaveBill path and delete to
     * DelBill.
     */
    public static final String URL_ADD_BILL;
    public static final String URL_UPDATE_BILL;
    public static final String URL_DELETE_BILL;
    /**
     * Changes the meter price stored with bills, through the Bill/UpdMeterPrice path.
     */
    public static final String URL_UPD_METER_PRICE;
    /**
     * Maps to the Bill/Round path, which is the settle action. URL_Bill_REVOKE, declared next,
     * calls Bill/Revoke to undo it.
     */
    public static final String URL_Bill_ROUND;
    /**
     * 撤销结算
     */
    public static final String URL_Bill_REVOKE;
    /**
     * Lists bills grouped by house. URL_GET_BILL, by contrast, reads from the GetBill_New path.
     */
    public static final String URL_GET_BILL_BYHOUSE;
    /**
     * Points at the GetBill_New path, not GetBill, so any change to the response shape must follow
     * that server action.
     */
    public static final String URL_GET_BILL;
    /**
     * Marks a bill as received through the Bill/ToAccount path.
     */
    public static final String URL_TOACCOUNT_BILL;
    /**
     * Sends a bill through URL_SERVER. The tenant-send variant declared next is the only bill
     * endpoint built on URL_SERVER2.
     */
    public static final String URL_SENT_BILL;
    /**
     * 给客户发送账单
     */
    public static final String URL_SENT_BILL_ZKLQ;
    /**
     * Fetches a QR code for a bill. URL_PRINT_BILL, next, calls the print action.
     */
    public static final String URL_GET_BILL_CODE;
    public static final String URL_PRINT_BILL;
    /**
     * Bill template save and get calls share the Bill/BillTemplate prefix, and so do the
     * hidden-meter calls that follow.
     */
    public static final String URL_UPDATE_BILLCOSTTEMPLET;
    public static final String URL_GET_BILLCOSTTEMPLET;
    /**
     * The hidden-meter setting uses the _V2 server actions for both read and write, so the two
     * must change together.
     */
    public static final String URL_UPDATE_HIDE_METER;
    public static final String URL_GET_HIDE_METER;
    /**
     * 获取操收据数据
     */
    public static final String URL_GET_PYA_VOUCHER;
    /**
     * 修改已缴费
     */
    public static final String URL_UPD_PAID;
    /**
     * 获取是否允许添加费用
     */
    public static final String URL_GET_ROOMS_BY_ADD_FEE;
    /**
     * 添加收租费用加到未收账单中
     */
    public static final String URL_ADD_BILL_FEES;
    /**
     * 更换房产图标
     */
    public static final String URL_UpdateHouseImage_Picture;
    /**
     * 上传更换租客图标
     */
    public static final String URL_ADD_CUSTOMER_Picture;
    /**
     * 删除当前租客头像
     */
    public static final String URL_DELETE_CUSTOMER_Picture;
    /**
     * Triggers a user-level sync on URL_SERVER. Bulk data sync has its own host, held in
     * URL_USER_DataBase.
     */
    public static final String URL_USER_SYNC;
    /**
     * The version checks for the app and for the second WeChat client use two separate Other
     * actions.
     */
    public static final String URL_USER_GETNEWVERSION;
    public static final String URL_USER_GET_WX2_VERSION;
    public static final String URL_USER_BANKINFO;
    public static final String URL_USER_COSTSSET;
    /**
     * Does not use any of the base hosts. It gets its own full address, chosen by Config.isDebug
     * alone.
     */
    public static final String URL_USER_DataBase;
    public static final String URL_USER_BindDevice;
    /**
     * Activity and help content come from the Other path on URL_SERVER.
     */
    public static final String URL_OTHER_GETACTIVITY;
    /**
     * 获取帮助
     */
    public static final String URL_OTHER_GETHELP;
    /**
     * 核对FDH信息
     */
    public static final String URL_CHECK_FDH;
    /**
     * Account-book endpoints. Finishing a book, the ToAccount step, is its own call, separate from
     * update.
     */
    public static final String URL_GET_ABOOK;
    public static final String URL_ADD_ABOOK;
    public static final String URL_UPDATE_ABOOK;
    public static final String URL_DELETE_ABOOK;
    public static final String URL_TO_ACCOUNT_ABOOK;

    /**
     * Account-book reason endpoints use short verb paths (List, Add, Upd, Del, Sort) under Reason.
     */
    public static final String URL_GET_ABOOK_REASONS;
    public static final String URL_ADD_ABOOK_REASONS;
    public static final String URL_UPD_ABOOK_REASONS;
    public static final String URL_DEL_ABOOK_REASONS;
    public static final String URL_SORT_ABOOK_REASONS;


    /**
     * 算账
     */
    public static final String URL_BILL_CALCULATE;
    /**
     * 抄表
     */
    public static final String URL_BILL_METERREADING;
    /**
     * 常用费用项修改
     */
    public static final String URL_BILL_METERREADING_COST;
    /**
     * 微信通知租客有账单需要支付,催租
     */
    public static final String URL_Bill_SEND_WZJ;
    /**
     * 批量抄表
     */
    public static final String URL_BILL_METERREADING_Multiple;
    /**
     * 单个抄表
     */
    public static final String URL_BILL_METERREADING_One;

    /**
     * 获取滞纳金
     */
    public static final String URL_GET_LATE_FEE;

    /**
     * Updates the late-fee setting. Calc applies the fee to a single target, and CalcAll, declared
     * below, applies it across all bills.
     */
    public static final String URL_UPD_LATE_FEE;
    public static final String URL_CALC_LATE_FEE;
    /**
     * 获取滞纳金账单
     */
    public static final String URL_GET_LATE_FEE_BILLS;
    /**
     * Recalculates every late fee in one call through the LateFee/CalcAll path.
     */
    public static final String URL_CALC_ALL_LATE_FEE;


    /**
     * 根据旧密码修改
     */
    public static final String URL_SET_UPDATE_PASSWORD;
    /**
     * 设置初始密码
     */
    public static final String URL_SET_INIT_PASSWORD;
    /**
     * 设置绑定新手机号
     */
    public static final String URL_SET_BINDPHONE;
    /**
     * 设置更换手机号
     */
    public static final String URL_SET_CHANGEPHONE;

    /**
     * 获取用户其他信息
     */
    public static final String URL_SET_GETOTHERINFO;


    /**
     * The log-off and activation calls use URL_SERVER. USER_REGISTER, below, posts to the same
     * ActiveUser path on URL_SERVER3 instead.
     */
    public static final String URL_USER_OFF;
    public static final String URL_USER_REGISTER;
    /**
     * The login group from here to CHECK_CODE is built on URL_SERVER3. In every mode URL_SERVER3
     * passes Config.server the same literal hosts as URL_SERVER.
     */
    public static final String URL_USER_LOIN;
    public static final String URL_FAST_LOIN;
    /**
     * Logs in with a QQ account through the User/LoginByQQ path on URL_SERVER3.
     */
    public static final String QQ_LOIGN;
    /**
     * Resolves to the same User/GetCode path as GET_CODE, so changing one path does not change the
     * other.
     */
    public static final String EIMAIL_REGISTER;
    public static final String GET_CODE;
    public static final String USER_REGISTER;
    public static final String CHECK_CODE;
    /**
     * Same Login path as URL_USER_LOIN, but built on URL_SERVER instead of URL_SERVER3.
     */
    public static final String USER_LOIN;
    public static final String FAST_LOIN;
    public static final String RESET_PASSWORLD;
    public static final String USER_GETUSERINFO;
    /**
     * This and the three fields after it are not final, so code elsewhere can reassign them after
     * the static block has set them.
     */
    public static String UPDATE_GETUSERINFO;
    /**
     * Holds only a relative path. The static block prepends no base host to it.
     */
    public static String UPDATE_USERINFORMSTION;
    public static String UPDATEUSERICON;
    public static String SET_PAYQRCODE;

    /**
     * The agreement pages pick their host from Config.isDebug alone, without going through
     * Config.server.
     */
    public static final String URL_USER_REGISTER_AGREEMENT;
    /**
     * H5页面-黄金规则说明
     */
    public static final String URL_GOLD_AGREEMENT;

    /**
     * 天数规则
     */
    public static final String URL_IDLE_ROOM_RULE;
    /**
     * 在线收租网页地址(带有roomId)
     */
    public static final String URL_WEB_FOR_RENT_DETAIL;

    /**
     * 公告列表接口
     */
    public static final String URL_ROM_NOTICE;

    /**
     * 公告列表接口
     */
    public static final String URL_ROM_NOTICE_NOW;
    /**
     * Notice template, WeChat notice and group endpoints are all built on URL_SERVER3.
     */
    public static final String URL_GET_NOTICE_TEMPLET;
    public static final String URL_ADD_NOTICE_TEMPLET;
    public static final String URL_UPDATE_NOTICE_TEMPLET;
    public static final String URL_DELETE_NOTICE_TEMPLET;

    /**
     * WeChat notice update, send and delete calls share the Notice/WeChat prefix.
     */
    public static final String URL_UPD_WC_NOTICE;
    public static final String URL_SEND_WC_NOTICE;
    public static final String URL_DEL_NOTICE_SEND;
    /**
     * Going by its value, this posts to the Notice/WeChat UpdNoticeTenantStatus path, not to an
     * SMS-specific action.
     */
    public static final String URL_SMS_NOTICE_SEND;
    /**
     * Notice group endpoints under Notice/NoticeGroup. The system settings pair below sits under
     * Notice/NoticeSet.
     */
    public static final String URL_GET_NOTICE_GROUP;
    public static final String URL_ADD_NOTICE_GROUP;
    public static final String URL_UPDATE_NOTICE_GROUP;
    public static final String URL_DELETE_NOTICE_GROUP;

    /**
     * 获取通知中心系统设置
     */
    public static final String URL_GET_NOTICE_GROUP_SYS;
    /**
     * Writes the notice-centre system settings that URL_GET_NOTICE_GROUP_SYS reads.
     */
    public static final String URL_UPDATE_NOTICE_GROUP_SYS;
    /**
     * The only endpoint built on URL_SERVER1. It queries bind status for a set of customers.
     */
    public static final String URL_GET_CUSTOMER_BIND_STATUS;
    /**
     * Reading reminders uses URL_SERVER3, while add, update and delete use URL_SERVER.
     */
    public static final String URL_GET_REMIND;
    public static final String URL_ADD_REMIND;
    public static final String URL_UPDATE_REMIND;
    public static final String URL_DELETE_REMIND;

    /**
     * 到期提示获取
     */
    public static final String URL_GET_EXPIRE_SETTING;
    /**
     * 到期提示更新
     */
    public static final String URL_UPD_EXPIRE_SETTING;

    /**
     * Owner endpoints. Owner bills nest under Owner/OwnerBill, and paying an owner bill is its own
     * action.
     */
    public static final String URL_ADD_OWNER;
    public static final String URL_UPDATE_OWNER;
    public static final String URL_DELETE_OWNER;
    public static final String URL_RENEW_OWNER;
    public static final String URL_RAISE_RENT_OWNER;
    public static final String URL_ADD_OWNER_BILL;
    public static final String URL_UPDATE_OWNER_BILL;
    public static final String URL_DELETE_OWNER_BILL;
    public static final String URL_PAY_OWNER_BILL;
    public static final String URL_OWNER_SORT;
    /**
     * Bank account endpoints: add, update and delete only.
     */
    public static final String URL_ADD_BANK_ACCOUNT;
    public static final String URL_UPDATE_BANK_ACCOUNT;
    public static final String URL_DELETE_BANK_ACCOUNT;
    /**
     * Fee template add, update, delete and hide share the Bill/BillTemplate prefix. The lookup
     * used when adding a tenant lives under FeeTemplate instead.
     */
    public static final String URL_ADD_FEE_TEMPLATE;
    public static final String URL_UPDATE_FEE_TEMPLATE;
    public static final String URL_DELETE_FEE_TEMPLATE;
    public static final String URL_HIDE_FEE_TEMPLATE;
    /**
     * Fetches fee templates for the add-tenant flow from the top-level FeeTemplate path.
     */
    public static final String URL_GET_BY_ADD_TENANT;
    /**
     * The three log endpoints all sit under the Log path. Crash reports go to AddClientErrorLog.
     */
    public static final String URL_ADD_LOG;
    public static final String URL_CRASH_LOG;
    public static final String URL_ADD_FIRST_LOG;
    /**
     * Online-payment endpoints under Pay/App. The secure mobile number change is verified by an
     * SMS fetch-and-check pair.
     */
    public static final String URL_PAY_CHANGE_MOBILE;
    public static final String URL_PAY_CHECK_MSM;
    public static final String URL_PAY_GET_MSM;
    public static final String URL_PAY_OPEN_ONLINE_PAY;
    public static final String URL_PAY_Bill_SEND;
    /**
     * Two payment status endpoints exist. This one reads Pay/App/GetOnlinePayStatus, while
     * URL_ONLINE_PAY_STATUS reads Other/OnlinePayStatus.
     */
    public static final String URL_PAY_GET_ONLINE_PAY_STATUS;
    public static final String URL_ONLINE_PAY_STATUS;
    /**
     * Points at a static help page on URL_SERVER, not an API action.
     */
    public static final String URL_PAY_GET_ONLINE_HELP;
    /**
     * Logs in through WeChat on URL_SERVER, apart from the login group on URL_SERVER3.
     */
    public static final String URL_WECHAT_LOGIN;
    /**
     * Gold endpoints cover logs, info, trades, a free trial, purchase info, cancellation and
     * alerts.
     */
    public static final String URL_GET_GOLD_LOGS;
    public static final String URL_GET_GOLD_INFO;
    public static final String URL_GET_TRADES;
    public static final String URL_GET_TRADE;
    public static final String URL_FREE_TRAIL;
    public static final String URL_GET_PURCHASEINFO;
    /**
     * Creating an order goes to the Pay path, while cancelling it goes to Gold/CancelOrder.
     */
    public static final String URL_NEW_ORDER;
    public static final String URL_CANCEL_ORDER;
    public static final String URL_GET_GOLD_ALERT;
    /**
     * Product list, detail, ordering and trade queries under the Product path.
     */
    public static final String URL_GET_PRODUCTS;
    public static final String URL_GET_PRODUCT;
    public static final String URL_NEW_PRODUCT_ORDER;
    public static final String URL_GET_PRODUCT_TRADE;
    public static final String URL_CANCEL_PRODUCT_ORDER;
    public static final String URL_GET_PRODUCT_TRADES;

    /**
     * Main-meter endpoints under MainMeter: name list, list, report, house list, CRUD, reading and
     * log edits.
     */
    public static final String URL_GET_MAIN_METER_NAME_LIST;
    public static final String URL_GET_MAIN_METER_LIST;
    public static final String URL_GET_MAIN_METER_REPORT;
    public static final String URL_GET_METER_HOUSE_LIST;
    public static final String URL_ADD_MAIN_METER;
    public static final String URL_UPD_MAIN_METER;
    public static final String URL_DEL_MAIN_METER;
    public static final String URL_GET_MAIN_METER_INFO;
    public static final String URL_GET_MAIN_METER_LOGS;
    public static final String URL_MAIN_METER_READING;
    public static final String URL_MAIN_METER_LOG_UPD;
    public static final String URL_MAIN_METER_LOG_DEL;
    //智能电表
    public static final String URL_METER_SMART_ADD;
    /**
     * Smart meter add, update, delete and replace use SmartMeter. Reading fetch and save use the
     * sd/meter prefix instead.
     */
    public static final String URL_METER_SMART_UPD;
    public static final String URL_METER_SMART_DEL;
    public static final String URL_METER_SMART_REPLACE;
    public static final String URL_METER_SMART_READING;
    public static final String URL_METER_SMART_READING_SAVE;
    /**
     * Reads bill meter values through sd/meter/GetBillReading. The room check below uses
     * SmartMeter/GetRoomReading.
     */
    public static final String URL_GET_BILL_READING;
    public static final String URL_CHECK_ROOM_SMART;
    /**
     * Merchant account list, bind and delete under sd/account.
     */
    public static final String URL_GET_SMART_MERCHANT_LIST;
    public static final String URL_BIND_MERCHANT;
    public static final String URL_DEL_MERCHANT;
    //绑定智能化商家
    public static final String URL_GET_BIND_HOUSES;
    /**
     * Smart-house endpoints under sd/house and sd/customDevice cover house and device lists,
     * binding at house or room level, and custom devices.
     */
    public static final String URL_GET_SMART_HOUSES;
    public static final String URL_GET_SMART_ROOMS;
    public static final String URL_BIND_SMART_ROOMS;
    public static final String URL_BIND_SMART_ROOM;
    public static final String URL_GET_ROOM_DEVICES;
    public static final String URL_DEL_ROOM_DEVICE;
    public static final String URL_GET_BIND_FEES;
    public static final String URL_GET_METER_DETAIL;
    public static final String URL_ADD_CUSTOM_DEVICE;
    public static final String URL_UPD_CUSTOM_DEVICE;
    public static final String URL_DEL_CUSTOM_DEVICE;
    /**
     * Cuts power through sd/meter/interrupt. URL_METER_ELECTRIFY restores it.
     */
    public static final String URL_METER_INTERRUPT;
    public static final String URL_METER_ELECTRIFY;
    //智能电锁
    public static final String URL_GET_LOCK_PWDS;
    /**
     * Lock card endpoints use ic_ prefixed actions under sd/lock: list, add, delete, update and
     * validity period change.
     */
    public static final String URL_GET_LOCK_CARDS;
    public static final String URL_ADD_LOCK_CARD;
    public static final String URL_DEL_LOCK_CARD;
    public static final String URL_LOCK_CARD_UPD;
    public static final String URL_LOCK_CARD_CHANGE_PERIOD;
    public static final String URL_GET_LOCK_LOGS;
    public static final String URL_DEL_LOCK_PWD;
    public static final String URL_ADD_LOCK_PWD;
    public static final String URL_UPD_LOCK_PWD;
    public static final String URL_GET_LOCK_INFO;
    /**
     * Operates the lock through sd/lock/lock. URL_UPLOAD_LOCK_LOG, next, reports unlock events.
     */
    public static final String URL_DO_LOCK;
    public static final String URL_UPLOAD_LOCK_LOG;
    public static final String URL_GET_LOCK_KEYS;
    public static final String URL_DEL_LOCK_KEY;
    public static final String URL_ADD_LOCK_KEY;
    public static final String URL_UPD_LOCK_KEY;
    /**
     * Freezes a lock key. URL_UN_FREEZE_KEY reverses it.
     */
    public static final String URL_FREEZE_KEY;
    public static final String URL_UN_FREEZE_KEY;

    /**
     * Contract purchase endpoints: info, price list, purchase, trade lookup and cancellation.
     */
    public static final String URL_GET_CONTRACT;
    public static final String URL_GET_CONTRACT_PRICE_LIST;
    public static final String URL_CONTRACT_BUY;
    public static final String URL_GET_CONTRACT_TRADE;
    public static final String URL_CANCEL_CONTRACT_ORDER;
    public static final String URL_GET_CONTRACT_TRADES;
    public static final String URL_GET_LEASE_CONTRACTS;
    /**
     * Calls Contract/Authentication. URL_GET_AUTH uses a different action,
     * Contract/Authentication870.
     */
    public static final String URL_AUTHENTICATION;

    /**
     * Lists identity verifications through Contract/authList.
     */
    public static final String URL_GET_AUTH_LIST;
    public static final String URL_LEASE_CONTRACTS;
    public static final String URL_MODIFY_LEASE_CONTRACT;
    public static final String URL_GET_DRAFT;
    public static final String URL_DEL_DRAFT;
    public static final String URL_GET_CONTRACT_ITEM;
    public static final String URL_SAVE_CONTRACT_ITEM;
    public static final String URL_CANCEL_CONTRACT;
    //获取合同是否开通实名状态
    public static final String URL_GET_EXTSIGN;
    //实名信息添加
    public static final String URL_GET_AUTH;
    //发送验证码
    public static final String URL_SEND_SIGN_MSG;
    /**
     * Verification cleanup endpoints: clear, delete and set-default, all under Contract.
     */
    public static final String URL_SIGN_CLEAR;
    public static final String URL_SIGN_DEL;
    public static final String URL_SET_DEFAULT;
    /**
     * 合同细项-获取首页列表
     */
    public static final String URL_GET_CONTRACT_ITEMS;
    /**
     * 合同细项-添加
     */
    public static final String URL_ADD_CONTRACT_ITEM;
    /**
     * 合同细项-更新
     */
    public static final String URL_UPD_CONTRACT_ITEM;
    /**
     * 合同细项-根据id删除
     */
    public static final String URL_DEL_CONTRACT_ITEM;


    /**
     * 合同细项-根据ID获取合同详情
     */
    public static final String URL_GET_CONTRACT_BY_ID;
    /**
     * 合同细项-根据关键字获取对应的合同列表
     */
    public static final String URL_GET_CONTRACT_BY_KEY;
    /**
     * 合同细项-根据模板键，跳转官网模板修改
     */
    public static final String URL_GET_SKIP_URL;
    /**
     * 发票模板－根据模板键，根据合同链接获取
     */
    public static final String URL_GET_INVOICE_INFO;
    /**
     * 表单添加收据模板
     */
    public static final String URL_ADD_RECEIPT_PATH;
    /**
     * 表单修改收据模板
     */
    public static final String URL_UPD_RECEIPT_PATH;
    /**
     * 收据模板删除
     */
    public static final String URL_DEL_RECEIPT_PATH;

    /**
     * A compile-time constant, so the next line can use it in its own initializer without the
     * static block.
     */
    public static final String URL_EC_INTRODUCTION = "https://www.housetools.example/ec";
    public static final String URL_EC_INTRODUCTION_TEMPLATE = URL_EC_INTRODUCTION + "/demo.html";

    /**
     * Fixed regardless of build flags. The room-specific variant URL_WEB_FOR_RENT_DETAIL switches
     * host path with Config.isDebug.
     */
    public final static String URL_WEB_FOR_RENT = "https://pay.rentsvc.example/web/dist/index.html?headShow=0";
    /**
     * The value ends in roomId=, so callers form a detail link by appending the id; appending 42,
     * for example, gives a URL ending in roomId=42.
     */
    public static final String URL_FOR_RENT_DETAIL = "https://pay.rentsvc.example/web/dist/index.html#/houseInfo?roomId=";
    /**
     * A full address on its own host, outside the Config-selected bases.
     */
    public static final String URL_FDH_COUNT = "https://community.rentsvc.example/api/notice/getFlagCount";
    /**
     * A web service address. The four method name constants that follow are the operation names
     * used with it.
     */
    public static final String URL_ZIXUN_NEWS = "https://ws-news.rentsvc.example/news.asmx";
    public static final String URL_ZIXUN_NEWS_METHOD_CHECKNEWS = "CHECK_NEWS";
    public static final String URL_ZIXUN_NEWS_METHOD_GETNEWS = "GET_NEWS";
    public static final String URL_ZIXUN_NEWS_METHOD_GETHISNEWS = "GET_HISTORY_NEWS";
    public static final String URL_ZIXUN_NEWS_METHOD_GETAFTERNEWS = "GET_AFTER_NEWS";
    //隐私政策
    public static final String URL_POLICY= "https://housetools.example/Policy.html";
    //支持服务
    public static final String URL_SUPPORTING_SERVICE="https://www.housetools.example/shopping.aspx";
    //在线收租用户协议
    public static final String URL_USER_ONLINE_AGREEMENT = "https://interface57.rentsvc.example/pay-online.html";
    /**
     * 获取企业微信二维码的信息
     */
    public static final String URL_GET_WX_TICKET="https://api.weixin.qq.com/cgi-bin/qrcode/create";
    /**
     * 获取企业微信token
     */
    public static final String URL_GET_WX_TOKEN="http://wx.tenanttools.example/API/Token";

    static {
        // 服务器地址
        URL_SERVER = Config.server(Config.isDebug ? Config.isDevelop ? "https://devapi.rentsvc.example/" : "https://test.api.rentsvc.example/" : "https://interface57.rentsvc.example/");
        // Each base is chosen by a nested conditional: when isDebug and isDevelop are both true it
        // takes the dev host, when isDebug alone is true it takes the test host, and otherwise it
        // takes the server's own host. The result is passed through Config.server. The bases must
        // be assigned before any endpoint line, because Java rejects reading a blank final by
        // simple name before it is definitely assigned.
        URL_SERVER1 = Config.server(Config.isDebug ? Config.isDevelop ? "https://devapi.rentsvc.example/" : "https://test.api.rentsvc.example/" : "http://ws-bind.rentsvc.example:5001/");
        /*
         * 账单结算的服务器地址
         */
        URL_SERVER2 = Config.server(Config.isDebug ? Config.isDevelop ? "https://devapi.rentsvc.example/" : "https://test.api.rentsvc.example/" : "https://ws-bill.rentsvc.example:9001/");
        /*
         * 用户登录相关服务器地址
         */
        URL_SERVER3 = Config.server(Config.isDebug ? Config.isDevelop ? "https://devapi.rentsvc.example/" : "https://test.api.rentsvc.example/" : "https://interface57.rentsvc.example/");
        /*
         * 消息提醒相关服务器地址
         */
        URL_SERVER4 = Config.server(Config.isDebug ? Config.isDevelop ? "https://devapi.rentsvc.example/" : "https://test.api.rentsvc.example/" : "https://NoticeApi.rentsvc.example/");



        /*
         * 获取用户信息的接口
         */
        URL_GET_USER_INFO = URL_SERVER + "user/getUserInfo";
        // Every endpoint below is a base plus a relative path. Each base ends with a slash, so
        // paths must not start with one.
        URL_BIND_OTHER_ACCOUNT = URL_SERVER + "user/BindOtherAccount";
        URL_UNBIND_OTHER_ACCOUNT = URL_SERVER + "user/UnBindOtherAccount";

        /*
         * 获取已开通在线收租的人的列表
         */
        URL_GET_ONLINE_PAY_INFO = URL_SERVER + "User/GetOnlinePayInfo";
        /*
         * 获取支付宝认证账号
         */
        URL_GET_ALIPAY_AUTH_INFO = URL_SERVER + "user/GetAlipayAuthInfo";
        /*
         * 绑定支付宝认证账号
         */
        URL_BIND_ALIPAY = URL_SERVER + "user/BindAlipay";

        /*
         * 设置验证绑定账户
         */
        URL_UPDATE_VERIFY_ACCOUNT = URL_SERVER + "user/UpdateIsVerifyAccount";
        /*
         * 关闭验证,取消认证
         */
        URL_CLOSE_VERIFY_ACCOUNT = URL_SERVER + "user/closeIsVerifyAccount";
        /*
         * 解除支付宝账号绑定
         */
        URL_UNBIND_ALIPAY = URL_SERVER + "user/UnBindAlipay";

        // The ErrLog path on URL_SERVER, filled in here because its base is known only at class
        // initialization.
        URL_ERR_LOG = URL_SERVER + "user/ErrLog";


        // Fetches houses, rooms and tenants together in one call through the GetHouseRoomTenant
        // path.
        URL_GET_HOUSE_ROOM_CUSTOMER = URL_SERVER + "House/GetHouseRoomTenant";
        URL_ADD_HOUSE = URL_SERVER + "House/AddHouse";
        URL_UPDATE_HOUSE = URL_SERVER + "House/UpdHouse";
        URL_DELETE_HOUSE = URL_SERVER + "House/DelHouse";
        URL_GET_HOUSE = URL_SERVER + "House/GetHouse";
        URL_SETTOP_HOUSE = URL_SERVER + "House/SetTopHouse";
        URL_SORT_HOUSE = URL_SERVER + "House/ResetHouseSortNo";

        // Room paths append to House/Room, mirroring the nesting of the tenant paths below.
        URL_ADD_ROOM = URL_SERVER + "House/Room/AddRoom";
        URL_UPDATE_ROOM = URL_SERVER + "House/Room/UpdRoom";
        URL_DELETE_ROOM = URL_SERVER + "House/Room/DelRoom";
        URL_FOR_RENT = URL_SERVER + "House/Room/ForRent";
        URL_OFF_SHELVES = URL_SERVER + "House/Room/OffShelves";
        URL_GET_ROOM = URL_SERVER + "House/Room/GetRoom";
        URL_SETTOP_ROOM = URL_SERVER + "House/Room/SetTopRoom";
        URL_SORT_ROOM = URL_SERVER + "House/Room/ResetRoomSortNo";
        URL_ADD_ROOM_ITEMS = URL_SERVER + "House/Room/AddCustomItems";
        URL_UPDATE_ROOM_ITEMS = URL_SERVER + "House/Room/UpdCustomItems";

        // The tenant paths append further under House/Room/Tenant.
        URL_ADD_CUSTOMER = URL_SERVER + "House/Room/Tenant/AddTenant";
        URL_UPDATE_CUSTOMER = URL_SERVER + "House/Room/Tenant/UpdTenant";
        URL_DELETE_CUSTOMER = URL_SERVER + "House/Room/Tenant/DelTenant";
        URL_GET_CUSTOMER = URL_SERVER + "House/Room/Tenant/GetTenant";
        URL_CHANGEHOUSE_CUSTOMER = URL_SERVER + "House/Room/Tenant/Replacement";
        URL_RELET_CUSTOMER = URL_SERVER + "House/Room/Tenant/Renew";
        URL_EVICTIONTENANT_CUSTOMER = URL_SERVER + "House/Room/Tenant/EvictionTenant";
        URL_RaiseRent_CUSTOMER = URL_SERVER + "House/Room/Tenant/RaiseRent";
        //多间调整在租租客租金
        URL_UPD_BATCH_RENT = URL_SERVER + "House/Room/tenant/UpdMultipleRent";
        //获取空房统计信息
        URL_GET_ROOM_IDLE_TOTAL = URL_SERVER + "report/roomidletotal";
        //空房列表统计信息
        URL_GET_ROOM_IDLE_HOUSE = URL_SERVER + "report/roomidle";
        //空房天数详情信息
        URL_GET_ROOM_IDLE_DETAIL = URL_SERVER + "Report/RoomIdleDetail";
        //按月空置天数
        URL_GET_ROOM_IDLE_MONTH = URL_SERVER + "report/roomidlemonthly";
        //今年按月每月空置天数
        URL_GET_ROOM_IDLE_Year = URL_SERVER + "report/RoomIdleYear";
        //房间空置率明细
        URL_GET_IDLE_RATE = URL_SERVER + "Report/HouseIdleDetail";

        //获取历史租客
        URL_GET_CUSTOMER_HISTORY = URL_SERVER + "House/Room/Tenant/HistoricalTenant/GetHistoricalTenant";
        //删除历史租客
        URL_DEL_CUSTOMER_HISTORY = URL_SERVER + "House/Room/Tenant/HistoricalTenant/DelHistoricalTenant";
        // Fetches the QR code that starts tenant binding.
        URL_BIND_CUSTOMER = URL_SERVER + "House/Room/Tenant/GetQRCode";
        //扫码,检查当前二维码状态
        URL_GET_QR_STATUS = URL_SERVER + "House/Room/Tenant/GetQRStatus";
        //租客解绑
        URL_UNBIND_CUSTOMER = URL_SERVER + "House/Room/Tenant/UnBind";
        // The bill group begins here, with add, save and delete.
        URL_ADD_BILL = URL_SERVER + "Bill/AddBill";
        URL_UPDATE_BILL = URL_SERVER + "Bill/SaveBill";
        URL_DELETE_BILL = URL_SERVER + "Bill/DelBill";
        URL_UPD_METER_PRICE = URL_SERVER + "Bill/UpdMeterPrice";
        //结算账单
        URL_Bill_ROUND = URL_SERVER + "Bill/Round";
        //撤销结算
        URL_Bill_REVOKE = URL_SERVER + "Bill/Revoke";
        URL_GET_BILL_BYHOUSE = URL_SERVER + "Bill/GetBillByHouse";
        // GetBill_New is the bill read action this client uses.
        URL_GET_BILL = URL_SERVER + "Bill/GetBill_New";
        URL_TOACCOUNT_BILL = URL_SERVER + "Bill/ToAccount";
        URL_SENT_BILL = URL_SERVER + "Bill/BillSent";
        //给客户发送账单
        URL_SENT_BILL_ZKLQ = URL_SERVER2 + "Bill/SendToTenant";
        // Bill QR code and print actions, both on URL_SERVER.
        URL_GET_BILL_CODE = URL_SERVER + "Bill/GetBillQRCode";
        URL_PRINT_BILL = URL_SERVER + "Bill/BillPrint";
        URL_UPDATE_BILLCOSTTEMPLET = URL_SERVER + "Bill/BillTemplate/SaveBillTemplate";
        URL_GET_BILLCOSTTEMPLET = URL_SERVER + "Bill/BillTemplate/GetBillTemplate";
        // Both hidden-meter calls use the _V2 actions.
        URL_UPDATE_HIDE_METER = URL_SERVER + "Bill/BillTemplate/UpdHideMeter_V2";
        URL_GET_HIDE_METER = URL_SERVER + "Bill/BillTemplate/GetHideMeter_V2";
        //获取操收据数据
        URL_GET_PYA_VOUCHER = URL_SERVER + "Bill/GetPayVoucher";
        // Updates the paid amount through Bill/UpdPaid. Adding fees to unpaid bills is first
        // checked with getRoomsByAddFee.
        URL_UPD_PAID = URL_SERVER + "Bill/UpdPaid";
        URL_GET_ROOMS_BY_ADD_FEE = URL_SERVER + "Bill/getRoomsByAddFee";
        URL_ADD_BILL_FEES = URL_SERVER + "Bill/AddFees";


        // Image upload and delete endpoints under the Image path.
        URL_UpdateHouseImage_Picture = URL_SERVER + "Image/UpdateHouseImage";
        URL_ADD_CUSTOMER_Picture = URL_SERVER + "Image/AddTenantImage";
        URL_DELETE_CUSTOMER_Picture = URL_SERVER + "Image/DeleteTenantImage";


        // User sync, version checks, bank info and cost settings on URL_SERVER.
        URL_USER_SYNC = URL_SERVER + "User/Sync";
        URL_USER_GETNEWVERSION = URL_SERVER + "Other/GetNewVersion";
        URL_USER_GET_WX2_VERSION=URL_SERVER + "Other/GetWx2Version";
        URL_USER_BANKINFO = URL_SERVER + "User/SaveCollectionAccount";
        URL_USER_COSTSSET = URL_SERVER + "Bill/GetCalculateCostsSet";

        // The only sync address. It ignores isDevelop, so dev and test debug builds share one
        // host.
        URL_USER_DataBase = Config.server((Config.isDebug) ? "https://devsync.rentsvc.example/User/SyncData" : "https://sync.rentsvc.example/User/SyncData");

        // Binds the current device to the account.
        URL_USER_BindDevice = URL_SERVER + "User/BindDevice";


        // Activity, help and FDH info under Other.
        URL_OTHER_GETACTIVITY = URL_SERVER + "Other/GetActivity";
        //帮助
        URL_OTHER_GETHELP = URL_SERVER + "Other/Gethelp";
        //核对FDH信息
        URL_CHECK_FDH = URL_SERVER + "Other/GetFDH_Info";

        // Account-book actions. Finishing a book uses FinishAccountBook.
        URL_GET_ABOOK = URL_SERVER + "AccountBook/GetAccountBook";
        URL_ADD_ABOOK = URL_SERVER + "AccountBook/AddAccountBook";
        URL_UPDATE_ABOOK = URL_SERVER + "AccountBook/UpdateAccountBook";
        URL_DELETE_ABOOK = URL_SERVER + "AccountBook/DeleteAccountBook";
        URL_TO_ACCOUNT_ABOOK = URL_SERVER + "AccountBook/FinishAccountBook";


        // Reason actions under the Reason path.
        URL_GET_ABOOK_REASONS = URL_SERVER + "Reason/List";
        URL_ADD_ABOOK_REASONS = URL_SERVER + "Reason/Add";
        URL_UPD_ABOOK_REASONS = URL_SERVER + "Reason/Upd";
        URL_DEL_ABOOK_REASONS = URL_SERVER + "Reason/Del";
        URL_SORT_ABOOK_REASONS = URL_SERVER + "Reason/Sort";

        /*
         * 算账
         */
        URL_BILL_CALCULATE = URL_SERVER + "Bill/CalcBillDetail";
        /*
         * 抄表
         */
        URL_BILL_METERREADING = URL_SERVER + "Bill/MeterReading";
        /*
         * 常用费用项修改
         */
        URL_BILL_METERREADING_COST = URL_SERVER + "Bill/UpdBillDetails";
        //微信通知租客有账单需要支付,催租
        URL_Bill_SEND_WZJ = URL_SERVER + "Pay/App/Bill/RemindPayRent";
        //批量抄表
        URL_BILL_METERREADING_Multiple = URL_SERVER + "Bill/UpdMultipleBillsMeter_v2";
        //单个抄表
        URL_BILL_METERREADING_One = URL_SERVER + "Bill/UpdBillMeter";


        //获取滞纳金
        URL_GET_LATE_FEE = URL_SERVER + "LateFee/Get";
        //更新滞纳金
        URL_UPD_LATE_FEE = URL_SERVER + "LateFee/Upd";
        //滞纳金计算和应用
        URL_CALC_LATE_FEE = URL_SERVER + "LateFee/Calc";
        //获取滞纳金账单
        URL_GET_LATE_FEE_BILLS = URL_SERVER + "LateFee/GetBills";
        //计算全部滞纳金
        URL_CALC_ALL_LATE_FEE = URL_SERVER + "LateFee/CalcAll";

        /*
         * 设置相关
         */
        URL_SET_UPDATE_PASSWORD = URL_SERVER + "User/UpdatePassword";
        // Password and phone settings share the User path on URL_SERVER.
        URL_SET_INIT_PASSWORD = URL_SERVER + "User/InitPassword";
        URL_SET_BINDPHONE = URL_SERVER + "User/BindMobileNumber";
        URL_SET_CHANGEPHONE = URL_SERVER + "User/ChangeMobileNumber";
        //获取用户其他信息
        URL_SET_GETOTHERINFO = URL_SERVER + "User/GetOtherInfo";


        // Log-off and activation on URL_SERVER.
        URL_USER_OFF = URL_SERVER + "User/Off";
        URL_USER_REGISTER = URL_SERVER + "User/ActiveUser";

        // Login, fast login, QQ login and code actions on URL_SERVER3.
        URL_USER_LOIN = URL_SERVER3 + "User/Login";
        URL_FAST_LOIN = URL_SERVER3 + "User/FastLogin";
        QQ_LOIGN = URL_SERVER3 + "User/LoginByQQ";
        EIMAIL_REGISTER = URL_SERVER3 + "User/GetCode";
        GET_CODE = URL_SERVER3 + "User/GetCode";
        USER_REGISTER = URL_SERVER3 + "User/ActiveUser";
        CHECK_CODE = URL_SERVER3 + "User/CheckCode";


        // The same Login and FastLogin paths again, this time on URL_SERVER.
        USER_LOIN = URL_SERVER + "User/Login";
        FAST_LOIN = URL_SERVER + "User/FastLogin";
        // Password reset uses URL_SERVER3, although the neighbouring fields use URL_SERVER.
        RESET_PASSWORLD = URL_SERVER3 + "User/ResetPassword";
        USER_GETUSERINFO = URL_SERVER + "User/GetUserInfo";
        // Same path as UPDATE_USERINFORMSTION, but with URL_SERVER prepended.
        UPDATE_GETUSERINFO = URL_SERVER + "User/UpdateUserInfo";
        // Path only, with no host.
        UPDATE_USERINFORMSTION = "User/UpdateUserInfo";
        UPDATEUSERICON = URL_SERVER + "User/UpdateUserIcon";
        SET_PAYQRCODE = URL_SERVER + "User/SetPayQRCode";


        //注册协议
        URL_USER_REGISTER_AGREEMENT = Config.isDebug ? "https://test.api.rentsvc.example/agreement.html" : "https://web.rentsvc.example/agreement.html";
        // The gold agreement page, chosen by Config.isDebug alone.
        URL_GOLD_AGREEMENT = Config.isDebug ? "https://test.api.rentsvc.example/goldagreement.html" : "https://web.rentsvc.example/goldagreement.html";
        //天数规则
        URL_IDLE_ROOM_RULE = Config.isDebug ? "https://dev.api.rentsvc.example:/help/RoomidleTip.html" : "http://web.rentsvc.example/help/RoomidleTip.html";
        //在线收租地址
        URL_WEB_FOR_RENT_DETAIL = Config.isDebug ? "https://pay.rentsvc.example/test/web/dist/index.html?headShow=0&roomId=" : "https://pay.rentsvc.example/web/dist/index.html?headShow=0&roomId=";

        //消息提醒
        URL_ROM_NOTICE = URL_SERVER3 + "other/GetNotice";
        // The only endpoint built on URL_SERVER4. URL_ROM_NOTICE, just above, reads notices from
        // URL_SERVER3.
        URL_ROM_NOTICE_NOW = URL_SERVER4 + "Notice/GetNotice";


        //消息模板相关接口
        //获取模板列表
        URL_GET_NOTICE_TEMPLET = URL_SERVER3 + "Notice/NoticeTemp/GetNoticeTemp";
        //添加模板
        URL_ADD_NOTICE_TEMPLET = URL_SERVER3 + "Notice/NoticeTemp/AddNoticeTemp";
        //更新模板
        URL_UPDATE_NOTICE_TEMPLET = URL_SERVER3 + "Notice/NoticeTemp/UpdateNoticeTemp";
        //删除模板
        URL_DELETE_NOTICE_TEMPLET = URL_SERVER3 + "Notice/NoticeTemp/DeleteNoticeTemp";
        // WeChat notice update, send and delete on URL_SERVER3.
        URL_UPD_WC_NOTICE = URL_SERVER3 + "Notice/WeChat/UpdWeChatNotice";
        URL_SEND_WC_NOTICE = URL_SERVER3 + "Notice/WeChat/SendWeChatNotice";
        URL_DEL_NOTICE_SEND = URL_SERVER3 + "Notice/WeChat/DelNoticeSend";


        // Assigned the UpdNoticeTenantStatus path.
        URL_SMS_NOTICE_SEND = URL_SERVER3 + "Notice/WeChat/UpdNoticeTenantStatus";

        //消息群组相关接口
        URL_GET_NOTICE_GROUP = URL_SERVER3 + "Notice/NoticeGroup/GetNoticeGroup";
        // Group add, update and delete, alongside the get call above.
        URL_ADD_NOTICE_GROUP = URL_SERVER3 + "Notice/NoticeGroup/AddNoticeGroup";
        URL_UPDATE_NOTICE_GROUP = URL_SERVER3 + "Notice/NoticeGroup/UpdateNoticeGroup";
        URL_DELETE_NOTICE_GROUP = URL_SERVER3 + "Notice/NoticeGroup/DeleteNoticeGroup";
        //获取通知中心系统设置
        URL_GET_NOTICE_GROUP_SYS = URL_SERVER3 + "Notice/NoticeSet/GetNoticeSet";
        // Pairs with URL_GET_NOTICE_GROUP_SYS under Notice/NoticeSet.
        URL_UPDATE_NOTICE_GROUP_SYS = URL_SERVER3 + "Notice/NoticeSet/UpdateNoticeSet";

        //查询租户是否已经绑定
        URL_GET_CUSTOMER_BIND_STATUS=URL_SERVER1+"Bind/GetCustomersBindStatus";



        // Reads reminders from URL_SERVER3. The writes below use URL_SERVER.
        URL_GET_REMIND = URL_SERVER3 + "RemindItems/GetRemindItems";
        URL_ADD_REMIND = URL_SERVER + "RemindItems/AddRemindItems";
        URL_UPDATE_REMIND = URL_SERVER + "RemindItems/UpdateRemindItems";
        URL_DELETE_REMIND = URL_SERVER + "RemindItems/DeleteRemindItems";
        //到期提示获取
        URL_GET_EXPIRE_SETTING=URL_SERVER+"RemindGroupSetting/Info";
        //到期提示更新
        URL_UPD_EXPIRE_SETTING=URL_SERVER+"RemindGroupSetting/Upd";


        // Owner actions. Owner bills nest one level deeper under OwnerBill.
        URL_ADD_OWNER = URL_SERVER + "Owner/AddOwner";
        URL_UPDATE_OWNER = URL_SERVER + "Owner/UpdateOwner";
        URL_DELETE_OWNER = URL_SERVER + "Owner/DeleteOwner";
        URL_RENEW_OWNER = URL_SERVER + "Owner/RenewOwner";
        URL_RAISE_RENT_OWNER = URL_SERVER + "Owner/RaiseRent";
        URL_ADD_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/AddBill";
        URL_UPDATE_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/UpdateBill";
        URL_DELETE_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/DeleteBill";
        URL_PAY_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/PayOwnerBill";
        URL_OWNER_SORT = URL_SERVER + "Owner/ResetSortNo";


        // Bank account actions under BankAccount.
        URL_ADD_BANK_ACCOUNT = URL_SERVER + "BankAccount/AddBankAccount";
        URL_UPDATE_BANK_ACCOUNT = URL_SERVER + "BankAccount/UpdateBankAccount";
        URL_DELETE_BANK_ACCOUNT = URL_SERVER + "BankAccount/DeleteBankAccount";


        // Fee template actions under Bill/BillTemplate.
        URL_ADD_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/AddFeeTemplate";
        URL_UPDATE_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/UpdFeeTemplate";
        URL_DELETE_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/DelFeeTemplate";
        URL_HIDE_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/HideFeeTemplate";
        // This lookup lives under FeeTemplate, not Bill/BillTemplate.
        URL_GET_BY_ADD_TENANT = URL_SERVER + "FeeTemplate/getByAddTenant";

        // Log actions. AddClientErrorLog receives crash reports.
        URL_ADD_LOG = URL_SERVER + "Log/AddLog";
        URL_CRASH_LOG = URL_SERVER + "Log/AddClientErrorLog";
        URL_ADD_FIRST_LOG = URL_SERVER + "Log/AddFirstLog";

        // Online payment actions under Pay/App.
        URL_PAY_CHANGE_MOBILE = URL_SERVER + "Pay/App/ChangeSecureMobile";
        URL_PAY_CHECK_MSM = URL_SERVER + "Pay/App/CheckMsm";
        URL_PAY_GET_MSM = URL_SERVER + "Pay/App/GetMsm";
        URL_PAY_OPEN_ONLINE_PAY = URL_SERVER + "Pay/App/OpenOnlinePay";
        URL_PAY_Bill_SEND = URL_SERVER + "Pay/App/Bill/SendOnlinePayBill";
        URL_PAY_GET_ONLINE_PAY_STATUS = URL_SERVER + "Pay/App/GetOnlinePayStatus";
        URL_ONLINE_PAY_STATUS = URL_SERVER + "Other/OnlinePayStatus";
        // A static help page, not an API action.
        URL_PAY_GET_ONLINE_HELP = URL_SERVER + "OnlinePayHelp/help.html";


        // WeChat login on URL_SERVER.
        URL_WECHAT_LOGIN = URL_SERVER + "User/LoginByWeChat";

        // Gold logs and info.
        URL_GET_GOLD_LOGS = URL_SERVER + "Gold/GetGoldLogs";
        URL_GET_GOLD_INFO = URL_SERVER + "Gold/GetGoldInfo";

        URL_GET_TRADES = URL_SERVER + "Gold/GetTrades";
        URL_GET_TRADE = URL_SERVER + "Gold/GetTrade";

        // The free trial and purchase info come from Gold. New orders go to Pay.
        URL_FREE_TRAIL = URL_SERVER + "Gold/FreeTrial";
        URL_GET_PURCHASEINFO = URL_SERVER + "Gold/GetPurchaseInfo";
        // Order creation lives under Pay, not Gold.
        URL_NEW_ORDER = URL_SERVER + "Pay/NewOrder";
        URL_CANCEL_ORDER = URL_SERVER + "Gold/CancelOrder";
        URL_GET_GOLD_ALERT = URL_SERVER + "Gold/GetGoldAlert";


        // Product actions.
        URL_GET_PRODUCTS = URL_SERVER + "Product/GetProductList";
        URL_GET_PRODUCT = URL_SERVER + "Product/GetProduct";
        URL_NEW_PRODUCT_ORDER = URL_SERVER + "Product/NewProductOrder";
        URL_GET_PRODUCT_TRADE = URL_SERVER + "Product/GetProductTrade";
        URL_CANCEL_PRODUCT_ORDER = URL_SERVER + "Product/CancelProductOrder";
        URL_GET_PRODUCT_TRADES = URL_SERVER + "Product/GetProductTrades";


        // Main-meter actions. Report and house list are read-only queries.
        URL_GET_MAIN_METER_NAME_LIST = URL_SERVER + "MainMeter/MainMeterNameList";
        URL_GET_MAIN_METER_LIST = URL_SERVER + "MainMeter/MainMeterList";
        URL_GET_MAIN_METER_REPORT= URL_SERVER + "MainMeter/MeterReport";
        URL_GET_METER_HOUSE_LIST = URL_SERVER + "MainMeter/MeterHouseList";
        URL_ADD_MAIN_METER=URL_SERVER+"MainMeter/AddMainMeter";
        URL_UPD_MAIN_METER=URL_SERVER+"MainMeter/UpdMainMeter";
        URL_DEL_MAIN_METER=URL_SERVER+"MainMeter/DelMainMeter";
        URL_GET_MAIN_METER_INFO=URL_SERVER+"MainMeter/GetInfo";
        URL_GET_MAIN_METER_LOGS=URL_SERVER+"MainMeter/MainMeterLogList";
        URL_MAIN_METER_READING=URL_SERVER+"MainMeter/ReadingMainMeter";
        URL_MAIN_METER_LOG_UPD=URL_SERVER+"MainMeter/UpdMainMeterLog";
        URL_MAIN_METER_LOG_DEL=URL_SERVER+"MainMeter/DelMainMeterLog";
        //智能电表
        URL_METER_SMART_ADD=URL_SERVER+"SmartMeter/Add";
        // The smart meter CRUD and replace actions use SmartMeter.
        URL_METER_SMART_UPD=URL_SERVER+"SmartMeter/Upd";
        URL_METER_SMART_DEL=URL_SERVER+"SmartMeter/Del";
        URL_METER_SMART_REPLACE=URL_SERVER+"SmartMeter/Replace";
        // Readings use the sd/meter prefix.
        URL_METER_SMART_READING=URL_SERVER+"sd/meter/GetHouseReading";
        URL_METER_SMART_READING_SAVE=URL_SERVER+"sd/meter/SaveList";
        URL_GET_BILL_READING=URL_SERVER+"sd/meter/GetBillReading";
        URL_CHECK_ROOM_SMART=URL_SERVER+"SmartMeter/GetRoomReading";
        URL_GET_SMART_MERCHANT_LIST=URL_SERVER+"sd/account/list";
        URL_BIND_MERCHANT=URL_SERVER+"sd/account/bind";
        URL_DEL_MERCHANT=URL_SERVER+"sd/account/del";
        //绑定智能化商家
        URL_GET_BIND_HOUSES=URL_SERVER+"sd/house/list";
        URL_GET_SMART_HOUSES=URL_SERVER+"sd/house/sdHouseList";
        URL_GET_SMART_ROOMS=URL_SERVER+"sd/house/sdDevices";
        URL_BIND_SMART_ROOMS=URL_SERVER+"sd/house/bind";
        URL_BIND_SMART_ROOM=URL_SERVER+"sd/house/bindRoom";
        URL_GET_ROOM_DEVICES=URL_SERVER+"sd/house/roomDevices";
        URL_DEL_ROOM_DEVICE=URL_SERVER+"sd/house/delRoomDevice";
        URL_GET_BIND_FEES=URL_SERVER+"sd/customDevice/getMeterFees";
        URL_GET_METER_DETAIL=URL_SERVER+"sd/customDevice/meterDetail";
        URL_ADD_CUSTOM_DEVICE=URL_SERVER+"sd/customDevice/add";
        URL_UPD_CUSTOM_DEVICE=URL_SERVER+"sd/customDevice/upd";
        URL_DEL_CUSTOM_DEVICE=URL_SERVER+"sd/customDevice/del";
        URL_METER_INTERRUPT=URL_SERVER+"sd/meter/interrupt";
        URL_METER_ELECTRIFY=URL_SERVER+"sd/meter/electrify";
        //智能电锁
        URL_GET_LOCK_PWDS=URL_SERVER+"sd/lock/getPasswords";
        // The lock card actions use ic_ names under sd/lock.
        URL_GET_LOCK_CARDS=URL_SERVER+"sd/lock/ic_list";
        URL_ADD_LOCK_CARD=URL_SERVER+"sd/lock/ic_add";
        URL_DEL_LOCK_CARD=URL_SERVER+"sd/lock/ic_del";
        URL_LOCK_CARD_UPD=URL_SERVER+"sd/lock/ic_upd";
        URL_LOCK_CARD_CHANGE_PERIOD=URL_SERVER + "sd/lock/ic_changePeriod";
        URL_GET_LOCK_LOGS=URL_SERVER+"sd/lock/getLogs";
        URL_DEL_LOCK_PWD=URL_SERVER+"sd/lock/delPassword";
        URL_ADD_LOCK_PWD=URL_SERVER+"sd/lock/addPassword";
        URL_UPD_LOCK_PWD=URL_SERVER+"sd/lock/updPassword";
        URL_GET_LOCK_INFO=URL_SERVER+"sd/lock/ek_getkey";
        URL_DO_LOCK=URL_SERVER+"sd/lock/lock";
        URL_UPLOAD_LOCK_LOG=URL_SERVER+"sd/lock/upload_unLockLog";
        URL_GET_LOCK_KEYS=URL_SERVER+"sd/lock/getKeys";
        URL_DEL_LOCK_KEY=URL_SERVER+"sd/lock/delKey";
        URL_ADD_LOCK_KEY=URL_SERVER+"sd/lock/addKey";
        URL_UPD_LOCK_KEY=URL_SERVER+"sd/lock/updKey";
        URL_FREEZE_KEY=URL_SERVER+"sd/lock/freezeKey";
        URL_UN_FREEZE_KEY=URL_SERVER+"sd/lock/unfreezeKey";

        // Contract purchase actions under Contract.
        URL_GET_CONTRACT=URL_SERVER+"Contract/Info";
        URL_GET_CONTRACT_PRICE_LIST=URL_SERVER+"Contract/PriceList";
        URL_CONTRACT_BUY=URL_SERVER+"Contract/Purchase";
        URL_GET_CONTRACT_TRADE = URL_SERVER+"Contract/GetTrade";
        URL_CANCEL_CONTRACT_ORDER = URL_SERVER+"Contract/CancelTrade";
        URL_GET_CONTRACT_TRADES = URL_SERVER+"Contract/GetTrades";
        URL_GET_LEASE_CONTRACTS=URL_SERVER+"Contract/GetLeaseContracts";
        URL_AUTHENTICATION=URL_SERVER+"Contract/Authentication";
        URL_GET_AUTH_LIST=URL_SERVER+"Contract/authList";

        // Lease contract listing, modification, drafts, items and cancellation.
        URL_LEASE_CONTRACTS = URL_SERVER+"Contract/LeaseContractList";
        URL_MODIFY_LEASE_CONTRACT=URL_SERVER+"Contract/ModifyLeaseContract";
        URL_GET_DRAFT=URL_SERVER+"Contract/GetDraft";
        URL_DEL_DRAFT=URL_SERVER+"Contract/DelDraft";
        URL_GET_CONTRACT_ITEM=URL_SERVER+"Contract/GetContractItem";
        URL_SAVE_CONTRACT_ITEM=URL_SERVER+"Contract/SaveContractItem";
        URL_CANCEL_CONTRACT=URL_SERVER+"Contract/CancelLeaseContract";

        //实名相关
       URL_GET_EXTSIGN=URL_SERVER+"Contract/Extsign";
       // Uses the Authentication870 action, not the Authentication action held by
       // URL_AUTHENTICATION.
       URL_GET_AUTH=URL_SERVER+"Contract/Authentication870";
       URL_SEND_SIGN_MSG=URL_SERVER+"Contract/SendSignMessage";
       URL_SIGN_CLEAR=URL_SERVER+"Contract/Clear";
       URL_SIGN_DEL=URL_SERVER+"Contract/delAuth";
       URL_SET_DEFAULT=URL_SERVER+"Contract/setDefault";


        //合同细项-获取首页列表
        URL_GET_CONTRACT_ITEMS = URL_SERVER + "Contract/GetContractItemList";
        //合同细项-添加
        URL_ADD_CONTRACT_ITEM = URL_SERVER + "Contract/AddContractItem";
        //合同细项-更新
        URL_UPD_CONTRACT_ITEM = URL_SERVER + "Contract/UpdContractItem";
        //合同细项-根据id删除
        URL_DEL_CONTRACT_ITEM = URL_SERVER + "Contract/DelContractItem";
        //合同细项-根据ID获取合同详情
        URL_GET_CONTRACT_BY_ID = URL_SERVER + "Contract/GetContractById";
        //合同细项-根据关键字获取对应的合同列表
        URL_GET_CONTRACT_BY_KEY = URL_SERVER + "Contract/Search";
        //合同细项-根据模板键，跳转官网模板修改
        URL_GET_SKIP_URL = URL_SERVER + "Contract/GetSkipUrl";
        //发票模板－根据模板键，根据合同链接获取
        URL_GET_INVOICE_INFO = URL_SERVER + "Contract/GetInvoiceInfo";
        //表单添加收据模板
        URL_ADD_RECEIPT_PATH = URL_SERVER + "ReceiptPath/Add";
        //表单修改收据模板
        URL_UPD_RECEIPT_PATH = URL_SERVER + "ReceiptPath/Update";
        //收据模板删除
        URL_DEL_RECEIPT_PATH = URL_SERVER + "ReceiptPath/Delete";


    }


    /**
     * 接口返回的返回码信息
     */
    // 操作成功标识
    public static final int SUCCESS_CODE = 200;

    // 操作成功
    public static final String SUCCESS_KEY = "SUCCESS";

    /**
     * A result key used by callers. It is not translated by getMessageByResultCode.
     */
    public final static String NOT_KEY = "NOT_KEY";

    // 用户名未找到
    public static final String USERNOTFOUND_KEY = "NOT_FOUND";

    // 用户名已存在
    public static final String EXISTS_KEY = "EXISTS";

    // 超时
    public static final String TIME_OUT_KEY = "TIME_OUT";


    //参数错误
    public static final String PARAMETER_ERROR_KEY = "PARAMETER_ERROR";
    // 接口执行失败
    public static final String FAILURE_KEY = "FAILURE";

    /**
     * A result key for an expired login, also not handled by getMessageByResultCode.
     */
    public static final String LOGIN_OVERDUE_KEY = "LOGIN_OVERDUE";

    // 请求失败
    public static final String HttpException_KEY = "HttpException";

    // 读取请求结果失败
    public static final String IOException_KEY = "IOException";

    // 转换返回结果失败
    public static final String JSONException_KEY = "JSONException";

    // 本地获取/管理数据失败
    public static final String DbException_KEY = "DbException";


    /**
     * A generic delete key that is not part of SYN_KEY.
     */
    public static final String DELETE_KEY = "DELETE";

    //当前账号在其他地方登录
    public static final String OTHERDIVICE_KEY = "OTHER_DIVICE";
    /**
     * This key and the ones that follow through RENTIPUPDATED_KEY are conflict keys translated by
     * getMessageByResultCode_SYN.
     */
    public static final String STATEMENTBILLALREADY_KEY = "STATEMENTBILLALREADY";
    public static final String HOUSEDELETED_KEY = "HOUSEDELETED";
    public static final String ROOMDELETED_KEY = "ROOMDELETED";

    public static final String REPLACEMENTROOMDELETED_KEY = "REPLACEMENTROOMDELETED";
    public static final String TENANTDELETED_KEY = "TENANTDELETED";
    public static final String ACCOUNTBOOKDELETED_KEY = "ACCOUNTBOOKDELETED";
    public static final String ACCOUNTBOOKTOACCOUNT_KEY = "ACCOUNTBOOKTOACCOUNT";
    public static final String NOTICETEMPDELETED_KEY = "NOTICETEMPDELETED";
    public static final String NOTICEGROUPDELETED_KEY = "NOTICEGROUPDELETED";
    public static final String REMINDITEMSDELETED_KEY = "REMINDITEMSDELETED";


    public static final String OWNERDELETED_KEY = "OWNERDELETED";
    public static final String OWNERBILLDELETED_KEY = "OWNERBILLDELETED";
    public static final String OWNERBILLTOACCOUNT_KEY = "OWNERBILLTOACCOUNT";
    public static final String BILLDELETED_KEY = "BILLDELETED";
    public static final String OWNERCHECKOUT_KEY = "OWNERCHECKOUT";
    public static final String BILLTOACCOUNT_KEY = "BILLTOACCOUNT";
    public static final String OWNERROOMBIND_KEY = "OWNERROOMBIND";

    public static final String BILLUPDATED_KEY = "BILLUPDATED";


    public static final String OWNERBILLUPDATED_KEY = "OWNERBILLUPDATED";
    public static final String ACCOUNTBOOKUPDATED_KEY = "ACCOUNTBOOKUPDATED";
    public static final String BANKACCOUNTDELETED_KEY = "BANKACCOUNTDELETED";
    public static final String NKACCOUNTUPDATED_KEY = "NKACCOUNTUPDATED";


    public static final String FEETEMPLATEDELETED_KEY = "FEETEMPLATEDELETED";


    /**
     * 数据更新了，提供同步更新数据后进行后续操作。
     */
    public static final String BILL_FEETEMPUPDATED_KEY = "BILL_FEETEMPUPDATED";
    /**
     * 租客数量不一致,同步数据后进行处理
     */
    public static final String BILL_TENANTNUMBERERROR_KEY = "BILL_TENANTNUMBERERROR";
    /**
     * 账单删除或到账了,同步数据后进行处理
     */
    public static final String BILL_DELETEDORTOAACOUNT_KEY = "BILL_DELETEDORTOAACOUNT";
    /**
     * 数据不是最新的
     */
    public static final String BILL_FEETEMPNOTSYNC_KEY = "BILL_FEETEMPNOTSYNC";
    /**
     * Translated by getMessageByResultCode_SYN as the house being bound to another owner.
     */
    public static final String OWNERHOUSEBIND_KEY = "OWNERHOUSEBIND";
    public static final String TENANTUPDATED_KEY = "TENANTUPDATED";

    public static final String RENTIPUPDATED_KEY = "RENTIPUPDATED";

    /**
     * Builds one string from the sync conflict keys. Every part is a constant string, so the whole
     * is a compile-time constant that javac inlines at each use.
     */
    public static final String SYN_KEY = HOUSEDELETED_KEY + "," + ROOMDELETED_KEY + "," + REPLACEMENTROOMDELETED_KEY + "," +
            TENANTDELETED_KEY + "," + ACCOUNTBOOKDELETED_KEY + "," + ACCOUNTBOOKTOACCOUNT_KEY + "," + NOTICETEMPDELETED_KEY + "," +
            NOTICEGROUPDELETED_KEY + "," + REMINDITEMSDELETED_KEY + "," + OWNERDELETED_KEY + "," + OWNERBILLDELETED_KEY + "," +
            OWNERBILLTOACCOUNT_KEY + "," + BILLDELETED_KEY + "," + OWNERCHECKOUT_KEY + "," + BILLTOACCOUNT_KEY + "," +
            OWNERROOMBIND_KEY + "," + STATEMENTBILLALREADY_KEY + "," + BILLUPDATED_KEY + "," + OWNERBILLUPDATED_KEY + "," + ACCOUNTBOOKUPDATED_KEY
            + "," + BANKACCOUNTDELETED_KEY + "," + FEETEMPLATEDELETED_KEY +
            "," + NKACCOUNTUPDATED_KEY + "," + BILL_FEETEMPUPDATED_KEY + "," + BILL_TENANTNUMBERERROR_KEY
            + "," + BILL_DELETEDORTOAACOUNT_KEY + "," + OWNERHOUSEBIND_KEY
            + BILL_FEETEMPNOTSYNC_KEY + "," + TENANTUPDATED_KEY + "," + RENTIPUPDATED_KEY;

    /**
     * These four keys, and the two owner-bind keys below, are translated by getMessageByResultCode
     * rather than the sync variant.
     */
    public static final String FEETEMPLATEUSED = "FEETEMPLATEUSED";
    public static final String FEETEMPLATEEXISTS = "FEETEMPLATEEXISTS";
    public static final String NOTONLINEPAYINFO = "NOTONLINEPAYINFO";
    public static final String ONLINEPAY_OPENED = "ONLINEPAY_OPENED";
    //要删除的房间有对应的业主对应
    public static final String ROOMDELETE_OWNERROOMBIND = "ROOMDELETE_OWNERROOMBIND";
    //要删除的房产有对应的业主对应
    public static final String HOUSEDELETE_OWNERHOUSEBIND = "HOUSEDELETE_OWNERHOUSEBIND";
    /**
     * 获取不同操作结果对应的信息
     */
    public static String getMessageByResultCode(String resultKey) {
        // The constants are the receivers of equals, so a null key matches none of the keys
        // defined here and falls through toward the final else.
        if (SUCCESS_KEY.equals(resultKey)) {
            return "成功";
        } else if (USERNOTFOUND_KEY.equals(resultKey)) {
            return "未找到验证码,请确认验证码是否正确!";
        } else if (TIME_OUT_KEY.equals(resultKey)) {
            return "验证码过期,请重新获取!";
        } else if (EXISTS_KEY.equals(resultKey)) {
            return "帐号已存在，无法重复注册.";
        } else if (PARAMETER_ERROR_KEY.equals(resultKey)) {
            return "参数错误";
        } else if (FAILURE_KEY.equals(resultKey)) {
            return "访问服务器异常请稍后再试";
        } else if (HttpException_KEY.equals(resultKey)) {
            return "请求失败";
        } else if (IOException_KEY.equals(resultKey)) {
            return "读取请求结果失败";
        } else if (JSONException_KEY.equals(resultKey)) {
            return "转换返回结果失败";
        } else if (DbException_KEY.equals(resultKey)) {
            return "本地操作失败,请重新登录";
        } else if (USERNOTFOUND_KEY.equals(resultKey)) {
            return "该用户未注册";
        } else if (HOUSEDELETE_OWNERHOUSEBIND.equals(resultKey)) {
            return "该房产已与业主关联,\n请取消关联后进行删除";
        } else if (ROOMDELETE_OWNERROOMBIND.equals(resultKey)) {
            return "该房间已与业主关联,\n请取消关联后进行删除";
        } else if (FEETEMPLATEUSED.equals(resultKey)) {
            return "操作失败，未收账单中包含该费用项设置";
        } else if (FEETEMPLATEEXISTS.equals(resultKey)) {
            return "操作失败，费用项已存在";
        } else if (NOTONLINEPAYINFO.equals(resultKey)) {
            return "未开通在线支付";
        } else if (ONLINEPAY_OPENED.equals(resultKey)) {
            return "该账号或者手机号已经开通过在线收租";
        } else if (Constants.NETERROR.equals(resultKey)) {
            return "网络不给力，请检查网络设置";
        } else {
            // Any key not matched above, including unknown server keys, gets this generic
            // connection message.
            return "无法连接到服务器，请稍后尝试";
        }
    }

    /**
     * 获取同步接口返回的信息
     */
    public static String getMessageByResultCode_SYN(String resultKey) {
        // Each branch sets only the first clause of the message, and the shared suffix is added
        // after the chain.
        String result = "";
        if (HOUSEDELETED_KEY.equals(resultKey)) {
            result = "当前房产已被删除";
        } else if (ROOMDELETED_KEY.equals(resultKey)) {
            result = "当前房号已被删除";
        } else if (TENANTDELETED_KEY.equals(resultKey)) {
            result = "当前租客已被删除";
        } else if (REPLACEMENTROOMDELETED_KEY.equals(resultKey)) {
            result = "换房的房号已被删除";
        } else if (ACCOUNTBOOKDELETED_KEY.equals(resultKey)) {
            result = "当前账本已被删除";
        } else if (ACCOUNTBOOKTOACCOUNT_KEY.equals(resultKey)) {
            result = "当前账本已被到账";
        } else if (NOTICETEMPDELETED_KEY.equals(resultKey)) {
            result = "当前模板已被删除";
        } else if (NOTICEGROUPDELETED_KEY.equals(resultKey)) {
            result = "当前群组已被删除";
        } else if (REMINDITEMSDELETED_KEY.equals(resultKey)) {
            result = "当前备忘录已被删除";
        } else if (OWNERDELETED_KEY.equals(resultKey)) {
            result = "当前业主已被删除";
        } else if (OWNERBILLDELETED_KEY.equals(resultKey)) {
            result = "当前业主账单已被删除";
        } else if (OWNERBILLTOACCOUNT_KEY.equals(resultKey)) {
            result = "当前业主账单已到账";
        } else if (OWNERCHECKOUT_KEY.equals(resultKey)) {
            result = "当前业主己退租";
        } else if (BILLDELETED_KEY.equals(resultKey)) {
            result = "当前账单已被删除";
        } else if (BILLTOACCOUNT_KEY.equals(resultKey)) {
            result = "当前账单已到账";
        } else if (OWNERROOMBIND_KEY.equals(resultKey)) {
            result = "当前房间已被其他业主绑定";
        } else if (STATEMENTBILLALREADY_KEY.equals(resultKey)) {
            result = "已生成清算账单";
        } else if (BILLUPDATED_KEY.equals(resultKey)) {
            result = "租客账单已被修改";
        } else if (OWNERBILLUPDATED_KEY.equals(resultKey)) {
            result = "该业主账单已被修改";
        } else if (ACCOUNTBOOKUPDATED_KEY.equals(resultKey)) {
            result = "该账本已被修改";
        } else if (BANKACCOUNTDELETED_KEY.equals(resultKey)) {
            result = "收款账号已被删除";
        } else if (NKACCOUNTUPDATED_KEY.equals(resultKey)) {
            result = "收款账号已被修改";
        } else if (FEETEMPLATEDELETED_KEY.equals(resultKey)) {
            result = "费用项已被删除";
        } else if (BILL_FEETEMPUPDATED_KEY.equals(resultKey)) {
            result = "某个账单中的抄表费用被修改";
        } else if (BILL_TENANTNUMBERERROR_KEY.equals(resultKey)) {
            result = "房号中的租客数量不是最新的";
        } else if (BILL_DELETEDORTOAACOUNT_KEY.equals(resultKey)) {
            result = "部分账单已被删除或已到账";
        } else if (BILL_FEETEMPNOTSYNC_KEY.equals(resultKey)) {
            result = "数据不是最新的";
        } else if (OWNERHOUSEBIND_KEY.equals(resultKey)) {
            result = "房产已被其他业主绑定";
        } else if (TENANTUPDATED_KEY.equals(resultKey)) {
            result = "租客已被修改";
        } else if (RENTIPUPDATED_KEY.equals(resultKey)) {
            result = "递增提醒设置已被修改";
        } else {
            result = "当前数据已被删除";
        }
        // The suffix is appended in every case, including the default. For example, ROOMDELETED
        // yields the room-deleted text followed by the sync notice.
        result = result + ",将同步数据！";
        return result;
    }

    //检查数据库版本
    public static void CheckDbVersion(String result) throws JSONException {
        // Invalid JSON throws JSONException here, before any database write.
        JSONObject objson = new JSONObject(result);
        JSONObject syncVersion = null;
        String strResult = "";
        int intReturnCode = 0;

        // A missing Result leaves an empty string, and a missing ReturnCode leaves 0, so neither
        // counts as success on its own.
        if (objson.has("Result")) {
            strResult = objson.getString("Result");
        }
        if (objson.has("ReturnCode")) {
            intReturnCode = objson.getInt("ReturnCode");
        }
        // Either signal alone is enough. Result SUCCESS with no ReturnCode still passes, and so
        // does ReturnCode 200 with any Result.
        if (SUCCESS_KEY.equals(strResult) || intReturnCode == SUCCESS_CODE) {

            if (objson.has("SyncVersion")) {
                syncVersion = objson.getJSONObject("SyncVersion");
            }
            if (syncVersion != null) {
                // Only the map walk and the updates are guarded. A non-object SyncVersion throws
                // JSONException earlier and escapes to the caller.
                try {
                    Map map = jsonToObject(syncVersion.toString());
                    Set set = map.entrySet();
                    Iterator iter = set.iterator();
                    if (set != null) {
                        Map.Entry entry = null;
                        while (iter.hasNext()) {
                            entry = (Map.Entry) iter.next();
                            // Keys must be numeric module ids and values numeric counts. A value
                            // that fails to parse throws, and the remaining entries are then
                            // skipped.
                            long moduleId = Long.parseLong(entry.getKey().toString().trim());
                            long localVersion = Long.parseLong(entry.getValue().toString().trim());
                            // Adds the server's count to the stored sum rather than replacing it.
                            // For example, the entry 3 to 2 raises SumVersion by 2 for moduleId 3.
                            DataBaseHelper.getDbUtils().execNonQuery(
                                    "update T_Sync set SumVersion =SumVersion+" + localVersion + " where moduleId =" + moduleId);
                        }
                    }

                } catch (Exception e) {
                    // The exception is only printed, so updates applied before the failure stay in
                    // place.
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Flattens one level of a JSON object into a raw map of String keys to String values. An empty
     * object gives an empty map.
     */
    public static Map jsonToObject(String jsonstr) throws Exception {
        JSONObject jsonObj = new JSONObject(jsonstr);
        Iterator it = jsonObj.keys();
        Map valueMap = new HashMap();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Nested values are stored as the text returned by getString, not as parsed objects.
            String value = jsonObj.getString(key);
            valueMap.put(key, value);
        }
        return valueMap;
    }

    /**
     * 操作系统：1：IOS ，2：其他ANDROID设备 3：WEB系统
     */
    public static String getSystemNameByOs(int os) {
        // The numbers are the OS codes listed in the Javadoc above.
        switch (os) {
            case 1:
                return "IOS设备";
            case 2:
                return "其它Android设备";
            case 3:
                return "WEB系统";
            default:
                // Any code other than 1 to 3 gives an empty string, not null.
                return "";
        }
    }

    /**
     * Callers receive exactly one of onSuccess or onFailure per request, depending on the request
     * code that uses it.
     */
    public interface AppApiCallBack {
        void onSuccess(Object result);

        /**
         * @param result  失败类型的唯一标识
         * @param message 失败提示信息
         */
        void onFailure(String result, String message);
    }

    /**
     * Public fields with a Result key, an OS code that can be passed to getSystemNameByOs, and a
     * login time string.
     */
    public static class CheckAccessToken {
        public String Result;
        public int OS;
        public String LoginTime;
    }


    /**
     * Wraps one response, identified either by a string result key or by an int return code.
     * Serialization also requires content to be serializable.
     */
    public static class AppApiResponse implements Serializable {
        public String resultCode;
        public int returnCode;
        public Object content;

        /**
         * Sets only resultCode, so returnCode stays 0.
         */
        public AppApiResponse(String resultcode, Object content) {
            this.resultCode = resultcode;
            this.content = content;
        }

        /**
         * Sets only returnCode, so resultCode stays null.
         */
        public AppApiResponse(int returncode, Object content) {
            this.returnCode = returncode;
            this.content = content;
        }

    }

}
