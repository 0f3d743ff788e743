/*
 * Stores notices and their recipient rows in T_NOTICECUSTOMER, which link back to a notice through
 * noticeId. The reads list notices newest first, fetch one notice by id, or rebuild each recipient
 * with its customer, room and house from a four-table join. save and delete change the notice and
 * its recipients together in one SQLite transaction. On a DbException neither part is changed and
 * the method returns false.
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
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Notice;
import brivario.project.rentalhouse.app.entity.NoticeCustomer;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 消息DAO
 */

public class NoticeDao {
    /**
     * 获取消息列表
     *
     * @return
     */
    public static List<Notice> getList() {
        // The list stays null if the query throws.
        List<Notice> list = null;
        try {
            // The true flag sorts sendTime in descending order, so the newest notice comes first.
            list = DataBaseHelper.getDbUtils().selector(Notice.class).orderBy("sendTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 获取消息
     *
     * @return
     */
    public static Notice getById(String noticeId) {
        Notice notice = null;
        try {
            // The notice stays null if the lookup throws.
            notice = DataBaseHelper.getDbUtils().findById(Notice.class, noticeId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return notice;
    }


    /**
     * 根据消息ID 获取接收租客列表
     *
     * @return List<NoticeCustomer>
     */
    public static List<NoticeCustomer> getNoticeCustomerList(String noticeId) {
        List<NoticeCustomer> noticeCustomerList = new ArrayList<NoticeCustomer>();
        // The cursor is declared outside the try so the finally block can close it. It stays null
        // if execQuery throws, which is why the finally block checks for null.
        Cursor cur = null;
        try {
            String markWhere = "";
            markWhere +=" where nc.noticeId=?";//信息ID

            // The inner joins drop any recipient whose customer, room or house row is missing.
            // Results are sorted by customer name, descending.
            String strSql = "select " +
                    " nc.id ncid ,nc.tenantId,nc.readTime,nc.status," +
                    "c.id cid,c.name cname," +
                    "r.id rid,r.roomName," +
                    "h.id hid,h.houseName " +

                    " from T_NOTICECUSTOMER nc " +
                    " inner join  T_CUSTOMER c on(nc.customerId=c.id) " +
                    " inner join T_ROOM r on(c.roomId=r.id)" +
                    " inner join  T_HOUSE h on(r.houseId=h.id) " +
                    markWhere+" ORDER BY c.name desc ";
            SqlInfo sqlInfo = new SqlInfo(strSql);
            sqlInfo.addBindArg(new KeyValue("noticeId", noticeId));
            cur = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
                // Column indexes are looked up once, before the loop, rather than for every row.
                int _ncd = cur.getColumnIndex("ncid");
                int _tenantId = cur.getColumnIndex("tenantId");
                int _redid = cur.getColumnIndex("readTime");
                int _status = cur.getColumnIndex("status");
                int _cid = cur.getColumnIndex("cid");
                int _cname = cur.getColumnIndex("cname");
                int _rid = cur.getColumnIndex("rid");
                int _rname = cur.getColumnIndex("roomName");
                int _hid = cur.getColumnIndex("hid");
                int _hname = cur.getColumnIndex("houseName");
                NoticeCustomer noticeCustomer;
                Customer customer;
                Room room;
                House house;
            while (cur.moveToNext()) {

                String ncd = cur.getString(_ncd);
                String tenantId = cur.getString(_tenantId);
                String redid = cur.getString(_redid);
                int status = cur.getInt(_status);

                String cid = cur.getString(_cid);
                String cname = cur.getString(_cname);
                String rid = cur.getString(_rid);
                String rname = cur.getString(_rname);
                String hid = cur.getString(_hid);
                String hname = cur.getString(_hname);

                noticeCustomer = new NoticeCustomer();
                customer = new Customer();
                room = new Room();
                house = new House();
                // The objects are chained recipient to customer, customer to room and room to
                // house, so a caller can reach the house name from a recipient.
                noticeCustomer.customer = customer;
                customer.room = room;
                room.house = house;

                noticeCustomer.setId(ncd);
                noticeCustomer.setTenantId(tenantId);
                noticeCustomer.setReadTime(redid);
                noticeCustomer.setStatus(status);

                customer.setId(cid);
                customer.setName(cname);
                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);

                noticeCustomerList.add(noticeCustomer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return noticeCustomerList;
    }

    /**
     * 保存消息
     *
     * @return
     */
    public static boolean save(Notice notice) {
        boolean result = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();
        try{
            db.beginTransaction();
            // Each recipient gets notice.getId() as its noticeId before its own saveOrUpdate. A
            // null or empty recipient list saves only the notice.
            dbManager.saveOrUpdate(notice);

            List<NoticeCustomer> nclist = notice.noticeCustomerList;

            if (nclist != null && nclist.size() > 0) {
                for (NoticeCustomer nc : nclist){
                    nc.setNoticeId(notice.getId());
                    dbManager.saveOrUpdate(nc);
                }
            }
            db.setTransactionSuccessful();
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * 删除消息
     *
     * @return
     */
    public static boolean delete(Notice notice) {
        boolean result = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();
        try{
            db.beginTransaction();
            // The notice row is deleted by its id rather than as an entity, and then every
            // recipient row pointing at this notice is removed.
            dbManager.delete(Notice.class,WhereBuilder.b("id", "=", notice.getId()));
            dbManager.delete(NoticeCustomer.class,WhereBuilder.b("noticeId", "=", notice.getId()));
            db.setTransactionSuccessful();
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return result;
    }

}
