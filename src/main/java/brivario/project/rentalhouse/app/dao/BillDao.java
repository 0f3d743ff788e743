/*
 * Reads and writes rental bills in the local SQLite database through the xUtils DbManager that
 * DataBaseHelper.getDbUtils() returns. The list queries share one SQL formula: a derived table
 * adjusts each T_BillFee row by its fee type, the adjusted amounts are summed per bill, and rent,
 * pledge, Surplus and RoundMoney are added or taken off. Cursor rows then become Bill objects, in
 * most list methods linked to their own Customer, Room and House objects. Most write methods run
 * inside one SQLiteDatabase transaction that is marked successful only after every step completes
 * without a DbException. billFeeModify is the shared step that turns fee templates into BillFee
 * rows. toAccount archives a departing tenant into T_CUSTOMER_HISTORY, and getToAccountList reads
 * that archive back through left joins.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.ToAccountSelectDateActivity;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Has only static methods and holds no state of its own. Each method fetches the DbManager itself,
 * so callers need no setup step beyond DataBaseHelper being ready. Failures are printed and turned
 * into fallback values such as an empty list, null, false or 0, so callers cannot tell an empty
 * result from an error.
 */
public class BillDao {

    /**
     * Returns the bills of one customer, or of every customer when StringUtils.isEmpty treats
     * customerId as empty, with the latest rentDay first. Each Bill carries the SQL-computed
     * total, the send and pay flags from its snapshot, and a sortDate built from rentDay. No
     * Customer, Room or House objects are attached here.
     */
    public static List<BillAndAbook> getList(String customerId) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        List<BillAndAbook> list = new ArrayList<>();
        try {
            // In the billCost derived table, a type-1 fee with FloorPriceSwitch 1 counts
            // FloorPrice whenever its FeeTempMoney is lower. For example, money 30 with floor 50
            // gives 50, while money 60 with floor 50 stays 60. A type-3 fee counts as negative,
            // and every other fee counts its FeeTempMoney unchanged.
            StringBuilder sql = new StringBuilder();
            // calculateMeoney is the sum of the bill's adjusted fees (0 through ifnull when it has
            // none) plus rent. Pledge is added when billType is 1 and subtracted when billType is
            // 2, then Surplus is subtracted and RoundMoney added. Example: fees of 80 and a type-3
            // fee of 20 give 60; with rent 1000, billType 1, pledge 500, Surplus 50 and RoundMoney
            // 0.5 the total is 60 + 1000 + 500 - 50 + 0.5 = 1510.5.
            sql.append(" select bill.* " +
                    " , ifnull(sum(billCost.billCostNumber),0)" +
                    "+ rent" +
                    " - ( case when billType = 1" +
                    " then -pledge " +
                    "when billType =2 then pledge " +
                    " else 0 " +
                    "end " +
                    " )"+
                    "-bill.Surplus "+
                    "+bill.RoundMoney "+
                    "as calculateMeoney "+
                    "  " +
                    ",bill_snap.Status snap_status " +
                    ",bill_snap.IsPay ispay " +
                    ",bill_snap.SettlementMoney" +
                    " from T_BILL bill " +
                    " left join " +
                    " (select " +
                    "case when FeeTempType=1 and FloorPriceSwitch=1 and FeeTempMoney<FloorPrice then FloorPrice  " +
                    "when FeeTempType=3 then " +
                    " -FeeTempMoney else FeeTempMoney end as billCostNumber " +
                    ",billId " +
                    " from T_BillFee ) as billCost " +
                    " on bill.id = billCost.billId " +
                    "  " +
                    "left join " +
                    " (select BillId,Status,IsPay,SettlementMoney" +
                    " from T_BILLSnap" +
                    " where Status!=-1  ) as bill_snap " +
                    " on bill_snap.BillId = bill.id " +
                    " ");
            // Holds the values for the '?' placeholders. They are bound by position, so they must
            // be added in the order the placeholders appear in the SQL text.
            List<KeyValue> bindArgs = new ArrayList<>();
            if(!StringUtils.isEmpty(customerId)){
                sql.append(" where bill.customerId " +
                        "=?");
                bindArgs.add(new KeyValue("customerId", customerId));
            }
            // The fee join yields one row per fee. Grouping by bill.id folds those rows back into
            // one row per bill so sum() covers all of that bill's fees. Any WHERE text therefore
            // has to be appended before this line.
            sql.append(" group by bill.id ");
            sql.append(" order by bill.rentDay desc");
            LogUtils.e("SQL: " + sql.toString());
            SqlInfo sqlInfo = new SqlInfo(sql.toString());
            sqlInfo.addBindArgs(bindArgs);
            Cursor cursor = dbUtils.execQuery(sqlInfo);
            // These two indexes are resolved once before the loop because only some rows read
            // them. Every other column is looked up by name on each row.
            int payAmountIndex = cursor.getColumnIndex("PayAmount");
            int settlementMoneyIndex = cursor.getColumnIndex("SettlementMoney");
            while (cursor.moveToNext()) {
                Bill bill = new Bill();
                bill.setId(cursor.getString(cursor.getColumnIndex("id")));
                bill.setRentDay(cursor.getString(cursor.getColumnIndex("rentDay")));
                bill.setRent(cursor.getDouble(cursor.getColumnIndex("rent")));
                bill.setBillSent(cursor.getInt(cursor.getColumnIndex("billSent")) != 0);
                bill.setToAccount(cursor.getInt(cursor.getColumnIndex("toAccount")) != 0);
                bill.setRentStart(cursor.getString(cursor.getColumnIndex("rentStart")));
                bill.setRentENd(cursor.getString(cursor.getColumnIndex("rentENd")));
                bill.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                bill.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                bill.setOrderNum(cursor.getLong(cursor.getColumnIndex("orderNum")));
                bill.setCustomerId(cursor.getString(cursor.getColumnIndex("customerId")));
                bill.setBillType(cursor.getInt(cursor.getColumnIndex("billType")));
                bill.setPledge(cursor.getDouble(cursor.getColumnIndex("pledge")));
                bill.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                bill.setTotalMeoney(cursor.getDouble(cursor.getColumnIndex("calculateMeoney")));
                bill.setBillCategory(cursor.getInt(cursor.getColumnIndex("BillCategory")));
                // sendStatus and isPay are public fields on Bill, filled from the left-joined
                // snapshot columns and read later by the branch below.
                bill.sendStatus = cursor.getInt(cursor.getColumnIndex("snap_status"));
                bill.isPay = cursor.getInt(cursor.getColumnIndex("ispay"));
                bill.setPrintStatus(cursor.getInt(cursor.getColumnIndex("printStatus")));
                bill.setReadingStatus(cursor.getInt(cursor.getColumnIndex("readingStatus")));
                bill.setTenantMarkPay(cursor.getInt(cursor.getColumnIndex("tenantMarkPay")));
                // For booked bills that are not clean bills, the displayed total becomes the
                // amount actually received. A paid snapshot (isPay 1) supplies SettlementMoney
                // divided by 100, so 150050 becomes 1500.5. Otherwise the bill's own PayAmount is
                // used, except that -1 falls back to the computed total: PayAmount -1 with a
                // computed 820 shows 820.
                if (bill.getToAccount() && bill.getBillType() != Bill.cleanBill_type) {
                    double PayAmount = cursor.getDouble(payAmountIndex);
                    double SettlementMoney = cursor.getDouble(settlementMoneyIndex);
                    if (bill.isPay == 1) {
                        PayAmount = SettlementMoney / 100;
                    }else {
                        if (PayAmount == -1) {
                            PayAmount = bill.getTotalMeoney();
                        }
                    }
                    bill.setTotalMeoney(PayAmount);
                }
                // sortDate is rentDay with a fixed midnight time appended, so it takes the same
                // date-time text form whatever rentDay holds.
                bill.setSortDate(bill.getRentDay() + " 00:00:00");
                list.add(bill);
            }
            // The cursor is closed only on the normal path. A DbException from execQuery leaves
            // the list empty, and that empty list is returned.
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists bills not yet booked (toAccount 0) together with their customer, room and house. The
     * inner joins drop any bill missing one of those rows. Both filter lists must be non-null.
     * Within each list the checked conditions are ORed inside one bracket, and the two brackets
     * are ANDed onto the base condition. timeSort 0 sorts by rent day first; any other value sorts
     * by house and room order first.
     */
    public static List<Bill> getNotToAccountList(int timeSort, List<FilterInfo> categoryFilters, List<FilterInfo> statusFilters) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        List<Bill> list = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            // The four ids are aliased to bid, cid, rid and hid because every joined table has an
            // id column and the cursor is read by column name.
            sql.append("  select " +
                    "b.id bid,b.billType,b.BillCategory,b.rentDay,b.pledge,b.rent ,b.Surplus,b.RoundMoney,b.PayAmount, b.billSent,b.rentStart,b.rentENd,b.remark,b.totalMeoney,b.printStatus,b.tenantMarkPay,b.readingStatus," +
                    "c.id cid,c.name cname,c.totalCustomer,c.tenantBindStatus,c.phone," +
                    "r.id rid,r.roomName," +
                    "h.id hid,h.houseName ");
            // This is the same total formula and fee derived table as in getList, with b as the
            // bill alias, so a change to the arithmetic must be made in every copy.
            sql.append(" ,ifnull(sum(billCost.billCostNumber),0)+ b.rent - ( case when billType = 1 then -pledge when billType =2 then pledge  else 0 end  ) " +
                    "-b.Surplus " +
                    "+b.RoundMoney " +
                    "as calculateMeoney " +
                    " " +
                    ",bill_snap.Status snap_status ");
            // Inner joins make a bill appear only when its customer, the customer's room and the
            // room's house all exist.
            sql.append(" from T_BILL b inner join T_CUSTOMER c on(b.customerId=c.id) " +
                    " inner join T_ROOM r on(c.roomId=r.id) " +
                    "inner join  T_HOUSE h on(r.houseId=h.id) ");
            sql.append(" " +
                    " left join  " +
                    "(select  " +
                    " case when FeeTempType=1  and FloorPriceSwitch=1 and FeeTempMoney<FloorPrice then FloorPrice  " +
                    "when FeeTempType=3 then  " +
                    "-FeeTempMoney else FeeTempMoney end " +
                    "as billCostNumber " +
                    ",billId " +
                    " from T_BillFee ) as billCost  " +
                    "on b.id = billCost.billId " +
                    " ");
            // Snapshot rows with Status -1 are excluded before the join, so snap_status comes only
            // from the remaining snapshot rows.
            sql.append(" " +
                    "left join  (select BillId,Status" +
                    " from T_BILLSnap" +
                    " where Status!=-1  ) as bill_snap" +
                    "  on bill_snap.BillId = b.id " +
                    " ");
            // Every filter below starts with ' and', so this base condition has to stay first in
            // the WHERE clause.
            sql.append(" " +
                    "where b.toAccount=0 ");
            //过滤条件sql拼接
            if (categoryFilters.size() > 0) {
                // needend records whether the bracket has been opened. Later checked filters join
                // it with ' or ', and a single ' )' closes it after the loop. Example: with ids 1
                // and 3 checked in that order, the text becomes ' and ( b.BillCategory = 1 or
                // b.billType = 2 )'.
                boolean needend = false;
                for (int i = 0; i < categoryFilters.size(); i++) {
                    FilterInfo filterInfo = categoryFilters.get(i);
                    if (filterInfo.isChecked()) {
                        // Id 0 puts two conditions inside the bracket: BillCategory 0 and billType
                        // other than 2. Unchecked entries and ids outside 0 to 3 add nothing.
                        if (filterInfo.getFilterId() == 0) {
                            sql.append(" " +
                                    "and (");
                            sql.append(" b.BillCategory = 0");
                            sql.append(" and b.billType != 2");
                            needend = true;
                        }
                        if (filterInfo.getFilterId() == 1) {
                            sql.append(needend ? " or " : " " +
                                            "and ( ");
                            sql.append("b.BillCategory = 1");
                            needend = true;
                        }
                        if (filterInfo.getFilterId() == 2) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            sql.append(" b.BillCategory = 2");
                            needend = true;

                        }
                        if (filterInfo.getFilterId() == 3) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            sql.append(" b.billType = 2");
                            needend = true;
                        }
                    }
                }
                // The bracket is closed only when at least one checked filter opened it, so a list
                // with nothing checked leaves the SQL unchanged.
                if (needend) {
                    sql.append(" )");
                }
            }
            // Status filters use the same open-then-or pattern over ids 0 to 5. Each id maps to
            // one column test: billSent, the snapshot status, readingStatus, a non-empty remark,
            // tenantMarkPay and printStatus.
            if (statusFilters.size() > 0) {
                boolean needend = false;
                for (int i = 0; i < statusFilters.size(); i++) {
                    FilterInfo filterInfo = statusFilters.get(i);
                    if (filterInfo.isChecked()) {
                        if (filterInfo.getFilterId() == 0) {
                            sql.append(" " +
                                    "and (");
                            sql.append(" b.billSent = 1");
                            needend = true;

                        }
                        if (filterInfo.getFilterId() == 1) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            // snap_status is the select-list alias of bill_snap.Status. SQLite
                            // resolves such result aliases inside WHERE.
                            sql.append(" snap_status = 2");
                            needend = true;
                        }
                        if (filterInfo.getFilterId() == 2) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            sql.append(" readingStatus = 1");
                            needend = true;
                        }
                        if (filterInfo.getFilterId() == 3) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            // A NULL remark does not satisfy != '' in SQL, so only bills with
                            // actual remark text pass this filter.
                            sql.append(" b.remark != '' ");
                            needend = true;
                        }
                        if (filterInfo.getFilterId() == 4) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            sql.append(" b.tenantMarkPay = 1");
                            needend = true;
                        }
                        if (filterInfo.getFilterId() == 5) {
                            sql.append(needend ? " or " : " " +
                                    "and ( ");
                            sql.append(" b.printStatus = 1");
                            needend = true;
                        }
                    }
                }
                if (needend) {
                    sql.append(" )");
                }
            }
            // As in getList, grouping by b.id collapses the per-fee rows into one row per bill so
            // the fee sum covers the whole bill.
            sql.append(" group by b.id ");
            // Mode 0 orders by rentDay ascending, then by house and room orderNum descending, then
            // by customer creation time descending. Other modes group the list by house and room
            // first and sort by rentDay within each room.
            if (timeSort == 0) {
                sql.append(" order by b.rentDay asc ,h.orderNum desc,r.orderNum desc,c.createTime desc");
            } else {
                sql.append(" order by h.orderNum desc,r.orderNum desc,b.rentDay asc");
            }
            LogUtil.e(sql.toString());
            // No bind arguments are needed here, because every piece of text appended above is a
            // fixed string chosen by the filter ids.
            Cursor cursor = dbUtils.execQuery(sql.toString());
            // Column indexes are resolved once before the loop and reused for every row.
            int billIndex = cursor.getColumnIndex("bid");
            int billTypeIndex = cursor.getColumnIndex("billType");
            int BillCategoryIndex = cursor.getColumnIndex("BillCategory");
            int rentDayIndex = cursor.getColumnIndex("rentDay");
            int pledgeIndex = cursor.getColumnIndex("pledge");
            int rentIndex = cursor.getColumnIndex("rent");
            int surplusIndex = cursor.getColumnIndex("Surplus");
            int paAmountIndex = cursor.getColumnIndex("PayAmount");
            int billSentIndex = cursor.getColumnIndex("billSent");
            int rentStartIndex = cursor.getColumnIndex("rentStart");
            int rentENdIndex = cursor.getColumnIndex("rentENd");
            int remarkIndex = cursor.getColumnIndex("remark");
            int totalMeoneyIndex = cursor.getColumnIndex("calculateMeoney");
            int printStatusIndex = cursor.getColumnIndex("printStatus");
            int tenantMarkPayIndex = cursor.getColumnIndex("tenantMarkPay");
            int readingStatusIndex = cursor.getColumnIndex("readingStatus");
            int customerIdIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int totalCustomersIndex = cursor.getColumnIndex("totalCustomer");
            int tenantBindStatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int phoneIndex = cursor.getColumnIndex("phone");
            int roomIdIndex = cursor.getColumnIndex("rid");
            int roomNameIndex = cursor.getColumnIndex("roomName");
            int houseIdIndex = cursor.getColumnIndex("hid");
            int houseNameIndex = cursor.getColumnIndex("houseName");
            int snap_statusIndex = cursor.getColumnIndex("snap_status");
            while (cursor.moveToNext()) {
                String bid = cursor.getString(billIndex);
                int type = cursor.getInt(billTypeIndex);
                int category = cursor.getInt(BillCategoryIndex);
                String rentDay = cursor.getString(rentDayIndex);
                double pledge = cursor.getDouble(pledgeIndex);
                double rent = cursor.getDouble(rentIndex);
                double surplus = cursor.getDouble(surplusIndex);
                double paAmount = cursor.getDouble(paAmountIndex);
                int billSent = cursor.getInt(billSentIndex);
                String rentStart = cursor.getString(rentStartIndex);
                String rentENd = cursor.getString(rentENdIndex);
                String remark = cursor.getString(remarkIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);
                int sendstatus = cursor.getInt(snap_statusIndex);
                int printStatus = cursor.getInt(printStatusIndex);
                int tenantMarkPay = cursor.getInt(tenantMarkPayIndex);
                int readingStatus = cursor.getInt(readingStatusIndex);

                String cid = cursor.getString(customerIdIndex);
                String cname = cursor.getString(cnameIndex);
                int totalCustomers = cursor.getInt(totalCustomersIndex);
                int tenantBindStatus = cursor.getInt(tenantBindStatusIndex);
                String phone = cursor.getString(phoneIndex);
                String roomId = cursor.getString(roomIdIndex);
                String roomName = cursor.getString(roomNameIndex);
                String houseId = cursor.getString(houseIdIndex);
                String houseName = cursor.getString(houseNameIndex);
                // Each row gets its own Customer, Room and House objects, linked bill → customer →
                // room → house. Two bills of the same tenant therefore hold separate objects.
                Bill temp = new Bill();

                Customer customer = new Customer();
                temp.customer = customer;
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                temp.setId(bid);
                temp.setBillType(type);
                temp.setBillCategory(category);
                temp.setRentDay(rentDay);
                temp.setBillSent(billSent != 0);
                temp.setRent(rent);
                temp.setSurplus(surplus);
                // RoundMoney is the one column here looked up by name on every row instead of
                // through a cached index.
                temp.setRoundMoney(cursor.getDouble(cursor.getColumnIndex("RoundMoney")));
                temp.setPayAmount(paAmount);
                temp.setPledge(pledge);
                temp.setRentStart(rentStart);
                temp.setRentENd(rentENd);
                temp.setRemark(remark);
                temp.setTotalMeoney(totalMeoney);
                temp.setPrintStatus(printStatus);
                temp.setTenantMarkPay(tenantMarkPay);
                temp.setReadingStatus(readingStatus);

                temp.sendStatus = sendstatus;

                customer.setId(cid);
                customer.setName(cname);
                customer.setTotalCustomer(totalCustomers);
                customer.setTenantBindStatus(tenantBindStatus);
                customer.setPhone(phone);
                // The customer's roomId and the Room's id are both set from the rid column, so the
                // two stay equal.
                customer.setRoomId(roomId);

                room.setId(roomId);
                room.setRoomName(roomName);

                house.setId(houseId);
                house.setHouseName(houseName);
                list.add(temp);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists booked bills (toAccount 1) whose toAccountDate, taken as a date, lies from date_start
     * to date_end inclusive, newest booking first. customerBillType 0 means any category.
     * toaccountType 1 keeps bills whose snapshot is paid, 2 keeps the rest, and other values add
     * no pay filter. All joins are left joins, so bills whose live customer row is gone still
     * appear, with names taken from T_CUSTOMER_HISTORY.
     */
    public static List<Bill> getToAccountList(ToAccountSelectDateActivity.SelectDateInfo selectDateInfo, List<String> payers, List<String> houses) {
        List<Bill> billList = new ArrayList<>();
        try {
            DbManager db = DataBaseHelper.getDbUtils();
            StringBuilder sql = new StringBuilder();
            // h and r only decide whether the house and payer filters are added. The actual values
            // go into the query as bound arguments through inPlaceholders.
            String h = StringUtils.getQueryStrByArr(houses);
            String r = StringUtils.getQueryStrByArr(payers);
            // broomName and bhouseName are the names stored on the bill row itself, which
            // toAccount writes at booking time. The th columns come from the customer archive,
            // matched by the bill's customerId.
            sql.append("select b.id bid,b.billType,b.BillCategory,b.rentDay,b.toAccountDate,b.pledge,b.Surplus,b.toAccount, " +
                    "b.rent,b.billSent,b.rentStart,b.rentENd,b.remark,b.PayAmount,b.totalMeoney,b.printStatus,b.tenantMarkPay,b.readingStatus,b.toAccountOpTime," +
                    "b.roomName broomName,b.houseName bhouseName, " +
                    "c.id cid,c.name cname,c.totalCustomer,c.tenantBindStatus,c.phone, " +
                    //历史租客数据
                    "th.houseName hhname,th.id hhid,th.roomName hrname,th.customerName hcname,th.phone hphone,th.leaseTime hpleaseTime, " +
                    //历史租客数据
                    "r.id rid,r.roomName,h.id hid,h.houseName,bill_snap.isPay,bill_snap.BillSnapId,bill_snap.SettlementMoney, " +
                    "ifnull(sum(billCost.billCostNumber),0)+ b.rent -  ( case when billType = 1 then -pledge when billType =2 then pledge  else 0 end  ) -b.Surplus +b.RoundMoney" +
                    " as calculateMeoney,bill_snap.Status snap_status" +
                    "  from T_BILL b left join T_CUSTOMER c on(b.customerId=c.id) left join T_ROOM r on(c.roomId=r.id)" +
                    " left JOIN T_CUSTOMER_HISTORY th on  (b.customerId=th.id)" +
                    "left join  T_HOUSE h on(r.houseId=h.id)  " +
                    "left join  (select  case when FeeTempType=1  and FloorPriceSwitch=1 and FeeTempMoney<FloorPrice then FloorPrice " +
                    " when FeeTempType=3 then  -FeeTempMoney else FeeTempMoney end as billCostNumber ,billId  from T_BillFee ) as billCost " +
                    "on b.id = billCost.billId left join  (select BillId,Status,isPay,BillSnapId,SettlementMoney " +
                    "from T_BILLSnap) as bill_snap  on bill_snap.BillId = b.id ");
            List<KeyValue> bindArgs = new ArrayList<>();
            // strftime('%Y-%m-%d', …) drops any time part, so a booking made late on date_end
            // still matches. The comparison is on text, so date_start and date_end must use the
            // same year-month-day form to sort correctly.
            sql.append(" where b.toAccount=1 and  strftime('%Y-%m-%d',toaccountdate) >= ?");
            bindArgs.add(new KeyValue("date_start", selectDateInfo.date_start));
            sql.append(" and  strftime('%Y-%m-%d',toaccountdate) <= ?");
            bindArgs.add(new KeyValue("date_end", selectDateInfo.date_end));

            // inPlaceholders appends its values to bindArgs while it returns the '?' list. The
            // calls must therefore run in the same order as their placeholders appear in the SQL,
            // after the two date arguments.
            if (!TextUtils.isEmpty(r)) {
                sql.append(" and  ReceiptPathName in " + inPlaceholders(payers, "ReceiptPathName", bindArgs));
            }
            if (!TextUtils.isEmpty(h)) {
                // The house list is matched against both the house name stored on the bill and the
                // archived house name, so it is bound twice. Houses [A, B] give '(bhouseName  in
                // (?,?) or hhname in (?,?))' with A, B, A, B bound in that order.
                sql.append(" and  " + "(bhouseName  in " + inPlaceholders(houses, "bhouseName", bindArgs)
                        + " or hhname in " + inPlaceholders(houses, "hhname", bindArgs) + ")");
            }
            if (selectDateInfo.customerBillType != 0) {
                // The category number is written into the SQL text instead of being bound, so it
                // does not shift the positions of the bound arguments.
                sql.append(" and  b.BillCategory =" + selectDateInfo.customerBillType);
            }
            if (selectDateInfo.toaccountType == 1) {
                sql.append(" and  bill_snap.isPay=1 ");
            } else if (selectDateInfo.toaccountType == 2) {
                // 'is null' also keeps bills that have no snapshot row at all, since the left join
                // leaves isPay empty for them.
                sql.append(" and  (bill_snap.isPay is null  or bill_snap.isPay!=1 ) ");
            }
            // Grouping by b.id folds the per-fee rows back into one row per bill. The second sort
            // key orders bookings made on the same date by their operation time.
            sql.append(" group by b.id order by b.toaccountdate desc, b.toAccountOpTime desc");
            LogUtil.e(sql.toString());
            SqlInfo sqlInfo = new SqlInfo(sql.toString());
            sqlInfo.addBindArgs(bindArgs);
            Cursor cursor = db.execQuery(sqlInfo);
            int billIndex = cursor.getColumnIndex("bid");
            int billTypeIndex = cursor.getColumnIndex("billType");
            int BillCategoryIndex = cursor.getColumnIndex("BillCategory");
            int rentDayIndex = cursor.getColumnIndex("rentDay");
            int pledgeIndex = cursor.getColumnIndex("pledge");
            int surplusIndex = cursor.getColumnIndex("Surplus");
            int rentIndex = cursor.getColumnIndex("rent");
            int billSentIndex = cursor.getColumnIndex("billSent");
            int rentStartIndex = cursor.getColumnIndex("rentStart");
            int rentENdIndex = cursor.getColumnIndex("rentENd");
            int toAccountDateIndex = cursor.getColumnIndex("toAccountDate");
            int remarkIndex = cursor.getColumnIndex("remark");
            int totalMeoneyIndex = cursor.getColumnIndex("calculateMeoney");
            int paAmountIndex = cursor.getColumnIndex("PayAmount");
            int SettlementMoneyIndex = cursor.getColumnIndex("SettlementMoney");
            int houseNameIndex = cursor.getColumnIndex("broomName");
            int hasHouseNameIndex = cursor.getColumnIndex("bhouseName");
            int toAccountIndex = cursor.getColumnIndex("toAccount");
            int printStatusIndex = cursor.getColumnIndex("printStatus");
            int tenantMarkPayIndex = cursor.getColumnIndex("tenantMarkPay");
            int readingStatusIndex = cursor.getColumnIndex("readingStatus");
            int cIdIndex = cursor.getColumnIndex("cid");
            int cNIndex = cursor.getColumnIndex("cname");
            int tCIndex = cursor.getColumnIndex("totalCustomer");
            int tBSIndex = cursor.getColumnIndex("tenantBindStatus");
            int pIndex = cursor.getColumnIndex("phone");
            int rIdIndex = cursor.getColumnIndex("rid");
            int rNIndex = cursor.getColumnIndex("roomName");
            int hIdIndex = cursor.getColumnIndex("hid");
            int hNIndex = cursor.getColumnIndex("houseName");
            int snap_statusIndex = cursor.getColumnIndex("snap_status");
            int isPayIndex = cursor.getColumnIndex("isPay");
            int billSnapIdIndex = cursor.getColumnIndex("BillSnapId");
            //历史租客数据
            int h_customerNameIndex = cursor.getColumnIndex("hcname");
            int h_roomNameIndex = cursor.getColumnIndex("hrname");
            int h_houseNameIndex = cursor.getColumnIndex("hhname");
            int h_phoneNameIndex = cursor.getColumnIndex("hphone");
            int h_leaseTimeNameIndex = cursor.getColumnIndex("hpleaseTime");

            //历史租客数据end
            while (cursor.moveToNext()) {
                String bid = cursor.getString(billIndex);
                int type = cursor.getInt(billTypeIndex);
                int category = cursor.getInt(BillCategoryIndex);
                String rentDay = cursor.getString(rentDayIndex);
                double pledge = cursor.getDouble(pledgeIndex);
                double surplus = cursor.getDouble(surplusIndex);
                double rent = cursor.getDouble(rentIndex);
                int billSent = cursor.getInt(billSentIndex);
                String rentStart = cursor.getString(rentStartIndex);
                String rentENd = cursor.getString(rentENdIndex);
                String toAccountDate = cursor.getString(toAccountDateIndex);
                String remark = cursor.getString(remarkIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);
                double PayAmount = cursor.getDouble(paAmountIndex);
                // SettlementMoney is divided by 100 as it is read, so 150050 becomes 1500.5 before
                // the pay-amount choice below.
                double SettlementMoney = cursor.getDouble(SettlementMoneyIndex)/100;
                int printStatus = cursor.getInt(printStatusIndex);
                int tenantMarkPay = cursor.getInt(tenantMarkPayIndex);
                int readingStatus = cursor.getInt(readingStatusIndex);
                // Despite their names, houseName holds broomName (the room name stored on the
                // bill) and hashouseName holds bhouseName. They are applied below as the bill's
                // room and house names.
                final String houseName = cursor.getString(houseNameIndex);
                final String hashouseName = cursor.getString(hasHouseNameIndex);
                final int toAccount = cursor.getInt(toAccountIndex);
                int snap_status = cursor.getInt(snap_statusIndex);
                int isPay = cursor.getInt(isPayIndex);
                int billSnapId = cursor.getInt(billSnapIdIndex);
                //换租客相关数据
                String cid = cursor.getString(cIdIndex);
                String cname = cursor.getString(cNIndex);
                int tc = cursor.getInt(tCIndex);
                int tbs = cursor.getInt(tBSIndex);
                String cellphone = cursor.getString(pIndex);
                String rid = cursor.getString(rIdIndex);
                String roomName = cursor.getString(rNIndex);
                String hid = cursor.getString(hIdIndex);
                String hName = cursor.getString(hNIndex);
                //历史租客数据
                String h_cname = cursor.getString(h_customerNameIndex);
                String h_hname = cursor.getString(h_roomNameIndex);
                String h_rname = cursor.getString(h_houseNameIndex);
                String h_phonename = cursor.getString(h_phoneNameIndex);
                String h_leaseTimename = cursor.getString(h_leaseTimeNameIndex);
                //历史租客数据

                Bill bill = new Bill();
                Customer customer = new Customer();
                Room room = new Room();
                House house = new House();

                bill.customer = customer;
                customer.room = room;
                room.house = house;
                bill.setId(bid);
                bill.setBillType(type);
                bill.setBillCategory(category);
                bill.setRentDay(rentDay);
                bill.setBillSent(billSent != 0);
                bill.setRent(rent);
                bill.setPledge(pledge);
                bill.setSurplus(surplus);
                bill.setRentStart(rentStart);
                bill.setRentENd(rentENd);
                bill.setToAccountDate(toAccountDate);
                bill.setRemark(remark);
                bill.setToAccount(toAccount == 1);
                bill.setPrintStatus(printStatus);
                bill.setTenantMarkPay(tenantMarkPay);
                bill.setReadingStatus(readingStatus);
                // A paid snapshot sets the pay amount to the divided SettlementMoney. Otherwise a
                // clean bill, or any negative PayAmount, pays the computed total, and anything
                // else keeps PayAmount. For example, PayAmount -1 with a total of 820 gives 820,
                // while PayAmount 700 stays 700. The total itself is the computed value in every
                // branch.
                if(isPay==1){
                    bill.setTotalMeoney(totalMeoney);
                    bill.setPayAmount(SettlementMoney);
                }else {
                    bill.setTotalMeoney(totalMeoney);
                    if (type == Bill.cleanBill_type || PayAmount < 0) {
                        bill.setPayAmount(totalMeoney);
                    } else {
                        bill.setPayAmount(PayAmount);
                    }
                }
                bill.setRoomName(houseName);
                bill.setHouseName(hashouseName);
                bill.sendStatus = snap_status;
                bill.isPay = isPay;
                bill.billSnapId = billSnapId;

                //换租客相关操作
                if (!StringUtils.isEmpty(h_cname)) {
                    customer.setName(h_cname);
                    customer.setPhone(h_phonename);
                    customer.setLeaseTime(h_leaseTimename);
                } else {
                    customer.setId(cid);
                    customer.setName(cname);
                    customer.setTotalCustomer(tc);
                    customer.setTenantBindStatus(tbs);
                    customer.setPhone(cellphone);
                    customer.setRoomId(rid);
                }
                // h_hname is read from hrname, the archived room name, and h_rname from hhname,
                // the archived house name. Each one replaces the live room or house name when
                // present; otherwise the live id and name are used.
                if (!StringUtils.isEmpty(h_hname)) {
                    room.setRoomName(h_hname);
                } else {
                    room.setId(rid);
                    room.setRoomName(roomName);
                }
                if (!StringUtils.isEmpty(h_rname)) {
                    house.setHouseName(h_rname);
                } else {
                    house.setId(hid);
                    house.setHouseName(hName);
                }

                billList.add(bill);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return billList;
    }

    /**
     * Returns '(?,?,…)' with one placeholder per value and appends each value to bindArgs under
     * key, keeping text and arguments in step. Three values give '(?,?,?)' and three new
     * arguments; an empty list gives '()'.
     */
    private static String inPlaceholders(List<String> values, String key, List<KeyValue> bindArgs) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i > 0 ? ",?" : "?");
            bindArgs.add(new KeyValue(key, values.get(i)));
        }
        return sb.append(")").toString();
    }

    /**
     * 新增账单操作
     *
     * @param bill
     */
    public static boolean save(Bill bill, List<FeeTemplate> templates, House house, List<HouseBillTemplate> houseBillTemplates) {
        // Inserts the bill, then its fee rows and template changes, in one transaction.
        // billFeeModify rethrows DbException instead of catching it, so a failure there skips
        // setTransactionSuccessful and endTransaction undoes the bill insert as well.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            db.save(bill);
            billFeeModify(db, bill, templates,house,houseBillTemplates);//生成费用明细
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 费用明细修改
     *
     * @param db            db
     * @param bill          账单
     * @param feeTemplates        费用明细
     * @param house 房屋信息
     * @param houseBillTemplates 房屋账单模板
     * @throws DbException 异常
     */
    private static void billFeeModify(DbManager db, Bill bill, List<FeeTemplate> feeTemplates, House house, List<HouseBillTemplate> houseBillTemplates) throws DbException {
        // Each template becomes a BillFee row pointing at this bill. A null or empty list creates
        // no fee rows.
        if (feeTemplates != null && feeTemplates.size() > 0) {//保存费用明细
            for (FeeTemplate feeTemplate : feeTemplates) {
                BillFee billFee = feeTemplate.ToBillFee();
                billFee.setBillId(bill.getId());
                db.save(billFee);
            }
        }
        // All fee rows have been written by this point, so zeroing template values in the loop
        // below cannot change what was saved for the bill.
        if (bill.getBillType() != Bill.cleanBill_type) {//清款账单不影响模板
            if (feeTemplates != null && feeTemplates.size() > 0) {//修改费用模板
                WhereBuilder whereBuilder;
                for (FeeTemplate template : feeTemplates) {
                    // Stored templates are matched by item name, type and unit. For the reading
                    // type, price and floor price are added to the match, so templates of the same
                    // item at a different price are kept.
                    whereBuilder = WhereBuilder.b("ItemName", "=", template.getFeeTempName()).and("ItemType", "=", template.getFeeTempType()).and("ItemUnit", "=", template.getFeeTempUnit());
                    // Before saving, the reading and hand types drop FeeTempValue and keep their
                    // price, while other types drop their price and keep FeeTempValue. Every type
                    // has its this and last values zeroed.
                    if (template.getFeeTempType() != FeeTemplate.type_derated && template.getFeeTempType() != 9) {//固定和浮动费用修改价格
                        if (template.getFeeTempType() == FeeTemplate.type_reading) {
                            whereBuilder.and("ItemPrice", "=", template.getFeeTempPrice());
                            whereBuilder.and("FloorPrice", "=", template.getFloorPrice());
                            template.setFeeTempValue(0);
                        } else if (template.getFeeTempType() == FeeTemplate.type_hand) {
                            template.setFeeTempValue(0);
                        } else {
                            template.setFeeTempPrice(0);
                        }
                        template.setFeeTempThisValue(0);
                        template.setFeeTempLastValue(0);
                        // Deleting the matching rows and then calling saveOrUpdate replaces any
                        // stored template that matches, instead of adding a duplicate beside it.
                        db.delete(FeeTemplate.class, whereBuilder);
                        db.saveOrUpdate(template);
                        FeeTemplateDao.deleteHideFeeTempLate(template);
                    }
                }
            }
        }
        if (bill.getBillType() != Bill.cleanBill_type){
            // House bill templates are replaced only when the list is non-empty and the bill's
            // category is not billCategory_rent. In that case the house is flagged with
            // UseFeeTemplate, and rows for this house id and for HouseId 0 are removed before the
            // new list is saved. house must be non-null when that condition holds.
            if (houseBillTemplates != null && houseBillTemplates.size()>0 && bill.getBillCategory()!=Bill.billCategory_rent) {
                house.setUseFeeTemplate(true);
                db.update(house,"UseFeeTemplate");
                db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", house.getId()));
                db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", 0));
                db.saveOrUpdate(houseBillTemplates);
            }
        }
    }

    /**
     * 修改账单操作
     *
     * @param bill   账单
     * @param templates 费用明细
     * @param house 房屋信息
     * @param houseBillTemplates 房屋账单模板
     * @return 成功返回true 否则false
     */
    public static boolean update(Bill bill, List<FeeTemplate> templates, House house, List<HouseBillTemplate> houseBillTemplates) {
        // Updates a bill by deleting all of its fee rows, writing every bill column, and
        // rebuilding fees and templates through billFeeModify, all in one transaction. templates
        // must hold the bill's full fee list, because a null or empty list leaves the bill with no
        // fees.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
            db.update(bill);
            billFeeModify(db, bill, templates,house,houseBillTemplates);
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 根据账单id删除账单
     *
     * @param billId            账单id
     * @param isDeleteAccountBook 是否删除记账本
     * @return 成功返回true 否则返回false
     */
    public static boolean delete(String billId, boolean isDeleteAccountBook) {
        // Fee rows are deleted before the bill row, inside one transaction. Account book rows for
        // the bill are removed only when isDeleteAccountBook is true. Deleting an id that matches
        // no rows still returns true.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            db.delete(BillFee.class, WhereBuilder.b("billId", "=", billId));
            db.delete(Bill.class, WhereBuilder.b("id", "=", billId));
            if (isDeleteAccountBook) {
                db.delete(AccountBook.class, WhereBuilder.b().and("BillId", "=", billId));
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 账单记账操作
     *
     * @param bill          付款账单
     * @param accountBooks  记账明细
     * @param house 房屋
     * @return 成功返回true 失败返回false
     */
    public static boolean toAccount(Bill bill, Bill nextBill, List<AccountBook> accountBooks, House house, Room room, List<FeeTemplate> feeTemplates) {
        // Books a bill as received in one transaction. It stamps the bill, archives and removes
        // the tenant for a clean bill, saves account book entries, refreshes the room's meter
        // readings, inserts the next bill with its fees, saves exempt fees, and replaces fee
        // templates. nextBill and feeTemplates may be null; house and room may not.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            // These fields change the passed-in Bill object before validation, so a caller still
            // sees toAccount true and the new names even when the method returns false.
            bill.setHouseName(house.getHouseName());
            bill.setRoomName(room.getRoomName());
            bill.setToAccount(true);
            bill.setToAccountOpTime(CalendarUtils.getCurrentTime());
            // The early return happens before any write and skips setTransactionSuccessful, so
            // endTransaction commits nothing. A booking needs both a toAccountDate and a
            // ReceiptPathName.
            if(TextUtils.isEmpty(bill.getToAccountDate()) || TextUtils.isEmpty(bill.getReceiptPathName())){
                return false;
            }
            // Only the listed columns are written. Other bill columns keep their stored values
            // whatever the object holds.
            db.update(bill, "toAccount", "toAccountDate", "PayAmount", "ToAccountOpTime","houseName","roomName","ReceiptPathName");
//             保存历史租客信息
            if (bill.getBillType() == Bill.cleanBill_type) {
                CustomerHistory customerHistory = new CustomerHistory();
                Customer customer = CustomerDao.getById(bill.getCustomerId());
                customerHistory.setId(customer.getId());
                customerHistory.setHouseName(house.getHouseName());
                customerHistory.setRoomId(room.getId());
                customerHistory.setRoomName(room.getRoomName());
                customerHistory.setCustomerName(customer.getName());
                customerHistory.setPhone(customer.getPhone());
                customerHistory.setRentalStartDate(customer.getRentalStartDate());
                customerHistory.setLeaseTime(customer.getLeaseTime());
                customerHistory.setPaymentNum(customer.getPaymentNum());
                customerHistory.setPaymentPeriods(customer.getPaymentPeriods());
                customerHistory.setRent(customer.getRent());
                customerHistory.setDeposit(customer.getDeposit());
                customerHistory.setAdvanceDays(customer.getAdvanceDays());
                customerHistory.setTotalCustomer(customer.getTotalCustomer());
                customerHistory.setRemark(customer.getRemark());
                // The booking date of the clean bill is recorded as the tenant's relieve date in
                // the archive.
                customerHistory.setRelieveDate(bill.getToAccountDate());//离租日期
                customerHistory.setOrderNum(customer.getOrderNum());
                customerHistory.setPics(PictureDao.getListById(customer.getId()));
                customerHistory.setBillCategory(customer.getBillCategory());
                customerHistory.setCostAdvanceDays(customer.getCostAdvanceDays());
                customerHistory.setPaymentNum_hydropower(customer.getPaymentNum_hydropower());
                customerHistory.setPaymentPeriods_hydropower(customer.getPaymentPeriods_hydropower());
                db.save(customerHistory);
                //删除租客信息
                db.delete(Customer.class, WhereBuilder.b("id", "=", bill.getCustomerId()));
            }
            // Each account book entry takes the bill's receipt path name before it is saved, so
            // the entries match the booked bill.
            if (accountBooks != null && accountBooks.size() > 0) {
                for (AccountBook aba : accountBooks) {
                    aba.setReceiptPathName(bill.getReceiptPathName());
                    db.save(aba);
                }
            }
            // The room's stored meter values are replaced only when the bill has at least one
            // reading fee. Every earlier row for the room is deleted, and one row per reading fee
            // is saved holding its this-value.
            if (bill.billFeeList != null && bill.billFeeList.size() > 0) {//更新抄手机的表数值-不走云端
                boolean hasHydro = false;
                for (BillFee billFee : bill.billFeeList) {
                    if (billFee.getFeeTempType() == BillFee.type_reading) {
                        hasHydro = true;
                        break;
                    }
                }
                if (hasHydro) {
                    db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", room.getId()));
                    for (BillFee billFee : bill.billFeeList) {
                        if (billFee.getFeeTempType() == BillFee.type_reading) {
                            HistoryRoomTableValue historyRoomTableValue = new HistoryRoomTableValue();
                            historyRoomTableValue.setRoomId(room.getId());
                            historyRoomTableValue.setItemValue(billFee.getFeeTempThisValue());
                            historyRoomTableValue.setFeetempId(billFee.getFeeTempId());
                            historyRoomTableValue.setItemName(billFee.getFeeTempName());
                            db.save(historyRoomTableValue);
                        }
                    }
                }
            }
            // The next bill's fee rows come from feeTemplates. This happens before the template
            // loop below zeroes values on those same template objects.
            if (nextBill != null) {
                /* 新增下期账单 */
                db.save(nextBill);
                if (feeTemplates != null && feeTemplates.size() > 0) {//保存费用明细
                    for (FeeTemplate feeTemplate : feeTemplates) {
                        BillFee billFee = feeTemplate.ToBillFee();
                        billFee.setBillId(nextBill.getId());
                        db.save(billFee);
                    }
                }
            }
            // Exempt fee rows are saved only for non-clean bills and only when exemptValue is
            // non-zero. This line reads bill.billFeeList.size() directly, so billFeeList must be
            // non-null here.
            if (bill.getBillType() !=Bill.cleanBill_type && bill.billFeeList.size() > 0) {
                //修改费用
                if (bill.exemptValue != 0) {
                    for (BillFee billFee : bill.billFeeList) {
                        if (billFee.isExemptFee()) {
                            db.save(billFee);
                        }
                    }
                }
            }
            db.selector(BillFee.class).where(WhereBuilder.b("billId", "=", bill.getId())).findAll();

            // This applies the same replacement as billFeeModify.
            if(bill.getBillType() !=Bill.cleanBill_type && feeTemplates!=null && feeTemplates.size()>0){//修改费用模板
                // The template replacement here matches billFeeModify by name, type and unit, plus
                // price and floor price for the reading type. Unlike billFeeModify, it does not
                // call FeeTemplateDao.deleteHideFeeTempLate.
                WhereBuilder whereBuilder;
                for (FeeTemplate template : feeTemplates) {
                    whereBuilder = WhereBuilder.b("ItemName", "=",template.getFeeTempName()).and("ItemType","=", template.getFeeTempType()).and("ItemUnit","=", template.getFeeTempUnit());
                    if(template.getFeeTempType()!=FeeTemplate.type_derated &&template.getFeeTempType()!=9){//固定和浮动费用修改价格
                        if(template.getFeeTempType() == FeeTemplate.type_reading){
                            whereBuilder.and("ItemPrice","=", template.getFeeTempPrice());
                            whereBuilder.and("FloorPrice","=", template.getFloorPrice());
                            template.setFeeTempValue(0);
                        }else if(template.getFeeTempType() == FeeTemplate.type_hand){
                            template.setFeeTempValue(0);
                        }else {
                            template.setFeeTempPrice(0);
                        }
                        template.setFeeTempThisValue(0);
                        template.setFeeTempLastValue(0);
                        db.delete(FeeTemplate.class,whereBuilder);
                        db.saveOrUpdate(template);
                    }
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 根据id查询账单
     *
     * @param id id
     * @return 账单
     */
    public static Bill getBillById(String id) {
        // Returns the stored bill with this id, or null when the lookup throws a DbException.
        Bill bill = null;
        try {
            bill = DataBaseHelper.getDbUtils().findById(Bill.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * Returns a new Bill that has only rentDay, the computed total and toAccount set, using the
     * same formula as getList. No id, fees or customer are filled in.
     */
    public static Bill getBillAndFeeById(String id) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        Bill bill = new Bill();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select bill.* " +
                    " , ifnull(sum(billCost.billCostNumber),0)" +
                    "+ rent" +
                    " - ( case when billType = 1" +
                    " then -pledge " +
                    "when billType =2 then pledge " +
                    " else 0 " +
                    "end " +
                    " )"+
                    "-bill.Surplus "+
                    "+bill.RoundMoney "+
                    "as calculateMoney"+
                    "  " +
                    " from T_BILL bill " +
                    " left join " +
                    " (select " +
                    "case when FeeTempType=1 and FloorPriceSwitch=1 and FeeTempMoney<FloorPrice then FloorPrice  " +
                    "when FeeTempType=3 then " +
                    " -FeeTempMoney else FeeTempMoney end as billCostNumber " +
                    ",billId " +
                    " from T_BillFee ) as billCost " +
                    " on bill.id = billCost.billId " +
                    " ");
            // The query uses sum() without GROUP BY. SQLite returns a single aggregate row for it,
            // so the loop body runs once.
            sql.append(" where bill.id = ?");
            LogUtil.e(sql.toString());
            SqlInfo sqlInfo = new SqlInfo(sql.toString());
            sqlInfo.addBindArg(new KeyValue("id", id));
            Cursor cursor = dbUtils.execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                bill.setRentDay(cursor.getString(cursor.getColumnIndex("rentDay")));
                bill.setTotalMeoney(cursor.getDouble(cursor.getColumnIndex("calculateMoney")));
                bill.setToAccount(cursor.getInt(cursor.getColumnIndex("toAccount")) == 1);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * 修改billSent字段信息
     *
     * @param billId id
     * @return 成功返回true，失败返回false
     */
    public static boolean sentBill(String billId) {
        // Builds a Bill holding only the id and the flag, then updates just the billSent column.
        // None of the bill's other stored columns are touched.
        Bill bill = new Bill();
        bill.setId(billId);
        bill.setBillSent(true);
        try {
            DataBaseHelper.getDbUtils().update(bill, "billSent");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bill getFirstBillByCustomerId(String customerId) {
        Bill bill = null;
        try {
            // orderBy with true sorts rentDay descending, so findFirst returns the customer's
            // latest bill that has neither billType 2 nor BillCategory 2. The result is null on
            // error.
            bill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customerId).and("billType", "!=", 2).and("BillCategory", "!=", 2).orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    public static Bill getLastToAccountBillByCustomer(Customer customer) {
        Bill bill = null;
        try {
            // Returns the to-account bill with the latest rentDay whose billCategory is not 2, or
            // null. getToAccountBillByUnhydropower runs the same query.
            bill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId())
                    .and("toAccount", "=", true)
                    .and("billCategory", "!=", 2)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    public static Bill getNewPowerBill(String customerId) {
        // Starts from an empty Bill and replaces it with the latest BillCategory 2 bill. When the
        // query fails or finds nothing, a new empty Bill is returned instead of null.
        Bill newPowerBill = new Bill();
        try {
            newPowerBill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customerId)
                    .and("BillCategory", "==", 2)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (newPowerBill == null) {
            newPowerBill = new Bill();
        }
        return newPowerBill;
    }

    public static Bill getFirstToAccountBillByCustomer(Customer customer, int category) {
        Bill bill = null;
        try {
            // Returns the booked bill of the given category with the latest rentDay, or null.
            bill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId())
                    .and("toAccount", "=", true)
                    .and("billCategory", "=", category)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    public static Bill getFirstNotToAccountBillByCustomer(Customer customer, int category) {
        Bill bill = null;
        try {
            // Returns the unbooked bill of the given category with the latest rentDay, skipping
            // billType 2, or null.
            bill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId())
                    .and("toAccount", "=", false)
                    .and("billCategory", "=", category)
                    .and("billType", "!=", 2)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    public static Bill getNewNotToAccountBill(String customerId) {
        Bill bill = null;
        try {
            // Same as getFirstNotToAccountBillByCustomer without the category filter: the
            // unbooked, non-billType-2 bill with the latest rentDay, or null.
            bill = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customerId)
                    .and("toAccount", "=", false)
                    .and("billType", "!=", 2)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * Finds tenants due a reminder at this exact minute. Their reminder is on, they have an
     * unbooked bill whose rentDay lies remindDay days ahead, and the local hour and minute equal
     * remindHour and remindMrinute. distinct keeps one entry per matching tenant and house-room
     * pair.
     */
    public static List<RemindInfo> getRemindBill() {
        List<RemindInfo> remindInfoList = new ArrayList<>();
        try {
            DbManager db = DataBaseHelper.getDbUtils();
            StringBuilder sql = new StringBuilder();
            sql.append("select distinct  ");
            sql.append("h.houseName,c.id cid ,r.roomName,c.remindDay ");
            sql.append(" from  T_HOUSE h inner join  T_ROOM r on(r.houseId=h.id)  inner JOIN T_CUSTOMER c on( r.id=c.roomId) INNER JOIN T_BILL b on(c.id=b.customerId)  ");
            // The julianday difference counts whole days between the bill date and today. With
            // remindDay 3, a bill due three days from now matches.
            sql.append(" where b.toAccount=0 and c.remind=1 and julianday(date( b.rentDay)) -julianday(date('now','localtime')) =c.remindDay  ");
            // Hour and minute are compared separately, so a call made outside the configured
            // minute finds nothing even on the right day.
            sql.append(" and strftime('%H',time('now','localtime'))=c.remindHour and strftime('%M',time('now','localtime')) =c.remindMrinute ");
            Cursor cursor = db.execQuery(sql.toString());
            int cIdIndex = cursor.getColumnIndex("cid");
            int roomNameIndex = cursor.getColumnIndex("roomName");
            int houseNameIndex = cursor.getColumnIndex("houseName");
            int remindDayIndex = cursor.getColumnIndex("remindDay");
            while (cursor.moveToNext()) {
                String cid = cursor.getString(cIdIndex);
                String houseName = cursor.getString(houseNameIndex);
                String roomName = cursor.getString(roomNameIndex);
                int remindDay = cursor.getInt(remindDayIndex);
                RemindInfo remindInfo = new RemindInfo();
                remindInfo.cid = cid;
                remindInfo.houseName = houseName;
                remindInfo.roomName = roomName;
                remindInfo.remindDay = remindDay;
                remindInfoList.add(remindInfo);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return remindInfoList;
    }

    public static Bill getAboveBill(Bill bill) {
        // The result starts as the passed bill but is replaced by the query result. It falls back
        // to the input only when the query throws. Otherwise it is the booked bill of the same
        // customer with the latest rentDay earlier than this bill's.
        Bill aboveBill = bill;
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        try {
            aboveBill = dbUtils.selector(Bill.class)
                    .where("customerId", "=", bill.getCustomerId())
                    .and("toAccount", "=", true)
                    .and("rentDay", "<", bill.getRentDay())
                    .orderBy("rentDay", true)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return aboveBill;
    }

    public static String[] getDataByBillId(String billId) {
        // The array order is house id, house name, room id, room name, customer id, customer name.
        // Entries stay null when no row matches, and the last row wins if several match.
        String[] info = new String[6];
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        try {
            SqlInfo sqlInfo = new SqlInfo("select  h.id hid,h.houseName ," +
                    "r.id rid,r.roomName," +
                    "c.id cid, c.name from " +
                    " T_HOUSE h inner join  T_ROOM r on(r.houseId=h.id)  inner JOIN T_CUSTOMER c on( r.id=c.roomId) INNER JOIN T_BILL b on(c.id=b.customerId)  " +
                    " where b.id=?");
            sqlInfo.addBindArg(new KeyValue("billId", billId));
            Cursor cursor = dbUtils.execQuery(sqlInfo);
            int hidIndex = cursor.getColumnIndex("hid");
            int houseNameIndex = cursor.getColumnIndex("houseName");
            int ridIndex = cursor.getColumnIndex("rid");
            int roomNameIndex = cursor.getColumnIndex("roomName");
            int cidIndex = cursor.getColumnIndex("cid");
            int customerNameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                info[0] = cursor.getString(hidIndex);
                info[1] = cursor.getString(houseNameIndex);
                info[2] = cursor.getString(ridIndex);
                info[3] = cursor.getString(roomNameIndex);
                info[4] = cursor.getString(cidIndex);
                info[5] = cursor.getString(customerNameIndex);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static Bill getClearBill(String customerId) {
        Bill clearBill = null;
        try {
            // Returns the customer's billType 2 bill with the latest rentDay, or null.
            clearBill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customerId)
                    .and("billType", "=", 2)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return clearBill;
    }

    public static long getBillCount(String customerId) {
        try {
            // With a customer id, counts that customer's bills outside billCategory 2. With an
            // empty id, counts every bill in the table. Returns 0 on error.
            return !StringUtils.isEmpty(customerId) ? DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customerId).and("billCategory", "!=", 2).count() : DataBaseHelper.getDbUtils().selector(Bill.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bill getToAccountBillByUnhydropower(Customer customer) {
        Bill bill = null;
        try {
            // Same query as getLastToAccountBillByCustomer: the latest booked bill whose
            // billCategory is not 2.
            bill = DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customer.getId())
                    .and("toAccount", "=", true)
                    .and("billCategory", "!=", 2)
                    .orderBy("rentDay", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    public static long getNotAccountBillCount(String customerId) {
        try {
            // Counts all unbooked bills of the customer whatever their category or type. Returns 0
            // on error.
            return DataBaseHelper.getDbUtils().selector(Bill.class).where("customerId", "=", customerId).and("toAccount", "=", false).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 查找租客id下所有未记账账单 ，is_filter - 是否过滤掉新接入的水电账单 true过滤，false不过滤
     *
     * @param customerId 租客id
     * @return
     */
    public static List<Bill> getNotToAccountBillByCustomerId(String customerId, boolean is_filter) {
        try {
            // Returns whatever findAll gives for the customer's unbooked bills, and null when the
            // query throws.
            WhereBuilder whereBuilder = WhereBuilder.b("customerId", "=", customerId).and("toAccount", "=", false);
            if (is_filter) {
                whereBuilder.and("BillCategory", "!=", 2);
            }
            return DataBaseHelper.getDbUtils().selector(Bill.class).where(whereBuilder).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bill getBillByBill(Bill bill) {
//        获取账单费用
        bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), bill.customer);
        bill.bankAccounts = UserDao.getAccountByHid(bill.customer.room.house.getId());
        return bill;
    }

    public static boolean getRedMark(String currentDate) {
        // Counts unbooked bills of existing customers whose reminder moment falls today. The
        // moment is rentDay minus remindday days, plus remindhour hours and remindMrinute minutes.
        // It must already have passed and be no earlier than currentDate. Example: remindday 2,
        // hour 9, minute 30 means 09:30 two days before rentDay.
        String sql = "select count(*) from t_bill left join t_customer on t_bill.customerid = t_customer.id " +
                " where t_customer.id not null and toaccount = 0 and " +
                "(date(rentday,'-'||remindday||' day') = date('now','localtime') and datetime( date(rentday,'-'||remindday||' day' ) ,'+'||remindhour||' hour','+'||remindMrinute||' minute') " +
                "<= datetime('now','localtime') and datetime(date(rentday,'-'||remindday||' day' ) " +
                ",'+'||remindhour||' hour','+'||remindMrinute||' minute') " +
                ">= ?";
        // Only when currentDate is an empty string, bills whose rentDay is today also count,
        // through the extra 'or' inside the bracket.
        if (currentDate.equals("")) {
            sql += " or date(rentDay) = date('now','localtime')";
        }
        // This closing bracket pairs with the '(' opened before the date test, so the optional
        // 'or' stays inside it and ANDs with the other conditions.
        sql += ")";
        boolean show_red = false;
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("currentDate", currentDate));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // count(*) returns one row, so show_red is true exactly when at least one bill
            // matched.
            while (cursor.moveToNext()) {
                int temp = cursor.getInt(0);
                if (temp == 0) {
                    show_red = false;
                } else {
                    show_red = true;
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return show_red;
    }

    /**
     * Records the outcome of a batch send. Result i belongs to billList i, so billList must be at
     * least as long as bathcSendResults and in the same order. Each SUCCESS result replaces the
     * bill's snapshot and its fee snapshots inside one transaction. Other results change nothing.
     */
    public static boolean updateSendStatus(List<Bill> billList, List<BillApi.bathcSendResult> bathcSendResults) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            if (bathcSendResults != null && bathcSendResults.size() > 0) {
                // The online bank account is fetched once for the whole batch. When it is null,
                // the snapshots are saved without bank name, code and holder.
                BankAccount toAccountBankAccount = UserDao.getBankAccountByOnline();
                for (int index = 0; index < bathcSendResults.size(); index++) {
                    BillApi.bathcSendResult bathcSendResult = bathcSendResults.get(index);
                    if ("SUCCESS".equals(bathcSendResult.Status)) {
                        Bill bill = billList.get(index);
                        BillSnap billSnap = bill.toBillSnap();
                        billSnap.setBillSnapId(bathcSendResult.BillSnapId);
                        billSnap.setHouseId(bill.customer.room.house.getId());
                        // Each new snapshot is saved with Status 1 and the BillSnapId returned for
                        // its bill.
                        billSnap.setStatus(1);
                        if (toAccountBankAccount != null) {
                            billSnap.setBankName(toAccountBankAccount.getBankName());
                            billSnap.setBankCode(toAccountBankAccount.getBankAccount());
                            billSnap.setBankHolder(toAccountBankAccount.getPayee());
                        }
                        // Older fee snapshots and bill snapshots of the bill are deleted first, so
                        // the bill ends up with only this snapshot.
                        db.delete(BillFeeSnap.class, WhereBuilder.b("billId", "=", bill.getId()));
                        db.delete(BillSnap.class, WhereBuilder.b("billId", "=", bill.getId()));
                        db.saveOrUpdate(billSnap);
//                        保存账单费用明细快照
                        List<BillFee> billFees = BillFeeDao.getListByBillId(bill.getId());
                        if (billFees != null) {
                            for (BillFee billFee : billFees) {
                                BillFeeSnap billFeeSnap = billFee.toBillFeeSnap();
                                billFeeSnap.setBillSnapId(billSnap.getBillSnapId());
                                db.saveOrUpdate(billFeeSnap);
                            }
                        }
                    }
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Updates only the printStatus column of ordinary bills. Bills flagged isAccountAbook go
     * through AbookDao.updateStatus instead. Errors are printed and not reported to the caller.
     */
    public static void updatePrintStatus(List<Bill> bills) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = dbUtils.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            for (Bill bill : bills) {
                if (!bill.isAccountAbook) {
                    dbUtils.update(bill, "printStatus");
                } else {
                    AbookDao.updateStatus(bill.getId(), "PrintStatus");
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }


    /**
     * Resolves a rent increase reminder in one transaction. The confirm button writes the new rent
     * to both the bill and the customer and sets IsRemind 2. The decline button sets 3. Any other
     * btnId leaves IsRemind unchanged but still saves rentIP.
     */
    public static boolean raiseRent(String customerId, String billId, RentIP rentIP, int btnId) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            if (btnId == R.id.tv_rentip_confirm) {//点击确认
                db.update(Bill.class, WhereBuilder.b("id", "=", billId),
                        new KeyValue("rent", rentIP.getRent()));
                db.update(Customer.class, WhereBuilder.b("id", "=", customerId),
                        new KeyValue("rent", rentIP.getRent()));
                rentIP.setIsRemind(2);
            } else if (btnId == R.id.tv_rentip_not) {
                rentIP.setIsRemind(3);
            }
            db.update(rentIP);
            // Older reminders of the same tenant that are still at IsRemind 1 and have an earlier
            // IPDate are set to 3. Only the reminder just handled stays open to the latest choice.
            db.update(RentIP.class,
                    WhereBuilder.b("IsRemind", "=", 1)
                            .and("IPDate", "<", rentIP.getiPDate())
                            .and("TenantId", "=", customerId)
                    , new KeyValue("IsRemind", 3));
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }finally {
            sqLiteDatabase.endTransaction();
        }
    }

    //获取所有未记账的需要违约的账单
    public static List<Bill> getLateFeeBills(int day) {
        DbManager dbUtils = DataBaseHelper.getDbUtils();
        List<Bill> list = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            // lateDay is the number of days since rentStart plus the grace days. With day 5, a
            // rentStart seven days ago gives 7 - 5 = 2. day is written straight into the SQL text.
            sql.append("  select " +
                    "b.id bid,b.billType,b.BillCategory,b.rentDay,b.pledge," +
                    "b.rent ,b.Surplus,b.rentStart," +
                    "c.id cid,c.name cname,c.rent crent,c.totalCustomer,c.tenantBindStatus," +
                    "r.id rid,r.roomName," +
                    "h.id hid,h.houseName," +
                    "julianday(date('now', 'localtime')) - julianday(date(b.rentStart, '+" + day + " day')) lateDay ");
            sql.append(" ,ifnull(sum(billCost.billCostNumber),0)+ b.rent - ( case when billType = 1 then -pledge when billType =2 then pledge  else 0 end  ) " +
                    "-b.Surplus " +
                    "+b.RoundMoney  " +
                    "as calculateMeoney " +
                    " " +
                    ",bill_snap.Status snap_status ");
            sql.append(" from T_BILL b inner join T_CUSTOMER c on(b.customerId=c.id) " +
                    " inner join T_ROOM r on(c.roomId=r.id) " +
                    "inner join  T_HOUSE h on(r.houseId=h.id) ");
            sql.append(" " +
                    " left join  " +
                    "(select  " +
                    " case when FeeTempType=1  and FloorPriceSwitch=1 and FeeTempMoney<FloorPrice then FloorPrice  " +
                    "when FeeTempType=3 then  " +
                    "-FeeTempMoney else FeeTempMoney end " +
                    "as billCostNumber " +
                    ",billId " +
                    " from T_BillFee ) as billCost  " +
                    "on b.id = billCost.billId " +
                    " ");
            sql.append(" " +
                    "left join  (select BillId,Status" +
                    " from T_BILLSnap" +
                    " where Status!=-1  ) as bill_snap" +
                    "  on bill_snap.BillId = b.id " +
                    " ");
            // Keeps unbooked bills whose lateDay is positive and whose billType is not 2, so a
            // bill exactly at the end of its grace period is not yet included.
            sql.append(" " +
                    "where b.toAccount=0  AND lateDay > 0 and billType != 2");
            sql.append(" group by b.id ");
            sql.append(" order by b.rentDay asc ,h.orderNum desc,r.orderNum desc,c.createTime desc");
            LogUtil.e(sql.toString());
            Cursor cursor = dbUtils.execQuery(sql.toString());
            int billIndex = cursor.getColumnIndex("bid");
            int billTypeIndex = cursor.getColumnIndex("billType");
            int BillCategoryIndex = cursor.getColumnIndex("BillCategory");
            int rentDayIndex = cursor.getColumnIndex("rentDay");
            int pledgeIndex = cursor.getColumnIndex("pledge");
            int rentIndex = cursor.getColumnIndex("rent");
            int surplusIndex = cursor.getColumnIndex("Surplus");
            int totalMeoneyIndex = cursor.getColumnIndex("calculateMeoney");
            int customerIdIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int totalCustomersIndex = cursor.getColumnIndex("totalCustomer");
            int tenantBindStatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int roomIdIndex = cursor.getColumnIndex("rid");
            int roomNameIndex = cursor.getColumnIndex("roomName");
            int houseIdIndex = cursor.getColumnIndex("hid");
            int houseNameIndex = cursor.getColumnIndex("houseName");
            int snap_statusIndex = cursor.getColumnIndex("snap_status");
            while (cursor.moveToNext()) {
                String bid = cursor.getString(billIndex);
                int type = cursor.getInt(billTypeIndex);
                int category = cursor.getInt(BillCategoryIndex);
                String rentDay = cursor.getString(rentDayIndex);
                double pledge = cursor.getDouble(pledgeIndex);
                double rent = cursor.getDouble(rentIndex);
                double surplus = cursor.getDouble(surplusIndex);
                double totalMeoney = cursor.getDouble(totalMeoneyIndex);

                String cname = cursor.getString(cnameIndex);
                int totalCustomers = cursor.getInt(totalCustomersIndex);
                int tenantBindStatus = cursor.getInt(tenantBindStatusIndex);
                String roomName = cursor.getString(roomNameIndex);
                String houseName = cursor.getString(houseNameIndex);
                Bill temp = new Bill();

                Customer customer = new Customer();
                temp.customer = customer;

                temp.setId(bid);
                temp.setBillType(type);
                temp.setBillCategory(category);
                temp.setRentDay(rentDay);
                temp.setRent(rent);
                temp.setSurplus(surplus);
                // PayAmount is set to 0 and rentStart, rentENd and remark to null even though some
                // of these are selected. The customer gets only name, total and bind status, and
                // the room and house names go onto the bill itself.
                temp.setPayAmount(0);
                temp.setPledge(pledge);
                temp.setRentStart(null);
                temp.setRentENd(null);
                temp.setRemark(null);
                temp.setTotalMeoney(totalMeoney);

                customer.setName(cname);
                customer.setTotalCustomer(totalCustomers);
                customer.setTenantBindStatus(tenantBindStatus);

                temp.setRoomName(roomName);
                temp.setHouseName(houseName);
                list.add(temp);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    //违约金，更新账单备注
    public static boolean fillBillAndLateFee(Bill bill, BillFee billFee) {
        // Updates only the remark, then replaces the bill's fee of the same name and type with
        // billFee. A value of 0 or less removes the fee without adding a new one.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            db.update(bill, "remark");
            // Deleting by name, type and bill id keeps one fee of this kind per bill when the
            // method is called again.
            db.delete(BillFee.class, WhereBuilder.b("FeeTempName", "=", billFee.getFeeTempName()).and("FeeTempType", "=", billFee.getFeeTempType())
                    .and("BillId", "=", bill.getId()));
            if(billFee.getFeeTempValue() > 0) {
                db.save(billFee);
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * For each entry, writes the remark and replaces the fixed-name type-9 fee of that bill. A
     * late fee of 0 or less only removes the old fee. All entries share one transaction, so one
     * failure rolls every entry back and returns false.
     */
    public static boolean fillAllBillAndLateFee(List<LateFeeBill> list) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            Iterator<LateFeeBill> it = list.iterator();
            while (it.hasNext()) {
                LateFeeBill lateFeeBill = it.next();
                db.update(Bill.class,WhereBuilder.b("id", "=", lateFeeBill.getBillId()),
                        new KeyValue("Remark", lateFeeBill.getRemark()));

                db.delete(BillFee.class, WhereBuilder.b("FeeTempName", "=", "违约金").and("FeeTempType", "=", 9)
                        .and("BillId", "=", lateFeeBill.getBillId()));
                if(lateFeeBill.getLateFeeMoney() >0) {
                    BillFee billFee = new BillFee();
                    billFee.setBillId(lateFeeBill.getBillId());
                    billFee.setFeeTempType(9);
                    billFee.setFeeTempName("违约金");
                    billFee.setFeeTempValue(lateFeeBill.getLateFeeMoney());
                    db.save(billFee);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        // Reached only after the transaction has ended without an exception, because the catch
        // block returns false.
        return true;
    }


    public static boolean updToAccountBill(Bill bill) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase sqLiteDatabase = db.getDatabase();
        try {
            // Writes every column of the bill, then copies its toAccountDate and ReceiptPathName
            // onto all account book rows of that bill, so the entries saved by toAccount stay in
            // step with an edited booking.
            sqLiteDatabase.beginTransaction();
            /* 更新账单数据 */
            db.update(bill);
            //更新对应收款账户
            db.update(AccountBook.class,
                    WhereBuilder.b("BillId","=",bill.getId()),
                    new KeyValue("toAccountDate",bill.getToAccountDate()),
                    new KeyValue("ReceiptPathName",bill.getReceiptPathName()));
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Plain holder filled by getRemindBill with the tenant id, house and room names and remindDay.
     */
    public static class RemindInfo {
        public String cid;
        public String houseName;
        public String roomName;
        public int remindDay;
    }

    /**
     * 根据房源ID获取有效的账单数量
     * @param houseId 房源 ID
     * @return 账单数量
     */
    public static long getBillCountByHouseId(String houseId) {
        long billSize = 0;
        // Counts bills with BillCategory 1 or 2 whose customer's room belongs to the house. The
        // WHERE test on T_ROOM.houseid drops bills with no matching customer or room despite the
        // left joins.
        String sql="SELECT count(*) as billCount FROM" +
                " T_BILL " +
                "left join T_CUSTOMER on T_CUSTOMER.id = T_BILL.customerid " +
                "left join T_ROOM on T_ROOM.id = T_CUSTOMER.roomid where (T_BILL.BillCategory = 2 or T_BILL.BillCategory = 1) and T_ROOM.houseid = ?";
        try {
            //查询当前房源拥有多少账单
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("houseId", houseId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // count(*) yields one row, so billSize ends as that count, or 0 when the query throws.
            while (cursor.moveToNext()) {
                billSize = cursor.getInt(cursor.getColumnIndex("billCount"));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return billSize;
    }
}
