/*
 * Static data-access helpers over the app's SQLite database, reached through
 * DataBaseHelper.getDbUtils(), for tenant rows (T_Owner) and their room links, bills, bill
 * details, images, rent-adjustment entries and account-book rows. Reads either build raw SQL
 * strings and map Cursor columns by name into entity objects, or use the xUtils selector API.
 * Writes wrap several saveOrUpdate, update and delete calls in one SQLiteDatabase transaction, so
 * a DbException rolls all of them back and the method returns false. In the queries, Status 0
 * marks current tenants and 1 checked-out ones, PayStatus 0 marks unpaid bills and 1 paid ones,
 * and BillType 2 marks a clearance bill. Most read methods catch DbException, print the stack
 * trace and return whatever was gathered so far.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.ToAccountSelectDateActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Holds no fields and every method is static. Each call fetches the DbManager again, and the
 * SQLiteDatabase used for a transaction comes from that same DbManager, so the xUtils calls made
 * inside a transaction run within it.
 */
public class OwnerDao {
    /**
     * Returns current tenants (Status 0 whose HouseId matches a T_HOUSE row), one Owner per
     * OwnerId. Each Owner carries its house name, its joined room names and the number of days an
     * unpaid bill is overdue. A type of 0 orders the result by SortNo descending; any other value
     * orders it by EndRental ascending, so the soonest leases come first. A null or empty keyword,
     * as judged by StringUtils.isEmpty, applies no text filter.
     */
    public static List<Owner> getOwners(String keyword,int type){
        List<Owner> owners = new ArrayList<>();
        StringBuilder sbSql = new StringBuilder();
        // The inner subquery groups T_ownerhouse by ownerId, so GROUP_CONCAT folds all of a
        // tenant's room names into one comma-separated string. ifnull turns "no rooms" into the
        // literal text 'null'. overduebill is the number of whole days from an unpaid bill's
        // BillDate to today when that date is already past, else 0. For example, a BillDate three
        // days ago gives 3, and a BillDate of today or later gives 0.
        sbSql.append("SELECT T_owner.*," +
                " T_ownerHouse.ownerId as t_oid, T_ownerHouse.houseid, T_ownerhouse.roomid, T_HOUSE.housename," +
                " ifnull( T_ownerHouse.roomName, 'null' ) AS roomName," +
                "  CASE " +
                " WHEN T_OwnerBill.BillDate < date('now') THEN " +
                " julianday(date('now')) - julianday(date(T_OwnerBill.BillDate))" +
                " ELSE " +
                " 0 " +
                " END AS overduebill " +
                " FROM T_owner" +
                " LEFT JOIN T_HOUSE ON T_owner.houseid = T_HOUSE.id " +
                " LEFT JOIN T_OwnerBill ON T_OwnerBill.OwnerId = T_Owner.OwnerId AND T_ownerbill.payStatus = 0" +
                " LEFT JOIN ( " +
                " SELECT T_ownerhouse.*," +
                " GROUP_CONCAT(T_room.roomName) AS RoomName" +
                " FROM T_ownerhouse" +
                " LEFT JOIN T_room ON T_room.id = T_ownerhouse.roomid" +
                " GROUP BY ownerId" +
                " ORDER BY T_room.orderNum DESC" +
                " ) AS T_ownerHouse ON  t_oid = T_owner.ownerid" +
                " WHERE T_owner.status = 0 And T_HOUSE.id NOT NULL");
        // The keyword is matched as a substring of the name, mobile number, remark, joined room
        // names or house name. The five tests are OR-ed inside one parenthesised group, so the
        // group is AND-ed as a whole with the status and house filter before it.
        if (!StringUtils.isEmpty(keyword)) {
            // escape single quotes so the keyword stays inside the SQL literal
            String safeKeyword = keyword.replace("'", "''");
            sbSql.append("  and ( OwnerName like '%").append(safeKeyword).append("%'");
            sbSql.append("  or MobleNumber like '%").append(safeKeyword).append("%'");
            sbSql.append("  or T_owner.Remark like '%").append(safeKeyword).append("%'");
            sbSql.append("  or roomName like '%").append(safeKeyword).append("%'");
            sbSql.append("  or t_house.houseName like '%").append(safeKeyword).append("%' )");
        }
        // Joining several unpaid bills of one tenant produces several rows, and GROUP BY folds
        // them back to one row per tenant. HAVING keeps groups whose earliest unpaid BillDate
        // tests true, and also groups whose BillDate is NULL because the left join found no unpaid
        // bill, so tenants with nothing outstanding stay in the list.
        sbSql.append(" GROUP BY T_Owner.OwnerId");
        sbSql.append(" HAVING (MIN(T_OwnerBill.BillDate) OR T_OwnerBill.BillDate IS NULL)");
        if (type == 0){
            sbSql.append(" order by T_Owner.SortNo desc");
        }else{
            sbSql.append(" order by T_Owner.EndRental asc");
        }
        LogUtils.e("SQL: " + sbSql.toString());
        try {
            // Each row is mapped by column name. RoomNames receives the GROUP_CONCAT string, or
            // the text 'null' when the tenant has no room links.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sbSql.toString());
            while (cursor.moveToNext()) {
                Owner dbModel = new Owner();
                dbModel.setOwnerId(cursor.getInt(cursor.getColumnIndex("OwnerId")));
                dbModel.setOwnerName(cursor.getString(cursor.getColumnIndex("OwnerName")));
                dbModel.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                dbModel.setRoomNames(cursor.getString(cursor.getColumnIndex("roomName")));
                dbModel.setMobleNumber(cursor.getString(cursor.getColumnIndex("MobleNumber")));
                dbModel.setBeginRental(cursor.getString(cursor.getColumnIndex("BeginRental")));
                dbModel.setEndRental(cursor.getString(cursor.getColumnIndex("EndRental")));
                dbModel.setCheckOutTime(cursor.getString(cursor.getColumnIndex("CheckOutTime")));
                dbModel.setHouseID(cursor.getString(cursor.getColumnIndex("HouseId")));
                dbModel.setRoomType(cursor.getInt(cursor.getColumnIndex("RoomType")));
                dbModel.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
                dbModel.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                dbModel.setOverDubBillDay(cursor.getInt(cursor.getColumnIndex("overduebill")));
                dbModel.setSortNo(cursor.getInt(cursor.getColumnIndex("SortNo")));
                dbModel.setECAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                owners.add(dbModel);
            }
            // The cursor is closed only on the success path. On a DbException the list is returned
            // as filled so far, which is empty when the query itself failed.
            cursor.close();
            return owners;
        } catch (DbException e) {
            e.printStackTrace();
            return owners;
        }
    }

    /**
     * Returns the current tenants of one house, with one query row per linked room, merged per
     * OwnerId. The first row seen for an id becomes the returned Owner and is also added to its
     * own getOwners() list. Later rows for the same id are appended to that list. For example,
     * tenant 7 with rooms A and B yields one Owner (room A) whose getOwners() holds both the A row
     * and the B row.
     */
    public static List<Owner> getOwnersByHouse(String houseId){
        List<Owner> owners = new ArrayList<>();
        List<Owner> t_owners = new ArrayList<>();
        StringBuilder sbSql = new StringBuilder();
        // The joins to t_ownerHouse and t_room give one row per room link. A tenant with no room
        // link still gives one row, with a null roomName.
        sbSql.append("SELECT T_Owner.OwnerId, T_Owner.OwnerName, T_Owner.HouseId, T_Owner.RoomType, T_House.houseName, T_Room.roomName, T_Owner.MobleNumber, T_Owner.RoomType, T_Owner.ECAmount");
        sbSql.append(" FROM t_owner");
        sbSql.append(" LEFT JOIN t_house ON t_owner.houseid = t_house.id");
        sbSql.append(" left join t_ownerHouse on t_ownerhouse.ownerId = t_owner.ownerid");
        sbSql.append(" left join t_room on t_room.id = t_ownerhouse.roomid");
        sbSql.append(" where t_owner.status = 0 ");
        // houseId is placed between quotes in the SQL text as given.
        sbSql.append(" and t_house.id not null and T_HOUSE.id ='").append(houseId).append("'");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sbSql.toString());
            LogUtil.e(sbSql.toString());
            while (cursor.moveToNext()){
                Owner dbModel = new Owner();
                dbModel.setOwnerId(cursor.getInt(cursor.getColumnIndex("OwnerId")));
                dbModel.setOwnerName(cursor.getString(cursor.getColumnIndex("OwnerName")));
                dbModel.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                dbModel.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                dbModel.setRoomType(cursor.getInt(cursor.getColumnIndex("RoomType")));
                dbModel.setMobleNumber(cursor.getString(cursor.getColumnIndex("MobleNumber")));
                dbModel.setECAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                t_owners.add(dbModel);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        Map<Integer, Owner> ownersMap = new HashMap<>();//存放需要合并的集合

        // Lookup into ownersMap decides whether this row starts a new tenant entry or joins an
        // existing one. Output order follows the first appearance of each OwnerId in the cursor.
        Owner owner = null;
        for (Owner t_owner : t_owners) {
            owner = ownersMap.get(t_owner.getOwnerId());
            if (owner == null) {

                t_owner.getOwners().add(t_owner);
                owners.add(t_owner);
                ownersMap.put(t_owner.getOwnerId(), t_owner);
            }else{
                owner.getOwners().add(t_owner);
            }
        }
        return owners;
    }

