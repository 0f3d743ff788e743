/*
 * Static data-access helpers over the T_ABOOK ledger table, all going through the xUtils DbManager
 * from DataBaseHelper.getDbUtils(). Read methods list rows, sum income and expense, group totals
 * by month or reason, and build filter option lists for houses, rooms and payment paths; write
 * methods save, update, mark as received inside transactions, and delete. Rows that share a
 * non-empty billId are parts of one bill, so several queries merge them by billId into one amount,
 * and delete removes them together. Each DbException is caught and printed, and the method then
 * returns its starting value: an empty list, null, false, zero or a blank AccountBook. The labels
 * "全部房产", "全部房号" and "全部交易方式" mean "no filter", and the "(已删除)" suffix added by getHouses and
 * getRooms is stripped again before a name is matched against stored rows.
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
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class AbookDao {
    public static float getSumMoney = 0;

    /**
     * Wraps the SQL text with positional bind arguments. Each argument is bound under an empty
     * key, so only order counts: the n-th value fills the n-th "?". With no arguments the SQL runs
     * with no bindings.
     */
    private static SqlInfo buildSqlInfo(String sql, String... args) {
        SqlInfo sqlInfo = new SqlInfo(sql);
        for (String arg : args) {
            sqlInfo.addBindArg(new KeyValue("", arg));
        }
        return sqlInfo;
    }

    /**
     * Loads the entity by primary key, then reads the raw money column again as a double and
     * passes it through AppUtils.doble2Str2, so the returned money string holds that formatted
     * value. If a DbException is thrown, null is returned.
     */
    public static AccountBook getAbookById(String id) {
        AccountBook abook = null;
        try {
            abook = DataBaseHelper.getDbUtils().findById(AccountBook.class, id);
            String sql = "select money from T_ABOOK where id = ?";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, id));
            while (cursor.moveToNext()) {
                double money = cursor.getDouble(cursor.getColumnIndex("money"));
                abook.setMoney(AppUtils.doble2Str2(money));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abook;

    }

    /**
     * 获取未到帐账单
     */
    public static List<AccountBook> getAbookByType(int type) {
        // Selects rows of the given type that are not yet received (toAccount = 0), ordered by
        // payDate. The second argument false asks for ascending order.
        List<AccountBook> list = new ArrayList<AccountBook>();
        try {
            list = DataBaseHelper.getDbUtils().selector(AccountBook.class)
                    .where("type", "=", type)
                    .and("toAccount", "=", 0)
                    .orderBy("payDate", false)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // findAll can give null, and this turns that into an empty list, so callers can iterate
        // without a null check.
        return list == null ? new ArrayList<AccountBook>() : list;
    }


    /**
     * 获取账面流水
     */
    public static List<AccountBook> getAbookByPage(String startDate, String endDate, int lastId) {
        List<AccountBook> list = null;
        try {
            // With an empty startDate only the upper bound applies, so a page then covers
            // everything up to endDate.
            if (!StringUtils.isEmpty(startDate)) {
                // The date conditions are placed inside the column argument so that the selector's
                // trailing "= 1" completes the final "toAccount" test. Both bounds are compared as
                // 'YYYY-MM-DD' text, so the date strings passed in must use that form for the text
                // order to match date order.
                list = DataBaseHelper.getDbUtils().selector(AccountBook.class).where(" strftime('%Y-%m-%d',toaccountdate) >= '" + startDate + "' and strftime('%Y-%m-%d',toaccountdate) <= '" + endDate + "' and toAccount", "=", 1)
                        .orderBy("toaccountdate", true)
                        .limit(80)
                        .offset(lastId * 80)
                        .findAll();
            } else {
                list = DataBaseHelper.getDbUtils().selector(AccountBook.class).where(" strftime('%Y-%m-%d',toaccountdate) <= '" + endDate + "' and toAccount", "=", 1)
                        .orderBy("toaccountdate", true)
                        .limit(80)
                        .offset(lastId * 80)
                        .findAll();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取流水总金额
     */
    public static AccountBook getWaterMoney(String startDate, String endDate) {
        // Stays a blank AccountBook with no totals set if the query fails.
        AccountBook abook = new AccountBook();
        try {
            // Inner UNION: rows with a billid are summed per billid and toAccountDate, so a bill
            // received in several parts on one day counts as one signed amount, while rows with no
            // billid are kept one by one. The outer select then sums positive amounts into inMoney
            // and negative ones into outMoney, and leftMoney is inMoney + outMoney. Example: bill
            // parts 500 and -100 on one day merge to 400 income, and a standalone -50 is expense,
            // giving inMoney 400, outMoney -50 and leftMoney 350.
            String sql = "SELECT *,(inMoney+outMoney) as leftMoney " +
                    " FROM (" +
                    "SELECT sum(CASE WHEN Money> 0 THEN Money ELSE 0 END) AS inMoney," +
                    "sum( CASE WHEN Money< 0 THEN Money ELSE 0 END ) AS outMoney " +
                    "FROM (SELECT SUM(Money) Money, toAccountDate, paydate,id FROM T_ABook " +
                    "WHERE LENGTH ( ifnull( billid, '' )) > 0 AND toaccount = 1 " +
                    "AND strftime( '%Y-%m-%d', ToAccountDate )>= strftime( '%Y-%m-%d',datetime(?) ) " +
                    "AND strftime( '%Y-%m-%d', ToAccountDate )<= strftime( '%Y-%m-%d', datetime(?) ) " +
                    "GROUP BY billid,toAccountDate " +
                    "UNION " +
                    "SELECT Money, toAccountDate, paydate,id FROM T_ABook " +
                    "WHERE LENGTH ( ifnull( billid, '' ) )= 0 AND toaccount = 1 " +
                    "AND strftime( '%Y-%m-%d', ToAccountDate )>= strftime( '%Y-%m-%d',datetime(?) ) " +
                    "AND strftime( '%Y-%m-%d', ToAccountDate )<= strftime( '%Y-%m-%d', datetime(?) )" +
                    ")" +
                    ")";
            // The four values fill the placeholders in query order: the start and end of the
            // billed branch, then the start and end of the standalone branch.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, startDate, endDate, startDate, endDate));
            // The aggregate query returns one summary row, which is copied into income, expend and
            // total.
            if (cursor.moveToFirst()) {
                double inMoney = cursor.getDouble(cursor.getColumnIndex("inMoney"));
                double outMoney = cursor.getDouble(cursor.getColumnIndex("outMoney"));
                double money = cursor.getDouble(cursor.getColumnIndex("leftMoney"));
                abook.setIncome(inMoney);
                abook.setExpend(outMoney);
                abook.setTotal(money);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abook;
    }

    /**
     * 获取包括年月的流水总金额
     */
    public static List<AccountBook> getWaterMoneyByYear(String startDate, String endDate, List<String> houseNames, List<String> receiptPathNames, int flag) {
        // Returns one AccountBook per year-month, newest month first, each holding income, expense
        // and net total.
        List<AccountBook> list = new ArrayList<AccountBook>();
        String houseNamesStr = StringUtils.getQueryStrByArr(houseNames);
        String receiptPathNamesStr = StringUtils.getQueryStrByArr(receiptPathNames);
        try {
            // Chooses the date column that drives the range filter, the per-bill grouping and the
            // month bucket. flag 0 uses ToAccountDate; any other value uses PayDate.
            String replaceDate = "PayDate";
            if (flag == 0) {//到帐日期
                replaceDate = "ToAccountDate";
            } else {
                replaceDate = "PayDate";
            }
            // An empty joined list leaves out the whole IN clause, so an empty or unmatched list
            // means "all houses" or "all payment paths" rather than none.
            String houseFilter = houseNamesStr.isEmpty() ? "" : String.format("AND houseName in ('%s')", houseNamesStr);
            String receiptPathNameFilter = receiptPathNamesStr.isEmpty() ? "" : String.format("AND ReceiptPathName in ('%s')", receiptPathNamesStr);

            // "%%" becomes a literal "%" for strftime after String.format. The twelve arguments
            // fill, in order: the month column, the billed branch's date column, range and two
            // filters, the billed branch's grouping column, and then the standalone branch's date
            // column, range and two filters. Billed rows are merged per billid and date before
            // their signs are tested, as in getWaterMoney.
            String sql = String.format("SELECT strftime('%%Y-%%m', %s) AS queryDate,  sum( CASE WHEN Money > 0 THEN Money ELSE 0 END) AS inMoney, sum( CASE WHEN Money < 0 THEN Money ELSE 0 END) AS outMoney FROM(SELECT SUM(Money) Money, toAccountDate, paydate, id FROM T_ABOOK WHERE LENGTH(ifnull(billid,'')) > 0 AND toaccount = 1 AND strftime('%%Y-%%m-%%d', %s) BETWEEN '%s' AND '%s' %s %s GROUP BY billid, %s UNION SELECT Money, toAccountDate, paydate, id FROM T_ABOOK WHERE LENGTH(ifnull(billid,'')) = 0 AND toaccount = 1 AND strftime('%%Y-%%m-%%d', %s) BETWEEN '%s' AND '%s' %s %s)GROUP BY queryDate ORDER BY queryDate DESC",
                    replaceDate, replaceDate, startDate, endDate, houseFilter, receiptPathNameFilter, replaceDate, replaceDate, startDate, endDate, houseFilter, receiptPathNameFilter);
            // Logs the final SQL text, with all values already substituted into it.
            LogUtil.e(sql);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql + "");
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                String queryDate = cursor.getString(cursor.getColumnIndex("queryDate"));
                double inMoney = cursor.getDouble(cursor.getColumnIndex("inMoney"));
                double outMoney = cursor.getDouble(cursor.getColumnIndex("outMoney"));
                // queryDate has the form YYYY-MM, so splitting on "-" gives the year at index 0
                // and the month at index 1, each parsed as an int.
                String[] ymArr = queryDate.split("-");
                abook.setYm(queryDate);
                abook.setYear(Integer.parseInt(ymArr[0]));
                abook.setMonth(Integer.parseInt(ymArr[1]));
                abook.setIncome(inMoney);
                abook.setExpend(outMoney);
                // outMoney is zero or negative, so adding it gives the net result for the month.
                abook.setTotal(inMoney + outMoney);
                list.add(abook);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取账面流水
     */
    public static List<AccountBook> getAbookByPage(String startDate, String endDate, List<String> houseNames, List<String> receiptPathNames, String sortDate) {

        // Despite the name, this overload has no paging. It returns every received row in the
        // range, newest first by sortDate.
        String houseNamesStr = StringUtils.getQueryStrByArr(houseNames);
        String receiptPathNamesStr = StringUtils.getQueryStrByArr(receiptPathNames);
        List<AccountBook> list = new ArrayList<AccountBook>();
        // As in getWaterMoneyByYear, an empty joined list drops the filter entirely.
        String houseFilter = houseNamesStr.isEmpty() ? "" : String.format("AND houseName in ('%s')", houseNamesStr);
        String receiptPathNameFilter = receiptPathNamesStr.isEmpty() ? "" : String.format("AND ReceiptPathName in ('%s')", receiptPathNamesStr);

        // sortDate is a column name. It is used for the range test, for grouping billed rows and
        // for the final ORDER BY. Billed rows are merged per billid and sortDate with summed
        // Money. Their feeType is 2 when OWNERTYPE = 1 and 1 otherwise, and their reason is
        // replaced by a fixed label for each case. Standalone rows get feeType 0 and keep their
        // own reason. feeType is what delete and updToAccountABook later branch on.
        String sql = String.format("SELECT * FROM ( SELECT housename,roomname,CASE WHEN OWNERTYPE = 1 THEN 2 ELSE 1 END AS feeType,CASE WHEN OWNERTYPE = 1 THEN '业主账单到账' ELSE '租客账单到账' END AS reason, tenantname,remark,roomid,tenantid,receiptPathName,SUM(Money) Money,toAccountDate,paydate,type,billId,id,cycleSwitch,startDate,endDate,BillView FROM T_ABOOK WHERE LENGTH(ifnull(billId,'')) > 0  AND strftime('%%Y-%%m-%%d', %s) BETWEEN '%s' AND '%s' AND toaccount = 1 %s %s GROUP BY billid,%s  UNION SELECT housename,roomname, 0 feeType,reason,tenantname,remark,roomid,tenantid,receiptPathName,Money,toAccountDate,paydate,type,billId,id ,cycleSwitch,startDate,endDate,BillView  FROM T_ABOOK WHERE LENGTH(ifnull(billId,'')) = 0 AND strftime('%%Y-%%m-%%d', %s) BETWEEN '%s' AND '%s' AND toaccount = 1 %s %s) ORDER BY %s DESC"
                , sortDate, startDate, endDate, houseFilter, receiptPathNameFilter, sortDate, sortDate, startDate, endDate, houseFilter, receiptPathNameFilter, sortDate);

        LogUtil.e(sql);
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql + "");
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setId(cursor.getString(cursor.getColumnIndex("id")));
                abook.setHouseName(cursor.getString(cursor.getColumnIndex("housename")));
                abook.setRoomName(cursor.getString(cursor.getColumnIndex("roomname")));
                abook.setFeeType(cursor.getInt(cursor.getColumnIndex("feeType")));
                abook.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                abook.setTenantName(cursor.getString(cursor.getColumnIndex("tenantname")));
              abook.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                abook.setRoomId(cursor.getString(cursor.getColumnIndex("roomid")));
                abook.setTenantId(cursor.getString(cursor.getColumnIndex("tenantid")));
                double money = cursor.getDouble(cursor.getColumnIndex("Money"));
                // Money is formatted through AppUtils.doble2Str2, as in getAbookById, so list rows
                // and single rows show the same format.
                abook.setMoney(AppUtils.doble2Str2(money));
                abook.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                abook.setPayDate(cursor.getString(cursor.getColumnIndex("paydate")));
                abook.setBillId(cursor.getString(cursor.getColumnIndex("billId")));
                abook.setReceiptPathName(cursor.getString(cursor.getColumnIndex("receiptPathName")));
                abook.setType(cursor.getInt(cursor.getColumnIndex("type")));
                // Both branches of the query require toaccount = 1, so every row built here is
                // marked received without reading the column.
                abook.setToAccount(1);
                // Stored as an integer flag, where 1 means on.
                abook.setCycleSwitch(cursor.getInt(cursor.getColumnIndex("cycleSwitch")) == 1);
                abook.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                abook.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
                abook.setBillView(cursor.getInt(cursor.getColumnIndex("BillView")));

                list.add(abook);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 获取收入或支出
     */
    public static List<AccountBook> getTotalAbook(String dateStr, String startDate, String endDate, String houseName, String roomName, String receiptPathName, int inOrOut) {
        // Returns one row per reason, holding that reason's summed money and a type value from the
        // group.
        List<AccountBook> list = new ArrayList<AccountBook>();

        // Removes the deleted-marker suffix that getHouses and getRooms add, so the name matches
        // the plain name stored in T_ABOOK.
        if (houseName.contains("(已删除)")) {
            houseName = houseName.replace("(已删除)", "");
        }
        if (roomName.contains("(已删除)")) {
            roomName = roomName.replace("(已删除)", "");
        }
        try {
            List<String> args = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();
            builder.append("select reason,sum(money) money,type from T_ABOOK a where toaccount = 1");
            // inOrOut 0 selects income, including zero amounts. Any other value selects expenses
            // (money < 0).
            if (inOrOut == 0) {
                builder.append(" and money >= 0");
            } else {
                builder.append(" and money < 0");
            }
            // Each filter is added only when its value is not the "all" label, and args grows in
            // the same order as the "?" marks so that buildSqlInfo binds them correctly.
            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = ?");
                args.add(houseName);
            }
            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = ?");
                args.add(roomName);
            }
            if (!receiptPathName.equals("全部交易方式")) {
                builder.append(" and ReceiptPathName = ?");
                args.add(receiptPathName);
            }
            // The date range is applied only when both bounds are non-empty. Otherwise every date
            // is included.
            if (!startDate.equals("") && !endDate.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',replaceDate) >= strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',replaceDate) <= strftime('%Y-%m-%d',?)");
                args.add(startDate);
                args.add(endDate);
            }
            builder.append(" group by reason");
            // Income is sorted largest first and expenses smallest first, so in both cases the
            // largest amounts come first; for example -900 comes before -50.
            if (inOrOut == 0) {
                builder.append(" order by money desc");
            } else {
                builder.append(" order by money asc");
            }
            // dateStr is a column name that replaces every "replaceDate" token in the text. It is
            // written into the SQL directly, not bound, so the date filter and grouping follow
            // whichever column the caller names.
            String sql = builder.toString().replace("replaceDate", dateStr);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, args.toArray(new String[0])));
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                double money = cursor.getDouble(cursor.getColumnIndex("money"));
                // Kept as Java's plain double-to-string text (for example 1200.0 becomes
                // "1200.0"), not the doble2Str2 format used elsewhere.
                abook.setMoney(money + "");
                abook.setType(cursor.getInt(cursor.getColumnIndex("type")));
                list.add(abook);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 获取合计金额
     */
    public static double getTotalInOrOut(String startDate, String endDate, String houseName, String roomName, int inOrOut) {
        // Stays 0 when the query fails.
        double total = 0;
        try {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();
            // Unlike getTotalAbook, this always filters on toaccountdate, has no payment-path
            // filter and does not strip the deleted-marker suffix, so names must arrive already in
            // their stored form.
            builder.append("select sum(money) money from T_ABOOK a where toaccount = 1");
            if (inOrOut == 0) {
                builder.append(" and money >= 0");
            } else {
                builder.append(" and money < 0");
            }
            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = ?");
                args.add(houseName);
            }
            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = ?");
                args.add(roomName);
            }
            if (!startDate.equals("") && !endDate.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',toaccountdate) >= strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',toaccountdate) <= strftime('%Y-%m-%d',?)");
                args.add(startDate);
                args.add(endDate);
            }
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(builder.toString(), args.toArray(new String[0])));
            // The aggregate gives a single row, so the loop only copies that one sum.
            while (cursor.moveToNext()) {
                total = cursor.getDouble(cursor.getColumnIndex("money"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * 获取合计金额
     */
    public static AccountBook getTotalMoney(String dateStr, String startDate, String endDate, String houseName, String roomName, String receiptPathName) {
        // Only total is set on the returned object. It stays unset when the query returns no row
        // or fails.
        AccountBook abook = new AccountBook();
        if (houseName.contains("(已删除)")) {
            houseName = houseName.replace("(已删除)", "");
        }
        if (roomName.contains("(已删除)")) {
            roomName = roomName.replace("(已删除)", "");
        }
        try {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();
            // Sums incomes and expenses together, so the result is the net amount for the filters.
            builder.append("select sum(money) sumMoney from T_ABOOK where toAccount = 1");
            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = ?");
                args.add(houseName);
            }
            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = ?");
                args.add(roomName);
            }
            if (!receiptPathName.equals("全部交易方式")) {
                builder.append(" and ReceiptPathName = ?");
                args.add(receiptPathName);
            }
            if (!startDate.equals("") && !endDate.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',replaceDate) >= strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',replaceDate) <= strftime('%Y-%m-%d',?)");
                args.add(startDate);
                args.add(endDate);
            }
            // The same "replaceDate" substitution as getTotalAbook selects the date column for the
            // range test.
            String sql = builder.toString().replace("replaceDate", dateStr);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, args.toArray(new String[0])));
            if (cursor.moveToFirst()) {
                abook.setTotal(cursor.getDouble(cursor.getColumnIndex("sumMoney")));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abook;
    }

    /**
     * 获取明细
     */
    public static List<AccountBook> getTotaAbookDetail(String dateStr, String startDate, String endDate, String reason, String houseName, String roomName, String receiptPathName, int inOrOut) {
        if (houseName.contains("(已删除)")) {
            houseName = houseName.replace("(已删除)", "");
        }
        if (roomName.contains("(已删除)")) {
            roomName = roomName.replace("(已删除)", "");
        }
        List<AccountBook> list = new ArrayList<AccountBook>();
        try {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();
            builder.append("select houseName,roomName,tenantName,money,toAccountDate,payDate,OwnerType from T_ABOOK a where toaccount = 1");

            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = ?");
                args.add(houseName);
            }
            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = ?");
                args.add(roomName);
            }
            if (!receiptPathName.equals("全部交易方式")) {
                builder.append(" and ReceiptPathName = ?");
                args.add(receiptPathName);
            }
            if (!startDate.equals("") && !endDate.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',replaceDate) >= strftime('%Y-%m-%d',?) and strftime('%Y-%m-%d',replaceDate) <= strftime('%Y-%m-%d',?)");
                args.add(startDate);
                args.add(endDate);
            }
            if (inOrOut == 0) {
                builder.append(" and money >=0");
            } else {
                builder.append(" and money <0");
            }
            // reason is bound last because its "?" is the last one in the text. The full bind
            // order is house, room, path, start, end, reason, with any skipped filters left out.
            // The ORDER BY token is also replaced on the next line.
            builder.append(" and reason = ?" + " order by replaceDate desc");
            args.add(reason);
            String sql = builder.toString().replace("replaceDate", dateStr);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, args.toArray(new String[0])));
            // Logs the SQL text before "replaceDate" is substituted.
            Logger.e(builder.toString());
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                abook.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                abook.setTenantName(cursor.getString(cursor.getColumnIndex("tenantName")));
                // Money is read as the raw column text, not formatted.
                abook.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                abook.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                abook.setPayDate(cursor.getString(cursor.getColumnIndex("payDate")));
                abook.setOwnerType(cursor.getInt(cursor.getColumnIndex("OwnerType")));
                list.add(abook);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 获取查询中的房产
     */
    public static List<String> getHouses() {
        // Returns each distinct house name found on received rows, for the house filter.
        List<String> houses = new ArrayList<String>();
        try {
            // The LEFT JOIN finds the house's current row. Names with no T_HOUSE match get the
            // "(已删除)" suffix. Houses are sorted by orderNum, highest first; unmatched names sort
            // as -1, below every house with a larger orderNum, and ties are broken by name.
            String sql = "SELECT "
                    + "ifnull( T_HOUSE.houseName, T_ABOOK.houseName || '(已删除)' ) AS houseName "
                    + "FROM "
                    + "T_ABOOK LEFT JOIN T_HOUSE ON T_HOUSE.houseName = T_ABOOK.houseName "
                    + "WHERE "
                    + "toAccount = 1 "
                    + "GROUP BY T_ABOOK.houseName ORDER BY ifnull(T_HOUSE.orderNum ,- 1) DESC, T_ABOOK.houseName ASC ";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                String houseName = cursor.getString(cursor.getColumnIndex("houseName"));
                houses.add(houseName);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houses;
    }

    /**
     * 获取查询中的房号
     */
    public static List<String> getRooms(String houseName) {
        // Strips the suffix added by getHouses so the name matches stored rows and T_HOUSE.
        if (houseName.contains("(已删除)")) {
            houseName = houseName.replace("(已删除)", "");
        }
        List<String> rooms = new ArrayList<String>();
        // The "all rooms" label is always the first entry, even when the query finds nothing or
        // fails.
        rooms.add("全部房号");
        try {
            // The subquery limits T_Room to rooms of the house with this name, so a room name that
            // also exists in another house is not matched by mistake. The outer query takes
            // received rows of that house but leaves out the whole-building label '整栋', empty
            // names and a room name equal to the house name. Room names with no match get the
            // suffix and are sorted below matched rooms by orderNum.
            String sql = "SELECT "
                    + " IFNULL( "
                    + " T_Room.roomName, "
                    + " T_ABOOK.RoomName || '(已删除)' "
                    + " ) roomName "
                    + " FROM "
                    + " T_ABOOK "
                    + " LEFT JOIN ( "
                    + " SELECT "
                    + " T_Room.roomName, "
                    + " T_Room.orderNum "
                    + " FROM "
                    + " T_Room "
                    + " LEFT JOIN T_HOUSE ON T_HOUSE.id = T_Room.houseId "
                    + " WHERE "
                    + " T_HOUSE.houseName = ? "
                    + " ) AS T_Room ON T_Room.roomName = T_ABOOK.RoomName "
                    + " WHERE "
                    + " T_ABOOK.houseName = ? "
                    + " AND T_ABOOK.roomName <> '整栋' "
                    + " AND toaccount = 1 "
                    + " AND T_ABOOK.roomName <> ? "
                    + " AND T_ABOOK.roomName <> '' "
                    + " GROUP BY "
                    + " T_ABOOK.roomName "
                    + " ORDER BY "
                    + " IFNULL(T_Room.orderNum ,- 1) DESC, "
                    + " T_ABOOK.RoomName ASC ";
            // The same house name fills all three placeholders: the subquery filter, the outer
            // house filter and the exclusion of a room named like the house.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, houseName, houseName, houseName));
            while (cursor.moveToNext()) {
                String roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                // The label "业主" has no T_Room row and would always get the suffix, so the suffix
                // is removed for it.
                if (roomName.equals("业主(已删除)")) {
                    roomName = "业主";
                }
                rooms.add(roomName);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * 保存账单
     */
    public static boolean save(AccountBook abook) {
        // Inserts the entity and reports success. It returns false on DbException.
        try {
            DataBaseHelper.getDbUtils().save(abook);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新账单
     */
    public static boolean update(AccountBook abook) {
        // Writes every mapped column of the entity back by its id. It returns false on
        // DbException.
        try {
            DataBaseHelper.getDbUtils().update(abook);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新并保存
     */
    public static boolean toAccount(AccountBook abook, AccountBook upAbook) {
        // Marks a row as received and stores the related rows together in one SQLite transaction.
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = dbManager.getDatabase();
        boolean result = true;
        try {
            database.beginTransaction();
            // Only these five columns of abook are written, so the row's other stored fields stay
            // as they are.
            dbManager.update(abook, "money", "toAccount", "toAccountDate", "ReceiptPathName", "remark");
            // upAbook and the arrears book are each optional. Each is inserted or overwritten only
            // when it is present.
            if (upAbook != null) {
                dbManager.saveOrUpdate(upAbook);
            }
            if (abook.getArrearBook() != null) {
                dbManager.saveOrUpdate(abook.getArrearBook());
            }
            // This is reached only if every write succeeded. On a DbException it is skipped, so
            // endTransaction rolls all three writes back and false is returned.
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Runs on every path, so the transaction is always closed, including when another
            // exception propagates.
            database.endTransaction();
        }
        return result;
    }

    /**
     * 删除数据，账单流水按billId整体删除
     */
    public static boolean delete(AccountBook abook) {
        try {
            // A standalone row (feeType 0) or an arrears row is deleted alone. Any other row is
            // one part of a bill, so every row sharing its billId is deleted.
            if (abook.getFeeType() == 0 || abook.isArrearsBill()) {
                DataBaseHelper.getDbUtils().delete(abook);
            } else {
                DataBaseHelper.getDbUtils().delete(AccountBook.class, WhereBuilder.b("billId", "=", abook.getBillId()));
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns unreceived rows whose reminder is due at the current local minute.
     */
    public static List<AccountBook> getRemindAbook() {
        List<AccountBook> list = new ArrayList<AccountBook>();
        try {
            StringBuilder builder = new StringBuilder();
            // A row matches when its payDate is exactly alertDay days after today and the current
            // local hour and minute equal alertHour and alertMinute. abs() turns the text values
            // into numbers, so "08" equals 8. Example: payDate two days ahead, alertDay 2,
            // alertHour 9 and alertMinute 30 match only during the minute 09:30 local time.
            builder.append("select * from T_ABOOK a")
                    .append(" where a.toAccount=0 and a.alertDay>=0 and julianday(date(a.payDate)) -julianday(date('now','localtime')) =a.alertDay")
                    .append(" and abs(strftime('%H',time('now','localtime')))=abs(a.alertHour) and abs(strftime('%M',time('now','localtime'))) =abs(a.alertMinute) ");

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(builder.toString());
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setId(cursor.getString(cursor.getColumnIndex("id")));
                abook.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                abook.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                abook.setBillId(cursor.getString(cursor.getColumnIndex("billId")));
                abook.setTenantName(cursor.getString(cursor.getColumnIndex("tenantName")));
                abook.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                abook.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                abook.setPayDate(cursor.getString(cursor.getColumnIndex("payDate")));
                abook.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                abook.setPayPeriodsNumber(cursor.getString(cursor.getColumnIndex("payPeriodsNumber")));
                abook.setPayPeriodsUnit(cursor.getString(cursor.getColumnIndex("payPeriodsUnit")));
                abook.setToAccount(cursor.getInt(cursor.getColumnIndex("toAccount")));
                abook.setAlertDay(cursor.getInt(cursor.getColumnIndex("alertDay")));
                abook.setAlertHour(cursor.getString(cursor.getColumnIndex("alertHour")));
                abook.setAlertMinute(cursor.getString(cursor.getColumnIndex("alertMinute")));
                abook.setType(cursor.getInt(cursor.getColumnIndex("type")));
                abook.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                list.add(abook);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 查找当前是否有提醒事件
     */
    public static boolean getRedMark(int type, String nowTime) {

        // Counts unreceived rows of the given type whose reminder moment has come.
        boolean result = false;
        // The reminder moment is payDate minus alertDay days, plus alertHour hours and alertMinute
        // minutes. It must fall on today, be no later than now and be no earlier than nowTime.
        // Example: payDate tomorrow with alertDay 1, alertHour 8 and alertMinute 0 gives today at
        // 08:00.
        String sql = "select count(*) from t_abook where toaccount = 0 and type = " + type +
                " and  (date(payDate,'-'||alertDay||' day') = date('now','localtime')  " +
                " and  datetime( date(payDate,'-'||alertDay||' day' ) ,'+'||alertHour||' hour','+'||alertMinute||' minute') <= datetime('now','localtime')" +
                " and  datetime( date(payDate,'-'||alertDay||' day' ) ,'+'||alertHour||' hour','+'||alertMinute||' minute') >= ?";
        // With an empty nowTime, any row whose payDate is today also counts. This OR sits inside
        // the bracket opened above, so toaccount and type still apply to it.
        if (nowTime.equals("")) {
            sql += " or date(payDate) = date('now','localtime')";
        }
        sql += ")";
        try {
            // nowTime is bound even when empty, because the "?" is always part of the query.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(buildSqlInfo(sql, nowTime));
            while (cursor.moveToNext()) {
                // A non-zero count means at least one reminder is pending.
                result = cursor.getInt(0) == 0 ? false : true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取所有交易方式
     */
    public static String[] getAllPath() {
        List<String> list = new ArrayList<String>();
        // The "all payment paths" label comes first, followed by each distinct non-empty
        // ReceiptPathName from every row, received or not.
        list.add("全部交易方式");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("SELECT ReceiptPathName FROM T_ABOOK GROUP BY ReceiptPathName");
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("ReceiptPathName"));
                if (!TextUtils.isEmpty(path))
                    list.add(path);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Copies the list into an array in the same order.
        String[] paths = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            paths[i] = list.get(i);
        }
        return paths;
    }

    /**
     * 获取到帐流水中的房产
     */
    public static List<String> getToAccountHouses(boolean isDividedFlag) {
        // Returns house names for the house picker, with the suffix added to names that have no
        // T_HOUSE row.
        List<String> houses = new ArrayList<>();
        // When isDividedFlag is true, houses come from every T_ABOOK row, received or not. csort
        // is -1 when no T_HOUSE row has that name and is otherwise its orderNum, highest first and
        // then by name.
        String sql = "SELECT fee.houseName,CASE WHEN home.id IS NULL THEN-1 ELSE home.orderNum END AS csort FROM T_ABOOK as fee LEFT JOIN T_HOUSE as home  ON home.houseName=fee.housename GROUP BY fee.houseName ORDER BY csort DESC,fee.houseName ASC";
        // When isDividedFlag is false, houses come from T_BILL plus T_OWNER. An owner with status
        // 1 gives its own houseName; any other owner gives the name of the linked T_HOUSE row.
        if (!isDividedFlag) {
            sql = "SELECT a.*, " +
                    " CASE " +
                    " WHEN T_HOUSE.id IS NULL THEN-1 ELSE T_HOUSE.orderNum END AS csort" +
                    " FROM(" +
                    "SELECT DISTINCT houseName FROM T_BILL" +
                    " UNION SELECT DISTINCT CASE WHEN T_OWNER.status == 1 THEN T_OWNER.houseName ELSE T_HOUSE.houseName END FROM" +
                    " T_OWNER " +
                    "LEFT JOIN T_HOUSE ON T_HOUSE.id = T_OWNER.houseid " +
                    " ORDER BY houseName ) a LEFT JOIN T_HOUSE ON T_HOUSE.houseName = a.housename" +
                    " ORDER BY csort DESC, houseName ASC";
        }
        Logger.e(sql);
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                String houseName = cursor.getString(cursor.getColumnIndex("houseName"));
                // csort -1 marks a name with no T_HOUSE row, which then gets the deleted-marker
                // suffix.
                boolean isNotExsit = cursor.getInt(cursor.getColumnIndex("csort"))==-1;
                // Empty or null names are skipped, so there is no blank picker entry.
                if (!TextUtils.isEmpty(houseName)) {
                    houses.add(houseName+(isNotExsit?"(已删除)":""));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houses;
    }


    /**
     * Returns the tenant's standalone rows (BillId empty or null) and the rows flagged BillView =
     * 1. Other billed rows are left out.
     */
    public static List<BillAndAbook> getAbookByCustomerId(String customerId) {
        List<AccountBook> list = new ArrayList<>();
        List<BillAndAbook> list2 = new ArrayList<>();
        try {
            list = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("TenantId", "=", customerId).and(WhereBuilder.b("BillId", "=", "").or("BillId", "=", null).or("BillView","=",1)).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        // Each row gets sortDate from getPayDate(1) so it can be sorted together with other
        // BillAndAbook items. AccountBook is added to that list directly.
        for (AccountBook abook : list) {
            abook.setSortDate(abook.getPayDate(1));
            list2.add(abook);
        }
        return list2;
    }

    /**
     * 获取账单流水
     */
    public static List<AccountBook> getAbooksByBillId(String billId, String toAccountDate) {
        // Returns the received parts of one bill that share exactly this toAccountDate, which are
        // the rows that the page query merges into one entry.
        List<AccountBook> list = new ArrayList<>();
        try {
            list = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("billId", "=", billId).and(WhereBuilder.b("toAccount", "=", "1")).and(WhereBuilder.b("toAccountDate", "=", toAccountDate)).findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sets keyName to keyValue on every row where column equals value, but only on unreceived rows
     * of type 0 or 2. The nested builder keeps the type OR inside its own bracket, so it does not
     * widen the other conditions.
     */
    public static boolean updateAboutName(String column, String value, String keyName, String keyValue) {

        KeyValue clist = new KeyValue(keyName, keyValue);
        boolean result = false;
        try {
            DataBaseHelper.getDbUtils().update(AccountBook.class, WhereBuilder.b(column, "=", value).and(WhereBuilder.b("toAccount", "=", "0")).and(WhereBuilder.b("type", "=", 0).or("type", "=", 2)), clist);
            // True means no DbException was thrown, even if no row matched.
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds Bill objects from unreceived type-0 ledger rows, with optional status filters.
     */
    public static List<Bill> getUnToAccountAbook(List<FilterInfo> filterInfoList) {
        List<Bill> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // The two LEFT JOINs add the tenant's tenantBindStatus and a snapshot Status, where the
        // snapshot's BillId is matched against the ledger row's own id and snapshots with Status
        // -1 are ignored.
        builder.append("SELECT * FROM T_ABOOK " +
                " LEFT JOIN (select id cid,tenantBindStatus from T_CUSTOMER) as customer" +
                "  on customer.cid = T_ABOOK.TenantId " +
                "LEFT JOIN (select BillId bid,Status from T_BILLSnap where Status!=-1 " +
                " ) as bill_snap  on bill_snap.bid = T_ABOOK.id ");
        builder.append("where toAccount = 0 " +
                " and type = 0"
        );
        // Checked filters with ids 0, 1, 3, 4 or 5 are ORed inside one bracketed group that is
        // joined to the base conditions with AND. flag records whether the group is open, so the
        // first condition opens it with " and ( " and later ones use " or ". Example: ids 1 and 4
        // checked give " and (  ReadingStatus = 1 or  TenantMarkPay = 1 )". Unchecked filters and
        // any other id add nothing.
        if (filterInfoList.size() > 0) {
            boolean flag = false;
            for (int i = 0; i < filterInfoList.size(); i++) {
                FilterInfo filterInfo = filterInfoList.get(i);
                if (filterInfo.isChecked()) {
                    if (filterInfo.getFilterId() == 0) {//账单已发送
                        builder.append(" and ( ");
                        builder.append(" BillSent = 1");
                        flag = true;
                    }
                    if (filterInfo.getFilterId() == 1) {//租客已阅读
                        builder.append(flag ? " or " : " and ( ");
                        builder.append(" ReadingStatus = 1");
                        flag = true;
                    }
                    if (filterInfo.getFilterId() == 3) {//用户备注
                        builder.append(flag ? " or " : " and ( ");
                        builder.append(" remark != '' ");
                        flag = true;
                    }
                    if (filterInfo.getFilterId() == 4) {//租客标记已支付
                        builder.append(flag ? " or " : " and ( ");
                        builder.append(" TenantMarkPay = 1");
                        flag = true;
                    }
                    if (filterInfo.getFilterId() == 5) {//是否打印
                        builder.append(flag ? " or " : " and ( ");
                        builder.append(" PrintStatus = 1");
                        flag = true;
                    }
                }
            }
            // The bracket is closed only when a condition opened it, so with no checked filters
            // the SQL stays balanced.
            if (flag) builder.append(" )");
        }
        Logger.e(builder.toString());
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(builder.toString());
            while (cursor.moveToNext()) {
                // Each flat row becomes a linked Bill, Customer, Room and House, and
                // isAccountAbook marks the Bill as coming from the ledger.
                Bill bill = new Bill();
                Customer customer = new Customer();
                bill.customer = customer;
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;
                bill.isAccountAbook = true;
                // A blank AccountBook is attached only when BillView is 1. Its being non-null is
                // what marks the arrears case; none of its fields are filled.
                AccountBook arrearsBook = cursor.getInt(cursor.getColumnIndex("BillView")) == 1 ? new AccountBook() : null;
                bill.setArrearsBook(arrearsBook);
                bill.setId(cursor.getString(cursor.getColumnIndex("id")));
                bill.setRentDay(CalendarUtils.format(cursor.getString(cursor.getColumnIndex("payDate"))));
                bill.setBillSent(cursor.getInt(cursor.getColumnIndex("BillSent")) == 1 ? true : false);
                bill.setPrintStatus(cursor.getInt(cursor.getColumnIndex("PrintStatus")));
                // Status comes from the joined snapshot subquery, not from T_ABOOK.
                bill.sendStatus = cursor.getInt(cursor.getColumnIndex("Status"));

                bill.setTenantMarkPay(cursor.getInt(cursor.getColumnIndex("TenantMarkPay")));
                bill.setRentStart(cursor.getString(cursor.getColumnIndex("startDate")));
                bill.setRentENd(cursor.getString(cursor.getColumnIndex("endDate")));

                bill.setTotalMeoney(cursor.getDouble(cursor.getColumnIndex("money")));
                bill.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                customer.setId(cursor.getString(cursor.getColumnIndex("TenantId")));
                customer.setName(cursor.getString(cursor.getColumnIndex("tenantName")));
                customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("tenantBindStatus")));
                customer.setRoomId(cursor.getString(cursor.getColumnIndex("RoomId")));
                // The same RoomId column fills both the customer's room id and the room id.
                room.setId(cursor.getString(cursor.getColumnIndex("RoomId")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                house.setId(cursor.getString(cursor.getColumnIndex("HouseId")));
                house.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                list.add(bill);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean updateStatus(String billId, String fileColum) {
        boolean result = true;
        // Sets the named column to 1 on the row whose id equals the first argument. The argument
        // is matched against id, not against billId.
        KeyValue clist = new KeyValue(fileColum, 1);
        try {
            DataBaseHelper.getDbUtils().update(AccountBook.class, WhereBuilder.b("id", "=", billId), clist);
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Changes the received date and payment path of an already received entry, and of its linked
     * bill records, in one transaction.
     */
    public static boolean updToAccountABook(AccountBook ab) {
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = dbManager.getDatabase();

        try {
            database.beginTransaction();
            // The ledger rows take getToAccountDate(1). The Bill and OwnerBill updates below take
            // getToAccountDate(0).
            KeyValue toAccountDateKv = new KeyValue("toAccountDate", ab.getToAccountDate(1));
            KeyValue receiptPathNameKv = new KeyValue("ReceiptPathName", ab.getReceiptPathName());
            // feeType 0, or 1 for an arrears row, updates just this row. feeType 1 otherwise
            // updates every part sharing the BillId plus the T_BILL row with that id. feeType 2
            // updates the parts plus the owner bill's PayDate. Any other value writes nothing but
            // still returns true.
            switch (ab.getFeeType()) {
                case 0:
                    dbManager.update(AccountBook.class, WhereBuilder.b("id", "=", ab.getId()), toAccountDateKv, receiptPathNameKv);
                    break;
                case 1:
                    if (ab.isArrearsBill()) {
                        dbManager.update(AccountBook.class, WhereBuilder.b("id", "=", ab.getId()), toAccountDateKv, receiptPathNameKv);
                    } else {
                        dbManager.update(AccountBook.class, WhereBuilder.b("BillId", "=", ab.getBillId()), toAccountDateKv, receiptPathNameKv);
                        KeyValue toAccountDateKv2 = new KeyValue("toAccountDate", ab.getToAccountDate(0));
                        dbManager.update(Bill.class, WhereBuilder.b("id", "=", ab.getBillId()), toAccountDateKv2, receiptPathNameKv);
                    }
                    break;
                case 2://业主
                    dbManager.update(AccountBook.class, WhereBuilder.b("BillId", "=", ab.getBillId()), toAccountDateKv, receiptPathNameKv);
                    KeyValue payDateKv = new KeyValue("PayDate", ab.getToAccountDate(0));
                    dbManager.update(OwnerBill.class, WhereBuilder.b("OwnerBillId", "=", ab.getBillId()), payDateKv, receiptPathNameKv);
                    break;
            }

            database.setTransactionSuccessful();
            // The finally block still runs endTransaction before this value is returned, which
            // commits the writes.
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        // Reached only after a DbException, when endTransaction has rolled back any partial
        // updates.
        return false;
    }


}
