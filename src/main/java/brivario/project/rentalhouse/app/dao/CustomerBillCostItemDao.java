/*
 * Manages the cost items attached to tenants' bills (T_CUSTOMERBILLCOSTITEM rows linked to a bill
 * id through foreignId) and runs a meter-reading workflow on top of them. Simple finders and CRUD
 * wrappers use the xUtils selector API. The house-level queries join cost items to bills,
 * customers, rooms and houses in raw SQL and consider only bills with toAccount=0 and customers
 * with db_status=0. getMeterReaingRoomList builds room items holding their customers' bills,
 * calculateTotalMeoney recomputes each bill total for a changed cost, and the update methods write
 * readings, costs and totals back, each inside one transaction. Errors are printed and turned into
 * null, empty results or false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.activity.house.BillReadingActivity;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 用途：租客必须有收费项目工作类
 */
public class CustomerBillCostItemDao {

    public static List<CustomerBillCostItem> getListByForeignId(String foreignId){
        // Stays null when the query throws.
        List<CustomerBillCostItem> resultList = null;

        try {
            // Returns the items of one bill sorted by itemType and then itemName. The whole
            // ordering text is passed as a single raw clause together with the ascending flag.
            resultList = DataBaseHelper.getDbUtils().selector(CustomerBillCostItem.class).where("foreignId","=",foreignId).orderBy("itemType asc,itemName ",false).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    public static List<CustomerBillCostItem> getListByForeignIdANndType(String foreignId,int itemType){
        List<CustomerBillCostItem> resultList = null;

        try {
            // Restricts the bill's items to one itemType and orders them by orderNum ascending.
            resultList = DataBaseHelper.getDbUtils().selector(CustomerBillCostItem.class)
                    .where("foreignId","=",foreignId)
                    .and("itemType","=", itemType)
                    .orderBy("orderNum",false)
                    .findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    public static CustomerBillCostItem getItemByForeignIdAndTypeAndName(String foreignId, int itemType, String itemName){
        CustomerBillCostItem result = null;

        try {
            // Returns the first item matching bill, type and name, or null. The meter-reading code
            // uses it to read the type-6 item that fills aboveReading and the type-2 item whose
            // stored value is taken as the old cost.
            result = DataBaseHelper.getDbUtils().selector(CustomerBillCostItem.class)
                    .where("foreignId","=",foreignId)
                    .and("itemType","=", itemType)
                    .and("itemName","=", itemName)
                    .findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }



    public static boolean save(CustomerBillCostItem customerBillCostItem){
        try {
            DataBaseHelper.getDbUtils().save(customerBillCostItem);
            // Returns true only when save completes without a DbException; otherwise execution
            // falls through to false.
            return true;
        } catch (DbException e) {
            e.printStackTrace();

        }
        return false;
    }

    public static boolean update(CustomerBillCostItem customerBillCostItem){
        try {
            DataBaseHelper.getDbUtils().update(customerBillCostItem);
            return true;
        } catch (DbException e) {
            e.printStackTrace();

        }
        return false;
    }

    public static boolean delete(CustomerBillCostItem customerBillCostItem){
        try {
            DataBaseHelper.getDbUtils().delete(customerBillCostItem);
            return true;
        } catch (DbException e) {
            e.printStackTrace();

        }
        return false;
    }



    public static boolean update(List<CustomerBillCostItem>list){
        try {
            // saveOrUpdate inserts items that have no stored row and updates the others.
            DataBaseHelper.getDbUtils().saveOrUpdate(list);
            return true;
        } catch (DbException e) {
            e.printStackTrace();

        }
        return false;
    }

    public static List<String> getListByHouseId(String houseId,String itemType){
        // Starts as an empty list, so a failed query yields an empty list rather than null.
        List<String> resultList = new ArrayList<>();

        try {

            //达到将租客的租金的抄表相对
            String sql =
                    "select DISTINCT cost.itemName  from T_CUSTOMERBILLCOSTITEM cost inner join T_BILL b on(cost.foreignId=b.id) "+
                            " inner join T_CUSTOMER c on(b.customerId=c.id) "+
                            " inner join T_ROOM r on(c.roomId=r.id) "+
                            "inner join  T_HOUSE h on(r.houseId=h.id) "+
                            "  where cost.itemType=4 and c.db_status=0 "+
                            "  and b.toAccount=0 "+
                            " and h.id=?";

            // Selects each distinct name of type-4 items on bills with toAccount=0, for customers
            // with db_status=0, in rooms of this house. The item type is fixed to 4 in the SQL
            // text.
            SqlInfo sqlInfo = new SqlInfo(sql);
            // Bind arguments fill the ? marks by position. Here the house id fills the only one.
            sqlInfo.addBindArg(new KeyValue("houseId", houseId));

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            try {

            int itemNameIndex = cursor.getColumnIndex("itemName");


            while (cursor.moveToNext()){

                String itemName = cursor.getString(itemNameIndex);
                resultList.add(itemName);

            }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }


    public static List<String> getCostListByHouseId(String houseId,String itemType){
        List<String> resultList = new ArrayList<>();

        try {

            //达到将租客的租金的抄表相对
            String sql =
                    "select DISTINCT cost.itemName  from T_CUSTOMERBILLCOSTITEM cost inner join T_BILL b on(cost.foreignId=b.id) "+
                            " inner join T_CUSTOMER c on(b.customerId=c.id) "+
                            " inner join T_ROOM r on(c.roomId=r.id) "+
                            "inner join  T_HOUSE h on(r.houseId=h.id) "+
                            "  where cost.itemType=2 and c.db_status=0 "+
                            "  and b.toAccount=0 "+
                            " and h.id=?";

            // Uses the same joins and filters as getListByHouseId, but selects type-2 items.
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("houseId", houseId));

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            try {

            int itemNameIndex = cursor.getColumnIndex("itemName");


            while (cursor.moveToNext()){

                String itemName = cursor.getString(itemNameIndex);
                resultList.add(itemName);

            }
            } finally {
                cursor.close();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }



    public static List<MeterReadingRoomItem> getMeterReaingRoomList(String houseId,String itemName){
        List<MeterReadingRoomItem> resultList = new ArrayList<>();

        try {

            //达到将租客的租金的抄表相对
            String sql =
                     "  select r.id roomId,r.roomName, c.id customerId,c.name customerName,c.totalCustomer, b.id billId,b.rentDay,b.totalMeoney,cost.id costId ,cost.itemValue "+
                    " from  T_CUSTOMERBILLCOSTITEM cost inner join T_BILL b on(cost.foreignId=b.id) inner join T_CUSTOMER c on(b.customerId=c.id) " +
                    "inner join T_ROOM r on (r.id=c.roomId) "+
                    "    where b.toAccount=0 and c.db_status=0   "+
                     " and  itemType=4 and cost.itemName=? "+
                     " and r.houseId=?"+
                    "  order by r.orderNum desc,b.rentDay desc ";

            // Rows arrive ordered by room orderNum descending, then by bill rentDay descending.
            // The first row seen for a room is therefore its bill with the latest rentDay, and
            // that row's value becomes the room's nowReading.
            SqlInfo sqlInfo = new SqlInfo(sql);
            // Arguments are bound by position, so itemName must be added before houseId to match
            // the order of the ? marks.
            sqlInfo.addBindArg(new KeyValue("itemName", itemName));
            sqlInfo.addBindArg(new KeyValue("houseId", houseId));

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            try {

            int roomIdIndex = cursor.getColumnIndex("roomId");
            int roomNameIndex =cursor.getColumnIndex("roomName");
            int customerIdIndex =cursor.getColumnIndex("customerId");
            int customerNameIndex =cursor.getColumnIndex("customerName");
            int totalCustomerIndex =cursor.getColumnIndex("totalCustomer");
            int billIdIndex =cursor.getColumnIndex("billId");
            int rentDayIndex =cursor.getColumnIndex("rentDay");
            int totalMeoneyIndex =cursor.getColumnIndex("totalMeoney");
            int costIdIndex =cursor.getColumnIndex("costId");
            int costValueIndex =cursor.getColumnIndex("itemValue");

            // mappingRoom groups rows into one MeterReadingRoomItem per room, while resultList
            // keeps the SQL order. mappingCustomer is shared across all rooms, so a customer's
            // later rows (its older bills) are ignored.
            Map<String,MeterReadingRoomItem> mappingRoom=new HashMap<>();
            Map<String,MeterReadingCustomerItem> mappingCustomer=new HashMap<>();


            while (cursor.moveToNext()){

                String roomId = cursor.getString(roomIdIndex);
                String roomName = cursor.getString(roomNameIndex);
                String customerId = cursor.getString(customerIdIndex);
                String customerName = cursor.getString(customerNameIndex);
                int totalCustomer = cursor.getInt(totalCustomerIndex);
                String billId = cursor.getString(billIdIndex);
                String rentDay = cursor.getString(rentDayIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);
                String costId = cursor.getString(costIdIndex);
                double costValue = cursor.getDouble(costValueIndex);
                MeterReadingRoomItem roomItem=mappingRoom.get(roomId);
                if(roomItem==null){
                    roomItem=new MeterReadingRoomItem();
                    mappingRoom.put(roomId,roomItem);
                    roomItem.roomId=roomId;
                    roomItem.roomName=roomName;
                    roomItem.nowReading=costValue;  //房间的本期读数取该房间第一条记录的值
                    resultList.add(roomItem);
                }

                // Only a customer's first row adds that customer to the room. For example, rows
                // for customer A (2 people) and then customer B (1 person) in room R1 give
                // customerItemList [A, B] and totalCustomer 3. The room's rentDay comes from B,
                // because each newly seen customer overwrites it.
                if(!StringUtils.isEmpty(customerId)){
                    MeterReadingCustomerItem meterReadingCustomerItem=  mappingCustomer.get(customerId);
                    if(meterReadingCustomerItem==null){
                        meterReadingCustomerItem=new MeterReadingCustomerItem();
                        mappingCustomer.put(customerId,meterReadingCustomerItem);
                        //更新房间信息
                        roomItem.customerItemList.add(meterReadingCustomerItem);
                        roomItem.totalCustomer+=totalCustomer;
                        roomItem.rentDay=rentDay;
                        //更新租客数据
                        meterReadingCustomerItem.id=customerId;
                        meterReadingCustomerItem.name=customerName;
                        meterReadingCustomerItem.totalCustomer=totalCustomer;
                        meterReadingCustomerItem.billId=billId;
                        meterReadingCustomerItem.rentDay=rentDay;
                        meterReadingCustomerItem.billTotalMeoney=totalMeoney;
                        // Starts equal to the stored bill total. calculateTotalMeoney later
                        // replaces it when the bill has a matching type-2 item.
                        meterReadingCustomerItem.billCalculateTotalMeoney=totalMeoney;
                        meterReadingCustomerItem.costId=costId;
                        meterReadingCustomerItem.costValue=costValue;
                        //上期读数取自该账单中类型为6的同名费用项
                        CustomerBillCostItem lastBillCostItem = getItemByForeignIdAndTypeAndName(billId, 6, itemName);
                        // If several customers' bills in a room have this type-6 item, the last
                        // one processed sets aboveReading. If none has it, aboveReading stays 0.
                        if(lastBillCostItem!=null){
                            roomItem.aboveReading=lastBillCostItem.getItemValue();
                        }
                    }


                }
            }
            } finally {
                cursor.close();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultList;
    }


    /**
     * Holds one customer's bill within a room, with the bill id and cost id needed to write the
     * new cost and bill total back.
     */
    public static  class MeterReadingCustomerItem implements Serializable {
        //租客更新数据
        public String id; //租客id
        public String name;  //租客名称
        public int totalCustomer; //入住人数
        public String billId; //账单ID
        public String rentDay; //账单时间
        public double billTotalMeoney; //账单总金额
        public double billCalculateTotalMeoney; //重新计算后的账单总金额
        public String costId; //费用id

        public double costValue; //费用值

    }

    /**
     * Holds one room in the reading list. nowReading and aboveReading belong to the room, and on
     * save every bill in customerItemList receives the same nowReading.
     */
    public static  class MeterReadingRoomItem implements Serializable {

        //房间更新数据
        public String roomId; //房间Id
        public String roomName; //房间名称
        public int totalCustomer; //入住人数
        public String rentDay; //账单时间
        //抄表数据
        public double nowReading;
        public  double aboveReading;
        public List<MeterReadingCustomerItem> customerItemList=new ArrayList<>();
    }


    public static boolean updateMeterReading(List<MeterReadingRoomItem> list,String readingNane){

        // A null or empty list counts as success, and no transaction is opened.
        if(list==null||list.size()==0) return true;

        DbManager dbManager =  DataBaseHelper.getDbUtils();
        SQLiteDatabase db= dbManager.getDatabase();
        try {
            db.beginTransaction();

            for(MeterReadingRoomItem roomItem:list){
                for(MeterReadingCustomerItem customerItem:roomItem.customerItemList){

                    // The reading is concatenated into the SQL text, while the bill id and item
                    // name are bound in that order. Each customer in the room gets the room's
                    // nowReading written into the type-4 item with the given name.
                    String sql="update T_CUSTOMERBILLCOSTITEM set  itemValue= "+roomItem.nowReading+" where foreignId=?"
                            +" and itemType=4 and itemName=?";

                    SqlInfo sqlInfo = new SqlInfo(sql);
                    sqlInfo.addBindArg(new KeyValue("foreignId", customerItem.billId));
                    sqlInfo.addBindArg(new KeyValue("itemName", readingNane));
                    dbManager.execNonQuery(sqlInfo);
                }



            }

            // Reached only when every update ran. A DbException skips this call, so endTransaction
            // rolls back all rows written in the loop.
            db.setTransactionSuccessful();


        } catch (DbException e) {
            e.printStackTrace();
            return  false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }



    public static boolean updateMeterReadingCost(List<MeterReadingRoomItem> list,String costNane){

        if(list==null||list.size()==0) return true;

        DbManager dbManager =  DataBaseHelper.getDbUtils();
        SQLiteDatabase db= dbManager.getDatabase();
        try {
            db.beginTransaction();

            for(MeterReadingRoomItem roomItem:list){
                for(MeterReadingCustomerItem customerItem:roomItem.customerItemList){

                    // Writes each customer's costValue into the type-2 item with the given name.
                    // Run calculateTotalMeoney first; otherwise the bill gets back the total it
                    // was loaded with, since billCalculateTotalMeoney starts equal to
                    // billTotalMeoney.
                    String sql="update T_CUSTOMERBILLCOSTITEM set  itemValue= "+customerItem.costValue+" where foreignId=? "+
                            "and itemType=2 and itemName=?";
                    SqlInfo sqlInfo = new SqlInfo(sql);
                    sqlInfo.addBindArg(new KeyValue("foreignId", customerItem.billId));
                    sqlInfo.addBindArg(new KeyValue("itemName", costNane));
                    dbManager.execNonQuery(sqlInfo);

                    // The bill total is written in the same transaction as the cost, so a failure
                    // rolls back both together.
                    String sqlUpdateBill="update T_BILL set  totalMeoney= "+customerItem.billCalculateTotalMeoney+" where id=?";

                    SqlInfo sqlInfoUpdateBill = new SqlInfo(sqlUpdateBill);
                    sqlInfoUpdateBill.addBindArg(new KeyValue("id", customerItem.billId));
                    dbManager.execNonQuery(sqlInfoUpdateBill);
                }



            }

            db.setTransactionSuccessful();


        } catch (DbException e) {
            e.printStackTrace();
            return  false;
        }
        finally {
            db.endTransaction();
        }
        return true;
    }

    public static void calculateTotalMeoney(List<MeterReadingRoomItem> list,String costName){
        if(list==null||list.size()==0) return  ;

        for(MeterReadingRoomItem item:list){
            for(MeterReadingCustomerItem customerItem:item.customerItemList){
                //单独计算
                CustomerBillCostItem lastCostItem = getItemByForeignIdAndTypeAndName(customerItem.billId, 2, costName);
                if(lastCostItem!=null){
                    // Example: a bill total of 1000, a stored cost of 50 and a new costValue of 80
                    // give 1000 - 50 + 80 = 1030. Bills without such an item keep
                    // billCalculateTotalMeoney equal to billTotalMeoney.
                    customerItem.billCalculateTotalMeoney=customerItem.billTotalMeoney-lastCostItem.getItemValue()+customerItem.costValue; //要减去上次费用，再加上新费用
                }

            }

        }

    }

    public static boolean updateBillCost(Bill bill, List<BillReadingActivity.BillCalculateCostsResult> debutyResultList, List<CustomerBillCostItem> billOldItemList){

        // With no recalculated results nothing is written, not even the bill total, and true is
        // returned.
        if(debutyResultList==null||debutyResultList.size()==0) return true;
        DbManager dbManager =  DataBaseHelper.getDbUtils();
        SQLiteDatabase db= dbManager.getDatabase();
        try {
            db.beginTransaction();
            //更新账单总金额
            String sql="update T_BILL set  totalMeoney= "+bill.getTotalMeoney()+" where id= ?";
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("id", bill.getId()));
            dbManager.execNonQuery(sqlInfo);
            if(debutyResultList!=null){
                for(BillReadingActivity.BillCalculateCostsResult item:debutyResultList){ //更新重新计算后的费用
                    // Each recalculated cost is written to the row identified by its costId.
                    String  sqlUpdate="update T_CUSTOMERBILLCOSTITEM set  itemValue= "+item.costValue+" where id= ?";
                    SqlInfo sqlInfoUpdate = new SqlInfo(sqlUpdate);
                    sqlInfoUpdate.addBindArg(new KeyValue("id", item.costId));
                    dbManager.execNonQuery(sqlInfoUpdate);
                }
            }

            // billOldItemList is written last with its items' current values. If an id also
            // appears in debutyResultList, the value from billOldItemList is the one that remains.
            if(billOldItemList!=null){
                for(CustomerBillCostItem item:billOldItemList){
                    String  sqlUpdate="update T_CUSTOMERBILLCOSTITEM set  itemValue= "+item.getItemValue()+" where id=?";
                    SqlInfo sqlInfoUpdate = new SqlInfo(sqlUpdate);
                    sqlInfoUpdate.addBindArg(new KeyValue("id", item.getId()));
                    dbManager.execNonQuery(sqlInfoUpdate);
                }
            }
            db.setTransactionSuccessful();


        } catch (DbException e) {
            e.printStackTrace();
            return  false;
        }
        finally {
            db.endTransaction();
        }
        return true;

    }
}
