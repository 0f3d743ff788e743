/*
 * Static data access for online rent collection. Pay-info, bank-account and bill-snapshot rows go
 * through the main DataBaseHelper manager. Area, branch and bank-code lookups read a separate
 * database from DataBaseHelper_OnlineBank. Pay-info writes replace the whole table inside a
 * transaction, so getOnlinePayInfo normally finds at most one row. Bill totals and monthly
 * listings use raw SQL with strftime year-month matching.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;

/**
 * 在线收租访问数据维护
 */
public class OlineRentsDao {

    /**
     * Public, mutable static ints; OlineRentsRead has no initializer, so it starts at 0, the same
     * value as OlineRentsToaccount.
     */
    public static int OlineRentsToaccount = 0;
    public static int OlineRentsPay = 1;
    public static int OlineRentsRead;

    /**
     * 更新在线收租银行信息
     * @param onlinePayInfo 
     * @param bankAccount 账号, 可能为空
     * @return boolean 是否成功
     */
    public static boolean openOnlineRents(OnlinePayInfo onlinePayInfo, BankAccount bankAccount){
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sdb = db.getDatabase();
        try {
            sdb.beginTransaction();
            // This call removes every OnlinePayInfo row, so after the save below at most one
            // pay-info row remains.
            db.delete(OnlinePayInfo.class,null); //删除原有onlinePayInfo记录
            db.saveOrUpdate(onlinePayInfo);
            // With a null account the bank rows are left unchanged; otherwise every row with
            // IsOnLine=1 is removed before the new account is saved.
            if(bankAccount!=null){
                db.delete(BankAccount.class,WhereBuilder.b("IsOnLine","=",1));
                db.saveOrUpdate(bankAccount);
            }
            sdb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            // Returning here still runs finally, and since setTransactionSuccessful was skipped,
            // endTransaction rolls back the delete as well as any partial save.
            return false;
        } finally {
            sdb.endTransaction();
        }
        return true;
    }

    /**
     * 更新在线收租用户信息
     * @param onlinePayInfo
     * @return
     */
    public static boolean updateOnlineInfo(OnlinePayInfo onlinePayInfo){

        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sdb = db.getDatabase();
        try {
            sdb.beginTransaction();
            // Same replace-all step as in openOnlineRents, but bank accounts are not touched.
            db.delete(OnlinePayInfo.class,null);
            db.saveOrUpdate(onlinePayInfo);
            sdb.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sdb.endTransaction();
        }
        return true;
    }

