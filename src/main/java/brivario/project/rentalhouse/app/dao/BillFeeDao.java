/*
 * Reads and writes bill fee rows in T_BillFee through the shared xUtils DbManager from
 * DataBaseHelper, often joined with bills, customers, rooms and smart meter bindings. Readers
 * return entity lists or meter reading views, in which room items each hold their customers' fee
 * rows. The two reading writers take those views or fee lists back and update readings and amounts
 * inside one SQLite transaction. Every method catches DbException, prints it and returns what it
 * built so far. Strings are put into SQL text only after escapeSql doubles their single quotes.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;

public class BillFeeDao
{
    // 按类型获取，类型不大于0时获取所有
    public static List<BillFee> getListByType(int feeTempType)
    {
        // Stays null if the query throws, unlike the other readers, which start from an empty
        // list.
        List<BillFee> billFeeList = null;
        try
        {
            // Zero or negative means no filter, so feeTempType 0 returns every bill fee row of
            // every bill.
            if (feeTempType > 0)
            {
                billFeeList = DataBaseHelper.getDbUtils().selector(BillFee.class).where("FeeTempType", "=", feeTempType).findAll();
            }
            else
            {
                billFeeList = DataBaseHelper.getDbUtils().selector(BillFee.class).findAll();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return billFeeList;
    }

    // 按帐单Id获取所有, 费用模板价格查询
    public static List<BillFee> getListByBillId(String id, Customer customer)
    {
        List<BillFee> billFeeList = new ArrayList<>();

        // shareSql holds the end of a correlated subquery. For a type 1 fee it sums totalCustomer
        // over the distinct customers of this customer's room who have an unposted bill (toAccount
        // 0) with a fee of the same name and type. GROUP BY tpc.id counts each customer once, so
        // customers of 2 and 3 people give 5. The where clause cannot match for other fee types,
        // so the sum is NULL for them.
        try
        {
            // 分摊费用共用
            String shareSql = "    where f.FeeTempType=1 and tpc.roomId='" + escapeSql(customer.getRoomId()) + "' and tpb.toAccount=0 and   tpf.FeeTempName=f.FeeTempName and tpf.FeeTempType=f.FeeTempType  GROUP BY tpc.id))RoomCustomerShareequally,";

            // Finds the meter type bound to this room and fee name, or -1 when no binding is
            // found; customer must be non-null because its room id is read here.
            String smartType = " ifnull((SELECT T_SmartMeter.Type FROM T_SmartMeterBind LEFT JOIN T_SmartMeter ON T_SmartMeter.SmartMeterId = T_SmartMeterBind.SmartMeterId WHERE RoomId = '"+escapeSql(customer.getRoomId())+"' AND FeeTempName = f.FeeTempName), -1) smartType";

            // The order of concatenation matters: shareSql closes both parentheses of the people
            // subquery and names it RoomCustomerShareequally before the smartType column and the
            // outer FROM follow.
            String sql = " select b.toAccount, f.id fid,f.billId,f.FeeTempId,f.FeeTempName  ,f.FeeTempType, f.FeeTempLastValue ,f.FeeTempThisValue  ,f.FeeTempMoney  ,f.FeeTempPrice,f.ReadingDate  ,f.FeeTempUnit  ,ft.ItemName,ft.ItemPrice,ft.ItemMoney,f.FloorPrice,f.FloorPriceSwitch   " +
                    ", (select sum(roomPeople) from" +
                    "   (select tpc.id,tpc.totalCustomer  roomPeople from T_BillFee tpf inner join T_BILL tpb on (tpf.billId=tpb.id)" +
                    "     inner join T_CUSTOMER tpc on (tpc.id=tpb.customerId)" +
                    shareSql +smartType+
                    " from T_BillFee f inner join T_BILL b on (f.billId=b.id) left join  T_FeeTemplate ft on (f.FeeTempId=ft.feeTempId)  " +
                    " WHERE f.billId='" + escapeSql(id) + "'" +
                    " order by f.FeeTempId asc  ";
            SqlInfo sqlInfo = new SqlInfo(sql);
            // Raw cursor, so every column is read by the alias or name the SELECT gave it.
            Cursor result = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (result.moveToNext())
            {
                BillFee billFee = new BillFee();
                // The fee id is read from the alias fid because the joined T_BILL row also has an
                // id column.
                billFee.setId(result.getInt(result.getColumnIndex("fid")));
                // Takes the bill id from the argument rather than the cursor; the WHERE clause
                // makes them equal.
                billFee.setBillId(id);
                billFee.setFeeTempId(result.getInt(result.getColumnIndex("FeeTempId")));
                billFee.setFeeTempName(result.getString(result.getColumnIndex("FeeTempName")));
                billFee.setFeeTempType(result.getInt(result.getColumnIndex("FeeTempType")));
                billFee.setFeeTempLastValue(result.getDouble(result.getColumnIndex("FeeTempLastValue")));
                billFee.setFeeTempThisValue(result.getDouble(result.getColumnIndex("FeeTempThisValue")));
                billFee.setFeeTempValue(result.getDouble(result.getColumnIndex("FeeTempMoney")));
                billFee.setFeeTempPrice(result.getDouble(result.getColumnIndex("FeeTempPrice")));
                billFee.setFeeTempUnit(result.getInt(result.getColumnIndex("FeeTempUnit")));
                billFee.setFloorPrice(result.getDouble(result.getColumnIndex("FloorPrice")));
                // Stored as an integer; only 1 becomes true, so 0, 2 or NULL read as false.
                billFee.setFloorPriceSwitch(result.getInt(result.getColumnIndex("FloorPriceSwitch")) == 1);
                billFee.setSmartType(result.getInt(result.getColumnIndex("smartType")));
                billFee.setReadingDate(result.getString(result.getColumnIndex("ReadingDate")));


                double ItemPrice = result.getDouble(result.getColumnIndex("ItemPrice"));
                // Total people sharing this metered fee in the room, from the shareSql subquery.
                billFee.RoomCustomerShareequally = result.getInt(result.getColumnIndex("RoomCustomerShareequally"));
                String ItemName = result.getString(result.getColumnIndex("ItemName"));


                // A detached template carrying the catalog ItemPrice from T_FeeTemplate with value
                // 0; it is not saved, only attached to the fee.
                FeeTemplate feeTemplate = new FeeTemplate();
                feeTemplate.setFeeTempPrice(ItemPrice);
                feeTemplate.setFeeTempValue(0);
                billFee.feeTemplate = feeTemplate;

                billFeeList.add(billFee);
            }
            result.close();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }

        return billFeeList;
    }

    // 按帐单Id获取所有
    public static List<BillFee> getListByBillId(String id)
    {
        List<BillFee> billFeeList = new ArrayList<>();
        try
        {
            // In xUtils orderBy, false means not descending, so fees come in ascending FeeTempId
            // order, the same order as the joined query above.
            billFeeList = DataBaseHelper.getDbUtils().selector(BillFee.class).where("billId", "=", id).orderBy("FeeTempId", false).findAll();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return billFeeList;
    }

    // 按帐单Id获取所有，按费用模板类型分类查询
    /**
     * @param billId      帐单Id
     * @param feeTempType 模板类型
     */
    public static List<BillFee> getTypeListByBillId(String billId, int feeTempType)
    {
        List<BillFee> billFeeList = new ArrayList<>();
        try
        {
            // Same as the bill id query, with a second filter on fee type, ordered by ascending
            // FeeTempId.
            billFeeList = DataBaseHelper.getDbUtils().selector(BillFee.class).where("billId", "=", billId)
                    .and("FeeTempType", "=", feeTempType).orderBy("FeeTempId", false).findAll();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return billFeeList;
    }

    /**
     * 更新或保存bill fee
     */
    public static boolean update(List<BillFee> billFees)
    {
        boolean result = false;
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDB = dbUtils.getDatabase();
        try
        {
            // Delete and inserts share one transaction, so a DbException leaves the table as it
            // was.
            sqLiteDB.beginTransaction();

            // 删除所有的明细
            dbUtils.execNonQuery(" DELETE FROM T_BillFee ");

            // A null or empty list still commits the delete and returns true, leaving the table
            // empty.
            if (billFees != null && billFees.size() > 0)
            {
                for (BillFee bill : billFees)
                {
                    // saveOrUpdate updates a row whose id already exists and inserts otherwise;
                    // here the table was just emptied.
                    dbUtils.saveOrUpdate(bill);
                }
            }

            sqLiteDB.setTransactionSuccessful();
            result = true;
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // endTransaction commits only if setTransactionSuccessful ran; after a DbException it
            // rolls back and the method returns false.
            sqLiteDB.endTransaction();
        }

        return result;
    }

    // 获取抄表房间列表
    public static List<MeterReadingRoomItem> getMeterReaingRoomList(String houseId, String feeTempName, boolean ignoreSmart)
    {
        List<MeterReadingRoomItem> roomItemList = new ArrayList<>();
        try
        {
            StringBuilder sql = new StringBuilder();
            sql.append("  select r.id roomId,r.roomName, c.id customerId,c.name customerName,c.totalCustomer, b.id billId,b.rentDay,bf.Id  bfId ,bf.FeeTempId, bf.FeeTempLastValue,bf.FeeTempThisValue,bf.FeeTempPrice");
            // SmartType is the type of a smart meter bound to the row's room under the same fee
            // name, or -1 when there is none.
            sql.append(", ifnull( ( SELECT T_SmartMeter.Type FROM T_SmartMeterBind LEFT JOIN T_SmartMeter ON T_SmartMeter.SmartMeterId = T_SmartMeterBind.SmartMeterId LEFT JOIN T_ROOM ON T_ROOM.houseId = '"+ escapeSql(houseId) +"' WHERE T_ROOM.id = roomId AND FeeTempName = bf.FeeTempName ) ,-1 ) SmartType");
            sql.append("  from  T_BillFee bf  inner join T_BILL b on (bf.billId==b.id)  ");
            sql.append("  inner join T_CUSTOMER c on(b.customerId=c.id) inner join T_ROOM r on (r.id=c.roomId)   ");
            // Only unposted bills (toAccount 0) and type 1 fees with the requested name in the
            // requested house take part.
            sql.append("  where b.toAccount=0 ");
            sql.append("  and bf.FeeTempName='");
            sql.append(escapeSql(feeTempName));
            sql.append("'");
            sql.append("  and bf.FeeTempType=");
            sql.append(1);
            sql.append("  and r.houseId='");
            sql.append(escapeSql(houseId));
            sql.append("'");
            // With ignoreSmart false, rooms with a bound smart meter for this fee drop out and
            // only manually read ones remain.
            if(!ignoreSmart){
                sql.append( "  AND SmartType == -1");
            }
            // Within a room, rentDay descending puts each customer's latest unposted bill first,
            // which is the row the grouping below keeps.
            sql.append("  order by r.orderNum desc, r.id desc,b.rentDay desc ");
            LogUtil.e(sql.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            // Column positions are looked up once before the loop and reused for every row.
            int roomIdIndex = cursor.getColumnIndex("roomId");
            int roomNameindex = cursor.getColumnIndex("roomName");
            int customerIdIndex = cursor.getColumnIndex("customerId");
            int customerNameindex = cursor.getColumnIndex("customerName");
            int totalCustomerIndex = cursor.getColumnIndex("totalCustomer");
            int billIdIndex = cursor.getColumnIndex("billId");
            int rentDayIndex = cursor.getColumnIndex("rentDay");
            int bfId = cursor.getColumnIndex("bfId");
            int FeeTempId = cursor.getColumnIndex("FeeTempId");
            int FeeTempLastValue = cursor.getColumnIndex("FeeTempLastValue");
            int FeeTempThisValue = cursor.getColumnIndex("FeeTempThisValue");
            int FeeTempPrice = cursor.getColumnIndex("FeeTempPrice");
            // The maps group the flat join rows: one room item per roomId and one customer item
            // per customerId, each created from the first row that carries it.
            Map<String, MeterReadingRoomItem> roomItemMap = new HashMap<>();
            Map<String, MeterReadingCustomerItem> customerItemMap = new HashMap<>();
            MeterReadingRoomItem roomItem;
            MeterReadingCustomerItem customerItem;
            while (cursor.moveToNext())
            {
                String roomId = cursor.getString(roomIdIndex);
                String roomName = cursor.getString(roomNameindex);
                String customerId = cursor.getString(customerIdIndex);
                String customerName = cursor.getString(customerNameindex);
                int totalCustomer = cursor.getInt(totalCustomerIndex);
                String billId = cursor.getString(billIdIndex);
                String rentDay = cursor.getString(rentDayIndex);

                int mBfId = cursor.getInt(bfId);
                int mFeeTempId = cursor.getInt(FeeTempId);
                double mFeeTempLastValue = cursor.getDouble(FeeTempLastValue);
                double mFeeTempThisValue = cursor.getDouble(FeeTempThisValue);
                double mFeeTempPrice = cursor.getDouble(FeeTempPrice);

                // The first row of a room fixes its name, rentDay and this and last readings;
                // later rows of that room only add customers.
                roomItem = roomItemMap.get(roomId);
                if (roomItem == null)
                {
                    roomItem = new MeterReadingRoomItem();
                    roomItemMap.put(roomId, roomItem);
                    roomItem.roomId = roomId;
                    roomItem.roomName = roomName;
                    roomItem.thisValue = mFeeTempThisValue;
                    roomItem.lastValue = mFeeTempLastValue;
                    roomItem.rentDay = rentDay;
                    roomItemList.add(roomItem);
                }

                // Later rows for a customer already seen, such as an older bill, are skipped. Rows
                // (room A, cust X, 2 people), (A, Y, 3), (A, X older bill) give one room with
                // customers X and Y and totalCustomer 5.
                customerItem = customerItemMap.get(customerId);
                if (customerItem == null)
                {
                    customerItem = new MeterReadingCustomerItem();
                    customerItemMap.put(customerId, customerItem);
                    roomItem.customerItemList.add(customerItem);
                    // The room total is the sum of the people of each distinct customer, added
                    // once per customer.
                    roomItem.totalCustomer += totalCustomer;
                    customerItem.id = customerId;
                    customerItem.name = customerName;
                    customerItem.totalCustomer = totalCustomer;
                    customerItem.billId = billId;
                    customerItem.billFeeId = mBfId;
                    customerItem.FeeTempId = mFeeTempId;
                    customerItem.FeeTempPrice = mFeeTempPrice;
                    customerItem.thisValue = mFeeTempThisValue;
                    customerItem.lastValue = mFeeTempLastValue;
                }
            }
            cursor.close();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }

        return roomItemList;
    }

    /**
     * 根据房屋id获取房间价格信息
     */
    public static List<MeterPrice> getRoomFeePriceByHouseId(String houseId, FeeTemplate feeTemplate)
    {
        List<MeterPrice> priceList = new ArrayList<>();

        try
        {
            // One row per tenant through GROUP BY bill.customerid, limited to unposted bills of
            // this fee name and type in rooms of the given house, with tenant rows required.
            String sql = "SELECT tenant.id,tenant.name,room.roomName,bill.billType,billfee.FeeTempPrice,billFee.FeeTempMoney FROM T_BillFee billFee LEFT JOIN T_BILL bill ON bill.id = billfee.billid " +
                    " left join T_CUSTOMER tenant on tenant.id = bill.customerid left join T_ROOM room on tenant.roomid = room.id " +
                    " WHERE feeTempName = '" + escapeSql(feeTemplate.getFeeTempName()) + "'" +
                    "  AND feeTempType = " + feeTemplate.getFeeTempType() +
                    " AND bill.toaccount = 0 " +
                    " and tenant.id not null and room.houseId = '" + escapeSql(houseId) + "'"+
                    " GROUP BY  bill.customerid having(MAX(rentStart))  order by room.orderNum desc";

            Logger.e(sql);

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext())
            {

                MeterPrice meterPrice = new MeterPrice();

                meterPrice.houseId = houseId;
                meterPrice.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                meterPrice.TenantId = cursor.getString(cursor.getColumnIndex("id"));
                meterPrice.TenantName = cursor.getString(cursor.getColumnIndex("name"));
                meterPrice.billType = cursor.getInt(cursor.getColumnIndex("billType"));

                // Reading fees (type_reading) carry a unit price in FeeTempPrice; other fee types
                // use the fixed amount in FeeTempMoney as the price.
                if (feeTemplate.getFeeTempType() == FeeTemplate.type_reading)
                {
                    meterPrice.oldPrice = cursor.getDouble(cursor.getColumnIndex("FeeTempPrice"));
                } else
                {
                    meterPrice.oldPrice = cursor.getDouble(cursor.getColumnIndex("FeeTempMoney"));
                }
                // newPrice starts equal to oldPrice.
                meterPrice.newPrice = meterPrice.oldPrice;

                priceList.add(meterPrice);
            }
            cursor.close();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }

        return priceList;
    }

    /**
     * 抄表提交
     */
    public static boolean MeterReadingFee(List<MeterReadingRoomItem> roomItemList, String readingDate)
    {
        boolean result = false;

        // Nothing to write counts as success and opens no transaction.
        if (roomItemList == null || roomItemList.size() == 0)
        {
            result = true;
        }
        else
        {
            DbManager dbUtils = DataBaseHelper.getDbUtils();
            SQLiteDatabase sqLiteDB = dbUtils.getDatabase();
            try
            {
                // All updates and bill status changes run in one transaction and roll back
                // together on a DbException.
                sqLiteDB.beginTransaction();

                for (MeterReadingRoomItem roomItem : roomItemList)
                {
                    for (MeterReadingCustomerItem customerItem : roomItem.customerItemList)
                    {
                        SqlInfo sqlInfo = new SqlInfo();
                        // Each customer's fee row gets the room's shared thisValue but its own
                        // FeeTempMoney; numbers are concatenated as Java doubles, so 135 is
                        // written as 135.0.
                        sqlInfo.setSql("update T_BillFee set  FeeTempThisValue= " + roomItem.thisValue + " ,FeeTempMoney = " + customerItem.FeeTempMoney + " ,ReadingDate = '" + escapeSql(readingDate) + "' where  id=" + customerItem.billFeeId);
                        dbUtils.execNonQuery(sqlInfo);

                        // 已抄表
                        if (roomItem.thisValue > roomItem.lastValue)
                        {
                            // A reading marks the bill as read only when it advanced: last 120 and
                            // this 135 sets readingStatus 1, while this 120 leaves the bill
                            // untouched.
                            Bill bill = BillDao.getBillById(customerItem.billId);
                            // Skips the update when the bill already has status 1.
                            if (bill.getReadingStatus() != 1)
                            {
                                bill.setReadingStatus(1);
                                dbUtils.update(bill);
                            }

                        }
                    }
                }

                sqLiteDB.setTransactionSuccessful();
                result = true;
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }
            finally
            {
                sqLiteDB.endTransaction();
            }
        }

        return result;
    }

    /**
     * 单屋抄表
     */
    public static boolean MeterReadingOne(List<BillFee> feeList, Bill bill, String readingDate)
    {
        boolean result = false;

        // An empty or null list returns true and leaves the bill unsaved.
        if (feeList == null || feeList.size() == 0)
        {
            result = true;
        } else
        {
            DbManager dbUtils = DataBaseHelper.getDbUtils();
            SQLiteDatabase sqLiteDB = dbUtils.getDatabase();
            try
            {
                sqLiteDB.beginTransaction();

                for (BillFee billFee : feeList)
                {
                    SqlInfo sqlInfo = new SqlInfo();
                    // Writes the fee's own this value, amount (getFeeTempValue) and the reading
                    // date into the row matching its id.
                    sqlInfo.setSql("update T_BillFee set  FeeTempThisValue=" + billFee.getFeeTempThisValue() + " ,FeeTempMoney = " + billFee.getFeeTempValue() + " ,ReadingDate = '" + escapeSql(readingDate) + "' where  id=" + billFee.getId());
                    dbUtils.execNonQuery(sqlInfo);
                    // Any single fee whose reading advanced is enough to set status 1; none
                    // advancing keeps whatever status the bill had.
                    if(billFee.getFeeTempThisValue() > billFee.getFeeTempLastValue()){
                        bill.setReadingStatus(1);
                    }
                }

                // The bill is saved once after all fees, whether or not its status changed.
                dbUtils.update(bill);

                sqLiteDB.setTransactionSuccessful();
                result = true;
            }
            catch (DbException e)
            {
                e.printStackTrace();
            }
            finally
            {
                sqLiteDB.endTransaction();
            }
        }

        return result;
    }

    /**
     * 获取某房屋抄表名称List
     */
    public static List<KeyValueInfo> getBranchFeeNameByRooms(List<MeterHouseRoom.Room> roomList)
    {
        List<String> billFeeList = new ArrayList<>();
        List<String> billFeeListTemp = new ArrayList<>();
        List<KeyValueInfo> billFeeListChk = new ArrayList<>();
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDB = dbUtils.getDatabase();
        try
        {
            // Only reads happen here, grouped into one transaction across the per room queries.
            sqLiteDB.beginTransaction();
            for (MeterHouseRoom.Room room : roomList)
            {
                // 抄表名
                SqlInfo sqlInfo = new SqlInfo();
                // One query per room; the same fee name can come back many times, once per
                // matching fee row, across bills and rooms.
                sqlInfo.setSql("SELECT FeeTempName FROM T_BillFee LEFT JOIN T_BILL B ON BillId = B.id LEFT JOIN T_CUSTOMER C ON B.customerId = C.id LEFT JOIN T_ROOM R ON C.roomId = R.id WHERE FeeTempType = 1 AND roomId = '" + escapeSql(room.getRoomId()) + "' ORDER BY FeeTempName");
                Cursor cursor = dbUtils.execQuery(sqlInfo);
                while (cursor.moveToNext())
                {
                    billFeeListTemp.add(cursor.getString(cursor.getColumnIndex("FeeTempName")));
                }
                cursor.close();
            }

            sqLiteDB.setTransactionSuccessful();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        finally
        {
            sqLiteDB.endTransaction();
        }

        // Removes duplicates while keeping first seen order, so names stay sorted within the first
        // room that had them.
        if (billFeeListTemp.size() > 0)
        {
            for (String str : billFeeListTemp)
            {
                if (!billFeeList.contains(str))
                {
                    billFeeList.add(str);
                }
            }
        }

        for (String str : billFeeList)
        {
            // Each name becomes a KeyValueInfo with only the value filled in.
            billFeeListChk.add(new KeyValueInfo<>("", str));
        }

        return billFeeListChk;
    }


    /**
     * 获取某房间抄表名称List
     */
    public static List<KeyValueInfo> getFeeNamesById(String roomId, String InitFeeTempName)
    {
        List<KeyValueInfo> billFeeListChk = new ArrayList<>();
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDB = dbUtils.getDatabase();
        try
        {
            sqLiteDB.beginTransaction();

            // 抄表名
            SqlInfo sqlInfo = new SqlInfo();
            // The left join to T_SmartMeterBind fills RoomId only when this room has a meter bound
            // under that fee name, and GROUP BY returns each unposted type 1 fee name once.
            sqlInfo.setSql("SELECT T_BillFee.FeeTempName, ifnull(T_SmartMeterBind.RoomId, '') RoomId FROM T_BillFee LEFT JOIN T_BILL ON T_BillFee.BillId = T_BILL.id LEFT JOIN T_CUSTOMER ON T_CUSTOMER.id = T_BILL.customerId LEFT JOIN T_SmartMeterBind ON T_SmartMeterBind.RoomId = T_CUSTOMER.roomId  AND T_SmartMeterBind.FeeTempName = T_BillFee.FeeTempName WHERE FeeTempType = 1 AND toAccount = 0 AND T_CUSTOMER.roomId = '"+escapeSql(roomId)+"' GROUP BY T_BillFee.FeeTempName");
            Cursor cursor = dbUtils.execQuery(sqlInfo);
            while (cursor.moveToNext())
            {
                KeyValueInfo info = new KeyValueInfo<>("", cursor.getString(cursor.getColumnIndex("FeeTempName")));

                // Names with a bound smart meter are kept but marked disabled.
                if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("RoomId")))){
                    info.setEnable(false);
                }

                billFeeListChk.add(info);
            }
            cursor.close();

            // contains is a substring test, so InitFeeTempName Water is found in an entry named
            // Hot Water; InitFeeTempName must be non-null.
            boolean existBillFeeName = false;
            for(KeyValueInfo info : billFeeListChk){
                if(info.value.toString().contains(InitFeeTempName)){
                    existBillFeeName = true;
                    break;
                }
            }

            // An empty list always has existBillFeeName false, so the initial name is inserted at
            // position 0 whenever it was not found.
            if(billFeeListChk.size() == 0 || !existBillFeeName){
                KeyValueInfo info = new KeyValueInfo<>("", InitFeeTempName);
                billFeeListChk.add(0, info);
            }

           // Position 0 now holds the inserted initial name, so only that entry is checked for a
           // binding.
           if(!existBillFeeName){
               KeyValueInfo info = billFeeListChk.get(0);
               findFeeBind(dbUtils, info, roomId);
           }

            sqLiteDB.setTransactionSuccessful();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        finally
        {
            sqLiteDB.endTransaction();
        }

        return billFeeListChk;
    }

    /**
     * Marks info disabled when the room has exactly one smart meter binding under info's name;
     * zero or several bindings leave it unchanged.
     */
    private static void findFeeBind(DbManager dbUtils, KeyValueInfo info, String roomId) throws DbException {
        //查找绑定
        List<MeterSmartBind> list =  dbUtils.selector(MeterSmartBind.class).where("roomId", "=", roomId)
                .and("FeeTempName", "=", info.value.toString()).findAll();
        if(list.size() == 1){
            info.setEnable(false);
        }
    }

    /**
     * 按房间Id以及费用名称查询
     */
    public static List<BillFee> getListByIdAndName(String roomId, String feeName)
    {
        List<BillFee> billFeeList = new ArrayList<>();
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDB = dbUtils.getDatabase();
        try
        {
            sqLiteDB.beginTransaction();

            // The subquery keeps one unposted bill row per customer, and the outer query returns
            // type 1 fees with the given name for the given room, with each fee's customer name
            // and head count.
            SqlInfo sqlInfo = new SqlInfo();
            // 房间最新的抄表
            sqlInfo.setSql("SELECT BF.*, C.name customerName, C.totalCustomer FROM T_BillFee BF LEFT JOIN ( SELECT * FROM T_BILL WHERE toaccount = 0 GROUP BY customerid HAVING (Max(RentDay)) ) B ON BF.BillId = B.id LEFT JOIN T_CUSTOMER C ON B.customerId = C.id LEFT JOIN T_ROOM R ON C.roomId = R.id WHERE BF.FeeTempType = 1 AND R.id ='" + escapeSql(roomId) + "' AND BF.FeeTempName ='" + escapeSql(feeName) + "'");
            LogUtil.e(sqlInfo.toString());

            Cursor result = dbUtils.execQuery(sqlInfo);
            while (result.moveToNext())
            {
                BillFee billFee = new BillFee();
                billFee.setBillId(result.getString(result.getColumnIndex("BillId")));
                billFee.setFeeTempId(result.getInt(result.getColumnIndex("FeeTempId")));
                billFee.setFeeTempName(result.getString(result.getColumnIndex("FeeTempName")));
                billFee.setFeeTempType(result.getInt(result.getColumnIndex("FeeTempType")));
                billFee.setFeeTempLastValue(result.getDouble(result.getColumnIndex("FeeTempLastValue")));
                billFee.setFeeTempThisValue(result.getDouble(result.getColumnIndex("FeeTempThisValue")));
                billFee.setFeeTempValue(result.getDouble(result.getColumnIndex("FeeTempMoney")));
                billFee.setFeeTempPrice(result.getDouble(result.getColumnIndex("FeeTempPrice")));
                billFee.setFeeTempUnit(result.getInt(result.getColumnIndex("FeeTempUnit")));
                billFee.setFloorPrice(result.getDouble(result.getColumnIndex("FloorPrice")));
                billFee.setFloorPriceSwitch(result.getInt(result.getColumnIndex("FloorPriceSwitch")) == 1);
                // customerName and totalCustomer come from the joined customer row, not from
                // T_BillFee.
                billFee.setCustomerName(result.getString(result.getColumnIndex("customerName")));
                billFee.setTotalCustomer(result.getInt(result.getColumnIndex("totalCustomer")));

                billFeeList.add(billFee);
            }
            result.close();

            sqLiteDB.setTransactionSuccessful();
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        finally
        {
            sqLiteDB.endTransaction();
        }

        return billFeeList;
    }

    /**
     * 按类型获取所有费用名称
     */
    public static List<String> getAllBillFeesByType(int FeeTempType)
    {
        List<String> listFeeName = new ArrayList<>();

        try
        {
            // GROUP BY returns each fee name once, taken from fees of all bills, posted or not.
            String sql = "select FeeTempName from T_BillFee where FeeTempType = " + FeeTempType + "  group by FeeTempName";
            Logger.e(sql);

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);

            while (cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndex("FeeTempName"));
                listFeeName.add(name);
            }
            cursor.close();

        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return listFeeName;
    }

    // 转义SQL字符串字面量中的单引号，null 与拼接时一样写作 "null"
    private static String escapeSql(Object value)
    {
        // O'Brien becomes O''Brien, which SQLite reads back as the original text inside a quoted
        // literal.
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * View of one room for meter reading, Serializable together with its customer list.
     * getMeterReaingRoomList fills roomId, roomName, readings, rentDay, totalCustomer and the
     * customers; the other fields are left at defaults there.
     */
    public static class MeterReadingRoomItem implements Serializable{
        public String roomId;
        public String roomName;
        /**
         * Sum of the head counts of the room's distinct customers.
         */
        public int totalCustomer;
        /**
         * The room's current reading; MeterReadingFee writes it into every customer's fee row of
         * the room.
         */
        public double thisValue;
        public double lastValue;
        public String rentDay;
        public boolean isChecked;
        public boolean isChange;
        public int FeeTempType;
        public String TenantId;
        public String TenantName;
        public double oldPrice;
        public double newPrice;
        /**
         * Starts empty and receives one entry per distinct customer of the room.
         */
        public List<MeterReadingCustomerItem> customerItemList = new ArrayList<>();
    }

    /**
     * One customer's fee row inside a room view, pointing to its bill and fee row ids so
     * MeterReadingFee can update them.
     */
    public static class MeterReadingCustomerItem implements Serializable{
        public String id;
        public String name;
        public int totalCustomer;
        public String billId;
        /**
         * Id of the T_BillFee row that MeterReadingFee updates.
         */
        public int billFeeId;
        public int FeeTempId;
        public double FeeTempPrice;
        /**
         * Not filled by the room list query; MeterReadingFee writes whatever value it holds as the
         * fee amount.
         */
        public double FeeTempMoney;
        public double thisValue;
        public double lastValue;
        public String roomName;
    }

}