    /**
     * Counts current tenants whose EndRental falls on or before a date some months ahead. The
     * number of months is groupMonths[1] of the expire settings, or 12 when expireSet is null.
     * CalendarUtils converts those months into the number of days between today and today plus
     * that many months, so the window length in days follows the calendar rather than a fixed 30
     * days per month.
     */
    public static long getLeaseOwnerCount(ExpireSet expireSet) {
        int remindDay = 12;
        if (expireSet != null) {
            int[] groupMonths = expireSet.getGroupMonths();
            remindDay = groupMonths[1];
        }
        int diff = CalendarUtils.daysBetween(CalendarUtils.getCurrentDate(), CalendarUtils.addMonth(CalendarUtils.getCurrentDate(), remindDay));
        long count = 0;
        // date('now', '+N day') yields a UTC YYYY-MM-DD string, and EndRental is compared against
        // it as text. With diff 31, a tenant whose EndRental is 31 days away or nearer, including
        // leases already ended, is counted.
        String owner_sql = "select count(*) count from T_OWNER where Status = 0 and EndRental <= date('now', '+" + diff + " day')";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(owner_sql);
            while (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns checked-out tenants (Status 1), newest CheckOutTime first, because orderBy's true
     * flag sorts descending. The five LIKE tests are grouped in one WhereBuilder and AND-ed with
     * the status test. The keyword is not checked first, so an empty keyword gives '%%', which
     * matches any row where at least one of the five columns is non-null. On a DbException the
     * result is null.
     */
    public static List<Owner> getHOwners(String keyword){
        List<Owner> list = null;
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("OwnerName", "LIKE", "%"+keyword+"%");
            whereBuilder.or("Remark","LIKE", "%"+keyword+"%");
            whereBuilder.or("MobleNumber","LIKE", "%"+keyword+"%");
            whereBuilder.or("RoomNames","LIKE", "%"+keyword+"%");
            whereBuilder.or("HouseName","LIKE", "%"+keyword+"%");
            list =  DataBaseHelper.getDbUtils().selector(Owner.class).where("Status","=",1)
                    .orderBy("CheckOutTime", true).and(whereBuilder).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return list;
        }

        return list;
    }

    /**
     * Primary-key lookup of one tenant row. Returns null both when no row has that id and when the
     * lookup throws.
     */
    public static Owner getOwnerById(int id){
        try {
           return DataBaseHelper.getDbUtils().findById(Owner.class,id);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the rooms linked to one tenant through T_OwnerHouse, with house and room ids and
     * names, ordered by room orderNum descending. Because the WHERE tests ownerId from the
     * left-joined T_OwnerHouse, rooms with no link to this tenant drop out, so only linked rooms
     * remain.
     */
    public static ArrayList<OwnerHouse> getOwnerHouseById(int id){
        ArrayList<OwnerHouse> list = new ArrayList<>();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("select h.id hid ,h.houseName hname,r.id rid,r.roomName rname,");
        sbSql.append(" r.houseId rhid,o.OwnerId oid from T_HOUSE h left join T_ROOM r on(h.id=r.houseId) ");
        sbSql.append(" left join T_OwnerHouse o on(h.id = o.HouseId and r.id = o.RoomId) where ownerId = ").append(id);

        sbSql.append(" order by r.orderNum desc ");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sbSql.toString());
            while (cursor.moveToNext()){
                OwnerHouse obj = new OwnerHouse();
                obj.setOwnerId(cursor.getInt(cursor.getColumnIndex("oid")));
                obj.setHouseId(cursor.getString(cursor.getColumnIndex("hid")));
                obj.setHouseName(cursor.getString(cursor.getColumnIndex("hname")));
                obj.setRoomId(cursor.getString(cursor.getColumnIndex("rid")));
                obj.setRoomName(cursor.getString(cursor.getColumnIndex("rname")));
                list.add(obj);
            }
            return list;
        } catch (DbException e) {
            e.printStackTrace();
            return list;
        }
    }

    /**
     * Returns the house that the tenant's own HouseId column points to, with only id and houseName
     * filled. The result is null when no house matches or the query throws. Only the first cursor
     * row is read, and the column indexes are resolved once before it.
     */
    public static House getOwnerHouseByOwnerId(int ownerId){

        House obj = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select  h.*  from T_Owner oh");
            sql.append(" inner join T_HOUSE  h  on h.id = oh.HouseId  ");
            // If StringUtils.isEmpty treats ownerId as empty, no WHERE clause is added, and the
            // first row of the unfiltered tenant-house join is returned.
            if (!StringUtils.isEmpty(ownerId)) {
                sql.append(" where oh.OwnerId ='" + ownerId + "'");
            }
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            int hidIndex = cursor.getColumnIndex("id");
            int hnameIndex = cursor.getColumnIndex("houseName");
            if (cursor.moveToNext()){
                obj = new House();
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);
                obj.setId(hid);
                obj.setHouseName(hname);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Primary-key lookup of a bill by int id. Returns null when not found or on a DbException. An
     * overload taking a String id follows further down.
     */
    public static OwnerBill getOwnerBillById(int id){
        try {
            return DataBaseHelper.getDbUtils().findById(OwnerBill.class, id);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts current tenants (Status 0). A DbException also yields 0, so a failed query looks the
     * same as having no tenants.
     */
    public static long getOwnerCount(){
        try {
            return DataBaseHelper.getDbUtils().selector(Owner.class).where("Status", "=", 0).count();
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns each distinct name and mobile-number pair of current tenants whose name or number
     * contains the keyword. Each pair is a map with the keys "ownerName" and "mobleNumber". GROUP
     * BY on both columns collapses tenants that share the same name and number into one entry.
     * String.valueOf turns a null keyword into the text "null", which is then searched for
     * literally.
     */
    public static List<Map<String,String>> searchOwners(String keyword){

        List<Map<String,String>> list = new ArrayList<>();
        // escape single quotes so the keyword stays inside the SQL literal
        String safeKeyword = String.valueOf(keyword).replace("'", "''");
        String sql = "select OwnerName,MobleNumber from  T_Owner where Status=0" +
                " and (OwnerName like '%"+ safeKeyword +"%' or MobleNumber like '%"+ safeKeyword +"%')" +
                " group by OwnerName,MobleNumber";
        Logger.e(sql);
        List<DbModel> dbModels = null;
        try {
            dbModels = DataBaseHelper.getDbUtils().findDbModelAll(new SqlInfo(sql));
        } catch (DbException e) {
            e.printStackTrace();
        }
        for(DbModel dbModel : dbModels){
            Map<String,String> map = new HashMap<>();
            map.put("ownerName",dbModel.getString("OwnerName"));
            map.put("mobleNumber",dbModel.getString("MobleNumber"));
            list.add(map);
        }
        return list;
    }

    /**
     * Builds one summary row per house: total rooms, free rooms, and a ROOMTYPE flag. Rows are
     * ordered by the house's ORDERNUM descending and can be filtered by a house-name substring.
     */
    public static List<OwnerHouse> searchOwnerHouse(String keyword){
        List<OwnerHouse> list = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T_HOUSE.ID AS ID,T_HOUSE.HOUSENAME AS HOUSENAME,");
        sql.append("(SELECT count(*) FROM T_ROOM WHERE T_ROOM.houseid = T_HOUSE.id) AS ROOMCOUNT,");
        // FREECOUNT is the room count minus the number of rooms linked to a current tenant. For
        // example, 5 rooms with 2 occupied gives 3, and a house with no rooms gives 0 - 0 = 0. The
        // ROOMTYPE subquery returns 1 when any tenant row of that house has roomType 1; it does
        // not test status, and it falls back to 0.
        sql.append("IFNULL(ROOMCOUNT.ROOMCOUNT,0)  - IFNULL(OWNERHOUSE.OWNERHOUSECOUNT,0) AS FREECOUNT, ifnull( (select roomType from t_owner where t_owner.houseid = t_house.id and roomType = 1) ,0) as ROOMTYPE FROM T_HOUSE ");
        // For each house, this subquery counts room links whose tenant has STATUS 0. The WHERE on
        // T_OWNER.STATUS drops rooms with no link, because their joined status is NULL.
        sql.append("LEFT JOIN(SELECT T_ROOM.HOUSEID,COUNT(*)AS OWNERHOUSECOUNT FROM T_ROOM LEFT JOIN T_OWNERHOUSE ON T_OWNERHOUSE.ROOMID = T_ROOM.ID LEFT JOIN T_OWNER ON T_OWNER.OWNERID = T_OWNERHOUSE.OWNERID WHERE T_OWNER.STATUS = 0 AND OWNERHOUSEID NOT NULL GROUP BY T_ROOM.HOUSEID) AS OWNERHOUSE ON OWNERHOUSE.HOUSEID = T_HOUSE.ID ");
        sql.append("LEFT JOIN (SELECT HOUSEID, COUNT(*) AS ROOMCOUNT FROM T_ROOM  GROUP BY HOUSEID) AS ROOMCOUNT ON ROOMCOUNT.HOUSEID = T_HOUSE.ID ");
        if (!StringUtils.isEmpty(keyword)) {
            sql.append("WHERE HOUSENAME LIKE '%").append(keyword.replace("'", "''")).append("%' ");
        }
        sql.append("ORDER BY T_HOUSE.ORDERNUM DESC ");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            // The list is created only after the query succeeds, so a DbException makes this
            // method return null rather than an empty list.
            list = new ArrayList<>();
            OwnerHouse house = null;
            while (cursor.moveToNext()){
                house = new OwnerHouse();
                house.setHouseId(cursor.getString(cursor.getColumnIndex("ID")));
                house.setHouseName(cursor.getString(cursor.getColumnIndex("HOUSENAME")));
                house.setRoomCount(cursor.getInt(cursor.getColumnIndex("ROOMCOUNT")));
                int freeCount = cursor.getInt(cursor.getColumnIndex("FREECOUNT"));
                // A house with no rooms at all gets -1, which keeps it apart from a house that has
                // rooms but none free (0).
                if (house.getRoomCount() == 0 && freeCount == 0){freeCount = -1;}
                house.setFreeCount(freeCount);
                house.setRoomType(cursor.getInt(cursor.getColumnIndex("ROOMTYPE")));
                list.add(house);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists every room of one house in room ORDERNUM descending. Each row carries STATUS 1 and the
     * OWNERID when a current tenant holds the room. A room with no current tenant gets 0 for both
     * through IFNULL. A room linked to two current tenants appears twice. Returns null on a
     * DbException.
     */
    public static List<OwnerHouse> getOwnerRoom(String houseId){
        List<OwnerHouse> list = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT T_HOUSE.ID AS HOUSEID,T_HOUSE.HOUSENAME AS HOUSENAME,");
        sql.append("T_ROOM.ID AS ROOMID,T_ROOM.ROOMNAME AS ROOMNAME,");
        sql.append("IFNULL(OWNERHOUSE.STATUS,0) AS STATUS,IFNULL(OWNERHOUSE.OWNERID,0) AS OWNERID FROM T_ROOM ");
        sql.append("LEFT JOIN T_HOUSE ON T_HOUSE.ID = T_ROOM.HOUSEID ");
        // The CASE maps STATUS 0 to 1. The subquery's WHERE keeps only STATUS 0 rows, so every
        // joined row carries 1, and a room left out of the join becomes 0 in the outer IFNULL.
        sql.append("LEFT JOIN (SELECT CASE WHEN STATUS = 0 THEN 1 ELSE 0 END STATUS,");
        sql.append("T_OWNERHOUSE.ROOMID,T_OWNER.OWNERID FROM T_OWNERHOUSE ");
        sql.append("LEFT JOIN T_OWNER ON T_OWNER.OWNERID = T_OWNERHOUSE.OWNERID ");
        sql.append("WHERE T_OWNER.OWNERID NOT NULL AND STATUS = 0) AS OWNERHOUSE ON OWNERHOUSE.ROOMID = T_ROOM.ID ");
        sql.append("WHERE T_ROOM.HOUSEID = '").append(houseId).append("' ");
        sql.append("ORDER BY T_ROOM.ORDERNUM DESC");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            list = new ArrayList<>();
            OwnerHouse house = null;
            while (cursor.moveToNext()){
                house = new OwnerHouse();
                house.setOwnerId(cursor.getInt(cursor.getColumnIndex("OWNERID")));
                house.setHouseId(cursor.getString(cursor.getColumnIndex("HOUSEID")));
                house.setHouseName(cursor.getString(cursor.getColumnIndex("HOUSENAME")));
                house.setRoomId(cursor.getString(cursor.getColumnIndex("ROOMID")));
                house.setRoomName(cursor.getString(cursor.getColumnIndex("ROOMNAME")));
                house.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
                list.add(house);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Copies id, name, rental dates, checkout time, house name, house id and room type from the
     * second Owner into the first. It then appends the second Owner to the first one's getOwners()
     * list and returns the first, which is modified in place.
     */
    private static Owner checkOnwers(Owner owner, Owner t__owner) {
        owner.setOwnerId(t__owner.getOwnerId());
        owner.setOwnerName(t__owner.getOwnerName());
        owner.setBeginRental(t__owner.getBeginRental());
        owner.setEndRental(t__owner.getEndRental());
        owner.setCheckOutTime(t__owner.getCheckOutTime());
        owner.setHouseName(t__owner.getHouseName());
        owner.setHouseID(t__owner.getHouseID());
        owner.setRoomType(t__owner.getRoomType());
        owner.getOwners().add(t__owner);
       return owner;
    }

    /**
     * Inserts or updates a tenant together with an optional bill, room links, images and
     * rent-adjustment entries, all in one transaction. The owner is saved first, and the id read
     * from it afterwards is stamped onto each room link, image and rent entry. The bill is saved
     * as given; its OwnerId is not set here. A null ownerHouses list, pics list or rentIPList
     * simply skips that part.
     */
    public static boolean addOwner(Owner owner, OwnerBill ownerBill, ArrayList<OwnerHouse> ownerHouses) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();
        try {
            db.beginTransaction();
            dbUtils.saveOrUpdate(owner);
            if (ownerBill != null) {
                dbUtils.saveOrUpdate(ownerBill);
            }
            if (ownerHouses != null) {
                for (OwnerHouse oh : ownerHouses) {
                    oh.setOwnerId(owner.getOwnerId());
                    dbUtils.saveOrUpdate(oh);
                }
            }


            // Images receive SortNo 0, 1, 2, … in list order. getOwnerImageList reads them back in
            // that ascending order.
            List<OwnerImage> pics = owner.pics;
            if (pics != null && pics.size() > 0) {
                int index = 0;
                for (OwnerImage pic : pics) {
                    pic.setSortNo(index);
                    pic.setOwnerId(owner.getOwnerId());
                    dbUtils.saveOrUpdate(pic);

                    index += 1;
                }
            }

            List<OwnerRentIP> rentIPList = owner.rentIPList;
            if (rentIPList != null && rentIPList.size() > 0) {
                for (OwnerRentIP rentIP : rentIPList) {
                    rentIP.setOwnerId(owner.getOwnerId());
                    dbUtils.saveOrUpdate(rentIP);
                }
            }

            // endTransaction in the finally block commits only when this line was reached. After a
            // DbException it rolls everything back, and then false is returned. Exceptions other
            // than DbException are not caught and also leave the transaction rolled back.
            db.setTransactionSuccessful();

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Saves the tenant and, inside one transaction, rewrites its dependent rows. With updHouses
     * set, all room links are deleted and the given ones are inserted, so a null list leaves the
     * tenant with none. Unpaid bills passed in are then recalculated from the owner's rent and
     * deposit. Images and rent entries are always replaced.
     */
    public static boolean updateOwner(Owner owner, ArrayList<OwnerHouse> ownerHouses, boolean updHouses, List<OwnerBill> uncollectedBills) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();
        try {
            db.beginTransaction();
            dbUtils.saveOrUpdate(owner);
            if (updHouses) {
                dbUtils.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));

                if (ownerHouses != null) {
                    for (OwnerHouse ownerHouse : ownerHouses) {
                        ownerHouse.setOwnerId(owner.getOwnerId());
                        dbUtils.saveOrUpdate(ownerHouse);
                    }
                }
            }


            updateOwnerUnCollectBill(uncollectedBills, owner, dbUtils);

            // These deletes run whether or not owner.pics or owner.rentIPList is set. An Owner
            // whose lists are null therefore comes out of this call with no stored images or rent
            // entries.
            dbUtils.delete(OwnerImage.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
            dbUtils.delete(OwnerRentIP.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
            List<OwnerImage> pics = owner.pics;
            if (pics != null && pics.size() > 0) {
                int index = 0;
                for (OwnerImage pic : pics) {
                    pic.setSortNo(index);
                    pic.setOwnerId(owner.getOwnerId());
                    dbUtils.saveOrUpdate(pic);
                    index += 1;
                }
            }

            List<OwnerRentIP> rentIPList = owner.rentIPList;
            if(rentIPList != null && rentIPList.size() > 0){
                for(OwnerRentIP rentIP : rentIPList){
                    rentIP.setOwnerId(owner.getOwnerId());
                        // Rent entries are inserted with save rather than saveOrUpdate, since the
                        // delete above has already removed the tenant's old rows.
                        dbUtils.save(rentIP);
                }
            }

            db.setTransactionSuccessful();

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {

            db.endTransaction();
        }
        return true;
    }

    /**
     * Writes only the SortNo column of each given tenant in one update call, outside any explicit
     * transaction. Returns false on a DbException.
     */
    public static boolean ownerSort(List<Owner> owners){
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        dbUtils.getDatabase();
        try {
            dbUtils.update(owners,"SortNo");
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *   删除数据表 （T_Owner owner ，T_OwnerHouse ，T_OwnerBill ，T_OwnerBillDetail , T_AccountBook）
     * @param owner
     * @return
     */
    public static boolean deleteOwner(Owner owner,boolean withAccountBook) {
        // Removes a tenant and its dependent rows in one transaction: images, the tenant row,
        // bills, room links, bill details and, with withAccountBook, the account-book rows whose
        // BillId matches one of the tenant's bills. The room links and bills are read before they
        // are deleted, because the bill ids are needed afterwards to find the details and account
        // rows.
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();
        try {
            db.beginTransaction();
            dbUtils.delete(OwnerImage.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));

            dbUtils.delete(Owner.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));

            List<OwnerHouse> ownerHouseList = DataBaseHelper.getDbUtils().selector(OwnerHouse.class).
                    where("OwnerId", "=", owner.getOwnerId()).findAll();
            // This read must stay ahead of the bill delete on the next line. Otherwise the list
            // would be empty, and no details or account rows would be removed.
            List<OwnerBill> ownerBillList = DataBaseHelper.getDbUtils().selector(OwnerBill.class).
                    where("OwnerId", "=", owner.getOwnerId()).findAll();
            dbUtils.delete(OwnerBill.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
            // The room-link delete is skipped when the tenant has none. Deleting zero rows would
            // give the same result.
            if (ownerHouseList != null && ownerHouseList.size() > 0) {
                dbUtils.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
            }
            if (ownerBillList != null && ownerBillList.size() > 0) {
                for (OwnerBill bill : ownerBillList) {
                    dbUtils.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", bill.getOwnerBillId()));
                    if(withAccountBook) {
                        dbUtils.delete(AccountBook.class, WhereBuilder.b("BillId", "=", bill.getOwnerBillId()));
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Renews a lease in one transaction. It saves the tenant and, when given, a new bill. It then
     * stamps that bill's id, read after its save, onto each of its detail rows before saving them.
     * Finally it recalculates the passed unpaid bills from the updated owner.
     */
    public static boolean reletOwner(Owner owner, OwnerBill ownerBill, List<OwnerBill> uncollectedBills) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();
        try {
            db.beginTransaction();
            dbUtils.saveOrUpdate(owner);
            if (ownerBill != null) {
                dbUtils.saveOrUpdate(ownerBill);

                List<OwnerBillDetail> billDetails = ownerBill.ownerBillDetails;
                if(billDetails != null && billDetails.size() > 0){
                    for(OwnerBillDetail detail : billDetails){
                        detail.setOwnerBillId(ownerBill.getOwnerBillId());
                        dbUtils.saveOrUpdate(detail);
                    }
                }
            }
            updateOwnerUnCollectBill(uncollectedBills, owner, dbUtils);
            db.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取账单列表
     * @param ownerId
     * @return
     */
    public static List<OwnerBill> getOwnerBills(int ownerId){
        // Returns one tenant's bills, newest BillDate first. Each bill carries calculateMeoney in
        // totalMeoney: the sum of its details, with FeeType 2 added and every other fee type
        // subtracted, minus Rent, minus Pledge for BillType 1 or plus Pledge for BillType 2. For
        // example, details of +50 (FeeType 2) and 20 (other), Rent 1000, BillType 1 and Pledge 500
        // give 30 - 1000 - 500 = -1470. A bill with no details contributes 0 through ifnull.
        List<OwnerBill> ownerBills = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select bill.* , ifnull(sum(case when billDetail.FeeType == 2 then billDetail.DetailValue else -billDetail.DetailValue end),0)");
            sql.append("- Rent + ( case when BillType = 1 then -Pledge when BillType =2 then Pledge  else 0 end  ) as calculateMeoney ");
            sql.append("  from ").append("T_OwnerBill").append(" bill");
            sql.append(" left join ").append("T_OwnerBillDetail").append("  billDetail  on bill.OwnerBillId = billDetail.OwnerBillId  ");
            // When StringUtils.isEmpty judges ownerId empty, no WHERE clause is added and every
            // tenant's bills are returned.
            if (!StringUtils.isEmpty(ownerId)) {
                sql.append(" where bill.ownerId").append(" ='" + ownerId + "'");
            }
            sql.append(" group by bill.OwnerBillId ");
            sql.append(" order by bill.BillDate desc");
            Logger.e(sql.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            OwnerBill ownerBill = null;

            // Column indexes are resolved once from the result header and then reused for every
            // row.
            int ownerBillIdIndex = cursor.getColumnIndex("OwnerBillId");
            int ownerIdIndex = cursor.getColumnIndex("OwnerId");
            int rentIndex = cursor.getColumnIndex("Rent");
            int pledgeIndex = cursor.getColumnIndex("Pledge");
            int billTypeIndex = cursor.getColumnIndex("BillType");
            int billDateIndex = cursor.getColumnIndex("BillDate");
            int rentStartIndex = cursor.getColumnIndex("RentStart");
            int rentEndIndex = cursor.getColumnIndex("RentEnd");
            int payStatusIndex = cursor.getColumnIndex("PayStatus");
            int payDateIndex = cursor.getColumnIndex("PayDate");
            int totalMeoneyIndex = cursor.getColumnIndex("calculateMeoney");
            int remarkIndex = cursor.getColumnIndex("Remark");

            while (cursor.moveToNext()){

                ownerBill = new OwnerBill();

                int ownerBillId = cursor.getInt(ownerBillIdIndex);
                cursor.getInt(ownerIdIndex);
                double rent = cursor.getDouble(rentIndex);
                double pledge = cursor.getDouble(pledgeIndex);
                int billType = cursor.getInt(billTypeIndex);
                String billDate = cursor.getString(billDateIndex);
                String rentStart = cursor.getString(rentStartIndex);
                String rentENd = cursor.getString(rentEndIndex);
                int payStatus = cursor.getInt(payStatusIndex);
                String payDate = cursor.getString(payDateIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);
                String remark = cursor.getString(remarkIndex);


                ownerBill.setOwnerBillId(ownerBillId);
                // OwnerId is taken from the parameter, not from the cursor. With the WHERE clause
                // in place, the two values match.
                ownerBill.setOwnerId(ownerId);
                ownerBill.setRent(rent);
                ownerBill.setPledge(pledge);
                ownerBill.setBillType(billType);
                ownerBill.setBillDate(billDate);
                ownerBill.setRentStart(rentStart);
                ownerBill.setRentENd(rentENd);
                ownerBill.setPayStatus(payStatus);
                ownerBill.setPayDate(payDate);
                ownerBill.totalMeoney = totalMeoney;
                ownerBill.setRemark(remark);


                // clearance bills go first
                if(ownerBill.getBillType() == 2){
                    // Each clearance bill is inserted at index 0. If there are two, the one read
                    // later, which is the older under the descending date order, ends up in front.
                    ownerBills.add(0,ownerBill);
                }else{
                    ownerBills.add(ownerBill);
                }
            }
            cursor.close();
            return ownerBills;
        } catch (DbException e) {
            e.printStackTrace();
            return ownerBills;
        }
    }

    /**
     * 获取账单列表
     * @param
     * @return
     */
    public static List<OwnerBill> getNotToAccountList(){
        // Returns unpaid bills (PayStatus 0) of current tenants, oldest BillDate first. Each bill
        // carries the same calculateMeoney total as getOwnerBills. It also gets a new Owner object
        // holding only the id, name, EndRental, payment count, payment periods and deposit read
        // from the same row. Returns an empty or partial list on a DbException.
        List<OwnerBill> ownerBills = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select owner.OwnerName,owner.EndRental,owner.paymentNum,owner.paymentPeriods,owner.deposit, bill.* , ifnull(sum(case when billDetail.FeeType == 2 then billDetail.DetailValue else -billDetail.DetailValue end),0)");
            sql.append("- Rent + ( case when BillType = 1 then  -Pledge when BillType =2 then Pledge  else 0 end  ) as calculateMeoney  ");
            sql.append(" from T_OwnerBill bill inner join T_Owner owner on bill.ownerId=owner.OwnerId ");
            sql.append(" left join ").append("T_OwnerBillDetail").append("  billDetail  on bill.OwnerBillId = billDetail.OwnerBillId  ");
            sql.append(" where bill.PayStatus=0 and owner.Status=0 ");
            sql.append(" group by bill.OwnerBillId ");
            sql.append(" order by bill.BillDate asc");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            OwnerBill ownerBill = null;
            Owner owner = null;
            int ownr_ownerIdIndex = cursor.getColumnIndex("OwnerId");
            int ownerNameIndex = cursor.getColumnIndex("OwnerName");
            int endRentalIndex = cursor.getColumnIndex("EndRental");
            int paymentNumIndex = cursor.getColumnIndex("PaymentNum");
            int paymentPeriodsIndex = cursor.getColumnIndex("PaymentPeriods");
            int depositIndex = cursor.getColumnIndex("Deposit");

            int ownerBillIdIndex = cursor.getColumnIndex("OwnerBillId");
            int rentIndex = cursor.getColumnIndex("Rent");
            int pledgeIndex = cursor.getColumnIndex("Pledge");
            int billTypeIndex = cursor.getColumnIndex("BillType");
            int billDateIndex = cursor.getColumnIndex("BillDate");
            int rentStartIndex = cursor.getColumnIndex("RentStart");
            int rentEndIndex = cursor.getColumnIndex("RentEnd");
            int payStatusIndex = cursor.getColumnIndex("PayStatus");
            int payDateIndex = cursor.getColumnIndex("PayDate");
            int totalMeoneyIndex = cursor.getColumnIndex("calculateMeoney");
            int remarkIndex = cursor.getColumnIndex("Remark");

            while (cursor.moveToNext()){

                ownerBill = new OwnerBill();
                owner = new Owner();
                int ownerBillId = cursor.getInt(ownerBillIdIndex);
                int ownr_ownerId = cursor.getInt(ownr_ownerIdIndex);
                String ownerName = cursor.getString(ownerNameIndex);
                String endRental = cursor.getString(endRentalIndex);
                int paymentNum = cursor.getInt(paymentNumIndex);
                int paymentPeriods = cursor.getInt(paymentPeriodsIndex);
                double deposit = cursor.getDouble(depositIndex);

                double rent = cursor.getDouble(rentIndex);
                double pledge = cursor.getDouble(pledgeIndex);
                int billType = cursor.getInt(billTypeIndex);
                String billDate = cursor.getString(billDateIndex);
                String rentStart = cursor.getString(rentStartIndex);
                String rentENd = cursor.getString(rentEndIndex);
                int payStatus = cursor.getInt(payStatusIndex);
                String payDate = cursor.getString(payDateIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);
                String remark = cursor.getString(remarkIndex);

                ownerBill.setOwnerBillId(ownerBillId);
                ownerBill.setOwnerId(ownr_ownerId);
                ownerBill.setRent(rent);
                ownerBill.setPledge(pledge);
                ownerBill.setBillType(billType);
                ownerBill.setBillDate(billDate);
                ownerBill.setRentStart(rentStart);
                ownerBill.setRentENd(rentENd);
                ownerBill.setPayStatus(payStatus);
                ownerBill.setPayDate(payDate);
                ownerBill.totalMeoney = totalMeoney;
                ownerBill.setRemark(remark);

                owner.setOwnerId(ownr_ownerId);
                owner.setOwnerName(ownerName);
                owner.setEndRental(endRental);
                owner.setPaymentNum(paymentNum);
                owner.setPaymentPeriods(paymentPeriods);
                owner.setDeposit(deposit);

                ownerBill.owner = owner;

                ownerBills.add(ownerBill);
            }
            return ownerBills;
        } catch (DbException e) {
            e.printStackTrace();
            return ownerBills;
        }
    }

    /**
     * 获取账单列表
     * @param
     * @return
     */
    public static List<OwnerBill> getToAccountList(ToAccountSelectDateActivity.SelectDateInfo dateInfo,List<String> receiptPathNames,List<String> houseName){
        // Returns paid bills (PayStatus 1) whose PayDate day lies between dateInfo.date_start and
        // dateInfo.date_end. The results can be narrowed to certain receipt paths and house names,
        // and they are ordered by payDate and then payOpTime, newest first. hName takes the house
        // name stored on the tenant row, which toAccount writes at checkout, and falls back to the
        // name of the house the tenant's HouseId points to.
        List<OwnerBill> ownerBills = new ArrayList<>();

        // Each name has its quotes doubled before StringUtils.getQueryStrByArr joins the names.
        // When the joined text is empty, that IN filter is left out.
        String houseNameQuery = StringUtils.getQueryStrByArr(escapeQuotes(houseName));
        String receiptPathQuery = StringUtils.getQueryStrByArr(escapeQuotes(receiptPathNames));
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select owner.OwnerName,owner.EndRental,owner.paymentNum,owner.paymentPeriods,owner.deposit," +
                    "ifnull(owner.houseName,T_HOUSE.houseName) as hName, " +
                    "bill.* , ifnull(sum(case when billDetail.FeeType == 2 then billDetail.DetailValue else -billDetail.DetailValue end),0)");
            sql.append("- Rent + ( case when BillType = 1 then  -Pledge when BillType =2 then Pledge  else 0 end  ) as calculateMeoney  ");
            sql.append(" from T_OwnerBill bill inner join T_Owner owner on bill.ownerId=owner.OwnerId ");
            sql.append(" left join ").append("T_HOUSE").append(" on ").append("T_HOUSE.id").append(" = owner.HouseId ");
            sql.append(" left join ").append("T_OwnerBillDetail").append("  billDetail  on bill.OwnerBillId = billDetail.OwnerBillId  ");
            // strftime cuts PayDate to its day before the comparison, and BETWEEN includes both
            // ends. A payment with a time part on the end day therefore still matches.
            sql.append(" where bill.PayStatus=1 and strftime('%Y-%m-%d',PayDate)").
                    append(" BETWEEN '").append(dateInfo.date_start).append("'").append(" AND'").append(dateInfo.date_end).append("'");
            if (!TextUtils.isEmpty(receiptPathQuery)) {
                sql.append(" and ").append("ReceiptPathName").append(" in ('").append(receiptPathQuery).append("')");
            }

            if (!TextUtils.isEmpty(houseNameQuery)) {
                sql.append(" and ").append("hName").append(" in ('").append(houseNameQuery).append("')");
            }

            sql.append(" group by bill.OwnerBillId ");
            sql.append(" order by bill.payDate desc,bill.payOpTime desc");
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            Logger.e(sql.toString());
            OwnerBill ownerBill = null;
            Owner owner = null;
            int ownr_ownerIdIndex = cursor.getColumnIndex("OwnerId");
            int ownerNameIndex = cursor.getColumnIndex("OwnerName");
            int endRentalIndex = cursor.getColumnIndex("EndRental");
            int paymentNumIndex = cursor.getColumnIndex("PaymentNum");
            int paymentPeriodsIndex = cursor.getColumnIndex("PaymentPeriods");
            int depositIndex = cursor.getColumnIndex("Deposit");

            int ownerBillIdIndex = cursor.getColumnIndex("OwnerBillId");
            int rentIndex = cursor.getColumnIndex("Rent");
            int pledgeIndex = cursor.getColumnIndex("Pledge");
            int billTypeIndex = cursor.getColumnIndex("BillType");
            int billDateIndex = cursor.getColumnIndex("BillDate");
            int rentStartIndex = cursor.getColumnIndex("RentStart");
            int rentEndIndex = cursor.getColumnIndex("RentEnd");
            int payStatusIndex = cursor.getColumnIndex("PayStatus");
            int payDateIndex = cursor.getColumnIndex("PayDate");
            int totalMeoneyIndex = cursor.getColumnIndex("calculateMeoney");
            int remarkIndex = cursor.getColumnIndex("Remark");

            while (cursor.moveToNext()){

                ownerBill = new OwnerBill();
                owner = new Owner();
                int ownerBillId = cursor.getInt(ownerBillIdIndex);
                int ownr_ownerId = cursor.getInt(ownr_ownerIdIndex);
                String ownerName = cursor.getString(ownerNameIndex);
                String endRental = cursor.getString(endRentalIndex);
                int paymentNum = cursor.getInt(paymentNumIndex);
                int paymentPeriods = cursor.getInt(paymentPeriodsIndex);
                double deposit = cursor.getDouble(depositIndex);

                double rent = cursor.getDouble(rentIndex);
                double pledge = cursor.getDouble(pledgeIndex);
                int billType = cursor.getInt(billTypeIndex);
                String billDate = cursor.getString(billDateIndex);
                String rentStart = cursor.getString(rentStartIndex);
                String rentENd = cursor.getString(rentEndIndex);
                int payStatus = cursor.getInt(payStatusIndex);
                String payDate = cursor.getString(payDateIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);
                String remark = cursor.getString(remarkIndex);

                ownerBill.setOwnerBillId(ownerBillId);
                ownerBill.setOwnerId(ownr_ownerId);
                ownerBill.setRent(rent);
                ownerBill.setPledge(pledge);
                ownerBill.setBillType(billType);
                ownerBill.setBillDate(billDate);
                ownerBill.setRentStart(rentStart);
                ownerBill.setRentENd(rentENd);
                ownerBill.setPayStatus(payStatus);
                ownerBill.setPayDate(payDate);
                ownerBill.totalMeoney = totalMeoney;
                ownerBill.setRemark(remark);

                owner.setOwnerId(ownr_ownerId);
                owner.setOwnerName(ownerName);
                owner.setEndRental(endRental);
                owner.setPaymentNum(paymentNum);
                owner.setPaymentPeriods(paymentPeriods);
                owner.setDeposit(deposit);

                ownerBill.owner = owner;

                ownerBills.add(ownerBill);
            }
            return ownerBills;
        } catch (DbException e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
            return ownerBills;
        }
    }

    /**
     * Returns a new list with every single quote doubled, so "a'b" becomes "a''b". Null entries
     * stay null, and a null list gives null.
     */
    private static List<String> escapeQuotes(List<String> values) {
        if (values == null) {
            return null;
        }
        List<String> escaped = new ArrayList<>(values.size());
        for (String value : values) {
            escaped.add(value == null ? null : value.replace("'", "''"));
        }
        return escaped;
    }

    /**
     * Returns one bill's detail rows sorted by feeType ascending. The list starts empty and is
     * replaced by the query result; on a DbException the empty list is returned.
     */
    public static List<OwnerBillDetail> getOwnerBillCostItems(int ownerBillId) {

        List<OwnerBillDetail> billDetails = new ArrayList<>();
        try {
            billDetails =  DataBaseHelper.getDbUtils().selector(OwnerBillDetail.class).where("ownerBillId", "=", ownerBillId).
                    orderBy("feeType").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return billDetails;
    }

    /**
     * Saves a bill and its detail rows in one transaction. The details are saved as given, with no
     * OwnerBillId set here, so each must already carry the id of its bill.
     */
    public static boolean addOwnerBill(OwnerBill ownerBill) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();
        try {
            db.beginTransaction();
            dbUtils.saveOrUpdate(ownerBill);

            List<OwnerBillDetail> billDetails = ownerBill.ownerBillDetails;
            if(billDetails != null && billDetails.size() > 0){
                for(OwnerBillDetail billDetail : billDetails){
                    dbUtils.saveOrUpdate(billDetail);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces a bill's details. All stored details for this OwnerBillId are deleted first, then
     * the bill and the given details are saved. The stored details end up exactly matching
     * ownerBill.ownerBillDetails, and a null or empty list clears them. The bill's id must be set
     * before the call, because the delete uses it.
     */
    public static boolean updateOwnerBill(OwnerBill ownerBill) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();
            dbUtils.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", ownerBill.getOwnerBillId()));
            dbUtils.saveOrUpdate(ownerBill);

            List<OwnerBillDetail> billDetails = ownerBill.ownerBillDetails;
            if(billDetails != null && billDetails.size() > 0){
                for(OwnerBillDetail billDetail : billDetails){
                    dbUtils.saveOrUpdate(billDetail);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates every column of the bill, then copies its PayDate into toAccountDate and its
     * ReceiptPathName into each account-book row whose BillId is this bill's id. Both writes
     * happen in one transaction. When no account row matches, the second update changes nothing.
     */
    public static boolean updToAccountOwnerBill(OwnerBill ownerBill) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();
            dbUtils.update(ownerBill);

            dbUtils.update(AccountBook.class, WhereBuilder.b("BillId", "=", ownerBill.getOwnerBillId()), new KeyValue("toAccountDate", ownerBill.getPayDate()),
                    new KeyValue("ReceiptPathName", ownerBill.getReceiptPathName()));
            db.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes a bill and its details and, with withAccountBook, the account-book rows linked by
     * BillId, all in one transaction. Returns false and keeps all rows if any delete throws.
     */
    public static boolean deleteOwnerBill(OwnerBill ownerBill,boolean withAccountBook) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();

            dbUtils.delete(OwnerBill.class, WhereBuilder.b("ownerBillId", "=", ownerBill.getOwnerBillId()));
            dbUtils.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", ownerBill.getOwnerBillId()));
            if(withAccountBook){
                dbUtils.delete(AccountBook.class, WhereBuilder.b().and("BillId", "=", ownerBill.getOwnerBillId()));
            }

            db.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * String-keyed overload of the bill lookup. Returns null when no bill has that id or on a
     * DbException.
     */
    public static OwnerBill getOwnerBillById(String obId) {
        try {
            return DataBaseHelper.getDbUtils().findById(OwnerBill.class,obId);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  获取 【账单总数】
     * @param ownerId
     * @param
     * @return
     */
    public static long getBillCount(int ownerId){
        // Counts one tenant's bills, or all bills when StringUtils.isEmpty judges ownerId empty.
        // Returns 0 on a DbException.
        try {
            return !StringUtils.isEmpty(ownerId) ? DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("ownerId", "=", ownerId).count()
                    :DataBaseHelper.getDbUtils().selector(OwnerBill.class).count();
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     *  获取 第一条 【非结清账单】 并按日期升序
     * @param ownerId
     * @return
     */
    public static OwnerBill getFirstBillByOwnerId(int ownerId){
        // Among the tenant's non-clearance bills (BillType other than 2), orderBy's true flag
        // sorts BillDate descending, so findFirst returns the bill with the latest BillDate.
        // Returns null when there is none.
        try {
            return DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("ownerId", "=", ownerId)
                    .and("BillType", "!=", 2).orderBy("BillDate", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  获取 第一条 【已经出账表t账单】 并按日期升序
     * @param ownerId

     * @return
     */
    public static OwnerBill getFirstToAccountBillByOwnerId(int ownerId){
        try {
            // Among the tenant's paid bills, the true flag sorts BillDate descending, so findFirst
            // returns the paid bill with the latest BillDate.
            return DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("ownerId", "=", ownerId)
                    .and("PayStatus", "=", 1).orderBy("BillDate", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *  获取 结清账单
     * @param ownerId
     * @return
     */
    public static OwnerBill getClearBill(int ownerId){
        try {
            // Returns the tenant's clearance bill (BillType 2) with the latest BillDate, or null
            // when it has none.
            return DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("OwnerId", "=", ownerId).
                    and("BillType", "=", 2).orderBy("BillDate", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *   确认到账
     * @param addNextBill
     * @param addBill
     * @param nextToAccounts
     * @param addOHs
     * @param tOwner
     * @param t_house
     * @return
     */
    public static boolean toAccount(OwnerBill addBill, OwnerBill addNextBill, List<AccountBook> nextToAccounts, List<OwnerHouse> addOHs, Owner tOwner, House t_house) {
        // Confirms payment of addBill in one transaction. Only PayStatus, PayDate, PayOpTime and
        // ReceiptPathName are written to the bill. A clearance bill also checks the tenant out.
        // The optional next bill and its details are saved, and every account-book entry passed in
        // receives addBill's receipt path before it is saved. tOwner, t_house and addOHs are used
        // only in the clearance branch.
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();
            dbUtils.update(addBill,
                    "PayStatus", "PayDate", "PayOpTime","ReceiptPathName");

            // a paid clearance bill checks the owner out
            if (addBill.getBillType() == 2) {
                // In this branch t_house and addOHs must be non-null, because getHouseName and
                // size() are called on them directly.
                String houseName  = t_house.getHouseName();
                String roomNames = "";
                // RoomType 1 uses a fixed label in place of room names. Otherwise each room name
                // is followed by a separator, so rooms A and B give "A、 B、 " before
                // StringUtils.toStr processes the string. An empty room list gives another fixed
                // label.
                if (tOwner.getRoomType() == 1) {
                    roomNames = "整栋";
                }else {
                    if (addOHs.size() > 0) {
                        for (OwnerHouse room : addOHs) {
                            roomNames = roomNames + room.getRoomName() +  "、 ";
                        }
                        roomNames = StringUtils.toStr(roomNames);
                    }else{
                        roomNames = "暂无房号";
                    }
                }

                // Stores the house and room names as text on the tenant row, sets CheckOutTime to
                // the bill's PayDate and Status to 1, and resets RoomType to 0. Both names have
                // their quotes doubled before they go into the SQL text.
                StringBuilder sql = new StringBuilder();
                sql.append("update ").append("T_Owner").
                        append(" set ").append("HouseName").append(" = ").append("'").append(String.valueOf(houseName).replace("'", "''")).append("'").append(",").
                        append("RoomNames").append(" = ").append("'").append(String.valueOf(roomNames).replace("'", "''")).append("'").append(",").
                        append(" CheckOutTime").append(" = ").append("'").append(addBill.getPayDate()).append("'").append(",").
                        append("Status").append(" = ").append(1).   append(",").
                        append("RoomType").append(" = 0").append(" where ").
                        append("OwnerId").append("=").append(addBill.getOwnerId());
                dbUtils.execNonQuery(sql.toString());
            }


            if (addNextBill != null) {

                // The next bill's details are saved without setting OwnerBillId, so they must
                // already carry the id of the bill they belong to.
                dbUtils.saveOrUpdate(addNextBill);

                List<OwnerBillDetail> billDetails = addNextBill.ownerBillDetails;
                if(billDetails != null && billDetails.size() > 0){
                    for(OwnerBillDetail detail : billDetails){
                        dbUtils.saveOrUpdate(detail);
                    }
                }
            }

            if (nextToAccounts != null && nextToAccounts.size() > 0) {
                for (AccountBook nextToAccount : nextToAccounts) {
                    nextToAccount.setReceiptPathName(addBill.getReceiptPathName());
                    dbUtils.saveOrUpdate(nextToAccount);
                }
            }
            db.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     *  获取 【提醒账单】
     * @return
     */
    public static List<Owner> getRemindOwnerBill(){

        // Returns distinct current tenants with Remind set to 1 that have an unpaid bill due
        // exactly AlertDay days after today's local date, but only when the current local hour and
        // minute equal the tenant's AlertHour and AlertMinute. Outside that minute the list is
        // empty. Each returned Owner holds only the id, name and AlertDay.
        List<Owner> owners = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select distinct owner.OwnerId,owner.OwnerName,owner.AlertDay ");
            sql.append(" from T_Owner owner INNER JOIN T_OwnerBill bill on(owner.OwnerId=bill.OwnerId)  ");
            sql.append(" where bill.PayStatus=0 and owner.Status =0 and owner.Remind=1 and julianday(date( bill.BillDate)) -julianday(date('now','localtime')) =owner.AlertDay  ");
            sql.append(" and strftime('%H',time('now','localtime'))=owner.AlertHour and strftime('%M',time('now','localtime')) =owner.AlertMinute ");

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            int ownerIdIndex = cursor.getColumnIndex("OwnerId");
            int ownerNameIndex = cursor.getColumnIndex("OwnerName");
            int alertDayIndex = cursor.getColumnIndex("AlertDay");

            while (cursor.moveToNext()){

                int ownerId = cursor.getInt(ownerIdIndex);
                String ownerName = cursor.getString(ownerNameIndex);
                int alertDay = cursor.getInt(alertDayIndex);

                Owner owner = new Owner();
                owner.setOwnerId(ownerId);
                owner.setOwnerName(ownerName);
                owner.setAlertDay(alertDay);

                owners.add(owner);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owners;
    }

    /**
     *  获取租客
     * @param houseId
     * @param roomId
     * @return
     */
    public static int getOwnerByRoomId(String houseId, String roomId){
        // Returns the id of a current tenant who holds roomId, or who rents the whole house
        // houseId (roomType 1). Returns 0 when there is no match. With several matches, the last
        // cursor row wins.
        int ownerId = 0;

        String sql = "SELECT T_OWNER.OwnerId FROM T_OWNER LEFT JOIN T_OWNERHOUSE ON T_OWNER.ownerId = T_OWNERHOUSE.ownerId " +
                "WHERE T_OWNER.STATUS = 0 AND (T_OWNERHOUSE.RoomId ='" + roomId + "' or (T_OWNER.houseid='" + houseId + "' and T_OWNER.roomType = 1))";
        Logger.e(sql);
        try {
            Cursor cursor =  DataBaseHelper.getDbUtils().execQuery(sql);

            while (cursor.moveToNext()){
                ownerId = cursor.getInt(cursor.getColumnIndex("OwnerId"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ownerId;
    }

    /**
     * 获取未缴费账单
     * @param ownerId
     * @return
     */
    public static List<OwnerBill> getNotToPayBillByOwnerId(int ownerId){

        // Returns the tenant's unpaid bills (payStatus 0) in unspecified order. Returns null when
        // the query throws.
        List<OwnerBill> ownerBills = null;
        try {
            ownerBills =  DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("ownerId", "=", ownerId).
                    and("payStatus", "=", 0).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ownerBills;
    }

    /**
     *   更新未出账表数据
     * @param uncollectedBills
     * @param owner
     * @param dbUtils
     * @throws DbException
     */
    private static void updateOwnerUnCollectBill(List<OwnerBill> uncollectedBills, Owner owner, DbManager dbUtils) throws DbException {
        // Realigns each given unpaid bill with the owner's current terms. RentEnd becomes one day
        // before the date AppUtils.getDateByOwner derives from the bill's RentStart and the owner.
        // BillType 0 gets the rent and no pledge, 1 gets both rent and deposit, and 2 gets the
        // deposit only. With rent 1500 and deposit 3000, a type 1 bill becomes Rent 1500 and
        // Pledge 3000, and a type 2 bill becomes Rent 0 and Pledge 3000. Other types keep their
        // amounts but still get the new RentEnd. Only those three columns are written.
        if (uncollectedBills != null) {
            for (OwnerBill uncollectedBill : uncollectedBills) {
                uncollectedBill.setRentENd(CalendarUtils.addDay(AppUtils.getDateByOwner(uncollectedBill.getRentStart(), owner), -1));
                switch (uncollectedBill.getBillType()) {
                    case 0:
                        uncollectedBill.setPledge(0);
                        uncollectedBill.setRent(owner.getRentMoney());
                        break;
                    case 1:
                        uncollectedBill.setRent(owner.getRentMoney());
                        uncollectedBill.setPledge(owner.getDeposit());
                        break;
                    case 2:
                        uncollectedBill.setPledge(owner.getDeposit());
                        uncollectedBill.setRent(0);
                        break;
                }
                // The DbException is not caught here. It propagates into the caller's transaction,
                // so a failed bill update rolls back the whole owner save.
                dbUtils.update(uncollectedBill, "Rent", "Pledge","RentEnd");
            }
        }
    }

    /**
     *   总览/账单 是否需要小红点
     * @param nowTime
     * @return
     */
    public static boolean getRedMark(String nowTime){

        // Reports whether any unpaid bill belonging to an existing tenant has its reminder moment
        // due today. The reminder date is BillDate minus alertDay days; the moment is that date
        // plus AlertHour hours and AlertMinute minutes in local time. The moment must already have
        // passed and must not be earlier than nowTime. For example, a bill due in 3 days with
        // alertDay 3, AlertHour 9 and AlertMinute 30 counts after 09:30 today, provided nowTime is
        // at or before 09:30.
        boolean redMark = false;
        String sql = "select count(*) from t_ownerbill left join t_owner on t_ownerbill.ownerid = t_owner.ownerid "
                + " where t_owner.ownerid not null and paystatus = 0 "
                + " and (date(billDate,'-'||alertDay||' day') = date('now','localtime') "
                + " and datetime( date(billDate,'-'||alertDay||' day' ) ,'+'||AlertHour||' hour','+'||AlertMinute||' minute') <= datetime('now','localtime') "
                + " and datetime(date(billDate,'-'||alertDay||' day' ) ,'+'||AlertHour||' hour','+'||AlertMinute||' minute') >= '"+ nowTime +"'";

        // nowTime must not be null, since equals is called on it. An empty nowTime makes the >=
        // test compare against '' and also adds bills whose BillDate is today.
        if (nowTime.equals("")) {
            sql += " or date(billDate) = date('now','localtime')";
        }
        // This parenthesis closes the group opened before the reminder-date test, so the optional
        // OR covers the whole reminder condition.
        sql += ")";

        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                // count(*) always yields exactly one row, so the loop runs once, and the flag is
                // true exactly when the count is non-zero.
                int count = cursor.getInt(0);
                if (count == 0) {
                    redMark = false;
                } else {
                    redMark = true;
                }
            }
            cursor.close();
        } catch (
                DbException e) {
            e.printStackTrace();
        }
        return redMark;
    }

    //获取一个租客的所有照片
    public static List<OwnerImage> getOwnerImageList(int ownerId){
        // Images come back sorted by SortNo ascending, the 0-based order that addOwner and
        // updateOwner assign. Returns null on a DbException.
        List<OwnerImage> list = null;
        try {
            list = DataBaseHelper.getDbUtils().selector(OwnerImage.class). where("OwnerId","=",ownerId).orderBy("SortNo",false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     *  判断是否有今天到期的租客
     * @return
     */
    public static boolean getOwnerRedMark() {
        // Flags whether any tenant row, of any Status, has EndRental equal to today's date.
        // date('now') here is the UTC date, unlike the 'localtime' dates used by the reminder
        // queries.
        String sql = "select count(*) count from t_owner where endRental = date('now')";
        boolean redMark = false;
        int count = 0;
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (count > 0) {
            redMark = true;
        }

        return redMark;
    }

    /**
     * Lists customers from T_CUSTOMER attached to one room, or to one house when isHouse is true.
     * Each Customer gets a new Room holding only the room name and house name. The id is placed
     * between quotes in the SQL text as given.
     */
    public static List<Customer> getCustomerByHouseOrRoom(String id, boolean isHouse){
        List<Customer> list = new ArrayList<>();
        String whereStr = "roomId";
        String sql = "SELECT ";
        sql += "name, phone, room.roomName, house.houseName FROM T_CUSTOMER "
                + "LEFT JOIN T_ROOM room ON roomId = room.id "
                + "LEFT JOIN T_HOUSE  house ON room.houseId = house.id ";

        if (isHouse) {
            whereStr = "houseId";
        }

        sql = sql + " WHERE " + whereStr + " = " + "'" + id + "'";

        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()){
                Customer customer = new Customer();
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                customer.room = room;
                list.add(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     *   调租列表
     * @param ownerId
     * @return
     */
    public static List<OwnerRentIP> getRentIPList(int ownerId){
        // Returns the tenant's rent-adjustment entries sorted by Id ascending. The list starts
        // empty and is replaced by the query result.
        List<OwnerRentIP> rentIPList = new ArrayList<>();
        try {
            rentIPList = DataBaseHelper.getDbUtils().selector(OwnerRentIP.class).where("OwnerId", "=", ownerId).orderBy("Id", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return rentIPList;
    }

    /**
     *  调整租金
     * @param owner
     * @param rlBill
     * @param rentIP
     * @param adjustAction  调租动作，确定/不调
     * @return
     */
    public static boolean raiseRent(Owner owner, OwnerBill rlBill, OwnerRentIP rentIP, int adjustAction) {
        // Applies or declines one rent adjustment in a single transaction. The confirm view id
        // copies the entry's rent into the given bill and the tenant's RentMoney and marks the
        // entry 2. The "not" view id marks it 3, and any other value leaves its IsRemind
        // unchanged. In every case the entry is saved, and each still-pending entry (IsRemind 1)
        // of the same tenant with an earlier IPDate is marked 3.
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();

        try {
            db.beginTransaction();

            if (adjustAction == R.id.tv_rentip_confirm){// sure
                rlBill.setRent(rentIP.getRent());
                dbUtils.update(rlBill, "Rent");
                // A new Owner holding only the id and the new rent is written on the RentMoney
                // column alone, so the tenant's other columns are not touched.
                Owner updOwner = new Owner();
                updOwner.setOwnerId(owner.getOwnerId());
                updOwner.setRentMoney(rentIP.getRent());
                dbUtils.update(updOwner, "RentMoney");
                rentIP.setIsRemind(2);//update this rentIP remind status
            } else if (adjustAction == R.id.tv_rentip_not){//not
                rentIP.setIsRemind(3);//update this rentIP remind status
            }

            dbUtils.update(rentIP);
            // Closing out earlier pending entries means only entries dated at or after this one
            // can still raise a reminder.
            dbUtils.update(OwnerRentIP.class, WhereBuilder.b("IsRemind", "=", 1).and("IPDate", "<", rentIP.getiPDate())
                        .and("OwnerId", "=", owner.getOwnerId()), new KeyValue("IsRemind", 3));

            db.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取提醒租客列表
     * @return
     */
    public static List<Owner> getRemindOwners(ExpireSet expireSet) {
        // Runs the same tenant query as getOwners, limited to current tenants whose EndRental is
        // exactly getRemindDay() days after today's local date. It returns rows only while the
        // local hour and minute equal the configured reminder time. expireSet must be non-null.
        // ECAmount is not read here. The list is returned even after a DbException.
        int alertHour = expireSet.getRemindHour();
        int alertMinute = expireSet.getRemindMinute();
        String remindHour = "" + alertHour;
        String remindMinute = "" + alertMinute;
        // strftime('%H') and '%M' produce two-digit text, so single-digit values are zero-padded
        // to match. For example, hour 7 becomes "07".
        if (alertHour < 10){
            remindHour = "0" + alertHour;
        }

        if (alertMinute < 10) {
            remindMinute = "0" + alertMinute;
        }

        List<Owner> owners = new ArrayList<>();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT T_owner.*," +
                " T_ownerHouse.ownerId  as t_oid, T_ownerHouse.houseid, T_ownerhouse.roomid, T_HOUSE.housename," +
                " ifnull( T_ownerHouse.roomName, 'null' ) AS roomName," +
                "  CASE " +
                " WHEN T_OwnerBill.BillDate < date('now') THEN " +
                " julianday(date('now')) - julianday(date(T_OwnerBill.BillDate))" +
                " ELSE " +
                " 0 " +
                " END AS overduebill " +
                " FROM T_owner" +
                " LEFT JOIN T_HOUSE ON T_owner.houseid = T_HOUSE.id " +
                " LEFT JOIN T_OwnerBill ON T_OwnerBill.OwnerId = T_Owner.OwnerId AND T_ownerbill.payStatus = 0" +
                " LEFT JOIN ( " +
                " SELECT T_ownerhouse.*," +
                " GROUP_CONCAT(T_room.roomName) AS RoomName" +
                " FROM T_ownerhouse" +
                " LEFT JOIN T_room ON T_room.id = T_ownerhouse.roomid" +
                " GROUP BY ownerId" +
                " ORDER BY T_room.orderNum DESC" +
                " ) AS T_ownerHouse ON t_oid = T_owner.ownerid" +
                " WHERE T_owner.status = 0 And T_HOUSE.id NOT NULL");

        sbSql.append(" and julianday(date( T_owner.EndRental)) -julianday(date('now','localtime')) =" + expireSet.getRemindDay());
        sbSql.append(" and strftime('%H',time('now','localtime'))=" + "'" + remindHour + "'" + " and strftime('%M',time('now','localtime')) =" + "'" + remindMinute + "'");
        sbSql.append(" GROUP BY T_Owner.OwnerId");
        sbSql.append(" HAVING (MIN(T_OwnerBill.BillDate) OR T_OwnerBill.BillDate IS NULL)");

            sbSql.append(" order by T_Owner.SortNo desc");

        sbSql.toString();
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sbSql.toString());
            while (cursor.moveToNext()) {
                Owner dbModel = new Owner();
                dbModel.setOwnerId(cursor.getInt(cursor.getColumnIndex("OwnerId")));
                dbModel.setOwnerName(cursor.getString(cursor.getColumnIndex("OwnerName")));
                dbModel.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                dbModel.setRoomNames(cursor.getString(cursor.getColumnIndex("roomName")));
                dbModel.setMobleNumber(cursor.getString(cursor.getColumnIndex("MobleNumber")));
                dbModel.setBeginRental(cursor.getString(cursor.getColumnIndex("BeginRental")));
                dbModel.setEndRental(cursor.getString(cursor.getColumnIndex("EndRental")));
                dbModel.setCheckOutTime(cursor.getString(cursor.getColumnIndex("CheckOutTime")));
                dbModel.setHouseID(cursor.getString(cursor.getColumnIndex("HouseId")));
                dbModel.setRoomType(cursor.getInt(cursor.getColumnIndex("RoomType")));
                dbModel.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
                dbModel.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                dbModel.setOverDubBillDay(cursor.getInt(cursor.getColumnIndex("overduebill")));
                dbModel.setSortNo(cursor.getInt(cursor.getColumnIndex("SortNo")));
                owners.add(dbModel);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owners;
    }

    /**
     * ECAmount 加 1
     * @param ownerId
     */
    public static boolean SingleEC(int ownerId) {
        // Adds 1 to the tenant's ECAmount inside SQL, so the increment starts from the stored
        // value rather than from a value read earlier. Returns false on a DbException; an OwnerId
        // with no matching row changes nothing and still returns true.
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbUtils.getDatabase();
        try {
            db.beginTransaction();
            dbUtils.execNonQuery("update T_Owner set ECAmount=ECAmount+1 where OwnerId= " + ownerId);
            db.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
