/*
 * Lists smart meters together with the room and house each is bound to, and saves, renames or
 * deletes meters along with their bindings. Both list queries left join T_SmartMeter through
 * T_SmartMeterBind to T_ROOM and T_HOUSE, then map each row to a MeterSmart. meterSmartAdd runs in
 * one SQLite transaction and, for each meter, also calls updHistoryRoomTableValue and updBillFee.
 * Those two take the open DbManager and throw DbException, so one failure rolls back the whole
 * batch.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;

public class MeterReadingDao {
    public static List<MeterSmart> getListByType(int type){
        List<MeterSmart> list = new ArrayList<MeterSmart>();
        try {
            // The left joins keep meters that have no binding, and for those rid, roomName, hid,
            // houseName and FeeTempName come back null. type is an int, so concatenating it puts
            // only digits into the SQL.
            String strSql = "SELECT S.*,Sb.FeeTempName, R.id rid, R.roomName, H.id hid, H.houseName FROM T_SmartMeter S LEFT JOIN T_SmartMeterBind Sb ON S"
                    +".SmartMeterId = Sb.SmartMeterId LEFT JOIN T_ROOM R ON R.id = Sb.RoomId LEFT JOIN T_HOUSE H ON R.houseId = H.id WHERE S.Type = "+type;
            LogUtil.e(strSql);
            Cursor cur = DataBaseHelper.getDbUtils().execQuery(strSql);
            while (cur.moveToNext()) {
                MeterSmart meterSmart = new MeterSmart();

                meterSmart.setRoomId(cur.getString(cur.getColumnIndex("rid")));
                meterSmart.setRoomName(cur.getString(cur.getColumnIndex("roomName")));
                meterSmart.setHouseId(cur.getString(cur.getColumnIndex("hid")));
                meterSmart.setHouseName(cur.getString(cur.getColumnIndex("houseName")));
                meterSmart.setSmartMeterId(cur.getInt(cur.getColumnIndex("SmartMeterId")));
                meterSmart.setCode(cur.getString(cur.getColumnIndex("Code")));
                meterSmart.setFeeName(cur.getString(cur.getColumnIndex("FeeTempName")));
                // The type comes from the argument, because every row matched S.Type against it.
                meterSmart.setMeterType(type);
                list.add(meterSmart);
            }
            cur.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<MeterSmart> getListByRoomId(String roomId){
        List<MeterSmart> list = new ArrayList<MeterSmart>();
        try {
            String strSql = "SELECT S.*,Sb.FeeTempName, R.id rid, R.roomName, H.id hid, H.houseName FROM T_SmartMeter S LEFT JOIN T_SmartMeterBind Sb ON S"
                    +".SmartMeterId = Sb.SmartMeterId LEFT JOIN T_ROOM R ON R.id = Sb.RoomId LEFT JOIN T_HOUSE H ON R.houseId = H.id WHERE R.id = ?";
            LogUtil.e(strSql);
            SqlInfo sqlInfo = new SqlInfo(strSql);
            sqlInfo.addBindArg(new KeyValue("id", roomId));
            Cursor cur = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cur.moveToNext()) {
                MeterSmart meterSmart = new MeterSmart();

                meterSmart.setRoomId(cur.getString(cur.getColumnIndex("rid")));
                meterSmart.setRoomName(cur.getString(cur.getColumnIndex("roomName")));
                meterSmart.setHouseId(cur.getString(cur.getColumnIndex("hid")));
                meterSmart.setHouseName(cur.getString(cur.getColumnIndex("houseName")));
                meterSmart.setSmartMeterId(cur.getInt(cur.getColumnIndex("SmartMeterId")));
                meterSmart.setCode(cur.getString(cur.getColumnIndex("Code")));
                meterSmart.setFeeName(cur.getString(cur.getColumnIndex("FeeTempName")));
                // Here the type is read from each row, because the matched meters may be of any
                // type.
                meterSmart.setMeterType(cur.getInt(cur.getColumnIndex("Type")));
                list.add(meterSmart);
            }
            cur.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each meter is saved before its MeterSmartBind, and then the room's history and bill fees are
     * rewritten from updBillList. Everything commits only if no DbException occurs. Otherwise
     * endTransaction rolls it all back and false is returned.
     */
    public static boolean meterSmartAdd(List<MeterSmart> meterSmartList,List<Bill> updBillList) {
        boolean result = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();
        try {
            db.beginTransaction();//开启事务

            for (MeterSmart meterSmart : meterSmartList) {
                MeterSmartBind smartBind = meterSmart.getMeterSmartBind();
                dbManager.save(meterSmart);
                dbManager.save(smartBind);

                //历史费用更新 和账单更新
                updHistoryRoomTableValue(dbManager,meterSmart.getRoomId(),updBillList);
                updBillFee(dbManager, meterSmart.getRoomId(), updBillList);
            }
            db.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Each bill holding at least one fee of type BillFee.type_reading deletes the room's history
     * rows and then inserts one row per reading fee, carrying that fee's this-value. Every
     * qualifying bill deletes before inserting, so when several bills qualify, only the last one's
     * readings remain. Bills with a null or empty fee list, or with no reading fee, leave the
     * history untouched.
     */
    public static void updHistoryRoomTableValue(DbManager dbManager, String roomId,List<Bill> updBillList)
            throws DbException {
        for (Bill bill : updBillList) {
            // 先遍历账单，是否有能修改历史数据的账单条目
            List<BillFee> billFeeList = bill.billFeeList;
            if (billFeeList != null && billFeeList.size() > 0) {
                boolean updHis = false;
                for (BillFee billFee : billFeeList) {
                    if (billFee.getFeeTempType() == BillFee.type_reading) {
                        updHis = true;
                        break;
                    }
                }
                if (updHis) {
                    dbManager.delete(HistoryRoomTableValue.class,WhereBuilder.b("RoomId", "=", roomId));
                    for (BillFee billFee2 : billFeeList) {
                        if (billFee2.getFeeTempType() == BillFee.type_reading) {
                            HistoryRoomTableValue histBillFee = new HistoryRoomTableValue();
                            histBillFee.setRoomId(roomId);
                            histBillFee.setItemValue(billFee2.getFeeTempThisValue());
                            histBillFee.setFeetempId(billFee2.getFeeTempId());
                            histBillFee.setItemName(billFee2.getFeeTempName());
                            dbManager.save(histBillFee);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each bill's stored fee rows are replaced: they are deleted by billId and the in-memory list
     * is saved. A bill with a null or empty list keeps its stored fees.
     */
    public static void updBillFee(DbManager dbManager, String roomId,List<Bill> updBillList)
            throws DbException {
        for (Bill bill : updBillList) {
            List<BillFee> billFeeList = bill.billFeeList;
            if (billFeeList != null && billFeeList.size() > 0) {
                dbManager.delete(BillFee.class,WhereBuilder.b("billId", "=", bill.getId()));
                dbManager.save(billFeeList);
            }
        }
    }

    public static boolean meterSmartModify(MeterSmart meterSmart) {
        boolean result = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();
        try {
            // Only the Code column is written, and the other fields of meterSmart keep their
            // stored values.
            dbManager.update(meterSmart,"Code");
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean meterSmartDel(MeterSmart meterSmart) {
        boolean result = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();

        SQLiteDatabase db = dbManager.getDatabase();
        try {
            db.beginTransaction();
            // The meter row and every binding with its SmartMeterId are deleted in one
            // transaction, so if either delete throws, both are rolled back.
            dbManager.delete(meterSmart);
            dbManager.delete(MeterSmartBind.class,WhereBuilder.b("SmartMeterId", "=", meterSmart.getSmartMeterId()));
            db.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }finally {
            db.endTransaction();
        }
        return result;
    }
}
