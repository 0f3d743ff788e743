/*
 * Static data access for receipt paths, through the shared DataBaseHelper manager. The two readers
 * turn a null or failed findAll into an empty result, so callers always get a non-null list or
 * array. Writes and deletes match rows by ReceiptPathId and report success as a boolean.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.ReceiptPath;

public class ReceiptPathDao {

    public static String[] getAllPath(){
        List<ReceiptPath> paths = new ArrayList<>();
        try {
            paths = DataBaseHelper.getDbUtils().findAll(ReceiptPath.class);
            // findAll can return null here, so it is replaced with an empty list so the loop below
            // always works.
            if (paths == null) paths = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The array holds only the names, in the same order as getAllPaths returns the entities.
        String[] pathArray = new String[paths.size()];
        for(int i =0;i<paths.size();i++){
            pathArray[i] = paths.get(i).getReceiptPathName();
        }
        return pathArray;
    }

    public static List<ReceiptPath> getAllPaths() {
        List<ReceiptPath> paths = new ArrayList<>();
        try {
            paths = DataBaseHelper.getDbUtils().findAll(ReceiptPath.class);
            if (paths == null) paths = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return paths;
    }

    public static boolean saveOrUpdate(boolean saveOrUpdate,ReceiptPath receiptPath){

        try {
           // True inserts or updates the whole entity. False changes only ReceiptPathName on the
           // row with this id and inserts nothing if no row matches.
           if(saveOrUpdate){
               DataBaseHelper.getDbUtils().saveOrUpdate(receiptPath);
           }else{
               DataBaseHelper.getDbUtils().update(ReceiptPath.class, WhereBuilder.b("ReceiptPathId","=", receiptPath.getReceiptPathId()),
                       new KeyValue("ReceiptPathName", receiptPath.getReceiptPathName()));
           }

            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(ReceiptPath path){
        try {
            // Deletes by id only, so the other fields of the passed object are ignored.
            DataBaseHelper.getDbUtils().delete(ReceiptPath.class, WhereBuilder.b("ReceiptPathId","=", path.getReceiptPathId()));
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }
}
