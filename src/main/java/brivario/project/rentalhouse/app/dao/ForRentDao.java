/*
 * Queries and updates rental listings stored in T_ForRent, each tied to a room and its house
 * through roomId and houseId. Listing queries join T_ROOM and T_HOUSE with raw SQL and copy the
 * columns into new ForRent, House and Room objects by hand. A room counts as available to list
 * when it has no T_ForRent row or its row has status 0, a rule shared by isHasRentRoom and
 * getRentRooms. Writes take a DbManager argument, and save falls back to the shared one when it is
 * null.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * Dao
 */
public class ForRentDao {

    /**
     * 通过租态获取对象集合
     */

    public static List<EntityBase> getRentsByStatus(int status) {
        // Status 0 selects status 0 listings whose OffShelvesTime falls within the last month,
        // newest first. Any other value selects status 1 listings, ordered by publishTime
        // descending. The month check compares text against SQLite's datetime('now', '-1 month'),
        // which is UTC in YYYY-MM-DD HH:MM:SS form, so stored times must use that same form to
        // compare correctly.
        List<EntityBase> list = new ArrayList<>();
        try {
            String sql;
            // 已下架（近一个月）
            if (status == 0) {
                sql = new StringBuilder()
                        .append("SELECT ")
                        .append("house.houseName, ")
                        .append("house.city, ")
                        .append("house.province, ")
                        .append("house.district, ")
                        .append("room.roomName, ")
                        .append("room.rent, ")
                        .append("room.bedroom, ")
                        .append("room.livingroom, ")
                        .append("room.toilets, ")
                        .append("room.area, ")
                        .append("rent.id, ")
                        .append("rent.houseId, ")
                        .append("rent.roomId, ")
                        .append("rent.status, ")
                        .append("rent.rentType, ")
                        .append("rent.publishTime, ")
                        .append("rent.OffShelvesTime ")
                        .append("FROM T_ForRent AS rent ")
                        .append("INNER JOIN T_ROOM AS room ON rent.roomId = room.id ")
                        .append("INNER JOIN T_HOUSE AS house ON rent.houseId = house.id")
                        .append(" WHERE status = 0 AND OffShelvesTime >= datetime('now', '-1 month') ORDER BY OffShelvesTime")
                        .append(" DESC")
                        .toString();
                // 发布中
            } else {
                sql = new StringBuilder()
                        .append("SELECT ")
                        .append("house.houseName, ")
                        .append("house.city, ")
                        .append("house.province, ")
                        .append("house.district, ")
                        .append("room.roomName, ")
                        .append("room.rent, ")
                        .append("room.bedroom, ")
                        .append("room.livingroom, ")
                        .append("room.toilets, ")
                        .append("room.area, ")
                        .append("rent.id, ")
                        .append("rent.houseId, ")
                        .append("rent.roomId, ")
                        .append("rent.status, ")
                        .append("rent.rentType, ")
                        .append("rent.publishTime, ")
                        .append("rent.OffShelvesTime ")
                        .append("FROM T_ForRent AS rent ")
                        .append("INNER JOIN T_ROOM AS room ON rent.roomId = room.id ")
                        .append("INNER JOIN T_HOUSE AS house ON rent.houseId = house.id")
                        .append(" WHERE status = 1 ORDER BY publishTime")
                        .append(" DESC")
                        .toString();
            }
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                // Each row becomes a ForRent with a fresh House and Room attached, and these hold
                // only the columns read here. The list is typed as EntityBase, so callers cast
                // back to ForRent.
                ForRent item = new ForRent();
                House house = new House();
                Room room = new Room();
                item.house = house;
                item.room = room;
                house.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                house.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                house.setCity(cursor.getString(cursor.getColumnIndex("city")));
                house.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setRent(cursor.getDouble(cursor.getColumnIndex("rent")));
                room.setBedroom(cursor.getInt(cursor.getColumnIndex("bedroom")));
                room.setLivingroom(cursor.getInt(cursor.getColumnIndex("livingroom")));
                room.setToilets(cursor.getInt(cursor.getColumnIndex("toilets")));
                room.setArea(cursor.getDouble(cursor.getColumnIndex("area")));
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                item.setHousetId(cursor.getString(cursor.getColumnIndex("houseId")));
                item.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
                item.setRentType(cursor.getInt(cursor.getColumnIndex("rentType")));
                item.setPublishTime(cursor.getString(cursor.getColumnIndex("publishTime")));
                item.setNodeId(1);
                list.add(item);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 判断是否有尚未发布出租的房间
     */
    public static boolean isHasRentRoom() {
        // Counts rooms with no listing row or with a status 0 listing. count(*) without grouping
        // always yields exactly one row, so the loop runs once and the result is true whenever
        // that count is above zero.
        boolean isHasRent = false;
        try {
            String sql = " " +
                    "SELECT " +
                    "count(*) count " +
                    "FROM " +
                    "T_ROOM room " +
                    "LEFT JOIN T_ForRent rent ON room.id = rent.roomId " +
                    "WHERE " +
                    "rent.id ISNULL " +
                    "OR status = 0;";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                int i = cursor.getInt(cursor.getColumnIndex("count"));
                if (i == 0) {
                    isHasRent = false;
                } else {
                    isHasRent = true;
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isHasRent;
    }

    /**
     * 根据(房间名、房源名)关键字获取租住信息
     */
    public static List<Room> getRentRooms(String key) {
        // Lists rooms that are available to list, each with its house id and name and the number
        // of customers in the room. A DbException gives whatever rooms were added before it,
        // usually none.
        List<Room> roomList = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("house.id houseId, ");
        sql.append("house.houseName,");
        sql.append("room.id roomId,");
        sql.append("room.roomName,");
        // The CASE turns each joined customer row into 1 and a missing customer into 0, so after
        // GROUP BY room.id an empty room gets 0 instead of 1. For example, a room with two
        // customers has two joined rows and a customerCount of 2.
        sql.append("SUM( CASE WHEN customer.id IS NULL THEN 0 ELSE 1 END ) customerCount ");
        sql.append("FROM T_ROOM room INNER JOIN T_HOUSE house ON (house.id = room.houseId) ");
        sql.append("LEFT JOIN T_CUSTOMER customer ON (room.id = customer.roomId) ");
        sql.append("LEFT JOIN T_ForRent rent ON room.id = rent.roomId ");
        sql.append("WHERE (rent.status = 0 OR rent.id ISNULL)");

        // A null or empty key adds no filter. Otherwise single quotes are doubled before the key
        // is placed in the LIKE patterns, and the key matches as a substring of either the house
        // name or the room name.
        if (!TextUtils.isEmpty(key)) {
            String escapedKey = key.replace("'", "''");
            sql.append(" AND (house.houseName like '%");
            sql.append(escapedKey);
            sql.append("%'");
            sql.append(" OR room.roomName like '%");
            sql.append(escapedKey);
            sql.append("%')");
        }
        // Sorts by house orderNum, then house id, then room orderNum and room id, all descending.
        // Because the house id breaks ties, rooms of one house stay together.
        sql.append(" GROUP BY room.id ORDER BY house.orderNum DESC,house.id DESC, room.orderNum DESC,room.id DESC ");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            while (cursor.moveToNext()) {
                Room room = new Room();
                room.setHouseId(cursor.getString(cursor.getColumnIndex("houseId")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                room.setId(cursor.getString(cursor.getColumnIndex("roomId")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.CustomerCount = cursor.getInt(cursor.getColumnIndex("customerCount"));
                roomList.add(room);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();

        }
        return roomList;
    }


    /**
     * 通过roomId获取对象
     */
    public static ForRent getById(String roomId) {
        // Finds the listing for a room by roomId. It never returns null: an empty ForRent comes
        // back when no row exists or the query throws.
        ForRent forRent = new ForRent();
        try {
            forRent = DataBaseHelper.getDbUtils().selector(ForRent.class).where("roomId", "=", roomId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (forRent == null)
            forRent = new ForRent();
        return forRent;
    }


    /**
     * Inserts or updates by primary key through saveOrUpdate. A null db falls back to the shared
     * DbManager, and a DbException is printed, not thrown.
     */
    public static void save(DbManager db, ForRent forRent) {
        if (db == null) {
            db = DataBaseHelper.getDbUtils();
        }
        try {
            db.saveOrUpdate(forRent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every listing row of the room. Unlike save, db is used exactly as passed and a
     * DbException propagates to the caller.
     */
    public static void deleteById(DbManager db, String roomId) throws DbException {
        db.delete(ForRent.class, WhereBuilder.b("roomId", "=", roomId));
    }
}
