/*
 * Stores downloaded records in the local database, each parent together with the child list it
 * carries. A customer is saved with its cost items and pictures, a house with its pictures, a bill
 * with its cost items and a customer history with its pictures. Every method opens a transaction
 * on the DbManager's SQLiteDatabase and calls saveOrUpdate on the parent and then on each child.
 * It marks the transaction successful only after all writes. A DbException prints its stack trace
 * and returns false, and endTransaction in the finally block then rolls back the parent and any
 * children already written. Null or empty child lists are skipped.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;

public class DownLoadDao {

    /**
     * 保存租客
     * @param item
     * @return
     */

    public static boolean saveCustomer(Customer item){

        DbManager dbManager=DataBaseHelper.getDbUtils();
        SQLiteDatabase db=dbManager.getDatabase();


        try {
            db.beginTransaction();
            //保存或更新租客
            dbManager.saveOrUpdate(item);
            // Children are stored as they arrive; this method sets no link fields on them, so
            // whatever ids they carry are kept unchanged.
            List<CustomerBillCostItem> costItems= item.costItems;
            List<Picture> pics=item.pics;
            if(costItems!=null&&costItems.size()>0){
                for(CustomerBillCostItem costItem:costItems){
                    dbManager.saveOrUpdate(costItem);
                }
            }
            if(pics!=null&&pics.size()>0){
                for(Picture picItem:pics){
                    dbManager.saveOrUpdate(picItem);
                }
            }
            db.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return  false;
        }
        finally {
            // Runs on both paths. Without setTransactionSuccessful, it rolls back the customer and
            // its children together.
            db.endTransaction();
        }

        return true;
    }

    /**
     * 保存房源
     * @param item
     * @return
     */

    public static boolean saveHouse(House item){

        DbManager dbManager=DataBaseHelper.getDbUtils();
        SQLiteDatabase db=dbManager.getDatabase();


        try {
            db.beginTransaction();
            //保存或更新房源
            dbManager.saveOrUpdate(item);


            List<Picture> pics=item.pics;


            // A house with no pictures still has its own row saved or updated.
            if(pics!=null&&pics.size()>0){
                for(Picture picItem:pics){
                    dbManager.saveOrUpdate(picItem);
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
    /**
     * 保存账单
     * @param item
     * @return
     */

    public static boolean saveBill(Bill item){

        DbManager dbManager=DataBaseHelper.getDbUtils();
        SQLiteDatabase db=dbManager.getDatabase();


        try {
            db.beginTransaction();
            //保存或更新账单
            dbManager.saveOrUpdate(item);


            List<CustomerBillCostItem> costItems= item.costItems;


            // A bill with no cost items still has the bill row itself saved or updated.
            if(costItems!=null&&costItems.size()>0){
                for(CustomerBillCostItem costItem:costItems){
                    dbManager.saveOrUpdate(costItem);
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

    /**
     * Follows the same pattern as saveHouse, for a customer history record and its pictures.
     */
    public static boolean saveCustomerHistory(CustomerHistory item ){


        DbManager dbManager=DataBaseHelper.getDbUtils();
        SQLiteDatabase db=dbManager.getDatabase();


        try {
            db.beginTransaction();
            //保存或更新租客历史
            dbManager.saveOrUpdate(item);


            List<Picture> pics=item.pics;


            if(pics!=null&&pics.size()>0){
                for(Picture picItem:pics){
                    dbManager.saveOrUpdate(picItem);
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
}
