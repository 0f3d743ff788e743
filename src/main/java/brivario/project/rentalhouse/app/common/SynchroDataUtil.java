/*
 * Pulls changed data from the server on a background thread, writes it into the local database,
 * and then tells the rest of the app how it went. SynchroData fetches through SynchroDataApi. Only
 * on a "SUCCESS" result does it parse the content into per-module results and pass them to
 * SynchroDataToLocal. That method routes each result by its MId to the matching SynchroDataDao
 * write, using the int module codes declared here, and reports whether every write it made
 * succeeded. Whatever the outcome, a single local broadcast carrying the response is sent, so
 * listeners must read its resultCode rather than assume success.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SynchroDataApi;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;

public class SynchroDataUtil extends AppApi {

    /**
     * Module codes compared against each result's MId in SynchroDataToLocal. A code that has no
     * case there falls into the default branch and is skipped without error, so handling a new
     * module needs both a constant and a case.
     */
    public static final int ACCOUNTBOOK = 101;

    public static final int HOUSE = 201;
    public static final int HOUSE_SORT = 202;
    public static final int HOUSE_FEETEMPLATE = 203;

    public static final int ROOM = 301;
    public static final int ROOMTABLENUMBER = 302;
    public static final int ROOM_SORT = 303;

    public static final int TENANTS = 401;
    public static final int TENANTSHISTORY = 402;

    public static final int BILL = 501;
    public static final int BILL_SNAP = 502;

    public static final int OWNER = 601;
    public static final int OWNERHOUSE = 602;

    public static final int OWNERBILL = 701;
    public static final int OWNERBILLDETAIL = 702;

    public static final int REMIND = 801;
    public static final int BILLTEMPLET = 802;
    public static final int BANKINFO = 803;
    public static final int CALCULATECOSTS = 804;
    public static final int NOTICEGROUP_SYS = 805;
    public static final int NOTICEGROUP_CUS = 806;
    public static final int NOTICETEMP = 807;

    public static final int USERINFO = 808;
    public static final int SUBUSERS = 809;
    public static final int SUBUSERS_OPR = 810;

    public static final int BANKACCOUT = 811;
    public static final int ROOMPUBLICITEM = 812;
    public static final int FEETEMPLATE = 813;
    public static final int FEETEMPLATEHIDE = 814;
    public static final int WECHATNOTICE = 815;

    public static final int NOTICESEND = 816;
    public static final int NOTICESENDTENANT = 817;

    public static final int ONLINEINFO = 901;
    /**
     * No codes 1001 or 1002 are declared, so results carrying those ids fall to the default branch
     * and are ignored.
     */
    public static final int METER_SMART = 1003;
    public static final int RECEIPT_PATH = 1004;

    /**
     * Returns at once. The fetch, parse, local write and broadcast all run on a newly started
     * Thread, so a caller learns the outcome only through the broadcast on Constants.SYNCHRODATA.
     */
    public static void SynchroData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApiResponse response = SynchroDataApi.SynchroDataFormServer();
                // Putting the constant first means a null resultCode counts as failure instead of
                // throwing. Any result other than SUCCESS skips the local write and is broadcast
                // with the server's code unchanged.
                if ("SUCCESS".equals(response.resultCode)) {

                    // The content is converted to text with toString before parsing, so a SUCCESS
                    // response must carry non-null content or this line throws inside the thread.
                    List<SynchroDataApi.SyncDataResult> list = SynchroDataApi.parseSynchroData(response.content.toString());
                    boolean flag = SynchroDataToLocal(list);
                    // A local write failure overrides the server's SUCCESS with "DbException", so
                    // receivers can tell a database failure apart from server or network errors,
                    // which keep their original code.
                    if (!flag){
                        response.resultCode = "DbException";
                    }
                }

                // Reached on both the success and failure paths, so a listener waiting on
                // SYNCHRODATA gets an answer unless an exception escapes the thread before this
                // point.
                Intent intent = new Intent(Constants.SYNCHRODATA);
                // An object extra compiles only for Parcelable or Serializable types, so the whole
                // AppApiResponse travels in the intent. Receivers must read it back under the same
                // "response" key.
                intent.putExtra("response", response);
                // LocalBroadcastManager delivers within this app process. The application instance
                // supplies the Context because this worker thread has no Activity of its own.
                LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance()).sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Pairs an id with a list of T. The list starts as an empty ArrayList, so it is not null
     * unless something reassigns it.
     */
    public static class WhatInfo<T>{
        public String id;
        public List<T> list = new ArrayList<T>();
    }

    /**
     * Applies results in the exact order of the list. The switch only picks a DAO method and never
     * reorders, so any ordering between tables depends on the order the parser returned. A null or
     * empty list counts as success.
     */
    public static boolean SynchroDataToLocal(List<SynchroDataApi.SyncDataResult> list) {
        if (list != null && list.size() != 0) {

            // once one module fails, the remaining known modules are skipped
            boolean flag = true;
            // The iterator only reads the results, and the caller's list is not modified.
            Iterator<SynchroDataApi.SyncDataResult> iterator = list.iterator();
            while (iterator.hasNext()) {
                SynchroDataApi.SyncDataResult datas = iterator.next();
                // Example: for results with MIds [201, 999, 301], if SynchroData_House returns
                // false, then 999 hits default and SynchroData_Room is never called because flag
                // is already false. The method returns false.
                switch (datas.MId) {

                    case ACCOUNTBOOK:
                        // Testing flag first makes && short-circuit, so after a failure the DAO
                        // method is not even invoked. This same pattern repeats in every case
                        // below.
                        if (flag && !SynchroDataDao.SynchroData_AccountBook(datas)) {
                            flag = false;
                        }
                        break;
                    case ONLINEINFO:
                        if (flag && !SynchroDataDao.SynchroData_OnlineInfo(datas)) {
                            flag = false;
                        }
                        break;

                    case HOUSE:
                        if (flag && !SynchroDataDao.SynchroData_House(datas)) {
                            flag = false;
                        }
                        break;
                    case HOUSE_SORT:
                        if (flag && !SynchroDataDao.SynchroData_HouseSort(datas)) {
                            flag = false;
                        }
                        break;
                    case HOUSE_FEETEMPLATE:
                        if (flag && !SynchroDataDao.SynchroData_HouseFeeTemplate(datas)) {
                            flag = false;
                        }
                        break;
                    case ROOM:
                        if (flag && !SynchroDataDao.SynchroData_Room(datas)) {
                            flag = false;
                        }
                        break;
                    case ROOMTABLENUMBER:
                        if (flag && !SynchroDataDao.SynchroData_RoomTableNumber(datas)) {
                            flag = false;
                        }
                        break;
                    case ROOM_SORT:
                        if (flag && !SynchroDataDao.SynchroData_RoomSort(datas)) {
                            flag = false;
                        }
                        break;
                    case TENANTS:
                        if (flag && !SynchroDataDao.SynchroData_Tenants(datas)) {
                            flag = false;
                        }
                        break;
                    case TENANTSHISTORY:
                        if (flag && !SynchroDataDao.SynchroData_TenantsHistory(datas)) {
                            flag = false;
                        }
                        break;
                    case BILL:
                        if (flag && !SynchroDataDao.SynchroData_Bill(datas)) {
                            flag = false;
                        }
                        break;
                    case BILL_SNAP:
                        if (flag && !SynchroDataDao.SynchroData_Bill_Snap(datas)) {
                            flag = false;
                        }
                        break;
                    case OWNER:
                        if (flag && !SynchroDataDao.SynchroData_Owner(datas)) {
                            flag = false;
                        }
                        break;
                    case OWNERHOUSE:
                        if (flag && !SynchroDataDao.SynchroData_OwnerHouse(datas)) {
                            flag = false;
                        }
                        break;
                    case OWNERBILL:
                        if (flag && !SynchroDataDao.SynchroData_OwnerBill(datas)) {
                            flag = false;
                        }
                        break;
                    case OWNERBILLDETAIL:
                        if (flag && !SynchroDataDao.SynchroData_OwnerBillDetail(datas)) {
                            flag = false;
                        }
                        break;
                    case REMIND:
                        if (flag && !SynchroDataDao.SynchroData_Remind(datas)) {
                            flag = false;
                        }
                        break;
                    case BILLTEMPLET:
                        if (flag && !SynchroDataDao.SynchroData_BillTemplet(datas)) {
                            flag = false;
                        }
                        break;
                    case BANKINFO:
                        if (flag && !SynchroDataDao.SynchroData_BankInfo(datas)) {
                            flag = false;
                        }
                        break;
                    case CALCULATECOSTS:
                        if (flag && !SynchroDataDao.SynchroData_CalculateCosts(datas)) {
                            flag = false;
                        }
                        break;
                    case NOTICEGROUP_SYS:
                        if (flag && !SynchroDataDao.SynchroData_NoticeGroup_SYS(datas)) {
                            flag = false;
                        }
                        break;
                    case NOTICEGROUP_CUS:
                        if (flag && !SynchroDataDao.SynchroData_NoticeGroup_CUS(datas)) {
                            flag = false;
                        }
                        break;
                    case NOTICETEMP:
                        if (flag && !SynchroDataDao.SynchroData_NoticeTemp(datas)) {
                            flag = false;
                        }
                        break;

                    case USERINFO:
                        if (flag && !SynchroDataDao.SynchroData_UserInfo(datas)) {
                            flag = false;
                        }
                        break;
                    case SUBUSERS:
                        if (flag && !SynchroDataDao.SynchroData_SubUser(datas)) {
                            flag = false;
                        }
                        break;
                    case SUBUSERS_OPR:
                        if (flag && !SynchroDataDao.SynchroData_SubUserOpration(datas)) {
                            flag = false;
                        }
                        break;

                    case BANKACCOUT:
                        if (flag && !SynchroDataDao.SynchroData_BankAccount(datas)) {
                            flag = false;
                        }
                        break;
                    case ROOMPUBLICITEM:
                        if (flag && !SynchroDataDao.SynchroData_RoomPublicItem(datas)) {
                            flag = false;
                        }
                        break;

                    case FEETEMPLATE:
                        if (flag && !SynchroDataDao.SynchroData_FeeTemplate(datas)) {
                            flag = false;
                        }
                        break;
                    case FEETEMPLATEHIDE:
                        if (flag && !SynchroDataDao.SynchroData_FeeTemplateHide(datas)) {
                            flag = false;
                        }
                        break;
                    case WECHATNOTICE:
                        if (flag && !SynchroDataDao.SynchroData_WeChatNotice(datas)) {
                            flag = false;
                        }
                        break;
                    case NOTICESEND:
                        if (flag && !SynchroDataDao.SynchroData_NoticeSend(datas)) {
                            flag = false;
                        }
                        break;
                    case NOTICESENDTENANT:
                        if (flag && !SynchroDataDao.SynchroData_NoticeSendTenant(datas)) {
                            flag = false;
                        }
                        break;

                    case METER_SMART:
                        if (flag && ! SynchroDataDao.SynchroData_MeterSmart(datas)){
                            flag = false;
                        }
                        break;
                    case RECEIPT_PATH:
                        if (flag && ! SynchroDataDao.SynchroData_ReceiptPath(datas)){
                            flag = false;
                        }
                        break;
                    // Unknown module ids neither write anything nor change flag, so they cannot
                    // make the sync report failure.
                    default:
                        break;
                }
            }
            // False means at least one DAO write returned false. Writes that succeeded before it
            // stay in the database, since nothing here undoes them.
            return flag;
        } else {
            // With nothing to write there is nothing that can fail, so a null or empty result list
            // reports success.
            return true;
        }
    }
}
