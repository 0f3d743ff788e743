/*
 * Reads and writes bill cost items through the shared DbManager from DataBaseHelper. Each method
 * catches DbException itself, so callers get null or false instead of an exception. The lookups
 * filter by itemType and sort by orderNum. The list update replaces the whole T_BILLCOSTITEM table
 * inside one SQLite transaction.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.BillCostItem;

/**
 * 账单费用项目Dao
 */
public class BillCostItemDao {


    /**
     * 获取指定类型的ItemList(itemType：为0则获取所有)
     */
    public static List<BillCostItem> getListByType(int itemType) {
        List<BillCostItem> list = null;
        try {
            DbManager db = DataBaseHelper.getDbUtils();
            // A positive itemType keeps only that type, and zero or a negative value returns every
            // item. The false flag to orderBy means not descending, so orderNum sorts ascending.
            list = itemType > 0 ? db.selector(BillCostItem.class).where("itemType","=", itemType).orderBy("orderNum", false).findAll() :
                db.selector(BillCostItem.class).orderBy("orderNum", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The list stays null if the query throws, so callers must check for null.
        return list;
    }


    /**
     * 获取除指定类型的ItemList(itemType：为0则获取所有)
     */
    public static List<BillCostItem> getListByNotType(int itemType) {
        List<BillCostItem> list = null;
        try {
            DbManager db = DataBaseHelper.getDbUtils();
            // This follows the same rule as getListByType but excludes the given type. For
            // example, itemType 2 returns items of every other type, while 0 returns all items.
            list = itemType > 0 ? db.selector(BillCostItem.class).where("itemType","!=", itemType).orderBy("orderNum", false).findAll() :
                    db.selector(BillCostItem.class).orderBy("orderNum", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新费用项目
     */
    public static boolean update(BillCostItem item) {
        try {
            // save inserts the item as a new row.
            DataBaseHelper.getDbUtils().save(item);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新费用项目
     */
    public static boolean update(List<BillCostItem> itemList) {
        boolean result = false;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqdb = db.getDatabase();
        try{
            // The delete and every saveOrUpdate run inside this transaction, so a failure leaves
            // the table as it was.
            sqdb.beginTransaction();
            // Every row is cleared first, so any item missing from itemList is removed. A null or
            // empty list leaves the table empty.
            db.execNonQuery(" DELETE FROM T_BILLCOSTITEM ");

            if(itemList!=null && itemList.size()>0){
                for (BillCostItem item : itemList){
                    db.saveOrUpdate(item);
                }
            }

            sqdb.setTransactionSuccessful();
            result = true;
        }catch (DbException e){
            result = false;
            e.printStackTrace();
        }finally {
            // This runs on both success and failure. If setTransactionSuccessful was not reached,
            // the work rolls back.
            sqdb.endTransaction();
        }

        return result;
    }

    /**
     * 删除费用项目
     */
    public static boolean delete(BillCostItem item) {
        try {
            DataBaseHelper.getDbUtils().delete(item);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除费用项目
     */
    public static boolean delete(List<BillCostItem> itemList) {
        try {
            DataBaseHelper.getDbUtils().delete(itemList);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

}
