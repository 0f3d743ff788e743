/*
 * Runs the keyword searches over the local SQLite database and turns each hit into an entity with
 * linked child objects. The house, room, tenant, housemate, tenant-bill and landlord-bill searches
 * build raw SQL by string concatenation and run it through DataBaseHelper's DbManager. They then
 * walk the Cursor by column name to fill House, Room, Customer, Identity, Bill or OwnerBill
 * objects. The landlord, landlord-history and tenant-history searches delegate to OwnerDao and
 * CustomerDao. Keywords go through escape before entering quoted literals and through toNumber
 * before numeric comparisons. Each search that queries directly catches DbException, prints it and
 * returns the rows gathered so far, so every search returns a list.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 搜索
 */
public class SearchDao {
    /**
     * Holder for one search hit: references to the matched entities plus a display title, hint and
     * type, all public and mutable.
     */
    public static class SearchInfo {
        public House house;
        public Room room;
        public Customer customer;
        public CustomerHistory customerHistory;
        public String title;
        public String hint;
        public int type;
        public Bill bill;
        public Owner owner;

    }

    /**
     * 转义单引号，避免关键字破坏SQL语句
     */
    private static String escape(String text) {
        // Doubles each single quote so the keyword stays inside its quoted SQL literal: O'Neil
        // becomes O''Neil. Null passes through as null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * 关键字为数字时原样用于数值比较，否则用NULL
     */
    private static String toNumber(String text) {
        // Accepts an optional minus sign, digits and an optional fractional part, so 12 and -3.5
        // are kept while 1e3, .5 or 12a become NULL. A comparison with NULL is never true in SQL,
        // so a non-numeric keyword matches no row through the numeric clauses.
        return text != null && text.matches("-?\\d+(\\.\\d+)?") ? text : "NULL";
    }

    /**
     * 搜索房屋
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchHouse(String text) {
        List<EntityBase> infos = new ArrayList<>();
        String sql = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ");
            sb.append("house.*, ");
            sb.append(" (select  count(*) from T_ROOM room where room.houseId = house.id) as roomCount, ");
            // Counts the house's rooms that have no tenant row, since the left join leaves
            // customer.id null only for empty rooms. A house with rooms A, B and C, where A and B
            // have tenants, yields roomCount 3 and freeRoomCount 1.
            sb.append(" (select  count(*) from T_ROOM room left join T_CUSTOMER customer on room.id = customer.roomId where customer.id is null and room.houseId = house.id) as freeRoomCount  ");
            sb.append(",pic.id pcid,pic.wxutUrl,pic.path ");
            sb.append(" from T_HOUSE house ");
            // A house with several pictures is folded to one row by the GROUP BY below. A house
            // with none gets null picture columns.
            sb.append("LEFT JOIN T_PICTURE pic on house.id = pic.foreignId ");
            // When StringUtils.isEmpty reports the keyword empty, no WHERE is added and every
            // house is listed, highest orderNum first.
            if (!StringUtils.isEmpty(text)) {
                sb.append(" where houseName " + " like '%" + escape(text) + "%'");
            }
            sb.append(" group by house.id ");
            sb.append("  order by house.orderNum desc  ");
            sql = sb.toString();
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                House house = new House();
                house.setId(cursor.getString(cursor.getColumnIndex("id")));
                house.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                house.setHouseType(cursor.getInt(cursor.getColumnIndex("houseType")));
                house.setOrderNum(cursor.getLong(cursor.getColumnIndex("orderNum")));
                house.roomCount = cursor.getInt(cursor.getColumnIndex("roomCount"));
                house.freeRoomCount = cursor.getInt(cursor.getColumnIndex("freeRoomCount"));
                infos.add(house);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 搜索房间
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchRoom(String text) {
        List<EntityBase> infos = new ArrayList<>();
        try {
            // The inner join drops rooms whose house row is missing, while the left joins keep
            // rooms with no tenant or listing row. customerCount adds 1 per joined tenant row, so
            // a room with two tenants gives 2 and an empty room 0. GROUP BY r.id folds the rows
            // back to one per room, ordered by house orderNum, then room orderNum, both
            // descending.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("select  r.id rid ," +
                    "r.roomName,r.bedroom,r.livingroom,r.toilets,r.rent," +
                    "t.status,h.id hid,h.houseName,SUM(CASE when c.id  is null THEN 0 else 1 end ) customerCount " +
                    " from T_ROOM r  inner join  T_HOUSE h on(r.houseId=h.id) left join  " +
                    "T_CUSTOMER c on(r.id=c.roomId)  " +
                    "left join T_FORRENT t on(r.id=t.roomId)  " +
                    "where r.roomName like '%" + escape(text) + "%' GROUP BY r.id   " +
                    "ORDER BY h.orderNum desc,r.orderNum desc ");
            while (cursor.moveToNext()) {
                Room room = new Room();
                room.setId(cursor.getString(cursor.getColumnIndex("rid")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseId(cursor.getString(cursor.getColumnIndex("hid")));
                room.setBedroom(cursor.getInt(cursor.getColumnIndex("bedroom")));
                room.setLivingroom(cursor.getInt(cursor.getColumnIndex("livingroom")));
                room.setToilets(cursor.getInt(cursor.getColumnIndex("toilets")));
                room.setRent(cursor.getDouble(cursor.getColumnIndex("rent")));
                // A listing status of 1 marks the room as released; any other value gives false.
                room.setRelease(cursor.getInt(cursor.getColumnIndex("status")) == 1 ? true : false);
                room.CustomerCount = cursor.getInt(cursor.getColumnIndex("customerCount"));
                infos.add(room);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 搜索租客（按姓名、电话、备注、房屋、房间）
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchCustomerIndex(String text) {
        List<EntityBase> infos = new ArrayList<>();
        String sql = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The aliases cid, cname, rid and hid keep the tenant, room and house id and name
            // columns apart so the loop can read them by name.
            sb.append("select  c.id cid,c.name cname,c.phone,c.tenantBindStatus,c.rentalStartDate,c.leaseTime,c.remark,c.ECAmount,r.id rid,r.roomName,h.id hid,h.houseName");
            sb.append(" from  ");
            sb.append("T_CUSTOMER c  ");
            // Inner joins keep only tenants whose room and house rows both exist.
            sb.append(" inner join T_ROOM r on(c.roomId=r.id) ");
            sb.append("inner join  T_HOUSE h on(r.houseId=h.id) ");
            // A non-empty keyword matches when it occurs in any of tenant name, phone, remark,
            // house name or room name. An empty keyword returns every tenant that has a room and
            // house.
            if (!StringUtils.isEmpty(text)) {
                String keyword = escape(text);
                sb.append(" where c.name like '%" + keyword + "%'");
                sb.append(" or c.phone like '%" + keyword + "%'");
                sb.append(" or c.remark like '%" + keyword + "%'");
                sb.append(" or h.houseName like '%" + keyword + "%'");
                sb.append(" or r.roomName like '%" + keyword + "%'");
            }
            sb.append(" ORDER BY h.orderNum desc ");
            sql = sb.toString();
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                // Each row yields a Customer carrying a partly filled Room with room name, house
                // id and house name. The room id is stored on the customer, not on the Room.
                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                customer.setId(cursor.getString(cursor.getColumnIndex("cid")));
                customer.setName(cursor.getString(cursor.getColumnIndex("cname")));
                customer.setRoomId(cursor.getString(cursor.getColumnIndex("rid")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                customer.setLeaseTime(cursor.getString(cursor.getColumnIndex("leaseTime")));
                customer.setRentalStartDate(cursor.getString(cursor.getColumnIndex("rentalStartDate")));
                customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("tenantBindStatus")));
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseId(cursor.getString(cursor.getColumnIndex("hid")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                infos.add(customer);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 搜索队友、租客历史
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchHouseMates(String text) {
        List<EntityBase> infos = new ArrayList<>();
        String sql = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Identity rows with contact 0 are joined by tenantId both to the current tenant and
            // to the tenant history. ifnull prefers the current tenant's house, room and name and
            // falls back to the history copy. isHis is 1 when no current tenant matches.
            sb.append("SELECT tenantId, I.name name, I.Tel phone, identityCode, ifnull(h.houseName, HC.houseName) houseName, ifnull(r.roomname, HC.roomName) roomName, ifnull(c.name, HC.customerName) customerName, case when  C.id is null then 1 else 0 end isHis FROM T_IDENTITY I LEFT JOIN T_CUSTOMER C ON tenantId = C.id LEFT JOIN T_CUSTOMER_HISTORY HC ON tenantId = HC.id LEFT JOIN T_ROOM R ON (c.roomId = r.id) LEFT JOIN T_HOUSE H ON (r.houseId = h.id) WHERE contact == 0");
            if (!StringUtils.isEmpty(text)) {
                String keyword = escape(text);
                // The OR group is parenthesised so all five keyword tests stay bound to the
                // contact == 0 condition instead of bypassing it.
                sb.append(" and (I.name like '%" + keyword + "%'");
                sb.append(" or identityCode like '%" + keyword + "%'");
                sb.append(" or I.Tel like '%" + keyword + "%'");
                sb.append(" or ifnull(h.houseName, HC.houseName) like '%" + keyword + "%'");
                sb.append(" or ifnull(r.roomName, HC.roomName) like '%" + keyword + "%')");
            }
            // History rows reach no room or house, so their h.orderNum is null. SQLite orders
            // nulls below every value, which puts them after current tenants in this descending
            // sort.
            sb.append(" ORDER BY h.orderNum desc ");
            sql = sb.toString();
            LogUtil.e(sql);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                Identity identity = new Identity();
                Customer customer = new Customer();
                identity.customer = customer;
                Room room = new Room();
                customer.room = room;
                identity.setName(cursor.getString(cursor.getColumnIndex("name")));
                identity.setTel(cursor.getString(cursor.getColumnIndex("phone")));
                identity.setIdentityCode(cursor.getString(cursor.getColumnIndex("identityCode")));
                identity.setHis(cursor.getInt(cursor.getColumnIndex("isHis")) == 1 ? true : false);
                customer.setId(cursor.getString(cursor.getColumnIndex("tenantId")));
                customer.setName(cursor.getString(cursor.getColumnIndex("customerName")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                // Rows whose resolved tenant name is null or empty, such as identities matching
                // neither a current nor a past tenant, are left out of the result.
                if (!TextUtils.isEmpty(customer.getName())) {
                    infos.add(identity);
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 搜索房客信息
     *
     * @param text 关键字
     */
    public static List<Customer> searchCustomer(String text) {
        List<Customer> customers = new ArrayList<>();
        // The cast holds because searchCustomerIndex adds only Customer objects.
        List<EntityBase> infos = searchCustomerIndex(text);
        for (EntityBase item :
                infos) {
            customers.add((Customer) item);
        }
        return customers;
    }

    /**
     * 搜索租客账单
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchBill(String text) {
        List<EntityBase> bills = new ArrayList<>();
        String sql = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The inner query builds one row per bill with its computed total, and wrapping it
            // lets the outer WHERE filter on the alias calculateMeoney.
            sb.append("SELECT * FROM( ");
            // ifnull takes the current tenant and falls back to the history tenant. Room and house
            // names stored on the bill win over the joined room and house. The rid and hid aliases
            // are reused as join keys in the following joins.
            sb.append("select b.id bid,b.rentDay,b.rent,b.remark,b.billSent,b.BillCategory,b.toAccount,b.printStatus,b.tenantMarkPay,b.readingStatus,b.billType,ifnull(c.id,hc.id) cid,ifnull(c.name,hc.customerName)cname, hc.leaseTime,hc.phone,ifnull(c.roomId,hc.RoomId) rid,ifnull(b.roomName,r.roomName) roomName,r.houseId hid,ifnull(b.houseName,h.houseName) houseName ");
            // The total is the sum of fee amounts (0 when there are none), plus rent, plus the
            // pledge for billType 1 or minus it for billType 2, minus Surplus, plus RoundMoney.
            // Fees 50 and -20, rent 1000 and billType 1 with pledge 500 give 30 + 1000 + 500 - 0 +
            // 0 = 1530.
            sb.append(" ,ifnull(sum(billCost.billCostNumber),0)+ b.rent"
                    + " - ( case when billType = 1 then -pledge when billType =2 then pledge  else 0 end  )"
                    + " -b.Surplus +b.RoundMoney as calculateMeoney , b.PayAmount "
                    + " ,bill_snap.Status snap_status,bill_snap.IsPay ispay,bill_snap.SettlementMoney ");
            sb.append(" from T_BILL b left join T_CUSTOMER c on(b.customerId=c.id) "
                    + "LEFT JOIN T_CUSTOMER_history hc ON (b.customerId = hc.id) "
                    + "left join T_ROOM r on(rid=r.id) "
                    + "left join  T_HOUSE h on(hid=h.id) ");
            // Each fee row becomes one amount. A type 1 fee with the floor switch on and a value
            // below the floor is raised to the floor (8 with floor 10 gives 10), and a type 3 fee
            // is negated (20 gives -20). Any other fee keeps its value.
            sb.append(" left join  (select" +
                    "  case when FeeTempType=1 and FloorPriceSwitch=1 and FeeTempMoney<FloorPrice " +
                    "then FloorPrice " +
                    " when FeeTempType=3 then " +
                    " -FeeTempMoney" +
                    " else FeeTempMoney end as billCostNumber ,billId " +
                    " from T_BillFee ) as billCost  on b.id = billCost.billId   ");
            // Snapshots with Status -1 are excluded, so a bill without another snapshot gets null
            // snap_status, ispay and SettlementMoney.
            sb.append(" left join  (select " +
                    "BillId,Status,IsPay,SettlementMoney from T_BILLSnap where Status!=-1  ) as bill_snap  on bill_snap.BillId = b.id ");
            sb.append(" group by b.id ) as b");
            // Unlike the other searches, this filter is always applied. A bill matches when
            // rentDay or remark contains the keyword, or when rent or the absolute total equals
            // the numeric keyword. A search for 1530 therefore also finds a bill whose total is
            // -1530.
            sb.append(" where b.rentDay like '%" + escape(text) + "%'");
            sb.append(" or b.rent =" + toNumber(text));
            sb.append(" or b.remark like '%" + escape(text) + "%'");
            sb.append(" or abs(calculateMeoney) =" + toNumber(text));
            sb.append(" order by rentDay desc");
            sql = sb.toString();
            Logger.e("Sql " + sql);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                double calculateMeoney = cursor.getDouble(cursor.getColumnIndex("calculateMeoney"));
                int toAccount = cursor.getInt(cursor.getColumnIndex("toAccount"));
                int PayAmount = cursor.getInt(cursor.getColumnIndex("PayAmount"));
                cursor.getDouble(cursor.getColumnIndex("ispay"));
                double settlementMoney = cursor.getDouble(cursor.getColumnIndex("SettlementMoney"));
                Bill bill = new Bill();
                Customer customer = new Customer();
                bill.customer = customer;
                Room room = new Room();
                customer.room = room;
                House house = new House();
                customer.room.house = house;
                bill.setId(cursor.getString(cursor.getColumnIndex("bid")));
                bill.setRentDay(cursor.getString(cursor.getColumnIndex("rentDay")));
                bill.setBillSent(cursor.getInt(cursor.getColumnIndex("billSent")) == 0 ? false : true);
                bill.setRent(cursor.getDouble(cursor.getColumnIndex("rent")));
                bill.setBillCategory(cursor.getInt(cursor.getColumnIndex("BillCategory")));
                bill.setTotalMeoney(calculateMeoney);
                bill.setPrintStatus(cursor.getInt(cursor.getColumnIndex("printStatus")));
                bill.setTenantMarkPay(cursor.getInt(cursor.getColumnIndex("tenantMarkPay")));
                bill.setReadingStatus(cursor.getInt(cursor.getColumnIndex("readingStatus")));
                bill.setBillType(cursor.getInt(cursor.getColumnIndex("billType")));
                bill.sendStatus= cursor.getInt(cursor.getColumnIndex("snap_status"));
                bill.setToAccount(toAccount == 0 ? false : true);
                // For a bill marked toAccount with PayAmount 1, the stored settlement divided by
                // 100 replaces the SQL total, so SettlementMoney 153000 becomes 1530.0. Otherwise
                // the SQL total is kept.
                if (bill.getToAccount()) {
                    if (PayAmount == 1) {
                        calculateMeoney = settlementMoney / 100;
                    }
                    bill.setTotalMeoney(calculateMeoney);
                }
                // The customer remark is filled from the bill's remark column, the only remark the
                // query selects.
                customer.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                customer.setId(cursor.getString(cursor.getColumnIndex("cid")));
                customer.setName(cursor.getString(cursor.getColumnIndex("cname")));
                customer.setLeaseTime(cursor.getString(cursor.getColumnIndex("leaseTime")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                room.setId(cursor.getString(cursor.getColumnIndex("rid")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                house.setId(cursor.getString(cursor.getColumnIndex("hid")));
                house.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                bills.add(bill);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
        return bills;
    }

    /**
     * 搜索房东
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchOwner(String text) {
        List<EntityBase> owners = new ArrayList<>();
        // Passes 0 as the second argument. A null or empty result leaves the returned list empty,
        // never null.
        List<Owner> list = OwnerDao.getOwners(text, 0);
        if (list != null && list.size() > 0) {
            owners.addAll(list);
        }
        return owners;
    }

    /**
     * 搜索房东历史
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchHisOwner(String text) {
        List<EntityBase> owners = new ArrayList<>();
        // A null or empty result from OwnerDao leaves the returned list empty.
        List<Owner> list = OwnerDao.getHOwners(text);
        if (list != null && list.size() > 0) {
            owners.addAll(list);
        }
        return owners;
    }

    /**
     * 搜索租客历史
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchHisCustomer(String text) {
        List<EntityBase> customers = new ArrayList<>();
        // Each CustomerHistory is added as an EntityBase, and a null or empty result gives an
        // empty list.
        List<CustomerHistory> list = CustomerDao.getHistoryList(text);
        if (list != null && list.size() > 0) {
            customers.addAll(list);
        }
        return customers;
    }

    /**
     * 房东账单
     *
     * @param text 关键字
     */
    public static List<EntityBase> searchOwnerBills(String text) {
        List<EntityBase> bills = new ArrayList<>();
        try {
            String keyword = escape(text);
            // Each landlord bill is joined to its landlord with an inner join, so bills without a
            // matching landlord are dropped, and to its detail lines with a left join. The total
            // negates the sum of detail values, subtracts rent and adds the pledge for billType 2
            // or subtracts it for billType 1. Details 100 and 50, rent 2000 and billType 2 with
            // pledge 2000 give -150 - 2000 + 2000 = -150; with no details the sum term is 0.
            String sql = " SELECT owner.OwnerName, " +
                    "owner.EndRental, " +
                    "owner.paymentNum, " +
                    "owner.paymentPeriods, " +
                    "owner.deposit, " +
                    "owner.status, " +
                    "bill.*, " +
                    "ifnull( sum(- billDetail.DetailValue), 0 ) - Rent + ( " +
                    "CASE WHEN BillType = 1 THEN - Pledge WHEN BillType = 2 THEN Pledge ELSE 0 END ) AS calculateMeoney  " +
                    "FROM T_OwnerBill bill " +
                    "INNER JOIN T_Owner owner ON bill.ownerId = owner.OwnerId " +
                    "LEFT JOIN T_OwnerBillDetail billDetail ON bill.OwnerBillId = billDetail.OwnerBillId " +
                    "WHERE bill.BillDate LIKE '%" + keyword + "%' " +
                    "OR bill.Rent = '" + keyword + "' " +
                    "OR bill.Remark LIKE '%" + keyword + "%'" +
                    " GROUP BY bill.OwnerBillId " +
                    "ORDER BY bill.BillDate DESC;";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            // Column positions are looked up once, before the loop, and reused for every row,
            // keyed by the names the landlord fields and bill.* produce in the cursor.
            int OwnerId = cursor.getColumnIndex("OwnerId");
            int OwnerName = cursor.getColumnIndex("OwnerName");
            int EndRental = cursor.getColumnIndex("EndRental");
            int PaymentNum = cursor.getColumnIndex("PaymentNum");
            int paymentPeriods = cursor.getColumnIndex("PaymentPeriods");
            int deposit = cursor.getColumnIndex("Deposit");
            int status = cursor.getColumnIndex("Status");
            int OwnerBillId = cursor.getColumnIndex("OwnerBillId");
            int Rent = cursor.getColumnIndex("Rent");
            int Pledge = cursor.getColumnIndex("Pledge");
            int BillType = cursor.getColumnIndex("BillType");
            int BillDate = cursor.getColumnIndex("BillDate");
            int RentStart = cursor.getColumnIndex("RentStart");
            int RentEnd = cursor.getColumnIndex("RentEnd");
            int PayStatus = cursor.getColumnIndex("PayStatus");
            int PayDate = cursor.getColumnIndex("PayDate");
            int calculateMoney = cursor.getColumnIndex("calculateMeoney");
            int Remark = cursor.getColumnIndex("Remark");
            while (cursor.moveToNext()) {
                Owner owner = new Owner();
                OwnerBill bill = new OwnerBill();
                int billId = cursor.getInt(OwnerBillId);
                int ownerId = cursor.getInt(OwnerId);
                String ownerName = cursor.getString(OwnerName);
                String endRental = cursor.getString(EndRental);
                int paymentNum = cursor.getInt(PaymentNum);
                int paymentPeriods1 = cursor.getInt(paymentPeriods);
                double deposit1 = cursor.getDouble(deposit);
                int status1 = cursor.getInt(status);
                double rent = cursor.getDouble(Rent);
                double pledge = cursor.getDouble(Pledge);
                int billType = cursor.getInt(BillType);
                String billDate = cursor.getString(BillDate);
                String rentStart = cursor.getString(RentStart);
                String rentend = cursor.getString(RentEnd);
                int payStatus = cursor.getInt(PayStatus);
                String payDate = cursor.getString(PayDate);
                double totalMoney = cursor.getDouble(calculateMoney);
                String remark = cursor.getString(Remark);
                bill.setOwnerBillId(billId);
                bill.setOwnerId(ownerId);
                bill.setRent(rent);
                bill.setPledge(pledge);
                bill.setBillType(billType);
                bill.setBillDate(billDate);
                bill.setRentStart(rentStart);
                bill.setRentENd(rentend);
                bill.setPayStatus(payStatus);
                bill.setPayDate(payDate);
                // totalMeoney takes the value computed in SQL; no further adjustment is made here.
                bill.totalMeoney = totalMoney;
                bill.setRemark(remark);
                owner.setOwnerId(ownerId);
                owner.setOwnerName(ownerName);
                owner.setEndRental(endRental);
                owner.setPaymentNum(paymentNum);
                owner.setPaymentPeriods(paymentPeriods1);
                owner.setDeposit(deposit1);
                owner.setStatus(status1);
                bill.owner = owner;
                bills.add(bill);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bills;
    }
}
