/*
 * Reads and writes fee templates in the local SQLite database through the shared DbManager from
 * DataBaseHelper, along with the FeeTemplateHide table of names hidden from pick lists. Plain
 * lookups and writes use xUtils entity calls. The list queries use raw SQL and copy cursor columns
 * by hand into new FeeTemplate objects, so only the selected columns are filled. Per-house
 * templates come from the T_HouseBillTemplate link table, where HouseId 0 holds the system-wide
 * set used as a fallback. A DbException from any database call is printed and turned into null, an
 * empty list or false rather than thrown.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.FeeTemplateHide;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 费用模板Dao
 */
public class FeeTemplateDao {

    /**
     * Looks up one template by primary key and returns null when no row matches or the query
     * throws.
     */
    public static FeeTemplate getById(String id) {
        FeeTemplate feeTemplate = null;
        try {
            feeTemplate = DataBaseHelper.getDbUtils().findById(FeeTemplate.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return feeTemplate;
    }

    /**
     * Loads every template row. The result stays null if the query throws, and getMap below guards
     * against that.
     */
    public static List<FeeTemplate> getList() {
        List<FeeTemplate> list = null;
        try {
            list = DataBaseHelper.getDbUtils().selector(FeeTemplate.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<FeeTemplate> getListByName() {
        // The left join with the is-null filter keeps only names that have no row in
        // FeeTemplateHide, and group by collapses repeated names. The result therefore has one
        // entry per visible name, sorted descending. Only the name is set on each returned object,
        // so ids and values stay at their defaults.
        List<FeeTemplate> list = new ArrayList<>();
        try {          //去重后的费用名称，排除已隐藏的名称
            StringBuilder sql = new StringBuilder();
            sql.append(" select ft.ItemName from T_FeeTemplate ft left join FeeTemplateHide fth on (ft.ItemName = fth.ItemName) ");
            sql.append(" Where fth.ItemName is null ");
            sql.append(" group by ft.ItemName ");
            sql.append(" order by ft.ItemName desc");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            while (cursor.moveToNext()) {
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempName(cursor.getString(cursor.getColumnIndex("ItemName")));
                list.add(feeTemplate);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<FeeTemplate> getFeesByType(int feeTempType) {
        List<FeeTemplate> list = new ArrayList<>();
        // Returns the same visible-name list as getListByName, limited to one ItemType. The int
        // type is concatenated straight into the SQL, and == is SQLite's equality operator.
        try {               //按类型获取去重后的费用名称，排除已隐藏的名称
            StringBuilder sql = new StringBuilder();
            String queryCondition = "";
            sql.append(" select ft.ItemName from T_FeeTemplate ft left join FeeTemplateHide fth on (ft.ItemName = fth.ItemName) ");
            queryCondition += " Where fth.ItemName is null ";
            queryCondition += " and ft.ItemType ==" + feeTempType;
            sql.append( queryCondition);
            sql.append(" group by ft.ItemName ");
            sql.append(" order by ft.ItemType desc");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            while (cursor.moveToNext()) {
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempName(cursor.getString(cursor.getColumnIndex("ItemName")));
                list.add(feeTemplate);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Indexes all templates by FeeTempId. A failed load yields an empty map rather than null, and
     * if two rows shared an id the later one in the list would replace the earlier.
     */
    public static Map<Integer, FeeTemplate> getMap() {
        Map<Integer, FeeTemplate> map = new HashMap<>();
        List<FeeTemplate> list = getList();
        if (null == list)
            return map;
        for (FeeTemplate feeTemplate : list)
            map.put(feeTemplate.getFeeTempId(), feeTemplate);
        return map;
    }

    /**
     * save, update and delete each return true unless xUtils throws a DbException. They do not
     * report how many rows were affected.
     */
    public static boolean save(FeeTemplate feeTemplate) {
        boolean isSuccess = true;
        try {
            DataBaseHelper.getDbUtils().save(feeTemplate);
        } catch (DbException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static boolean update(FeeTemplate feeTemplate) {
        boolean isSuccess = true;
        try {
            DataBaseHelper.getDbUtils().update(feeTemplate);
        } catch (DbException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static boolean delete(FeeTemplate feeTemplate) {
        boolean isSuccess = true;
        try {
            DataBaseHelper.getDbUtils().delete(feeTemplate);
        } catch (DbException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    //根据房源或者系统获取费用模板
    public static List<FeeTemplate> getFeeTemplateByHouseOrSys(House house) {
        // Joins templates to the per-house link table. A non-null house selects its own rows, with
        // HouseId bound as a parameter. A null house selects the system set stored under HouseId
        // 0. Rows are ordered by type, then name, and FloorPrice is copied as well as the reading
        // and money columns.
        List<FeeTemplate> templates = new ArrayList<>();
        try {
            StringBuilder fields = new StringBuilder();
            fields.append(" select f.FeeTempId,f.ItemName  ,f.ItemType  ,f.LastValue  ,f.ThisValue  ,f.ItemMoney  ,f.ItemPrice  ,f.ItemUnit  ,f.FloorPrice ");
            fields.append("from T_FeeTemplate f inner join  T_HouseBillTemplate h on (f.FeeTempId==h.FeeTempId) ");
            if (house != null)
                fields.append("" + "WHERE h.HouseId=?");
            else
                fields.append("WHERE h.HouseId=0");
            fields.append(" order by f.ItemType asc,f.ItemName asc  ");
            SqlInfo sq = new SqlInfo(fields.toString());
            // The bind argument may only be added when the SQL contains the ? placeholder, which
            // is why this repeats the null test used when building the WHERE clause.
            if (house != null)
                sq.addBindArg(new KeyValue("HouseId", house.getId()));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sq);
            while (cursor.moveToNext()) {
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempId(cursor.getInt(cursor.getColumnIndex("feeTempId")));
                feeTemplate.setFeeTempName(cursor.getString(cursor.getColumnIndex("ItemName")));
                feeTemplate.setFeeTempType(cursor.getInt(cursor.getColumnIndex("ItemType")));
                feeTemplate.setFeeTempLastValue(cursor.getDouble(cursor.getColumnIndex("LastValue")));
                feeTemplate.setFeeTempThisValue(cursor.getDouble(cursor.getColumnIndex("ThisValue")));
                feeTemplate.setFeeTempValue(cursor.getDouble(cursor.getColumnIndex("ItemMoney")));
                feeTemplate.setFeeTempPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                feeTemplate.setFeeTempUnit(cursor.getInt(cursor.getColumnIndex("ItemUnit")));
                feeTemplate.setFloorPrice(cursor.getDouble(cursor.getColumnIndex("FloorPrice")));
                templates.add(feeTemplate);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return templates;
    }

    //根据房源获取模板
    public static List<FeeTemplate> getByFeeTemplateByHouseRoom(House house, Room room) {
        // Returns null, not an empty list, when the house has its isUseFeeTemplate flag set, so
        // callers must check for null before iterating. House must be non-null because the flag is
        // read first.
        if (house.isUseFeeTemplate())
            return null;
        List<FeeTemplate> templates = new ArrayList<>();
        try {
            StringBuilder field = new StringBuilder();
            field.append(" select f.FeeTempId,f.ItemName  ,f.ItemType  ,f.LastValue  ,f.ThisValue  ,f.ItemMoney  ,f.ItemPrice  ,f.ItemUnit ");
            field.append(" from T_FeeTemplate f inner join  T_HouseBillTemplate h on (f.FeeTempId==h.FeeTempId)  ");
            field.append(" WHERE h.HouseId=?");
            field.append(" order by f.ItemType asc,f.ItemName asc  ");
            // This literal query is the one executed first: it selects the house's own template
            // rows through the bound HouseId.
            String s = " select f.FeeTempId,f.ItemName  ,f.ItemType  ,f.LastValue  ,f.ThisValue  ,f.ItemMoney  ,f.ItemPrice  ,f.ItemUnit  from T_FeeTemplate f inner join  T_HouseBillTemplate h on (f.FeeTempId==h.FeeTempId)   WHERE h.HouseId=? order by f.ItemType asc,f.ItemName asc  ";
            SqlInfo sqlInfo = new SqlInfo(s);
            sqlInfo.addBindArg(new KeyValue("HouseId", house.getId()));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // 房源没有自己的模板时使用系统模板
            if (cursor.getCount() == 0)
                sqlInfo = new SqlInfo(" select f.FeeTempId,f.ItemName  ,f.ItemType  ,f.LastValue  ,f.ThisValue  ,f.ItemMoney  ,f.ItemPrice  ,f.ItemUnit  from T_FeeTemplate f inner join  T_HouseBillTemplate h on (f.FeeTempId==h.FeeTempId)   WHERE h.HouseId= 0 order by f.ItemType asc,f.ItemName asc  ");
            // The first cursor only serves the emptiness check, so it is closed. The chosen query,
            // either the house's own or the HouseId 0 fallback, then runs again to read the rows.
            cursor.close();
            cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // FloorPrice is not selected in this query, so it stays at its default on these
            // objects.
            while (cursor.moveToNext()) {
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempId(cursor.getInt(cursor.getColumnIndex("FeeTempId")));
                feeTemplate.setFeeTempName(cursor.getString(cursor.getColumnIndex("ItemName")));
                feeTemplate.setFeeTempType(cursor.getInt(cursor.getColumnIndex("ItemType")));
                feeTemplate.setFeeTempLastValue(cursor.getDouble(cursor.getColumnIndex("LastValue")));
                feeTemplate.setFeeTempThisValue(cursor.getDouble(cursor.getColumnIndex("ThisValue")));
                feeTemplate.setFeeTempValue(cursor.getDouble(cursor.getColumnIndex("ItemMoney")));
                feeTemplate.setFeeTempPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                feeTemplate.setFeeTempUnit(cursor.getInt(cursor.getColumnIndex("ItemUnit")));
                templates.add(feeTemplate);
            }
            cursor.close();
            // History values are merged only when at least one template was found. Room must then
            // be non-null because its id is read.
            if (templates.size() > 0) {
                List<FeeTemplate> templates1 = HistoryRoomTableValueDao.getHistoryRoomTableFeeTempList(room.getId());
                if (templates1 != null && templates1.size() > 0) {
                    // Maps FeeTempId to the room's recorded this-value. For each reading-type
                    // template with a history entry, both this and last value are set to that
                    // number. For example, history id 3 -> 120.5 makes template 3 have last = this
                    // = 120.5. Reading templates without history, and all other types, keep their
                    // stored values.
                    Map<Integer, Double> historyValues = new HashMap<>();
                    for (FeeTemplate feeTemplate : templates1)
                        historyValues.put(feeTemplate.getFeeTempId(), feeTemplate.getFeeTempThisValue());
                    for (FeeTemplate feeTemplate : templates) {
                        if (feeTemplate.getFeeTempType() == FeeTemplate.type_reading) {
                            Double value = historyValues.get(feeTemplate.getFeeTempId());
                            if (value == null)
                                continue;
                            feeTemplate.setFeeTempThisValue(value);
                            feeTemplate.setFeeTempLastValue(value);
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return templates;
    }


    //根据房源获取模板
    public static List<FeeTemplate> getFeeTemplateByHouse1(String houseId) {
        // Walks from templates through bill fees, bills, customers and rooms to the house. It
        // keeps templates that appear with FeeTempType 1 in bills whose toAccount is 0 for the
        // given house id. DISTINCT removes repeats when one template occurs in several bills, and
        // results are ordered by FeeTempId descending.
        List<FeeTemplate> templates = new ArrayList<>();
        try {
            StringBuilder fields = new StringBuilder();
            fields.append(" select DISTINCT f.feeTempId,f.ItemName  ,f.ItemType  ,f.LastValue  ,f.ThisValue  ,f.ItemMoney  ,f.ItemPrice  ,f.ItemUnit ");
            fields.append(" from T_FeeTemplate f ");
            fields.append(" inner join T_BillFee bf on (f.feeTempId=bf.FeeTempId) ");
            fields.append(" inner join T_BILL b on (bf.billId==b.id)  ");
            fields.append(" inner join T_CUSTOMER c on(b.customerId=c.id) ");
            fields.append(" inner join T_ROOM r on(c.roomId=r.id)");
            fields.append(" inner join  T_HOUSE h on(r.houseId=h.id) ");
            fields.append(" WHERE b.toAccount=0 ");
            fields.append(" AND  h.id=? and bf.FeeTempType=1");
            fields.append(" order by f.FeeTempId desc  ");
            SqlInfo sqlInfo = new SqlInfo(fields.toString());
            sqlInfo.addBindArg(new KeyValue("id", houseId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempId(cursor.getInt(cursor.getColumnIndex("feeTempId")));
                feeTemplate.setFeeTempName(cursor.getString(cursor.getColumnIndex("ItemName")));
                feeTemplate.setFeeTempType(cursor.getInt(cursor.getColumnIndex("ItemType")));
                feeTemplate.setFeeTempLastValue(cursor.getDouble(cursor.getColumnIndex("LastValue")));
                feeTemplate.setFeeTempThisValue(cursor.getDouble(cursor.getColumnIndex("ThisValue")));
                feeTemplate.setFeeTempValue(cursor.getDouble(cursor.getColumnIndex("ItemMoney")));
                feeTemplate.setFeeTempPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                feeTemplate.setFeeTempUnit(cursor.getInt(cursor.getColumnIndex("ItemUnit")));
                templates.add(feeTemplate);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return templates;
    }


    //根据房源获取模板
    public static List<FeeTemplate> getFeeTemplateByHouse(String houseId,boolean isRent) {
        // Collects fee name, type and unit from the bill fees of toAccount 0 bills whose
        // customer's room belongs to the house. With isRent set only fee type 1 is included;
        // otherwise types 0, 1 and 2 are included. Rows are ordered by type descending.
        List<FeeTemplate> templates = new ArrayList<>();
        try {
            StringBuilder fields = new StringBuilder();
            fields.append(" select DISTINCT bf.FeeTempName,bf.FeeTempType,bf.FeeTempUnit ");
            fields.append(" from  T_BillFee bf ");
            fields.append(" inner join T_BILL b on (bf.billId==b.id)  ");
            fields.append(" inner join T_CUSTOMER c on(b.customerId=c.id) ");
            fields.append(" inner join T_ROOM r on(c.roomId=r.id) ");
            fields.append(" WHERE b.toAccount=0 ");
            fields.append(" AND  r.houseid=?");
            if (isRent)
                fields.append(" and bf.feeTempType=1");
            else
                fields.append(" and (bf.feeTempType =1 or bf.feeTempType =2 or bf.feeTempType =0)");
            fields.append(" order by bf.FeeTempType desc");
            // Writes the full SQL text to the logger at error level on every call.
            Logger.e(fields.toString());
            SqlInfo sqlInfo = new SqlInfo(fields.toString());
            sqlInfo.addBindArg(new KeyValue("houseid", houseId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // 按 名称+类型 去重
            List<String> names = new ArrayList<>();
            while (cursor.moveToNext()) {
                // DISTINCT also covers the unit, so one name and type with two units gives two
                // rows, and this name_key_type key keeps only the first. For example, rows (Water,
                // 2, unit 1) then (Water, 2, unit 3) both make the key Water_key_2, so only the
                // unit 1 row is returned.
                String key=cursor.getString(cursor.getColumnIndex("FeeTempName"))+"_key_"+cursor.getInt(cursor.getColumnIndex("FeeTempType"));
                if(names.contains(key))
                    continue;
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempName(cursor.getString(cursor.getColumnIndex("FeeTempName")));
                feeTemplate.setFeeTempType(cursor.getInt(cursor.getColumnIndex("FeeTempType")));
                feeTemplate.setFeeTempUnit(cursor.getInt(cursor.getColumnIndex("FeeTempUnit")));
                templates.add(feeTemplate);
                names.add(key);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return templates;
    }

    //保存隐藏的费用名称
    public static boolean saveHideFeeTempLate(int feeTempHideId, String itemName) {
        boolean isSuccess = false;
        try {
            // The values are written into the SQL text directly. Single quotes in the name are
            // doubled so a name such as it's stays one string literal. A null name is concatenated
            // as the text null. Any DbException leaves the result false.
            String escapedName = itemName == null ? null : itemName.replace("'", "''");
            StringBuilder senSql = new StringBuilder();
            senSql.append("INSERT INTO FeeTemplateHide (FeeTempHideId,ItemName) VALUES ");
            senSql.append("('" + feeTempHideId + "','" + escapedName + "')");
            SqlInfo sq = new SqlInfo(senSql.toString());
            DataBaseHelper.getDbUtils().execNonQuery(sq);
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    //删除隐藏的费用名称
    public static boolean deleteHideFeeTempLate(FeeTemplate feeTemplate) {
        boolean isSuccess = false;
        try {
            // Removes every hidden row with this template's name, so the name shows again in
            // getListByName and getFeesByType.
            DataBaseHelper.getDbUtils().delete(FeeTemplateHide.class, WhereBuilder.b("ItemName", "=", feeTemplate.getFeeTempName()));
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
