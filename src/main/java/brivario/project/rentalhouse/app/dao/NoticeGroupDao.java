/*
 * Reads and writes notice groups and turns them into the recipient choices of a selector, then
 * counts how many customers or owners each choice covers. getSelectList builds a Customer list
 * from the groups, an all-tenants entry, one entry per house and, through addOwners, an all-owners
 * entry, storing each entry's kind in orderNum. findAllCustomerCount switches on that orderNum to
 * pick the SQL that finds the covered rows. The remaining methods each wrap a single xUtils call,
 * print any DbException and then return null, false or an empty list.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeGroup;

/**
 * 消息分组DAO
 */

public class NoticeGroupDao {
    /**
     * 获取全部数据
     *
     * @return
     */
    public static List<NoticeGroup> getList() {
        List<NoticeGroup> noticeGroupList = new ArrayList<NoticeGroup>();
        try {
            // The orderBy string becomes groupType ascending, then orderNum descending. On a
            // DbException the empty list created above is returned.
            noticeGroupList = DataBaseHelper.getDbUtils().selector(NoticeGroup.class).orderBy("groupType asc, orderNum", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeGroupList;
    }

    /**
     * 获取分组类型不为4的分组列表
     *
     * @return
     */
    public static List<NoticeGroup> getListSys() {
        List<NoticeGroup> list = null;
        try {
            // Groups of type 4 are left out. The false flag means not descending, so groups are
            // sorted by orderNum ascending.
            list = DataBaseHelper.getDbUtils().selector(NoticeGroup.class).where("groupType", "!=", 4).orderBy("orderNum", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 获取需要下拉显示的列表数据
     *
     * @return
     */
    public static List<Customer> getSelectList(boolean showOwner) {
        // The result is ordered as follows: an all-tenants entry first (only when a house exists),
        // then the groups by orderNum, then the houses by orderNum. addOwners may then insert an
        // all-owners entry at index 4.
        List<Customer> customerList = new ArrayList<Customer>();
        try {
            List<NoticeGroup> list = DataBaseHelper.getDbUtils().selector(NoticeGroup.class).orderBy("orderNum", false).findAll();
            if (list != null && list.size() > 0) {

                Customer tempCustomer;
                for (NoticeGroup noticeGroup : list) {
                    tempCustomer = new Customer();
                    tempCustomer.setId(noticeGroup.getId());
                    tempCustomer.setName(noticeGroup.getGroupName());
                    tempCustomer.setKey(noticeGroup.getGroupValue());
                    // The group type is stored in orderNum, which findAllCustomerCount later
                    // switches on. relation repeats the entry's id.
                    tempCustomer.setOrderNum(noticeGroup.getGroupType());
                    tempCustomer.setRelation(tempCustomer.getId());

                    // Groups whose id contains no hyphen get isNoticeSelSys set, and groups whose
                    // id contains one do not.
                    if (!noticeGroup.getId().contains("-")) {
                        tempCustomer.isNoticeSelSys = true;
                    }
                    customerList.add(tempCustomer);

                }
            }
            List<House> houseList = DataBaseHelper.getDbUtils().selector(House.class).orderBy("orderNum", false).findAll();
            if (houseList != null && houseList.size() > 0) {
                // This entry is added only when at least one house exists. Its orderNum of 11
                // makes findAllCustomerCount count every customer.
                Customer customer = new Customer();
                customer.setId("all");
                customer.setName("全部租客");
                customer.setOrderNum(11);
                customer.setRelation(customer.getId());
                customerList.add(0, customer);
                for (House house : houseList) {
                    Customer tempCustomer = new Customer();
                    tempCustomer.setId(house.getId());
                    tempCustomer.setName(house.getHouseName());
                    // An orderNum of 12 makes findAllCustomerCount count only customers in rooms
                    // of this house, using the house id stored as the entry id.
                    tempCustomer.setOrderNum(12);
                    tempCustomer.setRelation(tempCustomer.getId());
                    customerList.add(tempCustomer);
                }
            }

            //加入业主分组，如果业主数量等于0也不加入
            addOwners(showOwner, customerList);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customerList;
    }

    /**
     * customerList must already hold at least four entries, because ArrayList.add at index 4
     * throws IndexOutOfBoundsException otherwise. When owners are shown and at least one exists,
     * the all-owners entry goes to index 4, and both it and the entry after it get db_status 1.
     * Otherwise only the entry at index 4 gets db_status 1. For example, after all-tenants and
     * three groups the first house sits at index 4. Inserting all-owners pushes that house to
     * index 5, so both entries get db_status 1.
     */
    public static void addOwners(boolean showOwner, List<Customer> customerList) {
        if (showOwner && OwnerDao.getOwnerCount() != 0) {
            Customer allOwnerCus = new Customer();
            allOwnerCus.setId("allOwner");
            allOwnerCus.setName("全部业主");
            allOwnerCus.setOrderNum(99);
            allOwnerCus.setRelation(allOwnerCus.getId());
            allOwnerCus.setDb_status(1);
            customerList.add(4, allOwnerCus);

            if (customerList.size() > 5) {
                customerList.get(5).setDb_status(1);
            }
        } else {
            if (customerList.size() > 4) {
                customerList.get(4).setDb_status(1);
            }
        }
    }

    /**
     * 统计分组内的租客数量
     *
     * @param customer 租客
     */
    public static void findAllCustomerCount(Customer customer, boolean showTenantBinding, boolean showTenantPhone) {
        // The query, its bind args and the counts depend on the entry's orderNum. Every branch
        // selects phone and tenantBindStatus except 99, which replaces the statement with an owner
        // count.
        StringBuilder oSql = new StringBuilder();
        List<String> bindArgs = new ArrayList<String>();

        int phoneCount = 0;
        int tenantBindCount = 0;
        try {
            oSql.append("SELECT phone, tenantBindStatus ");

            switch ((int) customer.getOrderNum()) {
                // Case 1 matches unpaid bills (toAccount 0) whose rentDay falls between today and
                // key days ahead. With key "3", rent due in 2 days gives 2, which lies in 0..3 and
                // is counted. Rent due yesterday gives -1 and is not counted.
                case 1:
                    // 使用内连接
                    oSql.append(" FROM T_BILL b INNER JOIN T_CUSTOMER c ON (b.customerId = c.id) INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) WHERE b.toAccount = 0");
                    if (customer.getOrderNum() == 1) {
                        oSql.append(" AND julianday(date(b.rentDay)) - julianday(date('now', 'localtime')) <= CAST(? AS REAL) AND julianday(date(b.rentDay)) - julianday(date('now', 'localtime')) >= 0");
                        bindArgs.add(customer.getKey());
                    }
                    break;
                // Case 2 matches unpaid bills whose rentDay is at least key days in the past. With
                // key "5", a rentDay six days ago gives 6 >= 5 and is counted.
                case 2:
                    oSql.append(" FROM T_BILL b INNER JOIN T_CUSTOMER c ON (b.customerId = c.id) INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) WHERE b.toAccount = 0");
                    if (customer.getOrderNum() == 2) {
                        oSql.append(" AND julianday(date('now', 'localtime')) - julianday(date(b.rentDay)) >= CAST(? AS REAL)");
                        bindArgs.add(customer.getKey());
                    }
                    break;
                case 3:
                    // The '+' || ? || ' day' concatenation builds a date modifier. Key "7" becomes
                    // '+7 day', which matches customers whose leaseTime falls between today and
                    // seven days ahead.
                    oSql.append(" FROM T_CUSTOMER c INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) WHERE date('now', '+' || ? || ' day') >= c.leaseTime AND date('now') <= c.leaseTime");
                    bindArgs.add(customer.getKey());
                    break;
                case 4:
                    // Case 4 reads key as comma-separated customer ids and binds each one to its
                    // own placeholder, so "a,b,c" yields IN(?,?,?) with three bind args.
                    String keys[] = customer.getKey().split(",");
                    String sIn = "(";
                    for (int x = 0; x < keys.length; x++) {
                        sIn += "?";
                        bindArgs.add(keys[x]);
                        if (x != (keys.length - 1))
                            sIn += ",";
                    }
                    sIn += ")";
                    oSql.append(" FROM T_CUSTOMER c INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) WHERE c.id IN" + sIn);
                    break;
                case 11:
                case 12:
                    // Case 11 reads every customer. Case 12 adds joins and keeps only rooms of the
                    // house whose id is this entry's id.
                    oSql.append(" FROM T_CUSTOMER ");
                    if (customer.getOrderNum() == 12) {
                        oSql.append("C INNER JOIN T_ROOM R ON roomId ==R.id" +
                                " INNER JOIN T_HOUSE H ON R.houseId = H.id WHERE houseId = ?");//houseId为在表T_Room公共字段
                        bindArgs.add(customer.getId());
                    }
                    break;
                case 99:
                    // Case 99 replaces the whole statement with a count of owners whose Status is
                    // 0, using no bind args.
                    oSql = new StringBuilder("SELECT count(*) count" +
                            " FROM T_Owner WHERE T_Owner.Status = 0");
            }
            oSql.toString();
            SqlInfo sqlInfo = new SqlInfo(oSql.toString());
            for (String bindArg : bindArgs) {
                // Arguments are added in the same order as their placeholders appear in the SQL.
                sqlInfo.addBindArg(new KeyValue(null, bindArg));
            }
            Cursor cur = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            if ((int) customer.getOrderNum() != 99) {
                int _phone = cur.getColumnIndex("phone");
                int _bindStatus = cur.getColumnIndex("tenantBindStatus");
                LogUtil.e(oSql.toString());
                boolean _showTenantBinding = showTenantBinding;
                boolean _showTenantPhone = showTenantPhone;
                // phoneCount counts every row. When showTenantBinding is set, tenantBindCount
                // gains one for each bound row, and when showTenantPhone is set it gains one more
                // for each non-empty phone. So with both flags on, a bound row with a phone counts
                // twice. For example, three rows, two bound and one with a phone, give 3 and 3.
                while (cur.moveToNext()) {
                    phoneCount++;
                    String phone = cur.getString(_phone);
                    int bindStatus = cur.getInt(_bindStatus);
                    if (_showTenantBinding) {
                        switch (bindStatus) {
                            case Customer.unbind:
                                break;
                            case Customer.bind:
                                tenantBindCount++;
                                break;
                            default:
                                break;
                        }
                    }
                    if (_showTenantPhone) {
                        if (!TextUtils.isEmpty(phone)) {
                            tenantBindCount++;
                        }
                    }
                }
            } else {
                // For owners, the single count row sets both totals to the same number.
                while (cur.moveToNext()) {
                    tenantBindCount = cur.getInt(cur.getColumnIndex("count"));
                    phoneCount = tenantBindCount;
                }

            }
            cur.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // On a DbException both counts stay 0 and are still written to the entry.
        customer.setTotalCustomer(phoneCount);
        customer.setPaymentNum(tenantBindCount);
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static NoticeGroup getById(String id) {
        NoticeGroup noticeGroup = null;
        try {
            // The group stays null if the lookup throws.
            noticeGroup = DataBaseHelper.getDbUtils().findById(NoticeGroup.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeGroup;
    }

    /**
     * 保存
     *
     * @return
     */
    public static boolean save(NoticeGroup noticeGroup) {
        boolean result = true;
        try {
            DataBaseHelper.getDbUtils().save(noticeGroup);
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存
     *
     * @return
     */
    public static boolean save(List<NoticeGroup> noticeGroupList) {
        // A null or empty list returns true without touching the database.
        if (noticeGroupList == null || noticeGroupList.size() == 0) {
            return true;
        }
        boolean result = true;
        try {
            // Unlike the single-item save above, saveOrUpdate also updates rows that already
            // exist.
            DataBaseHelper.getDbUtils().saveOrUpdate(noticeGroupList);
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新
     *
     * @return
     */
    public static boolean update(NoticeGroup noticeGroup) {
        boolean result = true;
        try {
            DataBaseHelper.getDbUtils().update(noticeGroup);
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除
     *
     * @return
     */
    public static boolean delete(NoticeGroup noticeGroup) {
        boolean result = true;
        try {
            DataBaseHelper.getDbUtils().delete(noticeGroup);
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除
     *
     * @return
     */
    public static boolean delete(List<NoticeGroup> noticeGroupList) {
        // Returns false only when the batch delete throws DbException.
        boolean result = true;
        try {
            DataBaseHelper.getDbUtils().delete(noticeGroupList);
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
}
