/*
 * Queries and maintains rooms together with the rows that refer to them: pictures, equipment
 * items, highlights, requirements, customers, bills and fees. Simple reads use xUtils selectors.
 * Reads that need joins or counts run raw SQL and map each cursor row into Room and House objects
 * by column index. save, update and delete open a SQLite transaction on the DbManager's database
 * and pass that same DbManager to the helper DAOs, so a DbException anywhere skips
 * setTransactionSuccessful and endTransaction rolls every step back. Each method catches
 * DbException, prints it and returns what it has (null, a list, zero or false) instead of
 * throwing.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomTableNumber;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 房间
 */

public class RoomDao {

    /**
     * 根据id获取房间信息
     *
     * @param id 房间 id
     * @return 返回房间
     */
    public static Room getById(String id) {
        // Returns null when no room has this id or when the lookup throws.
        Room result = null;
        try {
            result = DataBaseHelper.getDbUtils().findById(Room.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The list starts empty rather than null, so a house with no rooms yields an empty list, and a
     * failure returns whatever rows were already read.
     */
    public static List<Room> getList(House house) {
        List<Room> result = new ArrayList<>();
        try {
            String houseId = house.getId();
            // Left joins customers and rent listings, then groups by room. The CASE turns the
            // single all-null customer row of an empty room into 0, so customerCount counts the
            // joined customer rows; a room with two customers and no listing gives 2. Rooms are
            // ordered by orderNum descending, then oldest createTime first.
            SqlInfo sqlInfo = new SqlInfo("select  r.id rid ,r.roomName,r.bedroom,r.livingroom,r.toilets,r.rent,t.status,SUM(CASE when c.id  is null THEN 0 else 1 end ) customerCount " +
                    " from T_ROOM r " +
                    " left join  T_CUSTOMER c on(r.id=c.roomId)" +
                    " left join T_FORRENT t on(r.id=t.roomId)" +
                    " where r.houseId =?" +
                    " GROUP BY r.id  " +
                    " ORDER BY r.orderNum DESC,r.createTime ASC ");
            sqlInfo.addBindArg(new KeyValue("houseId", houseId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // Column indexes are looked up once by alias (rid, customerCount, status) before the
            // loop, so each row is read by position.
            int idx = cursor.getColumnIndex("rid");
            int idx_roomName = cursor.getColumnIndex("roomName");

            int idx_customerCount = cursor.getColumnIndex("customerCount");
            int idx_bedroom = cursor.getColumnIndex("bedroom");
            int idx_livingroom = cursor.getColumnIndex("livingroom");
            int idx_toilets = cursor.getColumnIndex("toilets");
            int idx_rent = cursor.getColumnIndex("rent");
            int idx_release = cursor.getColumnIndex("status");
            while (cursor.moveToNext()) {
                String rid = cursor.getString(idx);
                String roomName = cursor.getString(idx_roomName);
                int customerCount = cursor.getInt(idx_customerCount);
                Room model = new Room();
                model.setId(rid);
                model.setRoomName(roomName);
                // houseId comes from the argument, not the cursor, because the query does not
                // select it.
                model.setHouseId(house.getId());
                model.setBedroom(cursor.getInt(idx_bedroom));
                model.setLivingroom(cursor.getInt(idx_livingroom));
                model.setToilets(cursor.getInt(idx_toilets));
                model.setRent(cursor.getDouble(idx_rent));
                int status = cursor.getInt(idx_release);
                // ForRent status 1 marks the room as released; any other status reads as not
                // released.
                model.setRelease(status == 1 ? true : false);
                model.CustomerCount = customerCount;
                result.add(model);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据房源获取所有房间
     *
     * @param info 房源
     */
    public static List<Room> getListNoCustomer(House info) {
        List<Room> result = null;
        try {
            // Returns every room of the house, with no customer filtering or counts. With desc
            // false, the clause is used as written: orderNum descending, then createTime
            // ascending.
            result = DataBaseHelper.getDbUtils().selector(Room.class).where("houseId", "=", info.getId()).
                    orderBy("orderNum DESC,createTime", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static List<Room> getRoomListById(String hid) {
        List<Room> result = null;
        try {
            // With desc true, the clause becomes orderNum ascending then createTime descending,
            // the reverse of getListNoCustomer.
            result = DataBaseHelper.getDbUtils().selector(Room.class).where("houseId", "=", hid)
                    .orderBy("orderNum ASC,createTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新建房源信息
     */
    public static boolean save(House info, Room roomInfo) {
        boolean result = false;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            // House, room, equipment and pictures are written in one transaction, so a failure on
            // any of them leaves none of them saved.
            sqLiteDatabase.beginTransaction();
            db.saveOrUpdate(info);
            db.saveOrUpdate(roomInfo);
            // The helpers receive the same db and key their rows by roomInfo.getId(), so they join
            // the open transaction.
            RoomItemDao.saveEquipment(db, roomInfo.itemList, roomInfo.getId());
            PictureDao.saveOrUpdatePics(db, roomInfo.pics, roomInfo.getId());
            sqLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // endTransaction in finally commits only if setTransactionSuccessful ran and rolls
            // back otherwise. It also ends the transaction on an unchecked exception.
            sqLiteDatabase.endTransaction();
        }
        return result;
    }


    /**
     * 更新房源信息
     *
     * @param roomInfo 更新房间
     * @param rentInfo 更新的房源
     * @return 是否更新成功
     */
    public static boolean update(House info, Room roomInfo, ForRent rentInfo) {
        boolean result = false;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            db.saveOrUpdate(info);
            db.saveOrUpdate(roomInfo);
            // The rent listing is written together with house and room, so listing changes commit
            // or roll back with them.
            db.saveOrUpdate(rentInfo);

            // 删除配置信息 重新录入配置信息
            RoomItemDao.deleteById(db, roomInfo.getId());
            PictureDao.deletePicById(db, roomInfo.getId());
            HighLightsDao.deleteById(db, roomInfo.getId());
            RequireDao.deleteById(db, roomInfo.getId());
            // These saves must run after the deletes above; in the reverse order the fresh rows
            // would be removed as well.
            RoomItemDao.saveEquipment(db, roomInfo.itemList, roomInfo.getId());
            PictureDao.saveOrUpdatePics(db, roomInfo.pics, roomInfo.getId());
            HighLightsDao.saveHighLights(db, roomInfo.highLightses, roomInfo.getId());
            RequireDao.saveRequire(db, roomInfo.requires, roomInfo.getId());
            AbookDao.updateAboutName("RoomId", roomInfo.getId(), "roomName", roomInfo.getRoomName());
            sqLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return result;
    }

    public static boolean OffShelves(ForRent roomInfo) {
        DbManager db = DataBaseHelper.getDbUtils();
        // Sets status 0 and the current time on the passed object first, then writes only those
        // two columns. If the update fails, the object keeps the new values while the row does
        // not.
        roomInfo.setStatus(0);
        roomInfo.setOffShelvesTime(CalendarUtils.getCurrentTime());
        try {
            db.update(roomInfo, "status", "OffShelvesTime");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 删除房间信息
     *
     * @param model 删除的房间
     * @return true 删除成功
     */
    public static boolean delete(Room model) {
        boolean result = false;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            // Deletes the room and every row tied to it, including its customers' bills, fees and
            // pictures, inside one transaction.
            db.delete(Room.class, WhereBuilder.b("id", "=", model.getId()));
            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", model.getId()));
            db.delete(RoomItem.class, WhereBuilder.b("roomId", "=", model.getId()));
            db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", model.getId()));
            // Customers are read before their rows are deleted, because the loop below needs their
            // ids to find bills and pictures.
            List<Customer> customerList = DataBaseHelper.getDbUtils().selector(Customer.class).where("roomId", "=", model.getId()).findAll();
            db.delete(Customer.class, WhereBuilder.b("roomId", "=", model.getId()));
            db.delete(OwnerHouse.class, WhereBuilder.b("RoomId", "=", model.getId()));
            if (customerList != null) {
                for (Customer customer : customerList) {
                    // Bills are likewise read before deletion, so each bill's fees can then be
                    // deleted by billId.
                    List<Bill> oldBillList = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId()).findAll();
                    db.delete(Bill.class, WhereBuilder.b("customerId", "=", customer.getId()));
                    db.delete(Picture.class, WhereBuilder.b("foreignId", "=", customer.getId()));
                    if (oldBillList == null)
                        continue;
                    for (Bill bill:oldBillList) {
                        db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                    }
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return result;
    }

    public static List<Room> findUnusedRoomList() {
        List<Room> result = new ArrayList();
        try {
            StringBuilder sb = new StringBuilder();
            // Lists every room with no customer of db_status 0; the left join against that
            // subquery leaves c.id null exactly for such rooms. The inner join drops rooms whose
            // house row is missing, and DISTINCT collapses identical rows that the listing join
            // may repeat.
            sb.append("select DISTINCT r.id rid,r.roomName,r.bedroom,r.livingroom,r.toilets,r.rent,t.status,h.id hid,h.houseName,h.houseType");
            sb.append(" from  T_ROOM r LEFT JOIN (select id,roomId  from T_CUSTOMER where db_status=0)c on( r.id=c.roomId) INNER JOIN T_HOUSE h on(r.houseId=h.id)  ");
            sb.append(" left join T_FORRENT t on(r.id=t.roomId) ");
            sb.append(" where c.id is null  ");
            sb.append(" ORDER BY h.orderNum desc,h.id desc,r.orderNum desc");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sb.toString());
            int idx = cursor.getColumnIndex("rid");
            int idx_roomName = cursor.getColumnIndex("roomName");
            int idx_hid = cursor.getColumnIndex("hid");
            int idx_houseName = cursor.getColumnIndex("houseName");
            int idx_houseType = cursor.getColumnIndex("houseType");
            int idx_bedroom = cursor.getColumnIndex("bedroom");
            int idx_livingroom = cursor.getColumnIndex("livingroom");
            int idx_toilets = cursor.getColumnIndex("toilets");
            int idx_rent = cursor.getColumnIndex("rent");
            int idx_release = cursor.getColumnIndex("status");
            while (cursor.moveToNext()) {
                String rid = cursor.getString(idx);
                String roomName = cursor.getString(idx_roomName);
                String hid = cursor.getString(idx_hid);
                String houseName = cursor.getString(idx_houseName);
                int houseType = cursor.getInt(idx_houseType);
                // Each room gets its own new House holding only id, name and type; roomCount is
                // set to 0 rather than counted.
                Room model = new Room();
                House house ;
                house = new House();
                model.house = house;
                model.setId(rid);
                model.setRoomName(roomName);
                model.setBedroom(cursor.getInt(idx_bedroom));
                model.setLivingroom(cursor.getInt(idx_livingroom));
                model.setToilets(cursor.getInt(idx_toilets));
                model.setRent(cursor.getDouble(idx_rent));
                int status = cursor.getInt(idx_release);
                model.setRelease(status == 1 ? true : false);
                model.setHouseId(hid);

                house.setId(hid);
                house.setHouseName(houseName);
                house.setHouseType(houseType);
                house.roomCount = 0;
                result.add(model);

            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<House> findUnusedRoomList1() {
        List<House> result = null;
        try {
            result = DataBaseHelper.getDbUtils().selector(House.class).orderBy("orderNum", true).findAll();
            // Returns null, not an empty list, when there are no houses. If every house is removed
            // below, the result is an empty list instead.
            if (result == null || result.size() == 0) return null;
            List<House> needRemove = new ArrayList<>();
            for (House house : result) {
                // getList supplies each room with release status and customer count; the filter
                // below then asks CustomerDao about each room.
                house.roomList = getList(house);
                if (house.roomList == null || house.roomList.size() == 0) {
                    needRemove.add(house);
                    continue;
                }
                // roomCount holds all rooms of the house, while freeRoomCount and roomList keep
                // only rooms with no customer of db_status 0, as in findUnusedRoomList.
                house.roomCount = house.roomList.size();
                List<Room> roomsNeed = new ArrayList<>();
                for (Room room : house.roomList) {
                    List<Customer> occupying = CustomerDao.getList(room, 0);
                    if (occupying == null || occupying.size() == 0)
                        roomsNeed.add(room);
                }
                if (roomsNeed.size() == 0) {
                    needRemove.add(house);
                    continue;
                }
                house.roomList = roomsNeed;
                house.freeRoomCount = roomsNeed.size();
            }

            // Houses are collected first and removed after the loop, because removing from result
            // inside the for-each over it would break the iteration.
            result.removeAll(needRemove);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 所有房间数量
     */
    public static long getHoRoomNumberCount() {
        long result = 0;
        try {
            result = DataBaseHelper.getDbUtils().selector(Room.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 所有空置的房间数量
     */
    public static long getNoCustomerRoomNumberCount() {
        int result = 0;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append(" select count(r.id) roomCount ");
            // Uses the same left-join test as findUnusedRoomList but without the house join, so
            // rooms whose house row is missing are counted too. The int count is widened to long
            // on return.
            sb.append(" from  T_ROOM r LEFT JOIN (select id,roomId  from T_CUSTOMER where db_status=0)c on( r.id=c.roomId)   ");
            sb.append("  where c.id is null ");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sb.toString());
            int idx = cursor.getColumnIndex("roomCount");
            // The aggregate always returns one row, so result is the count, and 0 when every room
            // is occupied.
            if (cursor.moveToNext()) {
                result = cursor.getInt(idx);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 已有租客的房间数量
     */
    public static long getCostumerAreadyNumberCount() {
        int result = 0;
        try {
            // Loads every room and makes one CustomerDao.getList call per room, with no status
            // argument, unlike the 0 passed in findUnusedRoomList1. A room counts once however
            // many customers it has.
            List<Room> roomList = DataBaseHelper.getDbUtils().findAll(Room.class);
            if (roomList == null || roomList.size() == 0) return 0;
            for (int i = 0; i < roomList.size(); i++) {
                List<Customer> customerList = CustomerDao.getList(roomList.get(i));
                if (customerList != null && customerList.size() > 0)
                    result++;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static boolean SetTopRoom(Room room) {
        try {
            // Writes only orderNum, so the caller must set the new value on room before calling.
            DataBaseHelper.getDbUtils().update(room, "orderNum");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean sort(List<Room> room) {
        try {
            if (room == null || room.size() == 0) return true;
            // Writes only orderNum for each room in the list. A null or empty list counts as
            // success.
            DataBaseHelper.getDbUtils().update(room, "orderNum");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static List<RoomTableNumber> getRoomCustomItemList(String roomId) {
        List<RoomTableNumber> result = null;
        try {
            result = DataBaseHelper.getDbUtils().selector(RoomTableNumber.class).where("RoomId", "=", roomId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getRoomCustomerShareequally(String roomId) {
        int result = 0;
        try {
            // Sums totalCustomer over every customer row of the room, with no db_status filter,
            // giving a head count rather than the number of customers.
            SqlInfo sqlInfo = new SqlInfo("select SUM(c.totalCustomer) customerCount  from T_CUSTOMER c  where c.roomId =?");
            sqlInfo.addBindArg(new KeyValue("roomId", roomId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            int idx_customerCount = cursor.getColumnIndex("customerCount");
            if (cursor.moveToNext()) {
                result = cursor.getInt(idx_customerCount);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getRoomCustomerShareequally(Customer customer, BillFee billFee) {
        int result = 0;
        try {
            // The inner query keeps other customers of the same room that have an unaccounted bill
            // (toAccount 0) with a fee of this template name and type. GROUP BY tpc.id keeps one
            // row per customer however many such fees it has, and the outer sum adds up their head
            // counts.
            String s = " select sum(roomPeople) roomPeople from    (select tpc.totalCustomer  roomPeople  " +
                    "  from T_BillFee tpf inner join T_BILL tpb on (tpf.billId=tpb.id)  " +
                    "   inner join T_CUSTOMER tpc on (tpc.id=tpb.customerId) " +
                    "  where tpb.toAccount=0 and tpc.roomId =?  " +
                    " and tpc.id !=? and tpf.FeeTempName=? and tpf.FeeTempType=?" +
                    "   GROUP BY tpc.id " +
                    ")";
            SqlInfo sqlInfo = new SqlInfo(s);
            sqlInfo.addBindArg(new KeyValue("roomId", customer.getRoomId()));
            sqlInfo.addBindArg(new KeyValue("id", customer.getId()));
            sqlInfo.addBindArg(new KeyValue("FeeTempName", billFee.getFeeTempName()));
            sqlInfo.addBindArg(new KeyValue("FeeTempType", billFee.getFeeTempType()));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            int idx_customerCount = cursor.getColumnIndex("roomPeople");
            if (cursor.moveToNext()) {
                result = cursor.getInt(idx_customerCount);
            }
            cursor.close();
            // The given customer's own head count is added after the query. For example, others
            // with 2 and 1 people plus this customer's 2 gives 5.
            result += customer.getTotalCustomer();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据搜索获得房间
     *
     * @param keyword 搜索关键字
     */
    public static List<Room> getRoomsBykey(String keyword) {
        List<Room> result = new ArrayList<>();
        Map<String, String> data = new HashMap<>();
        try {
            StringBuilder sb = new StringBuilder();
            // Counts every joined customer row per room, with no db_status filter. Rooms without
            // customers still appear, with tCount 0, because COUNT skips the null c.id.
            sb.append("SELECT Count(c.[id]) tCount,r.id rid,r.roomName rName,h.id hid,h.houseName hNmae FROM T_house h inner join T_room r on (r.houseid = h.id) ");
            sb.append(" left join T_customer c  on (c.[roomId] = r.id) ");
            // An empty keyword adds no WHERE clause, so every room is returned.
            if (!StringUtils.isEmpty(keyword)) {
                // 转义单引号，避免关键字破坏SQL语句
                String escaped = keyword.replace("'", "''");
                // Both LIKE patterns use the escaped text; for example, the keyword it's becomes
                // '%it''s%'.
                sb.append(" where h.houseName  like '%");
                sb.append(escaped);
                sb.append("%'");
                sb.append(" or r.roomName  like '%");
                sb.append(escaped);
                sb.append("%'");
            }
            sb.append(" group by r.id order by h.orderNum desc,h.id desc,r.orderNum desc");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sb.toString());
            while (cursor.moveToNext()) {
                Room info = new Room();
                House house ;
                house = new House();
                info.house = house;
                info.setId(cursor.getString(cursor.getColumnIndex("rid")));
                info.setRoomName(cursor.getString(cursor.getColumnIndex("rName")));
                info.CustomerCount = cursor.getInt(cursor.getColumnIndex("tCount"));
                house.setId(cursor.getString(cursor.getColumnIndex("hid")));
                // Only the ids and names of room and house are filled, plus the customer count;
                // other fields keep their defaults.
                house.setHouseName(cursor.getString(cursor.getColumnIndex("hNmae")));
                result.add(info);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 根据搜索关键字获取房间
     *
     * @param keyword 搜索关键字
     * @param type    智能表类型
     * @return 房间集合
     */
    public static List<Room> getRoomsBykeyAndType(String keyword, int type) {
        List<Room> result = new ArrayList<>();
        Map<String, String> data = new HashMap<>();
        try {
            StringBuilder sb = new StringBuilder();

            // A correlated subquery counts, per room, the smart meter bindings whose meter Type
            // equals type. The LEFT JOIN keeps rooms whose house row is missing, with a null
            // houseName.
            sb.append("SELECT r.id rid, r.roomName, r.houseId, h.houseName," +
                    " ( SELECT count(*) FROM T_SmartMeterBind sb LEFT JOIN T_SmartMeter s ON s.SmartMeterId = sb.SmartMeterId WHERE sb.RoomId = r.id AND s.Type = " + type + " ) AS tCount FROM T_ROOM r" +
                    " LEFT JOIN T_HOUSE h ON r.houseId = h.id");

            //房间名及房源名过滤条件
            if (!StringUtils.isEmpty(keyword)) {
                // 转义单引号，避免关键字破坏SQL语句
                String escaped = keyword.replace("'", "''");
                sb.append(" WHERE h.houseName  like '%");
                sb.append(escaped);
                sb.append("%'");
                sb.append(" or r.roomName  like '%");
                sb.append(escaped);
                sb.append("%'");
            }
            sb.append(" group by r.id order by h.orderNum desc,h.id desc,r.orderNum desc");
            // Logs the full SQL at error level on every call.
            LogUtil.e(sb.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sb.toString());
            while (cursor.moveToNext()) {
                Room info = new Room();
                info.setId(cursor.getString(cursor.getColumnIndex("rid")));
                info.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                // The meter count goes to bindSmartMeterCount; CustomerCount is not filled here.
                info.bindSmartMeterCount = cursor.getInt(cursor.getColumnIndex("tCount"));
                info.setHouseId(cursor.getString(cursor.getColumnIndex("houseId")));
                info.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                result.add(info);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据房源id批量修改房间是否有电梯情况
     * @param houseId   房源id
     * @param elv       电梯情况
     * @return  操作成功返回true
     */
    public static boolean updateElvByHouseId(String houseId, int elv) {
        try {
            // elv is an int spliced into the SQL text, while houseId is bound. Every room of the
            // house gets the same elevator value.
            String sql = "UPDATE T_ROOM SET elevator = " + elv + " WHERE houseId = ?";
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("houseId", houseId));
            DataBaseHelper.getDbUtils().execNonQuery(sqlInfo);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }
}
