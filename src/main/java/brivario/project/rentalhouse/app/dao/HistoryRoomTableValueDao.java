/*
 * Reads and rewrites each room's stored meter values in T_HistoryRoomTableValue, using the shared
 * DbManager from DataBaseHelper. One read joins the values onto their fee templates, and another
 * returns the raw rows. update replaces a room's whole set inside one SQLite transaction. A failed
 * read prints its DbException and returns what was built so far, or null for the raw row query.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;

public class HistoryRoomTableValueDao {
    /**
     * The inner join on FeeTempId returns only templates that have a stored value for this room,
     * sorted by ItemType ascending. On a DbException the rows already read are returned.
     */
    public static List<FeeTemplate> getHistoryRoomTableFeeTempList(String roomId) {
        List<FeeTemplate> list = new ArrayList<>();
        try {
            String markWhere = "";
            markWhere +=" where r.RoomId=?";//房源ID

            SqlInfo sqlInfo = new SqlInfo(" select f.feeTempId,f.ItemName  ,f.ItemType  ,f.ItemPrice  ,f.ItemUnit ,r.itemValue from T_FeeTemplate f inner join T_HistoryRoomTableValue r on(f.FeeTempId=r.FeetempId)"+markWhere+" order by f.ItemType asc");
            sqlInfo.addBindArg(new KeyValue("RoomId", roomId));
            Cursor cur = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            try {
            while (cur.moveToNext()) {
                FeeTemplate meterTemp = new FeeTemplate();

                meterTemp.setFeeTempId(cur.getInt(cur.getColumnIndex("feeTempId")));
                meterTemp.setFeeTempName(cur.getString(cur.getColumnIndex("ItemName")));
                meterTemp.setFeeTempType(cur.getInt(cur.getColumnIndex("ItemType")));
                meterTemp.setFeeTempPrice(cur.getDouble(cur.getColumnIndex("ItemPrice")));
                meterTemp.setFeeTempUnit(cur.getInt(cur.getColumnIndex("ItemUnit")));//计费类型

                // The last value and this value both get the same stored itemValue, so a row
                // holding 120.5 gives 120.5 for each.
                meterTemp.setFeeTempLastValue(cur.getDouble(cur.getColumnIndex("itemValue")));
                meterTemp.setFeeTempThisValue(cur.getDouble(cur.getColumnIndex("itemValue")));
                list.add(meterTemp);
            }
            } finally {
                // The cursor is closed in an inner finally, so it is released even if a column
                // read throws.
                cur.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取房间的历史抄表数据
     *
     * @return List<HistoryRoomTableValue>
     */
    public static List<HistoryRoomTableValue> getHistoryRoomTableList(String roomId) {
        // The list stays null when the query throws a DbException.
        List<HistoryRoomTableValue> list = null;
        try {
            list = DataBaseHelper.getDbUtils().selector(HistoryRoomTableValue.class).where("RoomId", "=", roomId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 更新房间的历史抄表数据
     *
     * @return
     */
    public static boolean update(List<HistoryRoomTableValue> HistoryRoomTableList, String roomId) {
        boolean result = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();
        try {
            // The delete and the inserts share one transaction. If any step throws DbException,
            // endTransaction runs without setTransactionSuccessful, the old rows are rolled back
            // and false is returned. A null or empty list only clears the room's history.
            db.beginTransaction();
            SqlInfo sql = new SqlInfo(" DELETE FROM T_HistoryRoomTableValue where RoomId=?");
            sql.addBindArg(new KeyValue("RoomId", roomId));
            dbManager.execNonQuery(sql);
            if (HistoryRoomTableList != null && HistoryRoomTableList.size() > 0){
                for (HistoryRoomTableValue historyRoomTable : HistoryRoomTableList) {
                    // Each row is stamped with roomId before it is saved, replacing whatever room
                    // it held.
                    historyRoomTable.setRoomId(roomId);
                    dbManager.saveOrUpdate(historyRoomTable);
                }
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
}
