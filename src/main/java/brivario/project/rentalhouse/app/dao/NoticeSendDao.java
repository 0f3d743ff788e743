/*
 * Static data access for notice sends and their child rows, all through the shared xUtils
 * DbManager from DataBaseHelper. A send row is linked to its detail and tenant rows by
 * NoticeSendId. Saving and deleting cover all three tables in one SQLite transaction, begun on the
 * manager's underlying database. The readers catch DbException, print it and return an empty list
 * or null, so callers cannot tell a failure from having no data. Only isHasNoticeSendTenant and
 * the two batch save helpers let DbException reach the caller.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;

public class NoticeSendDao {

    /**
     * Saves the send, then its details, then its tenant rows, all in one transaction. A
     * DbException at any step returns false, and rows written by the earlier steps are rolled back.
     */
    public static boolean saveNoticeSend(NoticeSend ns) {
        boolean success = true;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            DataBaseHelper.getDbUtils().save(ns);
            saveNoticeSendDetail(db, ns.noticeSendDetails);
            saveNoticeSendTenant(db, ns.noticeSendTenants);
            // Reached only when all three saves succeed; endTransaction in finally commits only if
            // this flag was set, otherwise it discards every row written above.
            database.setTransactionSuccessful();
        } catch (DbException e) {
            success = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return success;

    }

    // 批量保存发送明细
    public static void saveNoticeSendDetail(DbManager db, List<NoticeSendDetail> noticeSendDetails) throws DbException {
        // A null manager falls back to the shared one, so the method can be called outside
        // saveNoticeSend; saveNoticeSendTenant has no such fallback and needs a non-null db.
        if(db==null){
            db = DataBaseHelper.getDbUtils();
        }
        db.save(noticeSendDetails);
    }

    public static void saveNoticeSendTenant(DbManager db, List<NoticeSendTenant> noticeSendTenant) throws
            DbException {
        db.save(noticeSendTenant);
    }

    /**
     * 获取发送信息
     * */
    public static List<NoticeSend> getNoticeSends() {
        List<NoticeSend> result = new ArrayList<>();
        try {
            // Passing true to orderBy sorts descending, so the newest SendTime comes first; on
            // DbException the empty list from above is returned.
            result = DataBaseHelper.getDbUtils().selector(NoticeSend.class).orderBy("SendTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据Id获取发送信息
     * @param id
     * @return
     */
    public static NoticeSend getNoticeSendById(int id) {
        NoticeSend ns = null;
        try {
            // Returns the first row matching the id, or the null set above if the query throws.
            ns = DataBaseHelper.getDbUtils().selector(NoticeSend.class).where("NoticeSendId", "=", id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ns;
    }

    // 删除发送通知
    public static boolean deleteSend(int deleteId) {
        List<NoticeSendDetail> sendDetails = new ArrayList<>();
        List<NoticeSendTenant> sendTenants = new ArrayList<>();
        boolean success = true;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // The parent row is deleted first, then the children are looked up by the same id
            // inside the open transaction.
            db.delete(NoticeSend.class, WhereBuilder.b("NoticeSendId", "=", deleteId));
            // These helpers catch their own DbException and return an empty list, so a failed
            // lookup leaves the children in place without rolling back the parent delete.
            sendDetails = getSendDetailsById(deleteId);
            sendTenants = getNoticeSendTenants(deleteId);
            for (NoticeSendDetail sd : sendDetails) {
                // Every row fetched above carries deleteId, so the first pass deletes all matching
                // rows and later passes match nothing.
                db.delete(NoticeSendDetail.class, WhereBuilder.b("NoticeSendId", "=", sd.getNoticeSendId()));
            }
            for (NoticeSendTenant sd : sendTenants) {
                db.delete(NoticeSendTenant.class, WhereBuilder.b("NoticeSendId", "=", sd.getNoticeSendId()));
            }
            database.setTransactionSuccessful();

        } catch (DbException e) {
            success = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return success;
    }

    /**
     * 获取发送租客记录
     * @param noticeSendId
     * @return
     */
    public static List<NoticeSendTenant> getNoticeSendTenants(int noticeSendId) {
        List<NoticeSendTenant> result = new ArrayList<>();
        try {
            result = DataBaseHelper.getDbUtils().selector(NoticeSendTenant.class).where("NoticeSendId", "=", noticeSendId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取发送明细
     * */
    public static List<NoticeSendDetail> getSendDetailsById(int noticeSendId) {
        List<NoticeSendDetail> result = new ArrayList<>();
        try {
            result = DataBaseHelper.getDbUtils().selector(NoticeSendDetail.class).where("NoticeSendId", "=", noticeSendId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新租客微信通知状态
     *
     * */
    public static boolean updNoticeTenantStatus(NoticeSendTenant noticeSendTenant) {
        boolean success=false;
        try {
            // Updates the row by the entity's id; the result is true only if no DbException was
            // thrown.
            DataBaseHelper.getDbUtils().update(noticeSendTenant);
            success=true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns true when no T_NoticeSendTenant row has both the given TenantId and NoticeSendId,
     * and false when one exists; for example, a tenant already recorded on that send gives false.
     */
    public static boolean isHasNoticeSendTenant(NoticeSendTenant noticeSendTenant) throws DbException {

        String sql = "SELECT * from T_NoticeSendTenant where TenantId=? and NoticeSendId =?";
        SqlInfo sqlInfo = new SqlInfo(sql);
        // The bind arguments fill the two placeholders in order, TenantId first and then
        // NoticeSendId, so their order must match the SQL.
        sqlInfo.addBindArg(new KeyValue("TenantId", noticeSendTenant.getTenantId()));
        sqlInfo.addBindArg(new KeyValue("NoticeSendId", noticeSendTenant.getNoticeSendId()));
        DbModel result = DataBaseHelper.getDbUtils().findDbModelFirst(sqlInfo);
        return result==null?true : false;
    }
}
