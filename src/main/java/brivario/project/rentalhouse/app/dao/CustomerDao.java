/*
 * Reads and writes tenant records in the app's SQLite database through the xUtils DbManager from
 * DataBaseHelper.getDbUtils(), along with the bills, bill fees, fee templates, pictures,
 * identities, IP entries and account-book rows linked to a tenant. Reads use either the DbManager
 * selector API or raw SQL sent through the private query helper, which binds its varargs in order
 * and returns a Cursor that the caller walks, mapping columns by alias into new Customer, Room and
 * House objects. Most writes open a transaction on the underlying SQLiteDatabase, mark it
 * successful only after their last step, and end it in finally, so a DbException rolls back every
 * step and the method returns false. Read methods catch DbException, print it, and return what
 * they had built so far.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.ErrBillsInfo;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

// 客户数据访问对象
public class CustomerDao
{
     //根据房间id获取该房间下所有的顾客
    public  static List<Customer> getList(Room room) {
        // The list starts empty so that a DbException still yields a non-null list; when the query
        // runs, the value returned by findAll replaces it.
        List<Customer> customerList = new ArrayList<>();
        try {
            // The room must be non-null because its id is read here. Passing true to orderBy sorts
            // descending, so the newest tenant by createTime comes first.
            customerList = DataBaseHelper.getDbUtils().selector(Customer.class).
                    where("roomId", "=", room.getId()).orderBy("createTime",true).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return  customerList;
    }

    // 获取房间下的租客及其未付账单数和逾期天数
    public static List<Customer> getCustomerList(Room room) {

        // Tenants of one room with their unpaid count and overdue days. Both LEFT JOINs only match
        // unpaid rows (toAccount 0), so a tenant with no open bills still appears. The book join
        // keeps one entry per tenant, so unpaidCount counts bills with COUNT(DISTINCT id) and
        // unpaid book rows with a subquery. For example, 2 unpaid bills and 3 unpaid book rows
        // give an unpaidCount of 5. The overdue value is the larger of the days past b.rentDay and the days past
        // T_ABOOK.payDate, each 0 when that date is not yet past. For example, a rentDay 5 days
        // ago and a payDate 12 days ago give 12. A date that compares as past but yields no
        // julianday counts as 1 day. The rentDay IS NULL branch of HAVING keeps tenants with no
        // joined unpaid bill.
        String sql = "SELECT " +
                " c.id cid, "  +
                " c.name cname, " +
                " c.rentalStartDate startDate, " +
                " c.leaseTime leaseDate, " +
                " c.tenantBindStatus cbind, " +
                " c.phone cphone, " +
                " c.db_status, " +
                " c.ECAmount, " +
                " (COUNT(DISTINCT CASE WHEN b.toAccount = 0 THEN b.id END) +" +
                " (SELECT COUNT(*) FROM T_ABOOK a WHERE a.TenantId = c.id AND a.toAccount = 0) ) AS unpaidCount,"  +
                " max( CASE WHEN b.rentDay < date('now') THEN ifnull(julianday(date('now')) - julianday(date(b.rentDay)),1) ELSE 0 END, CASE WHEN T_ABOOK.payDate < date('now') THEN ifnull(julianday(date('now')) - julianday(date(T_ABOOK.payDate)),1) ELSE 0 END ) AS overduebill " +
                " FROM "  +
                " T_CUSTOMER c " +
                " LEFT JOIN T_BILL b ON (b.customerId = c.id) AND b.toAccount = 0 " +
                " LEFT JOIN ( SELECT  * FROM  T_ABOOK WHERE  toaccount = 0 GROUP BY  T_ABOOK.TenantId HAVING  (MIN(payDate)))"  +
                " AS T_ABOOK ON T_ABOOK.TenantId = c.id " +
                " where c.roomId = ?"+
                " GROUP BY  c.id "+
                " HAVING ( MIN(RentDay) OR rentDay IS NULL ) order by c.createTime desc;";

        // Logs the full statement text. The room id is not part of it because it is bound
        // separately.
        LogUtils.e("SQL: " + sql);

        // Starts empty, so a DbException or a room with no tenants both give an empty list.
        List<Customer>  cList=new ArrayList<>();

        try {
            // The room id is the only bound value and fills the single ? in the WHERE clause.
            Cursor cursor= query(sql, room.getId());
            // Each column index is looked up once by its SQL alias before the loop, so renaming an
            // alias in the statement means changing the matching lookup here.
            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int startDate =  cursor.getColumnIndex("startDate");
            int leaseDate =  cursor.getColumnIndex("leaseDate");
            int bindstatus =  cursor.getColumnIndex("cbind");
            int ECAmount =  cursor.getColumnIndex("ECAmount");
            int unpaidCount = cursor.getColumnIndex("unpaidCount");
            int overduebillCountIndex = cursor.getColumnIndex("overduebill");
            int phone = cursor.getColumnIndex("cphone");
            int db_status =  cursor.getColumnIndex("db_status");
            // The query has GROUP BY c.id, so each cursor row is one tenant and becomes exactly
            // one Customer.
            while (cursor.moveToNext()) {

                Customer cus=new Customer();
                cus.setId(cursor.getString(id));
                cus.setName(cursor.getString(nameIndex));
                cus.setTenantBindStatus(cursor.getInt(bindstatus));
                // ECAmount is read as an int and later incremented by SingleEC.
                cus.seteCAmount(cursor.getInt(ECAmount));
                cus.setRentalStartDate(cursor.getString(startDate));
                cus.setLeaseTime(cursor.getString(leaseDate));
                cus.setPhone(cursor.getString(phone));
                cus.setDb_status(cursor.getInt(db_status));
                // unpaidCount adds unpaid bills and unpaid account-book rows; the existing comment
                // on the SQL explains how they are counted.
                cus.setUnpaidCount(cursor.getInt(unpaidCount));
                // overduebill is a julianday difference and so a real number. Both sides go
                // through date(), which puts them at midnight, so the difference is a whole number
                // of days and getInt keeps it unchanged, for example 12.0 becomes 12.
                cus.setOverDubBillDay(cursor.getInt(overduebillCountIndex));
                cList.add(cus);
            }
            // Closed after the last row has been mapped. The Customer objects hold only copied
            // values, so they stay valid afterwards.
            cursor.close();
        } catch(DbException e){
            e.printStackTrace();
        }

        return  cList;
    }

    // 根据房间id和状态获取该房间下所有的顾客
    public static List<Customer> getList(Room room, int db_status) {
        // Starts as null rather than as an empty list, so a DbException makes this overload return
        // null while getList(Room) returns an empty list.
        List<Customer> customerList = null;
        try {
            // Filters on both roomId and the given db_status, newest createTime first.
            customerList = DataBaseHelper.getDbUtils().selector(Customer.class).
                    where("roomId", "=", room.getId()).and("db_status","=",db_status).orderBy("createTime",true).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return  customerList;
    }


    //根据房间id分组获取该房间下所有的顾客
    public static List<Customer> getListGroup(Room room) {
        // The result list starts empty, so a room with tenants in neither status, or a DbException
        // before either group is added, returns an empty list.
        List<Customer> customerList = new ArrayList<>();
        List<Customer> customerList1 = null;
        List<Customer> customerList2 = null;
        try {
            // Two separate queries, one for db_status 0 and one for db_status 1, each newest
            // first. Tenants with any other db_status are left out.
            customerList1 = DataBaseHelper.getDbUtils().selector(Customer.class).
                    where("roomId", "=", room.getId()).and("db_status","=",0).orderBy("createTime",true).findAll();

            customerList2 = DataBaseHelper.getDbUtils().selector(Customer.class).
                    where("roomId", "=", room.getId()).and("db_status","=",1).orderBy("createTime",true).findAll();


            // A group is added only when its query returned rows, and each group is preceded by an
            // otherwise blank Customer whose db_status is 10 for the status-0 group and 20 for the
            // status-1 group. With two status-0 tenants and one status-1 tenant, the list is
            // [marker 10, tenant, tenant, marker 20, tenant].
            if(customerList1!=null && customerList1.size()>0) {
                Customer customerTemp = new Customer();
                customerTemp.setDb_status(10);
                customerList.add(customerTemp);
                customerList.addAll(customerList1);
            }
            // The status-1 group always comes after the status-0 group, whichever has the older
            // tenants.
            if(customerList2!=null && customerList2.size()>0) {
                Customer customerTemp = new Customer();
                customerTemp.setDb_status(20);
                customerList.add(customerTemp);
                customerList.addAll(customerList2);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        return  customerList;
    }

    //根据id获取租客
    public  static Customer getById(String id) {
        // Stays null when the lookup throws, so callers must check the result for null.
        Customer customer = null;
        try {
            // Looks the tenant up by primary key through the ORM, without joins; room, pictures
            // and other linked data are not loaded here.
            customer = DataBaseHelper.getDbUtils().findById(Customer.class,id);

        } catch (DbException e) {
            e.printStackTrace();
        }

        return  customer;
    }

    // 根据id获取客户信息(联表)
    public static Customer getInfoById(String id)
    {
        // LEFT JOINs keep the tenant row even when its room or that room's house is missing, in
        // which case the rid, roomName, hid and houseName columns read as null.
        String sql = "SELECT " +
                " C.id cid, " +
                " C.name, " +
                " C.tenantBindStatus, " +
                " c.ECAmount, " +
                " C.phone, " +
                " H.id hid, " +
                " H.houseName, " +
                " R.id rid, " +
                " R.roomName " +
                "FROM T_CUSTOMER C " +
                "LEFT JOIN T_ROOM R " +
                "ON C.roomId = R.id " +
                "LEFT JOIN T_HOUSE H " +
                "ON R.houseId = H.id " +
                "WHERE C.id = ?";

        // Both objects are created up front, so an id with no matching row returns a blank
        // Customer instead of null; callers can tell the two apart by a null id.
        Customer customer = new Customer();
        Room room = new Room();
        try {
            // The tenant id fills the single placeholder.
            Cursor cursor = query(sql, id);

            // The loop rewrites the same two objects, so if several rows came back the last one
            // would win.
            while (cursor.moveToNext()){
                customer.setId(cursor.getString(cursor.getColumnIndex("cid")));
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("tenantBindStatus")));
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                room.setId(cursor.getString(cursor.getColumnIndex("rid")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                // The house id and name are stored on the Room itself, not on a nested House
                // object, unlike the list queries further down.
                room.setHouseId(cursor.getString(cursor.getColumnIndex("hid")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                // customer.room is assigned only when a row was read; a blank result keeps
                // whatever default Customer gives that field.
                customer.room = room;
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return customer;
    }

    /**
     * 新增客户
     *
     * @param customer
     * @param bills
     * @param feeTemplates
     * @return
     */
    public static boolean save(Customer customer, List<Bill> bills,
                               List<FeeTemplate> feeTemplates, List<HouseBillTemplate> houseBillTemplates,
                               House house)
    {
        // The DbManager and the raw SQLiteDatabase come from the same helper; the transaction is
        // opened on the raw handle so that every DbManager call below joins it.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            // Everything up to setTransactionSuccessful is one unit; a DbException anywhere undoes
            // the customer row, templates, pictures, identities, IPs, bills and fees together.
            db.beginTransaction();

            // 保存客户信息
            dbManager.saveOrUpdate(customer);

            // Stays null when no fee templates are given, and that null later skips the BillFee
            // loop, so bills may be absent in that case.
            List<BillFee> billFeeList = null;

            // 保存租客计费方式
            boolean usedFeeTemp = false;
            // Each template is turned into a BillFee for the new bill and is also stored as a
            // reusable template, replacing any stored template with the same name, type and unit.
            if (feeTemplates != null && feeTemplates.size()>0){
                billFeeList = new ArrayList<>();
                usedFeeTemp = true;
                for (FeeTemplate feeTemp:feeTemplates) {
                    // ToBillFee runs before the template's values are zeroed below, so whatever it
                    // reads comes from the values the user entered rather than from the reset
                    // template.
                    BillFee itemTemp = feeTemp.ToBillFee();
                    billFeeList.add(itemTemp);

                    // Stored templates that match on name, type and unit are deleted before the
                    // new one is saved, which keeps one stored template per combination.
                    // Reading-type templates also match on price and floor price, so two readings
                    // that differ only in price are kept apart.
                    WhereBuilder wb = WhereBuilder.b("ItemName","=",feeTemp.getFeeTempName())
                            .and("ItemType","=",feeTemp.getFeeTempType())
                            .and("ItemUnit", "=", feeTemp.getFeeTempUnit());
                    // Reading and hand types clear the value but keep the price; every other type
                    // clears the price instead. Together with the two reading fields reset below,
                    // the stored template keeps only what is meant to carry over to the next
                    // tenant.
                    if (feeTemp.getFeeTempType() == FeeTemplate.type_reading) {
                        wb.and("ItemPrice", "=", feeTemp.getFeeTempPrice());
                        wb.and("FloorPrice", "=", feeTemp.getFloorPrice());

                        feeTemp.setFeeTempValue(0);
                    } // 抄表
                    else if (feeTemp.getFeeTempType() == FeeTemplate.type_hand) {
                        feeTemp.setFeeTempValue(0);
                    } // 数量
                    else {
                        feeTemp.setFeeTempPrice(0);
                    }

                    // This and last readings are cleared for every type, so a stored template
                    // never carries a meter position forward.
                    feeTemp.setFeeTempThisValue(0);
                    feeTemp.setFeeTempLastValue(0);

                    // The delete must run before the save; the other way round the new row would
                    // match the WhereBuilder and be removed as well.
                    dbManager.delete(FeeTemplate.class, wb);
                    // saveBindingId inserts the template and writes its generated id back onto the
                    // object.
                    dbManager.saveBindingId(feeTemp);

                    // 删除隐藏的计费
                    if (feeTemp.getFeeTempType() != FeeTemplate.type_derated){
                        // Every type except derated also goes through
                        // FeeTemplateDao.deleteHideFeeTempLate, inside the same transaction.
                        FeeTemplateDao.deleteHideFeeTempLate(feeTemp);
                    }
                }

            }

            // The house flag becomes true only when at least one fee template was given, and false
            // otherwise, so saving a tenant with no templates clears it.
            house.setUseFeeTemplate(usedFeeTemp);
            // Only the UseFeeTemplate column is written, so other fields on the house object are
            // not saved by this call.
            dbManager.update(house, "UseFeeTemplate");

            // 保存租客账单占位
            dbManager.delete(HouseBillTemplate.class,WhereBuilder.b("HouseId", "=", house.getId()));

            // The house's placeholders are removed above whether or not new ones are supplied; an
            // empty or null list leaves the house with none.
            if (houseBillTemplates != null && houseBillTemplates.size()>0)
            {
                // Rows whose HouseId is 0 are cleared as well, but only when new placeholders are
                // about to be written.
                dbManager.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", 0));

                // Each placeholder is saved as given; its HouseId is not set here, so callers must
                // fill it.
                for(HouseBillTemplate billTempLate : houseBillTemplates) {
                    dbManager.saveOrUpdate(billTempLate);
                }
            }

            // 保存客户的租户照片
            List<Picture> pictureList = customer.pics;
            // Pictures are linked to the tenant and numbered by their position in the list, so the
            // first picture gets sortNo 0 and the third gets 2.
            if (pictureList != null && pictureList.size() > 0)
            {
                int sortNo = 0;
                for (Picture pic :pictureList)
                {
                    // The customer was saved first, so its id is the one every child row below
                    // points to.
                    pic.setForeignId(customer.getId());
                    pic.setSortNo(sortNo);

                    dbManager.saveOrUpdate(pic);
                    sortNo++;
                }
            }

            List<Identity> tempIdentities = customer.identities;
            // Each identity is linked to the tenant and upserted.
            if(tempIdentities != null && tempIdentities.size() > 0) {
                for (Identity identity : tempIdentities) {
                    identity.setTenantId(customer.getId());
                    dbManager.saveOrUpdate(identity);
                }
            }

            // 保存反显IP
            List<RentIP> rentIPList = customer.rentIPList;
            // Each IP entry is linked to the tenant and upserted.
            if (rentIPList != null && rentIPList.size() > 0){
                for (RentIP rentIP:rentIPList) {
                    rentIP.setTenantId(customer.getId());
                    dbManager.saveOrUpdate(rentIP);
                }
            }

            // A null bill list is skipped, but an empty one is fine too.
            if (bills != null)
            {
                for (Bill bill : bills)
                {
                    // Each bill is tied to the tenant before saving, overriding any customerId the
                    // caller set.
                    bill.setCustomerId(customer.getId());

                    // 保存Bill
                    dbManager.saveOrUpdate(bill);
                }
            }

            // Reaching this block needs at least one bill, and two when the tenant's bill category
            // is split. Otherwise bills.get throws an unchecked exception that the DbException
            // catch does not handle: the transaction is ended without success and the exception
            // propagates.
            if (billFeeList != null)
            {
                String billId = bills.get(0).getId();
                // For a split-category tenant the fees go on the second bill instead of the first;
                // every fee goes on one bill either way.
                if (customer.getBillCategory() == Customer.billCategory_split){  // 账单类别为1时保存到第二个账单
                    billId = bills.get(1).getId();
                }

                for (BillFee temp : billFeeList)
                {
                    // Each fee is re-pointed at the chosen bill id before saving, so the ids the
                    // templates produced are overwritten.
                    temp.setBillId(billId);
                    dbManager.saveOrUpdate(temp);

                }
            }

            // Reached only after every step above has succeeded; without this call, endTransaction
            // in finally rolls everything back.
            db.setTransactionSuccessful();

        } catch (DbException e) {
            e.printStackTrace();
            // Returning from inside the catch still runs the finally block, which ends the
            // transaction unmarked and so discards the partial writes.
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    // 更新租客信息
    public  static boolean update(Customer customer, List<Bill> bills)
    {
        // Works as delete-and-rewrite: every cost item, picture, identity and IP row of the tenant
        // is removed, then the lists carried on the customer object are written back. A null or
        // empty list on the object therefore leaves the tenant with none of that kind.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            // The four deletes and the re-inserts share this transaction, so a failure partway
            // cannot leave the tenant with its children deleted but not re-saved.
            db.beginTransaction();

            // 根据租客删除合同
            dbManager.delete(CustomerBillCostItem.class,WhereBuilder.b("foreignId","=", customer.getId()));
            // 根据租客删除所有照片
            dbManager.delete(Picture.class,WhereBuilder.b("foreignId","=", customer.getId()));
            // 根据租客删除所有证件
            dbManager.delete(Identity.class,WhereBuilder.b("tenantId","=", customer.getId()));
            // 根据租客删除反显IP地址
            dbManager.delete(RentIP.class, WhereBuilder.b("TenantId", "=", customer.getId()));

            // 保存租客信息
            dbManager.saveOrUpdate(customer);

            // 保存租客自定义合同
            List<CustomerBillCostItem> cItems = customer.costItems;
            // Cost items are re-linked to the tenant id before each upsert.
            if (cItems != null && cItems.size() > 0)
            {
                for(CustomerBillCostItem cItem : cItems) {
                    cItem.setForeignId(customer.getId());
                    dbManager.saveOrUpdate(cItem);
                }
            }

            // 保存租客的租户照片
            List<Picture> pictureList = customer.pics;
            // Pictures are renumbered from 0 in list order, the same way save numbers them.
            if (pictureList != null && pictureList.size() > 0)
            {
                int sortNo = 0;
                for (Picture pic :pictureList)
                {
                    pic.setForeignId(customer.getId());
                    pic.setSortNo(sortNo);

                    dbManager.saveOrUpdate(pic);
                    sortNo++;
                }
            }

            List<Identity> tempIdentities = customer.identities;
            if(tempIdentities != null && tempIdentities.size() > 0) {
                for (Identity identity : tempIdentities) {
                    identity.setTenantId(customer.getId());
                    // A plain insert is enough here because all identity rows of this tenant were
                    // deleted above; save is used instead of saveOrUpdate.
                    dbManager.save(identity);
                }
            }

            // 保存反显IP
            List<RentIP> rentIPList = customer.rentIPList;
            if (rentIPList != null && rentIPList.size() > 0){
                for (RentIP rentIP:rentIPList) {
                    rentIP.setTenantId(customer.getId());
                    // Same as identities: the IP rows were cleared above, so each entry is
                    // inserted fresh.
                    dbManager.save(rentIP);
                }
            }

            // 更新租客账单信息
            if (bills != null && bills.size() > 0) {
                // Recomputes each bill's period end and due day from the updated tenant settings;
                // only existing bill rows are updated, none are created.
                for (Bill bill : bills) {
                    // 计算账单的结束日期
                    String rentENd = AppUtils.getDateByCustomer(bill.getRentStart(), customer,
                            bill.getBillCategory());
                    rentENd = CalendarUtils.addDay(rentENd, -1);

                    bill.setRentENd(rentENd);
                    // Bills of the clean type keep their existing rentDay; only their end date
                    // changes.
                    if(bill.getBillType()!=Bill.cleanBill_type){
                        //应收日期的计算
                        if(bill.getBillCategory()==Bill.billCategory_hydropower){
                            bill.setRentDay(CalendarUtils.addDay(rentENd,-customer.getCostAdvanceDays()));
                        }else if(bill.getBillType()==Bill.firstBill_type){
                            bill.setRentDay(bill.getRentStart());
                        }else{
                            // Any other bill falls due advanceDays before its start: a start on
                            // day 10 with advanceDays 5 gives rentDay day 5.
                            bill.setRentDay(CalendarUtils.addDay(bill.getRentStart(),-customer.getAdvanceDays()));
                        }
                    }
                    // Only rent, pledge, rentDay and rentENd are written; other fields changed on
                    // the Bill object are not saved by this call.
                    dbManager.update(bill,"rent","pledge","rentDay","rentENd");
                }
            }

            // 把AccountBook表中的租客名同步
            AbookDao.updateAboutName("TenantId", customer.getId(), "tenantName",customer.getName());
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
     * 删除客户(T_CUSTOMER 和 T_BILL 和 T_PIC)
     */
    public static boolean delete(String customerId, boolean isDeleteAbook)
    {
        // Removes the tenant row, its bills with their fees, its pictures and its identities, and
        // the tenant's account-book rows as well when isDeleteAbook is true, all in one
        // transaction.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();

            // 删除客户信息
            dbManager.delete(Customer.class, WhereBuilder.b("id", "=", customerId));

            // 查询所有的账单信息
            List<Bill> billList = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customerId)
                    .findAll();

            // 删除客户账单存储信息
            dbManager.delete(Bill.class,WhereBuilder.b("customerId","=", customerId));
            // 根据租客删除所有照片
            dbManager.delete(Picture.class,WhereBuilder.b("foreignId","=", customerId));
            // 根据租客删除所有证件
            dbManager.delete(Identity.class,WhereBuilder.b("tenantId","=", customerId));

            // 删除账单的费用项目
            if (billList != null && billList.size() > 0){
                // One delete per bill; a tenant with no bills skips this loop.
                for (Bill bill: billList) {
                    dbManager.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                }
            }

            // 是否删除账本中所涉及到的客户信息
            if(isDeleteAbook) {
                // When isDeleteAbook is false the account-book rows stay, still pointing at the
                // now removed tenant id.
                dbManager.delete(AccountBook.class, WhereBuilder.b("TenantId", "=", customerId));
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
     * 删除客户(T_CUSTOMER 和 T_BILL 和 T_PIC)
     */
    public static boolean delete(Customer customer, List<AccountBook> abs)
    {
        // This variant keeps the account book: instead of deleting book rows it upserts the
        // AccountBook objects the caller passes in. It also removes cost items, but leaves
        // identities and BillFee rows in place.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();

            // 删除客户信息
            dbManager.delete(Customer.class, WhereBuilder.b("id", "=", customer.getId()));


            // 查询所有的账单信息
            List<Bill> billList = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customer.getId())
                    .findAll();

            // 删除客户账单存储信息
            dbManager.delete(Bill.class,WhereBuilder.b("customerId","=", customer.getId()));
            // 删除自定义合同
            dbManager.delete(CustomerBillCostItem.class,WhereBuilder.b("foreignId","=", customer.getId()));
            // 根据租客删除所有照片
            dbManager.delete(Picture.class,WhereBuilder.b("foreignId","=", customer.getId()));

            // 删除账单关联的自定义收费项目
            if (billList != null && billList.size() > 0){
                // Deletes CustomerBillCostItem rows whose foreignId is a bill id; the BillFee
                // table is not touched in this variant.
                for (Bill bill: billList) {
                    dbManager.delete(CustomerBillCostItem.class,
                            WhereBuilder.b("foreignId","=", bill.getId()));
                }
            }

            // 保存相关账本信息
            if(abs!= null && abs.size() > 0){
                // 更新账本信息
                for (AccountBook book: abs) {
                    // Each book entry is written as given, so the caller decides what the kept
                    // records should contain after the tenant is gone.
                    dbManager.saveOrUpdate(book);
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
     * 租客换房
     */
    public static boolean changeRoom(Room oldRoom, List<BillFee> feeTempls,
                                     Customer customer,
                                     House house, Room newRoom,
                                     Bill newBill, Bill secBill,
                                     List<FeeTemplate> feeTemplates,
                                     List<FeeTemplate> mFeeTemps) {
        // Moves a tenant to a new room in one transaction. It stores the old room's latest meter
        // readings, refreshes the stored fee templates, points the tenant at the new room,
        // rebuilds one or two bills with their fees, and re-homes the unpaid account-book rows.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();

            // 保存旧房间的抄表历史数值
            if (feeTempls != null && feeTempls.size() > 0){
                // 判断是否有抄表类型工杂费
                boolean hasReading = false;
                // The scan stops at the first reading-type fee; it only decides whether the old
                // room's history is cleared and rebuilt.
                for (BillFee bf: feeTempls) {
                    if (bf.getFeeTempType() == BillFee.type_reading)
                    {
                        hasReading = true;
                        break;
                    }
                }

                if (hasReading)
                {
                    // 清空原先维护的工杂费的抄表数值
                    dbManager.delete(HistoryRoomTableValue.class,
                            WhereBuilder.b("RoomId","=", oldRoom.getId()));

                    // 保存抄表类型费用的本次读数
                    for (BillFee feeTemplate : feeTempls){
                        if (feeTemplate.getFeeTempType() != BillFee.type_reading)
                                continue;

                        HistoryRoomTableValue historyItem = new HistoryRoomTableValue();

                        historyItem.setRoomId(oldRoom.getId());
                        // The current reading of each meter is what is kept, so the next bill for
                        // the old room can start from it.
                        historyItem.setItemValue(feeTemplate.getFeeTempThisValue());
                        historyItem.setFeetempId(feeTemplate.getFeeTempId());
                        historyItem.setItemName(feeTemplate.getFeeTempName());

                        dbManager.save(historyItem);
                    }
                }

            }

            // Each list stays null when its template list is null or empty, and a null list skips
            // the matching fee-saving loop further down.
            List<BillFee> billFeeList = null;
            List<BillFee> secFeeList = null;
            // 保存新账单的计费模板
            if (feeTemplates != null && feeTemplates.size() > 0){
                billFeeList = new ArrayList<>();

                for (FeeTemplate feeTemp: feeTemplates) {
                    BillFee itemTemp = feeTemp.ToBillFee();
                    // The BillFee is collected before the type check below, so derated and type-9
                    // templates still become fees on the new bill even though their stored
                    // templates are left alone.
                    billFeeList.add(itemTemp);

                    WhereBuilder wb = WhereBuilder.b("ItemName","=",feeTemp.getFeeTempName())
                            .and("ItemType","=",feeTemp.getFeeTempType())
                            .and("ItemUnit", "=", feeTemp.getFeeTempUnit());

                    // 不保存杂费模板
                    if (feeTemp.getFeeTempType() == FeeTemplate.type_derated || feeTemp.getFeeTempType() == 9)
                        continue;

                    // The same reset rules as in save: reading and hand types keep the price and
                    // clear the value, other types clear the price.
                    if (feeTemp.getFeeTempType() == FeeTemplate.type_reading) {
                        wb.and("ItemPrice", "=", feeTemp.getFeeTempPrice());
                        wb.and("FloorPrice", "=", feeTemp.getFloorPrice());

                        feeTemp.setFeeTempValue(0);
                    } // 抄表
                    else if (feeTemp.getFeeTempType() == FeeTemplate.type_hand) {
                        feeTemp.setFeeTempValue(0);
                    } // 数量
                    else {
                        feeTemp.setFeeTempPrice(0);
                    }

                    feeTemp.setFeeTempThisValue(0);
                    feeTemp.setFeeTempLastValue(0);

                    // Delete first, then insert, so only the newly saved template remains for this
                    // name, type and unit.
                    dbManager.delete(FeeTemplate.class, wb);
                    dbManager.saveBindingId(feeTemp);
                }
            }

            // 保存第二个账单的计费模板
            if (mFeeTemps != null && mFeeTemps.size() > 0)
            {
                // The second template list goes through the same steps as the first; its fees
                // later go on secBill.
                secFeeList = new ArrayList<>();

                for (FeeTemplate feeTemp: mFeeTemps) {
                    BillFee itemTemp = feeTemp.ToBillFee();
                    secFeeList.add(itemTemp);

                    WhereBuilder wb = WhereBuilder.b("ItemName","=",feeTemp.getFeeTempName())
                            .and("ItemType","=",feeTemp.getFeeTempType())
                            .and("ItemUnit", "=", feeTemp.getFeeTempUnit());

                    // 不处理杂费模板
                    if (feeTemp.getFeeTempType() == FeeTemplate.type_derated || feeTemp.getFeeTempType() == 9)
                        continue;

                    if (feeTemp.getFeeTempType() == FeeTemplate.type_reading) {
                        wb.and("ItemPrice", "=", feeTemp.getFeeTempPrice());
                        wb.and("FloorPrice", "=", feeTemp.getFloorPrice());

                        feeTemp.setFeeTempValue(0);
                    } // 抄表
                    else if (feeTemp.getFeeTempType() == FeeTemplate.type_hand) {
                        feeTemp.setFeeTempValue(0);
                    } // 数量
                    else {
                        feeTemp.setFeeTempPrice(0);
                    }

                    feeTemp.setFeeTempThisValue(0);
                    feeTemp.setFeeTempLastValue(0);

                    dbManager.delete(FeeTemplate.class, wb);
                    dbManager.saveBindingId(feeTemp);
                }
            }

            // 修改客户
            dbManager.update(customer, "roomId", "deposit","rent");

            //保存租客账单
            if(customer.getBillCategory()==Customer.billCategory_split) {
                // 保存客户账单存储信息,先删除关联账单和账单费用
                dbManager.delete(BillFee.class, WhereBuilder.b("billId", "=", newBill.getId()));
                dbManager.delete(newBill);
                dbManager.saveOrUpdate(newBill);

                // 第二个账单
                dbManager.delete(BillFee.class, WhereBuilder.b("billId", "=", secBill.getId()));
                dbManager.delete(secBill);
                dbManager.saveOrUpdate(secBill);
            }else{
                // 保存客户账单存储信息,先删除关联账单和账单费用
                dbManager.delete(BillFee.class,WhereBuilder.b("billId","=", newBill.getId()));
                // A tenant of any other category has only newBill rebuilt; secBill is not touched
                // even when it is given.
                dbManager.delete(newBill);
                dbManager.saveOrUpdate(newBill);
            }

            // 创建新账单的账单费用
            if (billFeeList != null && newBill != null)
            {
                for (BillFee temp : billFeeList)
                {
                    temp.setBillId(newBill.getId());
                    dbManager.saveOrUpdate(temp);
                }
            }
            //保存第二个账单的费用
            if (secFeeList != null && secBill != null)
            {
                // The fees from the second template list go on the second bill, only when both the
                // list and secBill exist.
                for (BillFee temp : secFeeList)
                {
                    temp.setBillId(secBill.getId());
                    dbManager.saveOrUpdate(temp);
                }
            }

            // 更新账本中未到账记录的房屋和房间
            dbManager.update(
                    AccountBook.class,
                    WhereBuilder.b("HouseId", "=", oldRoom.getHouseId())
                            .and(WhereBuilder.b("roomId", "=", oldRoom.getId()))
                            .and(WhereBuilder.b("toAccount", "=", "0"))
                            .and(WhereBuilder.b("type", "=", 0).or("type", "=", 2)),
                    new KeyValue("HouseId", house.getId()),
                    new KeyValue("houseName", house.getHouseName()),
                    new KeyValue("RoomId", newRoom.getId()),
                    new KeyValue("roomName", newRoom.getRoomName()));
            // Marks the whole move successful only after the account book has been updated; any
            // earlier DbException leaves every table as it was.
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
     * 修改历史抄表数值
     * @param billFees
     * @param roomId
     * @return
     */
    public static boolean updReading(List<BillFee> billFees, String roomId) {

        // Rebuilds the stored meter readings of one room from a list of bill fees. This is the
        // same logic changeRoom uses for the old room, but in its own transaction.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();

            // 保存房间的抄表历史数值
            if (billFees != null && billFees.size() > 0){

                // 判断是否有抄表类型工杂费
                boolean hasReading = false;
                // Returns as soon as one reading-type fee is found. Without one, the room's
                // existing history rows stay untouched.
                for (BillFee bf: billFees) {
                    if (bf.getFeeTempType() == BillFee.type_reading)
                    {
                        hasReading = true;
                        break;
                    }
                }

                if (hasReading)
                {
                    // 清空原先维护的工杂费的抄表数值
                    dbManager.delete(HistoryRoomTableValue.class,
                            WhereBuilder.b("RoomId", "=", roomId));

                    for (BillFee feeItem : billFees) {

                        if (feeItem.getFeeTempType() != BillFee.type_reading)
                            continue;

                        HistoryRoomTableValue historyItem = new HistoryRoomTableValue();
                        historyItem.setRoomId(roomId);
                        // Keeps this reading, which the next bill can use as its starting value.
                        historyItem.setItemValue(feeItem.getFeeTempThisValue());
                        historyItem.setFeetempId(feeItem.getFeeTempId());
                        historyItem.setItemName(feeItem.getFeeTempName());

                        dbManager.save(historyItem);
                    }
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
     * 续租
     */
    public static boolean relet(Customer c,Bill bill,List<Bill> updBills)
    {
        // Extends a lease. The tenant's rent and leaseTime, the optional new bill with its fees,
        // and the rent and total of other bills are all written in one transaction.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();

            // 更新客户信息
            dbManager.update(c,  "rent", "leaseTime");
            //保存账单
            if(bill!= null) {
                // The new bill is upserted first so that its id exists before its fees are tied to
                // it.
                dbManager.saveOrUpdate(bill);

                //保存账单费用
                List<BillFee> billFees = bill.billFeeList;
                if (billFees != null && billFees.size() > 0) {
                    for (BillFee temp : billFees) {
                        temp.setBillId(bill.getId());
                        dbManager.saveOrUpdate(temp);
                    }
                }
            }
            //更新租客账单信息
            if(updBills!= null && updBills.size() > 0){
                //更新账单信息
                for (Bill tempBill : updBills)
                {
                    // Existing bills get only their rent and totalMeoney columns rewritten, so
                    // their dates and paid state stay as they were.
                    dbManager.update(tempBill, "rent","totalMeoney");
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
     * 按到期时间和店铺筛选在租租客
     *
     * @param namePy
     * @param houseName
     * @param type
     * @return
     */
    public static List<Customer> getListByDate(String namePy, String houseName, int type)
    {
        // Lists active tenants (db_status 0) with their room and house. The list can be narrowed
        // by a reference date plus a window chosen by type, and by house name.
        List<Customer> cList = new ArrayList<Customer>();
        try {

            // Every optional condition ends in "and", and the fixed db_status test is always
            // appended last, so the WHERE clause stays well formed whichever filters are present.
            StringBuilder sb = new StringBuilder();
            sb.append("select c.id cid,c.name cname,c.leaseTime ctime, c.tenantBindStatus cbind,c.ECAmount,c.landlordBindStatus cbindsend,c.bindCode cbindCode,c.phone cphone,r.id rid,r.roomName,h.id hid,h.houseName ");
            sb.append(" from T_CUSTOMER c inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) where");

            // Values are collected in the same order their placeholders are appended, which keeps
            // each ? paired with its value.
            List<Object> args = new ArrayList<>();
            // namePy is used as the reference date. A type from 1 to 4 keeps leases ending on or
            // before that date plus 1, 3, 6 or 12 months; for type 2, a lease ending two months
            // after the date is kept and one ending four months after is dropped. Any other type
            // adds no date filter, yet a non-empty namePy still switches the ordering below.
            if (!"".equals(namePy)) {
                if (type == 1) {
                    //ahead 1 months
                    sb.append( " ctime <= datetime(?, '+1 Month') and ");
                    args.add(namePy);
                } else if (type == 2) {
                    //ahead 3 months
                    sb.append(" ctime <= datetime(?, '+3 Month') and ");
                    args.add(namePy);
                } else if (type == 3) {
                    //ahead 6 months
                    sb.append(" ctime <= datetime(?, '+6 Month') and ");
                    args.add(namePy);
                } else if (type == 4) {
                    //ahead 12 months
                    sb.append(" ctime <= datetime(?, '+12 Month') and ");
                    args.add(namePy);
                }
            }

            // An exact match on house name; an empty string means every house.
            if (!"".equals(houseName)) {
                sb.append(" h.houseName = ? and ");
                args.add(houseName);
            }

            sb.append(" c.db_status=0 ");
            // With a reference date the rows come out by lease end, earliest first; without one
            // they are sorted by the two bind statuses.
            if(!"".equals(namePy)){
                sb.append(" order by ctime");
            }else{
                sb.append(" order by tenantBindStatus,landlordBindStatus");
            }

            // The collected values become the varargs bound in order to the placeholders.
            Cursor cursor = query(sb.toString(), args.toArray());
            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int leaseDate =  cursor.getColumnIndex("ctime");
            int bindstatus =  cursor.getColumnIndex("cbind");
            int sendbindstatus = cursor.getColumnIndex("cbindsend");
            int bindcode = cursor.getColumnIndex("cbindCode");
            int phone = cursor.getColumnIndex("cphone");
            int room_id = cursor.getColumnIndex("rid");
            int roomName = cursor.getColumnIndex("roomName");
            int house_id = cursor.getColumnIndex("hid");
            int houseNameIndex = cursor.getColumnIndex("houseName");


            while (cursor.moveToNext()) {

                String cus_id = cursor.getString(id);
                String cus_name =  cursor.getString(nameIndex);
                String cus_leaseDate = cursor.getString(leaseDate);
                int cus_bind_status = cursor.getInt(bindstatus);
                int cus_send_bind_status = cursor.getInt(sendbindstatus);
                String cus_bind_code = cursor.getString(bindcode);
                String cus_phone = cursor.getString(phone);
                String room_bid = cursor.getString(room_id);
                String room_name = cursor.getString(roomName);
                String house_hid = cursor.getString(house_id);
                String house_name = cursor.getString(houseNameIndex);

                // Each tenant gets its own Room and House, and the room's house is linked through
                // rm.house rather than through the room's house-id field.
                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;

                cs.setId(cus_id);
                cs.setName(cus_name);
                cs.setLeaseTime(cus_leaseDate);
                cs.setLandlordBindStatus(cus_send_bind_status);
                cs.setTenantBindStatus(cus_bind_status);
                // ECAmount's index is looked up on every row rather than once before the loop; the
                // value is the same either way.
                cs.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                cs.setBindCode(cus_bind_code);
                cs.setPhone(cus_phone);

                rm.setId(room_bid);
                rm.setRoomName(room_name);

                hs.setId(house_hid);
                hs.setHouseName(house_name);

                cList.add(cs);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return cList;
    }

    /**
     * 获取所有客户数
     *
     * @return
     */
    public static long getCustomerCount(){
        // Counts only tenants whose db_status is 0, returning 0 when the query throws.
        long customerCount = 0;
        try{
            // 查询所有在租租客数
            customerCount = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("db_status","=", 0)
                    .count();
        }catch (DbException e){
            e.printStackTrace();
        }
        return customerCount;
    }

    /**
     * 获取所有押金总额
     *
     * @return
     */
    public static double getAllDesprit(){
        // Adds up the deposit of every tenant whose db_status is 0; with three such tenants
        // holding 1000, 500 and 0, the result is 1500.0.
        double deposit = 0;
        try{
            // 查询所有在租租客
            List<Customer> customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("db_status", "=", 0)
                    .findAll();

            // A null result from findAll is treated as no tenants and gives 0.
            if (customers == null)
                return 0;

            for (int i=0; i<customers.size(); i++)
            {
                deposit+=customers.get(i).getDeposit();
            }


        }catch (DbException e){
            e.printStackTrace();
        }
        return deposit;
    }

    /*
        查询所有客户
                    houseid,店铺id
     */
    public  static List<Customer> findAll(String houseid,Customer scustom, boolean fl1,boolean fl2) {

        // Lists tenants with their room and house, optionally only those of one house, and
        // prepares each one as a selectable entry whose enabled and checked state follow the flags
        // and the template tenant scustom.
        List<Customer> cList = new ArrayList<Customer>();
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("select  c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName");
            // Inner joins drop any tenant whose room or that room's house no longer exists.
            sb.append(" from  T_CUSTOMER c   inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            List<Object> args = new ArrayList<>();
            // An empty or null houseid leaves out the WHERE clause, so tenants of every house are
            // returned.
            if(!StringUtils.isEmpty(houseid)){
                sb.append(" where h.id = ?");
                args.add(houseid);
            }

            // Houses come in descending orderNum, then descending id for equal orderNum, and
            // within a house the newest tenants come first.
            sb.append(" ORDER BY h.orderNum desc,h.id desc,c.createTime desc ");
            Cursor cursor= query(sb.toString(), args.toArray());
            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int phone = cursor.getColumnIndex("phone");
            int tenantBindStatus = cursor.getColumnIndex("tenantBindStatus");
            int rid = cursor.getColumnIndex("rid");
            int roomName = cursor.getColumnIndex("roomName");
            int houseId = cursor.getColumnIndex("hid");
            int houseN = cursor.getColumnIndex("houseName");

            while (cursor.moveToNext()) {

                String cid = cursor.getString(id);
                String cname = cursor.getString(nameIndex);
                String cphone = cursor.getString(phone);
                int ctenantBindStatus = cursor.getInt(tenantBindStatus);
                String crid = cursor.getString(rid);
                String croomName = cursor.getString(roomName);
                String chouseId = cursor.getString(houseId);
                String chouseName = cursor.getString(houseN);

                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;


                cs.setId(cid);
                cs.setName(cname);
                cs.setRoomId(crid);
                cs.setPhone(cphone);
                cs.setTenantBindStatus(ctenantBindStatus);

                rm.setId(crid);
                rm.setRoomName(croomName);
                rm.setHouseId(chouseId);

                hs.setId(chouseId);
                hs.setHouseName(chouseName);

                // Every row is given node id 1.
                cs.setNodeId(1);

                // When both flags are true the phone test runs last and overrides the bind test,
                // so the entry is enabled only by having a phone. When neither is set, enabled
                // keeps whatever default Customer gives it.
                if(fl1){
                    cs.setEnable((cs.getTenantBindStatus()==Customer.bind));
                }

                if(fl2){
                    cs.setEnable((!TextUtils.isEmpty(cs.getPhone())));
                }

                // Only enabled entries copy scustom's checked state, so disabled entries are never
                // pre-checked from the template.
                if(cs.isEnable()) {
                    if (scustom != null) {
                        cs.setChecked(scustom.isChecked());
                        cs.setRelation(scustom.getRelation());
                    }
                }

                // Every entry, enabled or not, takes scustom's relation, and its remark becomes
                // scustom's name. A null scustom is allowed here and leaves both unset.
                if(scustom != null) {
                    cs.setRelation(scustom.getRelation());
                    cs.setRemark(scustom.getName());
                }

                cList.add(cs);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return cList;
    }


    // 根据关键字搜索历史租客
    public static List<CustomerHistory> getHistoryList(String keyword)
    {
        // Matches the keyword anywhere in the name, house, room, remark or phone of past tenants,
        // newest relieveDate first.
        List<CustomerHistory> customers = new ArrayList<>();
        try {
            // The keyword is placed between % signs as it stands, so % or _ typed by the user also
            // act as LIKE wildcards, and an empty keyword matches every row whose columns are not
            // null.
            customers = DataBaseHelper.getDbUtils().selector(CustomerHistory.class)
                    .where("customerName" ,"like", "%"+keyword+"%")
                    .or("houseName" ,"like", "%"+keyword+"%")
                    .or("roomName" ,"like", "%"+keyword+"%")
                    .or("remark" ,"like", "%"+keyword+"%")
                    .or("phone" ,"like", "%"+keyword+"%")
                    .orderBy("relieveDate", true)
                    .findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        // A null result from findAll becomes an empty list, so callers never receive null.
        return customers != null ? customers : new ArrayList<CustomerHistory>();
    }


    // 根据房间id获取历史租客
    public static List<CustomerHistory> getHistoryListByRoomId(String roomId)
    {
        // Lists the past tenants of one room, most recently released first.
        List<CustomerHistory> customers = new ArrayList<>();
        try {
            customers = DataBaseHelper.getDbUtils().selector(CustomerHistory.class)
                    .where("RoomId" ,"=", roomId)
                    .orderBy("relieveDate", true)
                    .findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }

        // Never returns null, as in getHistoryList.
        return customers != null ? customers : new ArrayList<CustomerHistory>();
    }


    //根据id获取历史租客信息
    public  static CustomerHistory getHistoryById(String id) {
        // Null when the lookup throws.
        CustomerHistory customer = null;
        try {
            customer = DataBaseHelper.getDbUtils().findById(CustomerHistory.class,id);

        } catch (DbException e) {
            e.printStackTrace();
        }

        return  customer;
    }

    /**
     * 删除历史租客及其账单
     */
    public static boolean deleteHistory(String customerId, boolean isDeleteAbook)
    {
        // Removes a past tenant and its bills, and its book rows too when isDeleteAbook is true.
        // BillFee rows of those bills are not deleted here.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();

            // 删除历史租客信息
            dbManager.delete(CustomerHistory.class, WhereBuilder.b("id", "=", customerId));

            // 删除客户账单存储信息
            dbManager.delete(Bill.class,WhereBuilder.b("customerId","=", customerId));

            // 是否删除账本中所涉及到的客户信息
            if(isDeleteAbook) {
                dbManager.delete(AccountBook.class, WhereBuilder.b("TenantId", "=", customerId));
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

    //查询收租日期相近的租客
    public static List<Customer> getListByRentDay(String days, Customer scustom, boolean fl1, boolean fl2){

        // Selects tenants with an unpaid bill due between today and the given number of days
        // ahead, both ends included, in local time. With days "7", a bill due today or in seven
        // days matches, while one due yesterday or in eight days does not. The cast lets the bound
        // text compare as a number.
        String temp = " where b.toAccount=0 and julianday(date( b.rentDay)) -julianday(date('now','localtime')) <= CAST(? AS REAL)"
                +" and julianday(date( b.rentDay)) -julianday(date('now','localtime')) >=0";

        List<Customer> cList=new ArrayList<Customer>();
        try {
            StringBuilder sb=new StringBuilder();
            // DISTINCT collapses a tenant with several matching bills into one row.
            sb.append("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName");
            // Starting from T_BILL with inner joins means tenants without a matching bill, room or
            // house never appear.
            sb.append(" from T_BILL b inner join T_CUSTOMER c on(b.customerId=c.id) ");
            sb.append(" inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            sb.append(temp);


            // The days string is the only bound value.
            Cursor cursor= query(sb.toString(), days);

            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int phone = cursor.getColumnIndex("phone");
            int tenantBindStatus = cursor.getColumnIndex("tenantBindStatus");
            int rid = cursor.getColumnIndex("rid");
            int roomName = cursor.getColumnIndex("roomName");
            int houseId = cursor.getColumnIndex("hid");
            int houseN = cursor.getColumnIndex("houseName");
            int totalMeoney =cursor.getColumnIndex("totalMeoney");

            while (cursor.moveToNext()) {

                String cid = cursor.getString(id);
                String cname = cursor.getString(nameIndex);
                String cphone = cursor.getString(phone);
                int ctenantBindStatus = cursor.getInt(tenantBindStatus);
                String crid = cursor.getString(rid);
                String croomName = cursor.getString(roomName);
                String chouseId = cursor.getString(houseId);
                String chouseName = cursor.getString(houseN);

                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;


                cs.setId(cid);
                cs.setName(cname);
                cs.setPhone(cphone);
                cs.setTenantBindStatus(ctenantBindStatus);

                rm.setId(crid);
                rm.setRoomName(croomName);


                hs.setId(chouseId);
                hs.setHouseName(chouseName);

                cs.setNodeId(1);



                // scustom must be non-null here; unlike findAll, every entry copies its checked
                // state, relation and name whether or not it ends up enabled.
                cs.setChecked(scustom.isChecked());
                cs.setRelation(scustom.getRelation());
                cs.setRemark(scustom.getName());

                // When both flags are set the phone test wins, as in findAll.
                if(fl1){
                    cs.setEnable((cs.getTenantBindStatus()==Customer.bind));
                }

                if(fl2){
                    cs.setEnable((!TextUtils.isEmpty(cs.getPhone())));
                }

                cList.add(cs);
            }
            cursor.close();

        }catch (DbException ex){
            ex.printStackTrace();
        }

        return cList;
    }

    //查询滞租客租客
    public static List<Customer> getListByRentDayOut(String days, Customer scustom, boolean fl1, boolean fl2){

        // Selects tenants with an unpaid bill due at least the given number of days ago, in local
        // time. With days "3", a bill due three or more days ago matches and one due two days ago
        // does not; with "0" every bill due today or earlier matches.
        String temp = " where b.toAccount=0 and julianday(date('now','localtime')) -julianday(date( b.rentDay)) >= CAST(? AS REAL)";

        List<Customer> cList=new ArrayList<Customer>();
        try {
            StringBuilder sb=new StringBuilder();
            sb.append("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName");
            sb.append(" from T_BILL b inner join T_CUSTOMER c on(b.customerId=c.id) ");
            sb.append(" inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            sb.append(temp);

            // The days string fills the single placeholder.
            Cursor cursor= query(sb.toString(), days);

            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int phone = cursor.getColumnIndex("phone");
            int tenantBindStatus = cursor.getColumnIndex("tenantBindStatus");
            int rid = cursor.getColumnIndex("rid");
            int roomName = cursor.getColumnIndex("roomName");
            int houseId = cursor.getColumnIndex("hid");
            int houseN = cursor.getColumnIndex("houseName");


            while (cursor.moveToNext()) {

                String cid = cursor.getString(id);
                String cname = cursor.getString(nameIndex);
                String cphone = cursor.getString(phone);
                int ctenantBindStatus = cursor.getInt(tenantBindStatus);
                String crid = cursor.getString(rid);
                String croomName = cursor.getString(roomName);
                String chouseId = cursor.getString(houseId);
                String chouseName = cursor.getString(houseN);

                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;


                cs.setId(cid);
                cs.setName(cname);
                cs.setPhone(cphone);
                cs.setTenantBindStatus(ctenantBindStatus);

                rm.setId(crid);
                rm.setRoomName(croomName);


                hs.setId(chouseId);
                hs.setHouseName(chouseName);

                cs.setNodeId(1);

                // scustom must be non-null; each entry copies its checked state, relation and
                // name.
                cs.setChecked(scustom.isChecked());
                cs.setRelation(scustom.getRelation());
                cs.setRemark(scustom.getName());

                // The phone test overrides the bind test when both flags are set.
                if(fl1){
                    cs.setEnable((cs.getTenantBindStatus()==Customer.bind));
                }

                if(fl2){
                    cs.setEnable((!TextUtils.isEmpty(cs.getPhone())));
                }

                cList.add(cs);
            }

        }catch (DbException ex){
            ex.printStackTrace();
        }

        return cList;
    }

    //租约到期日期相近的租客
    public static List<Customer> getListByleaseTime(String days, Customer scustom, boolean fl1, boolean fl2){
        // The bound days are concatenated into a date modifier, so "30" becomes '+30 day', and
        // leases ending from today through thirty days ahead match, both ends included. These
        // dates use 'now' without the 'localtime' modifier, so they follow UTC, unlike the
        // rent-day queries above.
        String temp = " where  date('now','+' || ? || ' day') >= c.leaseTime and date('now')<=c.leaseTime ";

        List<Customer> cList=new ArrayList<Customer>();
        try {
            StringBuilder sb=new StringBuilder();
            sb.append("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName");
            sb.append(" from T_CUSTOMER c   inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            sb.append(temp);


            // The days string fills the modifier placeholder.
            Cursor cursor= query(sb.toString(), days);

            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int phone = cursor.getColumnIndex("phone");
            int tenantBindStatus = cursor.getColumnIndex("tenantBindStatus");
            int rid = cursor.getColumnIndex("rid");
            int roomName = cursor.getColumnIndex("roomName");
            int houseId = cursor.getColumnIndex("hid");
            int houseN = cursor.getColumnIndex("houseName");
            int totalMeoney =cursor.getColumnIndex("totalMeoney");

            while (cursor.moveToNext()) {

                String cid = cursor.getString(id);
                String cname = cursor.getString(nameIndex);
                String cphone = cursor.getString(phone);
                int ctenantBindStatus = cursor.getInt(tenantBindStatus);
                String crid = cursor.getString(rid);
                String croomName = cursor.getString(roomName);
                String chouseId = cursor.getString(houseId);
                String chouseName = cursor.getString(houseN);

                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;


                cs.setId(cid);
                cs.setName(cname);
                cs.setPhone(cphone);
                cs.setTenantBindStatus(ctenantBindStatus);

                rm.setId(crid);
                rm.setRoomName(croomName);


                hs.setId(chouseId);
                hs.setHouseName(chouseName);

                cs.setNodeId(1);



                // scustom must be non-null here, as in the two rent-day queries.
                cs.setChecked(scustom.isChecked());
                cs.setRelation(scustom.getRelation());
                cs.setRemark(scustom.getName());

                // Same enable rules: with both flags set, only the phone decides.
                if(fl1){
                    cs.setEnable((cs.getTenantBindStatus()==Customer.bind));
                }

                if(fl2){
                    cs.setEnable((!TextUtils.isEmpty(cs.getPhone())));
                }

                cList.add(cs);
            }

        }catch (DbException ex){
            ex.printStackTrace();
        }

        return cList;
    }

    //查询手动选择的租客
    public static List<Customer> getListByids(String ids,Customer scustom,boolean fl1,boolean fl2){

        // An empty or null id string returns null rather than an empty list, so callers must check
        // for null.
        if (StringUtils.isEmpty(ids)) return null;
        // One placeholder is built per comma-separated id, so "a,b,c" becomes "(?,?,?)" and the
        // ids are never written into the SQL text.
        String ss[] = ids.split(",");
        String temp= "(" ;
        for (int i=0 ;i< ss.length;i++){
            temp += "?";
            if(i != ss.length-1){
                temp += ",";
            }
        }
        temp+=")";

        List<Customer> cList=new ArrayList<Customer>();
        try {
            StringBuilder sb=new StringBuilder();
            sb.append("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName");
            sb.append(" from T_CUSTOMER c   inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            sb.append(" where  c.id  in "+temp);


            // The cast passes the split array as the varargs array itself, so each id binds to its
            // own placeholder.
            Cursor cursor= query(sb.toString(), (Object[]) ss);

            int id = cursor.getColumnIndex("cid");
            int nameIndex =  cursor.getColumnIndex("cname");
            int phone = cursor.getColumnIndex("phone");
            int tenantBindStatus = cursor.getColumnIndex("tenantBindStatus");
            int rid = cursor.getColumnIndex("rid");
            int roomName = cursor.getColumnIndex("roomName");
            int houseId = cursor.getColumnIndex("hid");
            int houseN = cursor.getColumnIndex("houseName");
            int totalMeoney =cursor.getColumnIndex("totalMeoney");

            while (cursor.moveToNext()) {

                String cid = cursor.getString(id);
                String cname = cursor.getString(nameIndex);
                String cphone = cursor.getString(phone);
                int ctenantBindStatus = cursor.getInt(tenantBindStatus);
                String crid = cursor.getString(rid);
                String croomName = cursor.getString(roomName);
                String chouseId = cursor.getString(houseId);
                String chouseName = cursor.getString(houseN);

                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;


                cs.setId(cid);
                cs.setName(cname);
                cs.setPhone(cphone);
                cs.setTenantBindStatus(ctenantBindStatus);

                rm.setId(crid);
                rm.setRoomName(croomName);


                hs.setId(chouseId);
                hs.setHouseName(chouseName);

                cs.setNodeId(1);


                // scustom must be non-null; each selected tenant copies its checked state,
                // relation and name.
                cs.setChecked(scustom.isChecked());
                cs.setRelation(scustom.getRelation());
                cs.setRemark(scustom.getName());

                // With both flags set, only the phone decides whether the entry is enabled.
                if(fl1){
                    cs.setEnable((cs.getTenantBindStatus()==Customer.bind));
                }

                if(fl2){
                    cs.setEnable((!TextUtils.isEmpty(cs.getPhone())));
                }
                cList.add(cs);
            }

        }catch (DbException ex){
            ex.printStackTrace();
        }

        return cList;
    }

    //租客解绑
    public static boolean unBindCus(Customer customer){
        // Writes only the tenantBindStatus column, using whatever status the object already
        // carries; the method does not set it. It returns false on DbException.
        boolean bret = true;
        try {
            DataBaseHelper.getDbUtils().update(customer,"tenantBindStatus");

        }catch (DbException ex){
            bret = false;
            ex.printStackTrace();
        }
        return bret;
    }

    //更新租客绑定状态
    public static boolean updateBindStatus(List<Customer> customer){
        // Writes tenantBindStatus for every customer in the list in one update call, outside any
        // explicit transaction; false means a DbException was raised.
        boolean bret = true;
        try {
            DataBaseHelper.getDbUtils().update(customer,"tenantBindStatus");

        }catch (DbException ex){
            bret = false;
            ex.printStackTrace();
        }
        return bret;
    }

    /**
     * 绑定租客
     *
     * @param customer
     * @param bindStatus true绑定，false解绑
     */
    public static boolean bindCustomer(Customer customer, boolean bindStatus)
    {
        // Sets tenantBindStatus to 1 when bindStatus is true and to 0 otherwise, the same values
        // getBindCustomerSize and getUnBindCustomer count on.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();
            SqlInfo sqlInfo = new SqlInfo();
            // The status is a Java literal 1 or 0 placed directly into the SQL, while the id is a
            // bound argument.
            sqlInfo.setSql("update T_CUSTOMER set tenantBindStatus = "
                    + (bindStatus ? 1:0) + " where id= ?");
            sqlInfo.addBindArg(new KeyValue("id", customer.getId()));
            dbManager.execNonQuery(sqlInfo);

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
     * 绑定租客
     *
     * @param cid
     * @param bindStatus true绑定，false解绑
     */
    public static boolean bindCustomer(String cid, boolean bindStatus)
    {
        // The same as the Customer overload, but it takes the tenant id directly.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();
            SqlInfo sqlInfo = new SqlInfo();
            // Only the literal 1 or 0 enters the SQL text; the id is bound.
            sqlInfo.setSql("update T_CUSTOMER set tenantBindStatus = "
                    + (bindStatus ? 1:0) + " where id= ?");
            sqlInfo.addBindArg(new KeyValue("id", cid));
            dbManager.execNonQuery(sqlInfo);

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
     * 电子合同数量加1
     *
     * @param cid
     * @return
     */
    public static boolean SingleEC(String cid)
    {
        // Increments the stored count in SQL rather than reading, adding and writing it back, so
        // the new value is computed from the row as it stands when the statement runs.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase db = dbManager.getDatabase();

        try {
            db.beginTransaction();
            SqlInfo sqlInfo = new SqlInfo();
            // A tenant id with no row matches nothing, and the method still returns true.
            sqlInfo.setSql("update T_CUSTOMER set ECAmount=ECAmount+1 where id= ?");
            sqlInfo.addBindArg(new KeyValue("id", cid));
            dbManager.execNonQuery(sqlInfo);

            db.setTransactionSuccessful();

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    // 判断三个月内是否有到期的租客或业主
    private static boolean getNewLeaseExpire(String now)
    {
        // 所有状态的租客
        String sql = "select * " +
                " from " +
                "(select count(*) tenantsNum from t_customer  where date(leaseTime) <= date(?,'+3 month') order by leaseTime desc) ," +
                "(select count(*) ownerNum from t_owner where date(endRental) <= date(?,'+3 month') order by endRental desc)";
        try {
            // The same reference date fills both placeholders. A lease that has already ended also
            // counts, because only an upper bound is checked.
            Cursor cursor = query(sql, now, now);
            while (cursor.moveToNext()) {
                int tenantsNum = cursor.getInt(cursor.getColumnIndex("tenantsNum"));
                int ownerNum = cursor.getInt(cursor.getColumnIndex("ownerNum"));

                // True when at least one tenant, whatever its status, or one owner has an end date
                // within three months of the reference date. False when both counts are 0 or the
                // query throws.
                if (tenantsNum > 0 || ownerNum > 0)
                    return true;
            }
        } catch(DbException e){
            e.printStackTrace();
        }
        return false;
    }


    // 获取所有租客及其未付账单数，按到期时间排序
    public static List<Customer> getCustomerListByType( )
    {
        // Lists every tenant with room, house and unpaid count, ordered by lease end, earliest
        // first.
        List<Customer> customers = new ArrayList<>();
        try
        {
            StringBuilder sb=new StringBuilder();
            sb.append( "select c.id cid,c.name cname,c.rentalStartDate startDate,c.leaseTime ctime, c.tenantBindStatus cbind,c.ECAmount,c.landlordBindStatus cbindsend,c.bindCode cbindCode,c.phone cphone,r.id rid,r.roomName,h.id hid,h.houseName,");
            // Correlated subqueries count each tenant's unpaid bills and unpaid book rows
            // separately, so no GROUP BY is needed. One unpaid bill and two unpaid book rows give
            // 3.
            sb.append(" ((SELECT COUNT(*) FROM T_BILL WHERE customerId = c.id AND toAccount = 0) + (SELECT COUNT(*) FROM T_ABOOK WHERE TenantId = c.id AND toAccount = 0)) AS unpaidCount" );
            // Inner joins leave out tenants whose room or house is missing.
            sb.append( " from T_CUSTOMER c inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            // Ties in lease end are broken by descending house orderNum, then descending room
            // orderNum.
            sb.append(" order by ctime asc,h.orderNum desc,r.orderNum desc");

            // Runs as a plain string because the query has no parameters.
            Cursor cursor= DataBaseHelper.getDbUtils().execQuery(sb.toString());
            Logger.e(sb.toString());
            while (cursor.moveToNext())
            {
                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;

                cs.setId(cursor.getString(cursor.getColumnIndex("cid")));
                cs.setName(cursor.getString(cursor.getColumnIndex("cname")));

                cs.setLeaseTime(cursor.getString(cursor.getColumnIndex("ctime")));
                cs.setRentalStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                cs.setLandlordBindStatus(cursor.getInt(cursor.getColumnIndex("cbindsend")));
                cs.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("cbind")));
                cs.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                cs.setBindCode(cursor.getString(cursor.getColumnIndex("cbindCode")));
                cs.setPhone(cursor.getString(cursor.getColumnIndex("cphone")));
                cs.setUnpaidCount(cursor.getInt(cursor.getColumnIndex("unpaidCount")));

                rm.setId(cursor.getString(cursor.getColumnIndex("rid")));
                rm.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));

                hs.setId(cursor.getString(cursor.getColumnIndex("hid")));
                hs.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                customers.add(cs);
            }

        }catch (DbException ex)
        {
            ex.printStackTrace();
        }

        return customers;
    }

    /**
     * 获取主页租客信息
     * @param sortType 排序方式 0 按房屋房间及到期时间，其他 按起租时间
     * @return
     */
    public static List<Customer> getIndexTenantsByType( int sortType)
    {
        // Builds the home-page tenant list with the same unpaid and overdue columns as
        // getCustomerList, but across all rooms. LEFT JOINs to room and house keep tenants whose
        // room or house is missing, with null names.
        List<Customer> customers = new ArrayList<>();
        try
        {
            StringBuilder sb=new StringBuilder();
            sb.append( "SELECT c.id cid, c.name cname, c.rentalStartDate startDate, c.leaseTime leaseDate, c.tenantBindStatus cbind, c.ECAmount, c.landlordBindStatus cbindsend, c.bindCode cbindCode, c.phone cphone, c.rent crent, r.id rid, r.roomName, h.id hid, h.houseName, " +
                    "(COUNT(DISTINCT CASE WHEN b.toAccount = 0 THEN b.id END) +  (SELECT COUNT(*) FROM T_ABOOK a WHERE a.TenantId = c.id AND a.toAccount = 0) ) AS unpaidCount," +
                    " max( CASE WHEN b.rentDay < date('now') THEN ifnull(julianday(date('now')) - julianday(date(b.rentDay)),1) ELSE 0 END, CASE WHEN T_ABOOK.payDate < date('now') THEN ifnull(julianday(date('now')) - julianday(date(T_ABOOK.payDate)),1) ELSE 0 END ) AS overduebill " +
                    "FROM T_CUSTOMER c " +
                    "LEFT JOIN T_ROOM r ON (c.roomId = r.id) " +
                    "LEFT JOIN T_HOUSE h ON (r.houseId = h.id) " +
                    "LEFT JOIN T_BILL b ON (b.customerId = c.id) AND b.toAccount = 0 " +
                    "LEFT JOIN ( SELECT * FROM T_ABOOK  WHERE  toaccount = 0 GROUP BY  T_ABOOK.TenantId HAVING  (MIN(payDate)) ) " +
                    "AS T_ABOOK ON T_ABOOK.TenantId = c.id " +
                    "GROUP BY c.id " +
                    "HAVING ( MIN(RentDay) OR rentDay IS NULL )");
            // sortType 0 orders by house, then room, then earliest lease end, then newest tenant;
            // any other value puts the latest rental start first.
            if(sortType==0){
                sb.append(" order by h.orderNum desc,r.orderNum desc,c.leaseTime asc,c.createTime desc");
            }else{
                sb.append(" order by startDate desc, h.orderNum desc,r.orderNum desc,c.createTime desc");
            }

            LogUtils.e(sb.toString());
            // No parameters are bound, so the statement runs as text.
            Cursor cursor= DataBaseHelper.getDbUtils().execQuery(sb.toString());
            while (cursor.moveToNext())
            {
                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;

                cs.setId(cursor.getString(cursor.getColumnIndex("cid")));
                cs.setName(cursor.getString(cursor.getColumnIndex("cname")));

                cs.setRentalStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                cs.setLeaseTime(cursor.getString(cursor.getColumnIndex("leaseDate")));
                cs.setLandlordBindStatus(cursor.getInt(cursor.getColumnIndex("cbindsend")));
                cs.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("cbind")));
                cs.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                cs.setBindCode(cursor.getString(cursor.getColumnIndex("cbindCode")));
                cs.setPhone(cursor.getString(cursor.getColumnIndex("cphone")));
                // Rent is read as a double, unlike the integer columns around it.
                cs.setRent(cursor.getDouble(cursor.getColumnIndex("crent")));
                int unpaidCount = cursor.getInt(cursor.getColumnIndex("unpaidCount"));
                // Whole days overdue, the larger of the bill and book values; 0 when nothing is
                // past due.
                int overduebillCount = cursor.getInt(cursor.getColumnIndex("overduebill"));
                cs.setUnpaidCount(unpaidCount);
                cs.setOverDubBillDay(overduebillCount);

                rm.setId(cursor.getString(cursor.getColumnIndex("rid")));
                rm.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));

                hs.setId(cursor.getString(cursor.getColumnIndex("hid")));
                hs.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                customers.add(cs);
            }
            cursor.close();

        }catch (DbException ex)
        {
            ex.printStackTrace();
        }
        return customers;
    }

    // 根据租客id获取主页租客信息
    public static Customer getIndexCustomerByCustomerId(String customerid )
    {
        // The blank Customer is what comes back when the id matches no row or the query throws, so
        // the result is never null.
        Customer cs = new Customer();
        try
        {

            StringBuilder sb=new StringBuilder();
            // The same unpaid and overdue calculation as getIndexTenantsByType, narrowed to one
            // tenant id by the WHERE clause before grouping.
            sb.append( "SELECT c.id cid, c.name cname, c.rentalStartDate startDate, c.leaseTime leaseDate, c.tenantBindStatus cbind, c.landlordBindStatus cbindsend, c.bindCode cbindCode, c.phone cphone, c.ECAmount, r.id rid, r.roomName, h.id hid, h.houseName, " +
                    "(COUNT(DISTINCT CASE WHEN b.toAccount = 0 THEN b.id END) +  (SELECT COUNT(*) FROM T_ABOOK a WHERE a.TenantId = c.id AND a.toAccount = 0) ) AS unpaidCount," +
                    " max( CASE WHEN b.rentDay < date('now') THEN ifnull(julianday(date('now')) - julianday(date(b.rentDay)),1) ELSE 0 END, CASE WHEN T_ABOOK.payDate < date('now') THEN ifnull(julianday(date('now')) - julianday(date(T_ABOOK.payDate)),1) ELSE 0 END ) AS overduebill " +
                    "FROM T_CUSTOMER c " +
                    "LEFT JOIN T_ROOM r ON (c.roomId = r.id) " +
                    "LEFT JOIN T_HOUSE h ON (r.houseId = h.id) " +
                    "LEFT JOIN T_BILL b ON (b.customerId = c.id) AND b.toAccount = 0 " +
                    "LEFT JOIN ( SELECT * FROM T_ABOOK  WHERE  toaccount = 0 GROUP BY  T_ABOOK.TenantId HAVING  (MIN(payDate)) ) " +
                    "AS T_ABOOK ON T_ABOOK.TenantId = c.id " +
                    "WHERE c.id = ? " +
                    "GROUP BY c.id " +
                    "HAVING ( MIN(RentDay) OR rentDay IS NULL )");


            LogUtils.e(sb.toString());
            // The tenant id is the only bound value.
            Cursor cursor= query(sb.toString(), customerid);
            while (cursor.moveToNext())
            {
                // A new Customer replaces the blank one for each row; with GROUP BY c.id at most
                // one row is expected.
                cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;

                cs.setId(cursor.getString(cursor.getColumnIndex("cid")));
                cs.setName(cursor.getString(cursor.getColumnIndex("cname")));

                cs.setRentalStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                cs.setLeaseTime(cursor.getString(cursor.getColumnIndex("leaseDate")));
                cs.setLandlordBindStatus(cursor.getInt(cursor.getColumnIndex("cbindsend")));
                cs.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("cbind")));
                cs.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                cs.setBindCode(cursor.getString(cursor.getColumnIndex("cbindCode")));
                cs.setPhone(cursor.getString(cursor.getColumnIndex("cphone")));
                int unpaidCount = cursor.getInt(cursor.getColumnIndex("unpaidCount"));
                int overduebillCount = cursor.getInt(cursor.getColumnIndex("overduebill"));
                cs.setUnpaidCount(unpaidCount);
                cs.setOverDubBillDay(overduebillCount);

                rm.setId(cursor.getString(cursor.getColumnIndex("rid")));
                rm.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));

                hs.setId(cursor.getString(cursor.getColumnIndex("hid")));
                hs.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
            }

        }catch (DbException ex)
        {
            ex.printStackTrace();
        }
        return cs;
    }


    /**
     * 获取已绑定租客人数
     *
     * @return
     */
    public static long getBindCustomerSize()
    {
        // Counts tenants whose tenantBindStatus is 1, the value bindCustomer writes for bound; 0
        // when the query throws.
        long customerCount = 0;
        try{
            // 查询已绑定的租客数
            customerCount = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("tenantBindStatus","=", 1)
                    .count();
        }catch (DbException e){
            e.printStackTrace();
        }
        return customerCount;
    }

    /**
     * 获取未绑定租客
     *
     * @return
     */
    public static List<Customer> getUnBindCustomer()
    {
        // Tenants whose tenantBindStatus is 0; null when the query throws.
        List<Customer> customerList = null;
        try{
            // 查询未绑定的租客
            customerList = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("tenantBindStatus","=", 0)
                    .findAll();
        }catch (DbException e){
            e.printStackTrace();
        }
        return customerList;
    }

    /**
     * 按姓名或电话搜索租客，type 0 为在租租客，其他为历史租客
     */
    public static List<Customer> searchCustomers( int type, String code )
    {
        // Searches current tenants when type is 0 and past tenants otherwise, by name or phone,
        // and builds lightweight Customer objects carrying one identity each.
        List<Customer> customers = new ArrayList<>();

        SqlInfo sqlInfo = new SqlInfo();

        List<DbModel> cus = null;
        try {
            // The two branches differ in table, name column and sort column: current tenants sort
            // by createTime, past tenants by relieveDate, newest first in both.
            if(type==0) {

                // The LEFT JOIN only takes identity rows whose contact is 1, so a tenant without
                // one still appears, with null identity columns.
                sqlInfo.setSql("SELECT T_CUSTOMER.*,T_IDENTITY.identityCode,T_IDENTITY.FrontImgUrl,T_IDENTITY.BehindImgUrl from T_CUSTOMER "
                        + " left join T_IDENTITY on T_CUSTOMER.id ==  T_IDENTITY.tenantId "
                        + " and T_IDENTITY.contact == 1 "
                        +"where T_CUSTOMER.name like ? or phone like ? ORDER BY createTime DESC");
                // The search text is wrapped in % signs and bound to both LIKE placeholders,
                // matching it anywhere in the name or phone.
                sqlInfo.addBindArg(new KeyValue("name", "%" + code + "%"));
                sqlInfo.addBindArg(new KeyValue("phone", "%" + code + "%"));
                cus = DataBaseHelper.getDbUtils().findDbModelAll(sqlInfo);
            }
            else{
                sqlInfo.setSql("SELECT T_CUSTOMER_HISTORY.*,T_IDENTITY.identityCode,T_IDENTITY.FrontImgUrl,T_IDENTITY.BehindImgUrl from T_CUSTOMER_HISTORY "
                        + " left join T_IDENTITY on T_CUSTOMER_HISTORY.id ==  T_IDENTITY.tenantId "
                        + " and T_IDENTITY.contact == 1 "
                        +"where customerName like ?  or phone like ? ORDER BY relieveDate DESC");
                sqlInfo.addBindArg(new KeyValue("customerName", "%" + code + "%"));
                sqlInfo.addBindArg(new KeyValue("phone", "%" + code + "%"));
                cus = DataBaseHelper.getDbUtils().findDbModelAll(sqlInfo);
            }
            // Logs the SQL text; the bound search values are not part of it.
            Logger.e(sqlInfo.getSql());
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (DbModel c : cus )
        {
            Customer item = new Customer();
            //添加证件
            Identity identity = new Identity();
            List<Identity> tempIdentities = new ArrayList<>();

            // Rows without a phone number are dropped from the result.
            String phone = c.getString("phone");
            //电话为空，过滤掉
            if(StringUtils.isEmpty(phone))
            {
                continue;
            }

            item.setId(c.getString("id"));

            // Past-tenant rows keep the name in customerName, so the column read depends on type.
            if (type == 0){
                item.setName(c.getString("name"));
            } else {
                item.setName(c.getString("customerName"));
            }
            item.setPhone(phone);
            item.setDeposit(c.getDouble("deposit"));
            item.setRent(c.getDouble("rent"));
            item.setTotalCustomer(c.getInt("totalCustomer"));
            item.setPaymentNum(c.getInt("paymentNum"));
            item.setPaymentPeriods(c.getString("paymentPeriods"));
            // The hydropower cycle and unit come from the CostSettlementCycle and
            // CostSettlementUnit columns.
            item.setPaymentNum_hydropower(c.getInt("CostSettlementCycle"));
            item.setPaymentPeriods_hydropower(c.getString("CostSettlementUnit"));
            item.setRentalStartDate(c.getString("rentalStartDate"));
            item.setLeaseTime(c.getString("leaseTime"));
            item.setRemark(c.getString("remark"));

            // The identity list always holds exactly one entry, with null fields when no contact
            // identity joined.
            identity.setIdentityCode(c.getString("identityCode"));
            identity.setFrontImgUrl(c.getString("FrontImgUrl"));
            identity.setBehindImgUrl(c.getString("BehindImgUrl"));
            tempIdentities.add(identity);

            item.identities = tempIdentities;

            // Reminder fields are read only for current tenants; past-tenant entries keep
            // Customer's defaults.
            if (type == 0){
                // A stored value of 1 maps to true and any other value to false.
                item.setRemind(c.getInt("remind") == 1 ? true:false);
                item.setRemindDay(c.getInt("remindDay"));
                item.setRemindHour(c.getInt("remindHour"));
                item.setRemindMrinute(c.getInt("remindMrinute"));
            }
            // The bill category is read for both tenant kinds.
            item.setBillCategory(c.getInt("BillCategory"));
            customers.add(item);
        }
        return customers;
    }

    /***
     * 获取租客反显IP信息
     * @param tenantId
     * @return
     */
    public static List<RentIP> getRentIPList(String tenantId)
    {
        // The list starts empty, so an exception still returns a list.
        List<RentIP> rentIPS = new ArrayList<>();

        try {
            // Passing false to orderBy sorts ascending, so the entries come back in increasing ID
            // order.
            rentIPS = DataBaseHelper.getDbUtils().selector(RentIP.class)
                    .where("TenantId", "=", tenantId)
                    .orderBy("ID", false)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return  rentIPS;
    }

    // 获取批租到期租客数量
    public static int getLeaseTenantCount(ExpireSet expireSet)
    {
        // Counts tenants whose lease ends on or before a future cutoff; leases that have already
        // ended count too.
        int count=0;
        // Defaults to 3 months when no ExpireSet is given; otherwise the second value of its
        // group-months array is used.
        int month = 3;
        if(expireSet!= null) {
            // getGroupMonths must return an array with at least two elements.
            month = expireSet.getGroupMonths()[1];
        }

        String currentDate = CalendarUtils.getCurrentDate();
        String futureDate = CalendarUtils.addMonth(currentDate,month);


        // The month window is turned into days from today, so three months becomes about 90 to 92
        // days depending on which months they are, and the SQL adds that day count.
        int days = CalendarUtils.daysBetween(currentDate,futureDate);
        // days is an int, so only digits are concatenated into the statement.
        String sql = "select count(*) count from T_CUSTOMER where leaseTime <= date('now', '+"+ days +" day')";
        try {
            // One count row comes back; the loop leaves its value in count.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    // 判断今天是否有租约到期的租客（用于红色通知的标记）
    public static boolean getTenantsRedMark()
    {

        // Counts tenants whose leaseTime equals today as SQLite's date('now') gives it in UTC; a
        // match needs leaseTime stored in the same YYYY-MM-DD form.
        int count=0;
        // Only an exact day matches; a lease that ended yesterday does not.
        String sql = "select count(*) count from T_CUSTOMER where leaseTime = date('now')";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        // True when at least one lease ends today.
        return count > 0;
    }

    /**
     * 查询店铺或房间的所有客户
     * @param id 店铺或房间ID
     * @return
     */
    public static List<Customer> getCustomerByHouseOrRoom(String id, boolean byHouse)
    {
        // Fills only name, phone and the room and house names; ids and other tenant fields stay
        // unset.
        List<Customer> customers = new ArrayList<>();
        String sql;
        // byHouse decides whether the id is compared with houseId or with roomId; the same id is
        // bound in either case.
        if (byHouse){
            // 根据店铺id查询所有的客户
            sql = "SELECT name, phone, room.roomName, house.houseName " +
                    "FROM T_CUSTOMER LEFT JOIN T_ROOM room ON roomId = room.id " +
                    "LEFT JOIN T_HOUSE  house ON room.houseId = house.id " +
                    "WHERE houseId = ?";


        } else {
            // 根据房间id查询所有的客户
            sql = "SELECT name, phone, room.roomName, house.houseName " +
                    "FROM T_CUSTOMER LEFT JOIN T_ROOM room ON roomId = room.id " +
                    "LEFT JOIN T_HOUSE  house ON room.houseId = house.id " +
                    "WHERE roomId = ?";
        }



        try {
            // The single id fills the placeholder in whichever statement was chosen.
            Cursor cursor = query(sql, id);
            while (cursor.moveToNext()) {
                Customer customer = new Customer();

                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                // The house name is kept on the Room, and no House object is created.
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                customer.room = room;

                customers.add(customer);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * 查询房间的所有客户
     * @param rid 房间ID
     * @return
     */
    public static List<Customer> getCustomerByRoom(String rid)
    {
        // Same statement and mapping as getCustomerByHouseOrRoom with byHouse false.
        List<Customer> customers = new ArrayList<>();
        String sql;

        // 根据房间id查询所有的客户
        sql = "SELECT name, phone, room.roomName, house.houseName " +
                "FROM T_CUSTOMER LEFT JOIN T_ROOM room ON roomId = room.id " +
                "LEFT JOIN T_HOUSE  house ON room.houseId = house.id " +
                "WHERE roomId = ?";

        try {
            // The room id fills the placeholder.
            Cursor cursor = query(sql, rid);
            while (cursor.moveToNext()) {
                Customer customer = new Customer();

                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                customer.room = room;

                customers.add(customer);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    // 根据账单查询对应的客户
    public static List<Customer> getCustomerByBills(List<ErrBillsInfo> infos)
    {
        // Finds the tenants behind a set of bill ids, one result row per matching bill, so a
        // tenant with two listed bills appears twice.
        List<Customer> customers = new ArrayList<>();
        String sql;

        // 根据账单id查询所有的客户
        sql = "SELECT name, phone, room.roomName, house.houseName " +
                "FROM T_CUSTOMER LEFT JOIN T_ROOM room ON roomId = room.id " +
                "LEFT JOIN T_HOUSE  house ON room.houseId = house.id " +
                "LEFT JOIN T_BILL  bill ON bill.customerId = T_CUSTOMER.id " +
                "WHERE";


        List<Object> args = new ArrayList<>();
        // Appends one "bill.id = ? or" per entry and binds each bill id in the same order.
        for (ErrBillsInfo errInfo:infos) {
            sql += " bill.id = ? or";
            args.add(errInfo.getBillId());
        }
        // Cuts the final "or": with two entries the WHERE clause becomes "bill.id = ? or bill.id =
        // ? ".
        sql = sql.substring(0, sql.length() -2);

        Logger.e(sql);

        try {
            // The collected bill ids become the varargs, one per placeholder.
            Cursor cursor = query(sql, args.toArray());
            while (cursor.moveToNext()) {
                Customer customer = new Customer();

                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                customer.room = room;

                customers.add(customer);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * 获取当前提醒时间需要提醒合同到期的租客
     *
     * @return
     */
    public static List<Customer> getRemindCustomers(ExpireSet expireSet)
    {
        // 获取提醒小时和分
        int remindHour = expireSet.getRemindHour();
        // The reminder hour and minute come from the ExpireSet, which must be non-null.
        int remindMinute = expireSet.getRemindMinute();

        // Both parts are padded to two digits so they compare equal to strftime's %H and %M
        // output; 9 becomes "09", while 14 stays as it is.
        String hour = remindHour+"";
        String min = remindMinute +"";

        if(remindHour < 10){
            hour = "0" + remindHour;
        }

        if(remindMinute < 10){
            min = "0" + remindMinute;
        }

        // The list starts empty, so an exception or no match gives an empty list.
        List<Customer> cList = new ArrayList<Customer>();
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("select c.id cid,c.name cname,c.rentalStartDate startDate,c.leaseTime ctime, c.tenantBindStatus cbind,c.ECAmount,c.landlordBindStatus cbindsend,c.bindCode cbindCode,c.phone cphone,r.id rid,r.roomName,h.id hid,h.houseName ");
            sb.append(" from T_CUSTOMER c inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            // Only leases ending exactly remindDay days from today's local date match; a lease one
            // day further out does not.
            sb.append(" where julianday(date( c.leaseTime)) -julianday(date('now','localtime')) = " + expireSet.getRemindDay());
            // The match also needs the current local hour and minute to equal the configured time,
            // so a call made in any other minute returns nothing.
            sb.append(" and strftime('%H',time('now','localtime'))= '" + hour + "' and strftime('%M',time('now','localtime')) = '" + min);
            sb.append("' order by ctime asc,h.orderNum desc,r.orderNum desc");

            // Runs as a plain string because the values are concatenated rather than bound.
            Cursor cursor= DataBaseHelper.getDbUtils().execQuery(sb.toString());

            Logger.e(sb.toString());
            while (cursor.moveToNext())
            {
                Customer cs = new Customer();
                Room rm = new Room();
                cs.room = rm;
                House hs = new House();
                rm.house = hs;

                cs.setId(cursor.getString(cursor.getColumnIndex("cid")));
                cs.setName(cursor.getString(cursor.getColumnIndex("cname")));

                cs.setLeaseTime(cursor.getString(cursor.getColumnIndex("ctime")));
                cs.setRentalStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                cs.setLandlordBindStatus(cursor.getInt(cursor.getColumnIndex("cbindsend")));
                cs.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("cbind")));
                cs.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                cs.setBindCode(cursor.getString(cursor.getColumnIndex("cbindCode")));
                cs.setPhone(cursor.getString(cursor.getColumnIndex("cphone")));
                rm.setId(cursor.getString(cursor.getColumnIndex("rid")));
                rm.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));

                hs.setId(cursor.getString(cursor.getColumnIndex("hid")));
                hs.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));

                cList.add(cs);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return cList;
    }

    //判断租客是否存在
    public static boolean getCustomerById(String customerId){
        // Returns whether a row with this id exists in T_CUSTOMER; false also covers a failed
        // query.
        int count = 0;
        String sql = "select count(*) count from T_CUSTOMER where id = ?";
        Logger.e(sql);
        try {
            // The id is bound; the single count row sets count.
            Cursor cursor = query(sql, customerId);
            while (cursor.moveToNext()){
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        }catch (DbException e){
            e.printStackTrace();
        }
        return count >0;
    }

    /**
     * Every argument is wrapped in a KeyValue with the same key and added in order, so the values
     * fill the ? placeholders by position and the key itself plays no part. The returned Cursor
     * belongs to the caller, who reads it and is expected to close it.
     */
    private static Cursor query(String sql, Object... args) throws DbException {
        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql(sql);
        for (Object arg : args) {
            sqlInfo.addBindArg(new KeyValue("arg", arg));
        }
        return DataBaseHelper.getDbUtils().execQuery(sqlInfo);
    }
}
