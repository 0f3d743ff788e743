/*
 * Static helpers that read and write Remind rows through the DbManager from
 * DataBaseHelper.getDbUtils(). Every method catches DbException, prints it and returns null or
 * false instead of throwing. getRemindList is the only query with its own filter: a raw SQL
 * condition that selects the reminders due at the current local minute.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Remind;

public class RemindDao {
    /**
     * 获取所有提醒信息
     */
    public static List<Remind> getReminds() {
        List<Remind> result = null;
        try {
            // With desc set to true, the newest createTime comes first.
            result = DataBaseHelper.getDbUtils().selector(Remind.class).orderBy("createTime", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取待提醒列表
     */
    public static List<Remind> getRemindList() {
        List<Remind> result = null;
        try {
            StringBuilder sb = new StringBuilder();
            // A reminder matches only during the one local minute whose hour and minute equal
            // remindTime's. A poll that skips that minute misses the reminder for that day.
            sb.append(" strftime('%H:%M',remindTime)=strftime('%H:%M',datetime('now','localtime')) ");
            sb.append(" AND isOpen=0 ");
            // isOpen must be 0, and today must not be before remindTime's date, so no repeat rule
            // fires ahead of its start day.
            sb.append(" AND strftime('%Y-%m-%d',datetime('now','localtime'))>=strftime('%Y-%m-%d',remindTime) ");
            sb.append(" AND (");
            sb.append("(");
            // Repeat codes: 4 matches the same month and day, 3 the same day of month, 2 a day gap
            // divisible by 7, and 1 every day. A gap of 14 days gives remainder 0 and matches; a
            // gap of 10 gives 3 and does not.
            sb.append(" ( repeat=4 AND strftime('%m-%d',datetime('now','localtime'))=strftime('%m-%d',remindTime) ) ");
            sb.append(" OR ( repeat=3 AND strftime('%d',datetime('now','localtime'))=strftime('%d',remindTime) )");
            sb.append(" OR ( repeat=2 AND (julianday(date(remindTime)) -julianday(date('now','localtime')))%7=0 )");
            sb.append(" OR repeat=1");
            sb.append(" )");
            // AND binds tighter than OR, so this end-date check covers only repeat codes 1 to 4.
            // An overTime that is null or empty means no end.
            sb.append(" and (strftime('%Y-%m-%d',datetime('now','localtime'))<=strftime('%Y-%m-%d',overTime) or  overTime is null or  overTime ='' )");
            // A one-off reminder (repeat 0) fires only on remindTime's own date and ignores
            // overTime.
            sb.append(" OR ( repeat=0 AND strftime('%Y-%m-%d',datetime('now','localtime'))=strftime('%Y-%m-%d',remindTime) )");
            sb.append(" )");
            WhereBuilder wb = WhereBuilder.b();

            wb.expr(sb.toString());
            result = DataBaseHelper.getDbUtils().selector(Remind.class).where(wb).orderBy("createTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据id取得提醒信息
     *
     * @param id uuid
     * @return 返回提醒
     */
    public static Remind getById(String id) {
        Remind result = null;
        try {
            result = DataBaseHelper.getDbUtils().findById(Remind.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存到数据库
     *
     * @param info 提醒信息
     * @return true 保存成功
     */
    public static boolean save(Remind info) {
        boolean result = false;
        try {
            DataBaseHelper.getDbUtils().save(info);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean save(List<Remind> data) {
        boolean result = false;
        try {
            // A null or empty list counts as success without touching the database.
            if (data == null || data.size() == 0) return true;
            DataBaseHelper.getDbUtils().save(data);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 更新到数据库
     *
     * @param info 提醒信息
     * @return true 保存成功
     */
    public static boolean update(Remind info) {
        boolean result = false;
        try {
            DataBaseHelper.getDbUtils().update(info);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    public static boolean delete(Remind info) {
        boolean result = false;
        try {
            DataBaseHelper.getDbUtils().delete(info);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
