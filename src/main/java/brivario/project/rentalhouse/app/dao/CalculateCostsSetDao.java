/*
 * Reads and writes fee calculation settings (CalculateCostsSet rows) through the shared DbManager
 * from DataBaseHelper. Lookups return null when nothing matches or a DbException occurs, and
 * writes report success as a boolean after printing the stack trace. The list update matches rows
 * by costName, so saving the same cost again overwrites its row instead of adding a new one. The
 * single-item update wraps its argument in a list and reuses that path.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;

/**
 * 用途：费用计算设置表
 */
public class CalculateCostsSetDao {

    public static List<CalculateCostsSet> getList(){

        // Stays null if findAll throws, so callers have to check for null.
        List<CalculateCostsSet> resultList=null;

        try {
            resultList= DataBaseHelper.getDbUtils().findAll(CalculateCostsSet.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }



    public static boolean save(List<CalculateCostsSet> bistList){
        try {
          DataBaseHelper.getDbUtils().save(bistList);

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 通过名称寻找
     * @param readingName
     * @return
     */
    public static CalculateCostsSet getByReadingName(String readingName){
        CalculateCostsSet result = null;
        try {
            // Filters on the column named readingNane and returns the first matching row, or null.
            result = DataBaseHelper.getDbUtils().selector(CalculateCostsSet.class).where("readingNane","=",readingName).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存或更新数据
     * @param list
     * @return
     */
    public static boolean update(List<CalculateCostsSet> list){

        DbManager dbManager =  DataBaseHelper.getDbUtils();
        SQLiteDatabase db= dbManager.getDatabase();
        try {
            // All writes share one transaction. If any saveOrUpdate throws, endTransaction runs
            // without setTransactionSuccessful, and every earlier write in the loop is rolled
            // back.
            db.beginTransaction();
            for(CalculateCostsSet item:list){
                CalculateCostsSet temp = DataBaseHelper.getDbUtils().selector(CalculateCostsSet.class).where("costName","=",item.getCostName()).findFirst();
                if(temp==null) {
                    dbManager.saveOrUpdate(item);
                }else{
                    // Copying the stored id onto the incoming item makes saveOrUpdate update that
                    // row. For example, an item whose costName already exists with id 5 overwrites
                    // row 5 rather than inserting a second row.
                    item.setId(temp.getId());
                    dbManager.saveOrUpdate(item);
                }
            }

            db.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return  false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }


    public static boolean update(CalculateCostsSet item){

        // A null item returns false and never reaches the list path.
        if(item==null) return false;
        List<CalculateCostsSet> list = new ArrayList<>();
        list.add(item);
        return update(list);
    }
}