    /**
     * 保存在线收租用户信息
     * @param onlinePayInfo
     * @return
     */
    public static boolean saveOnlineInfo(OnlinePayInfo onlinePayInfo) {
        try {
            // A plain insert with no delete first, so calling this while a row exists leaves more
            // than one pay-info row.
            DataBaseHelper.getDbUtils().save(onlinePayInfo);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static OnlinePayInfo getOnlinePayInfo() {
        List<OnlinePayInfo> result = null;
        try {
            result = DataBaseHelper.getDbUtils().findAll(OnlinePayInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Only the first row is returned; null means no row was found or the query failed.
        if(result!=null&&result.size()>0){
            return result.get(0);
        }else{
            return null;
        }
    }

    /**
     * 查询账单快照
     * @param billSnapId
     * @return
     */
    public static BillSnap getBillSnapsById(int billSnapId) {
        BillSnap billSnaps = null;
        try {
            billSnaps = DataBaseHelper.getDbUtils().findById(BillSnap.class,billSnapId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return billSnaps;
    }

    //快照费用明细
    public static List<BillFeeSnap> getBillFeesByBillId(int billId) {
        List<BillFeeSnap> templets = new ArrayList<>();
        try {
            // Fee rows for one snapshot, with false sorting by BillFeeSnapId ascending.
            templets = DataBaseHelper.getDbUtils().selector(BillFeeSnap.class).where("BillSnapId","=",billId).orderBy("BillFeeSnapId",false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return templets;
    }

    public static  BillSnap getBillSnapsByBillId(String billId){
        BillSnap result = null;
        try {
            // Snapshots with Status -1 are excluded, and only the first remaining match is
            // returned.
            result = DataBaseHelper.getDbUtils().selector(BillSnap.class).where("billId", "=", billId).and("Status", "!=", -1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return result;
    }

    //获得月入账也就是统计信息
    public static double getTotalInOrOut(String yearAndMonth){
        double result = 0.0;
        try {
            // AND binds tighter than OR in SQLite, so a row counts if its PayDate month matches,
            // or if its SettlementTime month matches and IsPay is 1; yearAndMonth must be in
            // strftime's year-month form to compare equal.
            String sql = "select sum(settlementMoney) as total from T_BILLSNAP where strftime('%Y-%m', PayDate) = ?" +
                    " or strftime('%Y-%m', SettlementTime) = ? and IsPay = 1";
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("PayDate", yearAndMonth));
            sqlInfo.addBindArg(new KeyValue("SettlementTime", yearAndMonth));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // The aggregate query gives a single row, so the loop reads it once; the result stays
            // 0.0 if the query throws.
            while (cursor.moveToNext()){
                result = cursor.getDouble(cursor.getColumnIndex("total"));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }
    //查询今月所有的账单
    public static List<BillSnap> getBillSnapsByDate(String yearAndMonth){

        List<BillSnap> result = null;
        try {
            // Uses the same filter as getTotalInOrOut, so the listed rows are the ones that total
            // sums, newest PayDate first.
            String sql = "select * from T_BILLSNAP where strftime('%Y-%m', PayDate) = ?" +
                    " or strftime('%Y-%m', SettlementTime) = ? and IsPay = 1 order by PayDate desc";
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("PayDate", yearAndMonth));
            sqlInfo.addBindArg(new KeyValue("SettlementTime", yearAndMonth));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // The list is only created after the query succeeds, so a DbException from execQuery
            // returns null.
            result = new ArrayList<BillSnap>();
            while (cursor.moveToNext()) {
                BillSnap billSnap = new BillSnap();
                // Only these columns are copied, so the other BillSnap fields keep their defaults.
                billSnap.setBillSnapId(cursor.getInt(cursor.getColumnIndex("BillSnapId")));
                billSnap.setHouseName(cursor.getString(cursor.getColumnIndex("HouseName")));
                billSnap.setRoomName(cursor.getString(cursor.getColumnIndex("RoomName")));
                billSnap.setTenantName(cursor.getString(cursor.getColumnIndex("TenantName")));
                billSnap.setPayDate(cursor.getString(cursor.getColumnIndex("PayDate")));
                billSnap.setSettlementTime(cursor.getString(cursor.getColumnIndex("SettlementTime")));
                billSnap.setSettlementMoney(cursor.getInt(cursor.getColumnIndex("SettlementMoney")));
                billSnap.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                result.add(billSnap);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean addBillSnap(BillSnap billSnap) {
        boolean success = true;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // A single saveOrUpdate gains nothing from the transaction beyond rollback of that one
            // write on failure.
            db.saveOrUpdate(billSnap);
            database.setTransactionSuccessful();

        } catch (DbException e) {
            success = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return success;
    }



    //from bankDb (查询地区)
    public static List<OnlineRentsArea> getAreaByCode(String code) {
        // Reads the separate online-bank database; it returns the children of the given ParentCode
        // ordered by AreaCode, or null on any Exception.
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        List<OnlineRentsArea> areas = null;
        try {
            areas = db.selector(OnlineRentsArea.class).where(WhereBuilder.b("ParentCode","=",code)).orderBy("AreaCode").findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return areas;
    }

   /**查询"地区对应某一支行"的银行编码**/
    public static List<AreaBankCode> getAreaBankCode(OnlineRentsArea area,String bankName) {
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        List<AreaBankCode> areaBankCodes = null;
        try {
            // No wildcards are added, so unless callers include % each LIKE acts as an equality
            // test that ignores ASCII case; a null area throws inside the try, and the method then
            // returns null.
            areaBankCodes = db.selector(AreaBankCode.class).where(WhereBuilder.b("Province", "like", area.getProvinceName()).
                    and("City","like",area.getAreaName()).and("BranchName","like",bankName)).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areaBankCodes;
    }
    public static OnlineRentsArea getAreaById(String id) {
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        OnlineRentsArea area = null;
        try {
            area = db.findById(OnlineRentsArea.class, id);
            // ParentCode "-1" marks a top-level area; the walk goes up at most two levels from the
            // area.
            if (area != null && !area.getParentCode().equals("-1")) {
                OnlineRentsArea parent = db.selector(OnlineRentsArea.class).where("AreaCode", "=", area.getParentCode()).findFirst();
                area.setParent(parent);
                // If the parent has its own parent, that grandparent is attached to the parent. If
                // the parent is top level, the area is one level below the top, and the parent's
                // name is copied as the province name.
                if (parent != null && !parent.getParentCode().equals("-1")) {
                    parent.setParent(db.selector(OnlineRentsArea.class).where("AreaCode", "=", parent.getParentCode()).findFirst()); //省份
                } else {
                    area.setProvinceName(parent.getAreaName());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return area;
    }

    public static int getBankCode(String bankName) {
        int result = 0;
        DbManager dbUtils = DataBaseHelper_OnlineBank.getDbUtils();
        try {
            String sql="select bankCode from bankinfo left join Pay_SysBank on bankInfo.Sys_BankId = Pay_SysBank.sys_bankId " +
                    "  left join bankCode on bankCode.sys_bankId=pay_sysBank.sys_bankId where bankName = ?";

            // Uses the raw SQLiteDatabase with a bound argument instead of the xUtils selector,
            // because the query joins three tables.
            Cursor cursor = dbUtils.getDatabase().rawQuery(sql,new String[]{bankName});
            // Only the first joined row is read; 0 is returned when there is no row or the query
            // fails.
            if(cursor!=null&&cursor.moveToNext()){
                result = cursor.getInt(cursor.getColumnIndex("BankCode"));
            }
            if(cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }



}
