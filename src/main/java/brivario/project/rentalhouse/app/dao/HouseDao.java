/*
 * Reads and writes rental houses, their rooms, tenants and linked records in the local SQLite
 * store through the xUtils DbManager that DataBaseHelper provides. Read methods either use the
 * xUtils selector or build raw SQL, walk the Cursor and fill House, Room, Customer or helper
 * objects with only the columns each screen needs. User text and ids placed inside SQL literals go
 * through escapeSql first. Write methods run on the database returned by dbUtils.getDatabase()
 * inside one transaction, pass the same DbManager to the other DAOs so their writes join it, and
 * report success as a boolean. Every method catches DbException and returns an empty list, null, 0
 * or false in its place.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class HouseDao {

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted literal, so "Tom's" becomes
        // "Tom''s" and SQLite reads it back as Tom's; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks a house up by primary key; the result is null both when no row matches and when the
     * query fails.
     */
    public static House getById(String id) {
        try {
            return DataBaseHelper.getDbUtils().findById(House.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the main house list with room totals, newest orderNum first; only the house columns
     * and the two counts are copied into each House.
     */
    public static List<House> getList() {
        List<House> houseList = new ArrayList<House>();
        try {
            // roomCount counts every room of the house. freeRoomCount left-joins customers and
            // counts rows with no customer, so a house whose room A has two tenants, room B one
            // and room C none yields rows A, A, B and C-null, giving a count of 1. GROUP BY
            // house.id folds the picture join back to one row per house.
            StringBuilder todayRentStr = new StringBuilder("select house.*, ")
                    .append(" (select  count(*) from T_ROOM room where room.houseId = house.id) as roomCount, ")
                    .append(" (select  count(*) from T_ROOM room left join T_CUSTOMER customer on room.id = customer.roomId where customer.id is null and room.houseId = house.id) as freeRoomCount  ")

                    .append(",pic.id pcid,pic.wxutUrl,pic.path ")
                    .append(" from T_HOUSE house LEFT JOIN T_PICTURE pic on house.id = pic.foreignId ")
                    .append(" group by house.id ")
                    .append("  order by house.orderNum desc  ");Cursor cursor = DataBaseHelper.getDbUtils().execQuery(todayRentStr.toString());
            // Column indexes are looked up once before the loop rather than on every row.
            int idIndex = cursor.getColumnIndex("id");
            int houseNameIndex = cursor.getColumnIndex("houseName");
            int houseTypeIndex = cursor.getColumnIndex("houseType");
            int oderNumIndex = cursor.getColumnIndex("orderNum");
            int roomCountIndex = cursor.getColumnIndex("roomCount");
            int freeRoomCountIndex = cursor.getColumnIndex("freeRoomCount");
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String houseName = cursor.getString(houseNameIndex);
                int houseType = cursor.getInt(houseTypeIndex);
                long oderNum = cursor.getLong(oderNumIndex);
                int roomCount = cursor.getInt(roomCountIndex);
                int freeRoomCount = cursor.getInt(freeRoomCountIndex);
                House house = new House();
                house.setId(id);
                house.setHouseName(houseName);
                house.setHouseType(houseType);
                house.setOrderNum(oderNum);
                house.roomCount = roomCount;
                house.freeRoomCount = freeRoomCount;
                houseList.add(house);
            }
            // The cursor is closed only after the loop completes normally.
            cursor.close();            
        } catch (DbException e) {
            e.printStackTrace();
        }

        return houseList;
    }


    /**
     * In the xUtils selector, passing true to orderBy sorts descending, matching the "desc" order
     * used by the raw queries.
     */
    public static List<House> getHouseList() {
        List<House> houseList = new ArrayList<>();
        try {
            houseList = DataBaseHelper.getDbUtils().selector(House.class)
                    .orderBy("orderNum", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return houseList;
    }


    /**
     * Returns labels for a house filter: a fixed first entry comes before the house names, so
     * index 0 never maps to a house and index n maps to the n-th house in descending orderNum
     * order.
     */
    public static List<String> getHouseNameList() {
        List<String> houseList = new ArrayList<>();
        // This entry is added before the query runs, so the list always holds at least one item,
        // even when the query fails or no houses exist.
        houseList.add("\u5168\u90e8\u623f\u4ea7");
        List<House> houses = null;
        try {
            houses = DataBaseHelper.getDbUtils().selector(House.class)
                    .orderBy("orderNum", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (houses != null && houses.size() > 0) {
            for (House house : houses) {
                houseList.add(house.getHouseName());
            }
        }

        return houseList;
    }

    /**
     * 获取水电表度数录入时的楼下拉选单
     */
    public static List<House> getListFormeterReading() {
        // The inner joins through room, customer and bill keep only houses that have at least one
        // bill with toAccount = 0. The same house appears once per matching bill and picture, and
        // DISTINCT folds those copies into one row. The two counts are computed the same way as in
        // getList.
        List<House> houseList = new ArrayList<House>();
        try {
            //只有存在未到账账单的楼才显示
            StringBuilder builder = new StringBuilder(
                    " select DISTINCT h.*, ")
                    .append(" (select  count(*) from T_ROOM room where room.houseId = h.id) as roomCount ,")
                    .append(" (select  count(*) from T_ROOM room left join T_CUSTOMER customer on room.id = customer.roomId where customer.id is null and room.houseId = h.id) as freeRoomCount")
                    .append(" from T_HOUSE h inner join  T_ROOM r on (h.id==r.houseId)  ")
                    .append(" inner join  T_CUSTOMER c on (r.id==c.roomId)  inner join  T_BILL b on (c.id==b.customerId) ")
                    .append(" LEFT JOIN T_PICTURE pic on h.id = pic.foreignId ")

                    .append(" WHERE b.toAccount=0  ")
                    .append(" order by h.orderNum desc  ");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(builder.toString());
            int idIndex = cursor.getColumnIndex("id");
            int houseNameIndex = cursor.getColumnIndex("houseName");
            int houseTypeIndex = cursor.getColumnIndex("houseType");
            int oderNumIndex = cursor.getColumnIndex("orderNum");
            int roomCountIndex = cursor.getColumnIndex("roomCount");
            int freeRoomCountIndex = cursor.getColumnIndex("freeRoomCount");

            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String houseName = cursor.getString(houseNameIndex);
                int houseType = cursor.getInt(houseTypeIndex);
                long oderNum = cursor.getLong(oderNumIndex);
                int roomCount = cursor.getInt(roomCountIndex);
                int freeRoomCount = cursor.getInt(freeRoomCountIndex);
                House house = new House();
                house.setId(id);
                house.setHouseName(houseName);
                house.setHouseType(houseType);
                house.setOrderNum(oderNum);
                house.roomCount = roomCount;
                house.freeRoomCount = freeRoomCount;

                houseList.add(house);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houseList;
    }

    /**
     * 换房屋的查询方法
     */
    public static List<Room> getChangeHouseList(String longNameSearch, boolean hideRentedRoom) {
        // Returns one Room per room, carrying its house name and the number of distinct customer
        // rows linked to it, for choosing a target room.
        List<Room> roomList = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder("select h.id hid,h.houseName, r.id rid ,r.roomName," +
                    "COUNT(DISTINCT c.id) customerCount " +  //统计每个房间的入住记录数
                    " from T_HOUSE h inner join T_ROOM r on(h.id=r.houseId)  left join  T_CUSTOMER c on(r.id=c.roomId) " +
                    " LEFT JOIN T_PICTURE pic on h.id = pic.foreignId " +
                    " ");
            // The always-true "1=1" lets each optional filter below begin with "and" no matter
            // which filters are present.
            builder.append(" where 1=1 ");
            // The search matches either the house name or the room name. The OR is wrapped in
            // parentheses so that the rented filter appended next applies to both branches.
            if (!StringUtils.isEmpty(longNameSearch)) {
                builder.append(" and (h.houseName like '%");
                    builder.append(escapeSql(longNameSearch));
                    builder.append("%'");
                    builder.append(" or roomName like '%");
                    builder.append(escapeSql(longNameSearch));
                    builder.append("%')");
            }

            // With the left join, c.id is null only for rooms that have no customer row at all, so
            // the rooms that remain all report a customerCount of 0.
            if (hideRentedRoom) {   // 隐藏已出租
                builder.append("  and c.id is null ");
            }

            // Grouping by room means COUNT(DISTINCT c.id) counts each room's own customers, and
            // the extra rows added by the picture join are not counted twice.
            builder  .append(" GROUP BY r.id ")
                    .append(" ORDER BY h.orderNum DESC,h.id DESC, r.orderNum DESC,r.id DESC");

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(builder.toString());//查询数据库
            int hidIndex = cursor.getColumnIndex("hid");
            int hNameIndex = cursor.getColumnIndex("houseName");
            int ridIndex = cursor.getColumnIndex("rid");
            int rNameIndex = cursor.getColumnIndex("roomName");
            int customerCountIndex =  cursor.getColumnIndex("customerCount");
            while (cursor.moveToNext()) {
                String hid = cursor.getString(hidIndex);
                String hName = cursor.getString(hNameIndex);
                String rid = cursor.getString(ridIndex);
                String rName = cursor.getString(rNameIndex);
                int customerCount = cursor.getInt(customerCountIndex);
                Room room = new Room();
                room.setHouseId(hid);
                room.setHouseName(hName);
                room.setId(rid);
                room.setRoomName(rName);
                // customerCount is 0 for an empty room and grows with each distinct customer row;
                // callers can use it to tell vacant rooms from occupied ones.
                room.CustomerCount = customerCount;
                roomList.add(room);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return roomList;
    }

    /**
     * 按房屋名、房间名查询房屋、房间及租客，deepType小于2时同时按租客姓名查询
     */
    public static List<House> searchHouse(String longNameSearch,int deepType) {
        // Matches the search text against house, room and, when deepType is below 2, customer
        // names, then rebuilds the flat rows into a House, Room and Customer tree.
        List<House> houseList = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("  select DISTINCT h.id hid ,h.houseName hname,r.id rid,r.roomName rname,c.id cid,c.name cname");
            builder.append("  from T_HOUSE h left join T_ROOM r on(h.id=r.houseId)  left join T_CUSTOMER c on(r.id = c.roomId) ");
            // The ORs are not parenthesised, and every left-joined row of a house whose name
            // matches passes the filter. A match on the house name therefore brings in all its
            // rooms and tenants, while a match on a tenant name brings in only that tenant's row
            // with its room and house.
            builder.append("  where h.houseName like '%");
            builder.append(escapeSql(longNameSearch));
            builder.append("%'");
            builder.append("  or r.roomName like '%");
            builder.append(escapeSql(longNameSearch));
            builder.append("%'");
            if (deepType<2){
                builder.append("  or c.name like '%");
                builder.append(escapeSql(longNameSearch));
                builder.append("%'");
            }
            //同一房间的租客按创建时间排序
            builder.append("  order by h.orderNum desc,r.orderNum desc,c.createTime desc");

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(builder.toString());//查询数据库
            // These maps remove duplicates. A house or room is created the first time its id is
            // seen and reused after that, so the position of each house in houseList follows the
            // row order of the query.
            Map<String, House> houseMap = new HashMap<>();
            Map<String, Room> roomMap = new HashMap<>();

            while (cursor.moveToNext()) {
                String hid = cursor.getString(cursor.getColumnIndex("hid"));
                String hName = cursor.getString(cursor.getColumnIndex("hname"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String rName = cursor.getString(cursor.getColumnIndex("rname"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cName = cursor.getString(cursor.getColumnIndex("cname"));

                House house = houseMap.get(hid);
                if (house == null) {
                    house = new House();
                    house.setId(hid);
                    house.setHouseName(hName);
                    house.roomList = new ArrayList<>();
                    houseList.add(house);
                    houseMap.put(house.getId(), house);
                }

                // A house with no rooms yields a row whose rid is null, so it is added without
                // rooms. A room with no tenant yields a null cid and is added with an empty
                // customerList.
                if (!StringUtils.isEmpty(rid)) {
                    Room room = roomMap.get(rid);
                    if (room == null) {
                        room = new Room();
                        room.setId(rid);
                        room.setHouseId(hid);
                        room.setRoomName(rName);
                        room.customerList = new ArrayList<>();

                        // The links run in both directions, room to house and customer to room, so
                        // code given any node can walk up to its parent without another query.
                        room.house = house;
                        house.roomList.add(room);
                        roomMap.put(room.getId(), room);
                    }

                    if (!StringUtils.isEmpty(cid)) {
                        Customer customer = new Customer();
                        customer.setId(cid);
                        customer.setRoomId(rid);
                        customer.setName(cName);
                        customer.room = room;
                        room.customerList.add(customer);
                    }
                }
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return houseList;
    }


    /**
     * 按房屋名、房间名或租客姓名查询记账关联的房屋、房间和租客
     */
    public static List<AbookAboutCustomerAdapter.AbookAbout> SearchAbookAbout(String searchDetail) {
        // Unlike searchHouse, this returns a flat list with one AbookAbout per distinct house,
        // room and customer row. roomId and tenantId stay null for houses without rooms or rooms
        // without tenants, and the tenant name is always searched.
        List<AbookAboutCustomerAdapter.AbookAbout> abookAboutList = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("  select DISTINCT h.id hid ,h.houseName hname,r.id rid,r.roomName rname,c.id cid,c.name cname");
            builder.append("  from T_HOUSE h left join T_ROOM r on(h.id=r.houseId)  left join T_CUSTOMER c on(r.id = c.roomId) ");
            builder.append("  where h.houseName like '%");
            builder.append(escapeSql(searchDetail));
            builder.append("%'");
            builder.append("  or r.roomName like '%");
            builder.append(escapeSql(searchDetail));
            builder.append("%'");
            builder.append("  or c.name like '%");
            builder.append(escapeSql(searchDetail));
            builder.append("%'");

            // h.id and r.id break ties between equal orderNum values, so the row order is stable
            // between calls.
            builder.append("  order by h.orderNum desc,h.id desc,r.orderNum desc,r.id desc,c.createTime desc");

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(builder.toString());//查询数据库
            String sql = builder.toString();

            while (cursor.moveToNext()) {
                String hid = cursor.getString(cursor.getColumnIndex("hid"));
                String hName = cursor.getString(cursor.getColumnIndex("hname"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String rName = cursor.getString(cursor.getColumnIndex("rname"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cName = cursor.getString(cursor.getColumnIndex("cname"));
                AbookAboutCustomerAdapter.AbookAbout abookAbout = new AbookAboutCustomerAdapter.AbookAbout();
                abookAbout.houseId = hid;
                abookAbout.houseName = hName;
                abookAbout.roomId = rid;
                abookAbout.roomName = rName;
                abookAbout.tenantId = cid;
                abookAbout.customerName = cName;
                abookAboutList.add(abookAbout);



            }

            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return abookAboutList;
    }


    /**
     * Saves a house together with its rooms, each room's equipment and pictures, the house's bank
     * accounts and its facilities, all in one transaction.
     */
    public static boolean save(House house, List<Room> roomList, List<BankAccount> bankAccountList, List<Facilities> facilitiesList) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        boolean isSuccess = false;
        try {
            // The house row is written before the loop because each room below reads house.getId()
            // to store its houseId.
            db.beginTransaction();// 开始事务

            // 保存房屋信息
            dbUtils.saveOrUpdate(house);

            // 保存房间信息
            if (roomList != null && roomList.size() > 0) {
                for (Room room : roomList) {
                    // Each room is given this house's id before it is saved. Its equipment and
                    // pictures are then keyed by room.getId() and written through the same
                    // dbUtils, so they commit or roll back with the house.
                    room.setHouseId(house.getId());
                    dbUtils.saveOrUpdate(room);

                    //保存房间的配备信息
                    RoomItemDao.saveEquipment(dbUtils, room.itemList, room.getId());

                    //保存房间图片
                    PictureDao.saveOrUpdatePics(dbUtils, room.pics, room.getId());
                }
            }

            //保存房屋的银行账户
            AccountBankDao.saveBackAccount(dbUtils, bankAccountList, house.getId());

            //保存房屋的配备设施
            FacilitiesDao.saveFacilities(dbUtils, facilitiesList, house.getId());

            // If any DbException is thrown before this line, the transaction is never marked
            // successful, endTransaction rolls back every write, and the method returns false.
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
        } finally {
            db.endTransaction();//处理完事务，关闭
        }

        return isSuccess;
    }

    /**
     * Updates the house row and replaces its bank accounts and facilities. A null list leaves that
     * relation as it is, while a non-null list, even an empty one, first deletes every existing
     * row. An empty list therefore removes all of them.
     */
    public static boolean update(House house, List<BankAccount> bankAccountList, List<Facilities> facilitiesList) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        boolean isSuccess = false;
        try {
            db.beginTransaction();// 开始事务

            // 保存房屋信息
            dbUtils.saveOrUpdate(house);

            // Deleting before saving means the stored set ends up exactly equal to the list passed
            // in, with no rows left over from before.
            if (bankAccountList != null) {
                //删除房屋的银行账户
                AccountBankDao.deleteById(dbUtils, house.getId());

                //保存房屋的银行账户
                AccountBankDao.saveBackAccount(dbUtils, bankAccountList, house.getId());
            }


            if (facilitiesList != null) {
                //删除房屋的配备设施
                FacilitiesDao.deleteById(dbUtils, house.getId());

                //保存房屋的配备设施
                FacilitiesDao.saveFacilities(dbUtils, facilitiesList, house.getId());
            }

            //同时更新记账的房屋名称
           AbookDao.updateAboutName("HouseId",house.getId(),"houseName",house.getHouseName());
            //同步更新该房屋下所有房间的电梯信息
            RoomDao.updateElvByHouseId(house.getId(),house.getElevator());

            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();//处理完事务，关闭
        }

        return isSuccess;
    }

    /**
     * Deletes a house and everything that hangs off it: rooms, bill templates, pictures, bank
     * accounts, facilities and, for each room, its pictures, equipment, meter history, owner rows
     * and customers, along with each customer's bills, bill fees and pictures.
     */
    public static boolean delete(House house) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();// 开始事务

            // 删除楼
            dbUtils.delete(House.class,
                    WhereBuilder.b("id", "=", house.getId()));

            //查询此楼关联的房间
            List<Room> rooms = DataBaseHelper.getDbUtils().selector(Room.class)
                    .where("houseId", "=", house.getId())
                    .findAll();

            // 删除该楼关联的房间信息
            dbUtils.delete(Room.class, WhereBuilder.b("houseId", "=", house.getId()));

            // 删除该楼的账单模板
            HouseBillTemplateDao.deleteById(dbUtils, house.getId());

            //删除该楼的图片
            PictureDao.deletePicById(dbUtils, house.getId());

            //删除该楼的银行账户
            AccountBankDao.deleteById(dbUtils, house.getId());

            //删除该楼的配备设施
            FacilitiesDao.deleteById(dbUtils, house.getId());

            if (rooms != null) {
                for (Room r : rooms) {

                    // 删除该房间的所有图片
                    dbUtils.delete(Picture.class,
                            WhereBuilder.b("foreignId", "=", r.getId()));

                    // 删除该楼关联的房间的配备设备
                    dbUtils.delete(RoomItem.class,
                            WhereBuilder.b("roomId", "=", r.getId()));

                    // 删除该房间关联的房间水电表变量
                    dbUtils.delete(HistoryRoomTableValue.class,
                            WhereBuilder.b("RoomId", "=", r.getId()));

                    // 查询该房间关联的客户
                    List<Customer> customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                            .where("roomId", "=", r.getId())
                            .findAll();

                    // 删除该房间关联的客户
                    dbUtils.delete(Customer.class, WhereBuilder.b("roomId", "=", r.getId()));

                    // 删除房东表
                    dbUtils.delete(OwnerHouse.class, WhereBuilder.b("RoomId", "=", r.getId()));


                    // A room with no customers skips straight to the next room; every delete keyed
                    // by that room has already run.
                    if (customers == null) {
                        continue;
                    }

                    for (Customer c : customers) {
                        // 查询该客户关联的账单
                        List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class)
                                .where("customerId", "=", c.getId())
                                .findAll();

                        // 删除该客户关联的账单
                        dbUtils.delete(Bill.class, WhereBuilder.b("customerId", "=", c.getId()));

                        // 删除该客户关联的图片
                        dbUtils.delete(Picture.class, WhereBuilder.b("foreignId", "=", c.getId()));

                        if (bills == null) {
                            continue;
                        }

                        for (Bill b : bills) {
                            //删除该账单关联的每月费用
                            dbUtils.delete(BillFee.class, WhereBuilder.b("billId", "=", b.getId()));
                        }
                    }
                }
            }

            // Account-book records for the house are deleted only when Config.getAccessType()
            // returns 1; with any other value they are kept.
            if (Config.getAccessType() == 1) {
                // 删除该楼的记账
                dbUtils.delete(AccountBook.class, WhereBuilder.b("HouseId", "=", house.getId()));

            }



            // Any DbException on the way returns false from the catch block, and finally still
            // calls endTransaction, which rolls back every delete made so far.
            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();//处理完事务，关闭
        }

        return true;
    }

    // 查询绑定了该银行账户的房屋
    public static List<House> getHouseListByBankId(int bankId) {
        // Joins houses to the house-bank-account link table and returns each bound house with only
        // its id and name filled in.
        List<House> list = new ArrayList<>();
        try {
            // bankId is an int, so concatenating it into the quoted literal cannot introduce a
            // quote character.
            String sql = "select T_House.* from T_House inner join T_houseBankAccount on T_House.id = T_houseBankAccount.houseId " +
                    "where T_houseBankAccount.BankId = '" + bankId + "'";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                String hid = cursor.getString(cursor.getColumnIndex("id"));
                String hName = cursor.getString(cursor.getColumnIndex("houseName"));
                House house = new House();
                house.setId(hid);
                house.setHouseName(hName);
                list.add(house);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取房子的数量
     */
    public static long getHouseCount() {
        // The count is 0 both for an empty table and for a failed query; callers cannot tell the
        // two apart.
        try {
            return DataBaseHelper.getDbUtils().selector(House.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return 0;
    }

    //置顶此房屋
    public static boolean SetTop(House house) {
        // Only the orderNum column is written from the given object, so the caller must already
        // have set the new orderNum. Any other field changes in memory are not saved here.
        try {
            DataBaseHelper.getDbUtils().update(house, "orderNum");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新列表排序
     * */
    public static boolean sort(List<House> houseList) {
        // A null or empty list counts as success and makes no database call.
        try {
            if (houseList == null || houseList.size() == 0)
                return true;

            // Every house in the list has only its orderNum written, so the caller sets each
            // house's new orderNum before calling.
            DataBaseHelper.getDbUtils().update(houseList, "orderNum");

            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存此房屋所绑定的银行数据
     *
     * @param house
     * @param bankAccount
     * @return 是否保存成功
     */
    public static boolean bindBank(House house, List<BankAccount> bankAccount) {
        // Adds a link row for each bank account. Existing links for the house are not removed
        // here, so calling this twice with the same list stores the pairs twice.
        boolean isSuccess = false;

        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();// 开始事务

            // 如果列表为空或者元素为0则不作操作
            if (bankAccount != null && bankAccount.size() > 0) {
                // One HouseBankAccount object is reused. Each pass gives it a fresh random UUID,
                // so saveOrUpdate inserts a new row for every account instead of overwriting the
                // previous one.
                HouseBankAccount houseBankAccount = new HouseBankAccount();
                for (BankAccount b : bankAccount) {
                    houseBankAccount.setId(UUID.randomUUID().toString());
                    houseBankAccount.setBankId(b.getBankId());
                    houseBankAccount.setHouseId(house.getId());
                    dbUtils.saveOrUpdate(houseBankAccount);
                }
            }

            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();//处理完事务，关闭
        }

        return isSuccess;
    }

    /**
     * 获取所有的设施类型
     */
    public static List<Facilities> getFacilities() {
        // If the query fails, the empty list created here is returned.
        List<Facilities> list = new ArrayList<>();
        try {
            list = DataBaseHelper.getDbUtils().selector(Facilities.class)
                    .findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取此房屋已配备的设施类型
     */
    public static List<Facilities> getFacilitiesByHid(String hid) {
        List<Facilities> list = new ArrayList<>();
        try {
            // Facilities are matched to the house by facilitiesName, not by an id, and only that
            // name is copied into each returned object.
            String sql = "select * from T_Facilities inner join T_HouseFacilities on T_Facilities.facilitiesName = T_HouseFacilities.facilitiesName " +
                    "where T_HouseFacilities.houseId = '" + escapeSql(hid) + "'";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                Facilities facilities = new Facilities();
                facilities.setFacilitiesName(cursor.getString(cursor.getColumnIndex("facilitiesName")));
                list.add(facilities);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询所有绑定过智能水电的楼栋
     */
    public static List<KeyValueInfo> getSmartHouses() {
        // The NOTNULL test on SB.FeeTempName drops rows where the left joins found no binding, so
        // only houses with at least one room bound to a smart meter remain. GROUP BY houseName
        // merges houses that share a name into a single entry.
        List<KeyValueInfo> list = new ArrayList<>();
        try {
            String sql ="SELECT H.id hid,houseName,SB.FeeTempName FROM T_HOUSE H LEFT JOIN T_ROOM R ON H.id = R.houseId LEFT JOIN T_SmartMeterBind SB ON R.id = SB.RoomId WHERE SB.FeeTempName NOTNULL GROUP BY h.houseName ORDER BY h.orderNum";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("hid"));
                String houseName = cursor.getString(cursor.getColumnIndex("houseName"));
                KeyValueInfo item = new KeyValueInfo(id, houseName);
                // Every house is returned already checked, so a selection list built from it
                // starts fully selected.
                item.setChecked(true);

                list.add(item);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询此楼栋所绑定的智能电表列表
     * @param hid
     */
    public static List<KeyValueInfo> getSmartFeeNames(String hid) {
        // Lists smart-meter bindings, one per distinct FeeTempName, limited to the given house
        // unless hid is empty.
        List<KeyValueInfo> list = new ArrayList<>();
        try {

            StringBuffer sb=new StringBuffer();
            sb.append("SELECT SB.* FROM T_SmartMeterBind SB LEFT JOIN T_ROOM R ON SB.RoomId = R.id LEFT JOIN T_HOUSE H ON R.houseId = H.id");
            // An empty or null hid leaves out the WHERE clause, so bindings from all houses are
            // grouped together.
            if (!TextUtils.isEmpty(hid))
                sb.append(" WHERE houseId = '" + escapeSql(hid) + "'");
            sb.append(" GROUP BY SB.FeeTempName");
            LogUtil.e(sb.toString());

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sb.toString());
            while (cursor.moveToNext()) {
                // Because of GROUP BY FeeTempName, SmartMeterId comes from one of the bindings in
                // each group, and SQLite decides which one.
                int id = cursor.getInt(cursor.getColumnIndex("SmartMeterId"));
                String feeName = cursor.getString(cursor.getColumnIndex("FeeTempName"));
                KeyValueInfo item = new KeyValueInfo(id, feeName);

                item.setChecked(true);
                list.add(item);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }




    public static List<Area> getAllAreaByCode(int code) {
        // Returns the areas whose ParentCode equals code, sorted by descending orderNum.
        List<Area> list = new ArrayList<>();
        try {

            list = DataBaseHelper.getDbUtils().selector(Area.class)
                    .where("ParentCode", "=", code)
                    .orderBy("orderNum", true)
                    .findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 给house加上租金，押金，出租房间，未出租房间数量。
     *
     * @param house
     */
    public static void setHouseCount(House house) {

        // This aggregate has no GROUP BY, so it always returns exactly one row for the house. The
        // sums run over the room-to-customer join and IFNULL counts a missing deposit or rent as
        // 0. For example, room A with a tenant paying rent 1000 and deposit 2000, plus an empty
        // room B, gives rentTotal 1000, depositTotal 2000, roomCount 2 and freeRoomCount 1.
        String sql = "SELECT sum(IFNULL(deposit, 0)) depositTotal,SUM(IFNULL(T_Customer.rent, 0)) rentTotal,\n" +
                "(SELECT count(*) FROM T_ROOM WHERE T_ROOM.houseid = T_House.id) AS roomCount,\n" +
                "(SELECT count(*) FROM T_ROOM LEFT JOIN T_Customer ON T_ROOM.id = T_Customer.roomid WHERE T_Customer.id IS NULL AND T_ROOM.houseid = T_House.id) AS freeRoomCount \n" +
                "FROM T_Room \n" +
                "LEFT JOIN T_Customer ON T_Customer.roomid = T_ROOM.id \n" +
                "LEFT JOIN T_House ON T_House.id = T_ROOM.houseid WHERE T_ROOM.houseId='" + escapeSql(house.getId()) + "'";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            // The single result row writes the four totals straight into the given house; nothing
            // is returned.
            while (cursor.moveToNext()) {
                house.roomCount = cursor.getInt(cursor.getColumnIndex("roomCount"));
                house.freeRoomCount = cursor.getInt(cursor.getColumnIndex("freeRoomCount"));
                house.depositTotal = cursor.getDouble(cursor.getColumnIndex("depositTotal"));
                house.rentTotal = cursor.getDouble(cursor.getColumnIndex("rentTotal"));

            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


}
