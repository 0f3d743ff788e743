/*
 * Reads sub-user accounts from the local database. getList returns all SubUsers ordered by roleId
 * descending, or null if the query throws. getById loads one user and attaches the operations of
 * that user's role, and returns null when the id is absent or findById throws.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;

public class SubUsersDao {
    /**
     * 获取所有子用户
     */
    public static List<SubUsers> getList() {
        List<SubUsers> list = null;
        try {
            list = DataBaseHelper.getDbUtils().selector(SubUsers.class).orderBy("roleId", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 用户角色以及角色对应的操作列表
     */
    public static SubUsers getById(int id) {
        SubUsers user = null;
        try {
            user = DataBaseHelper.getDbUtils().findById(SubUsers.class, id);
            if (user != null) {
                // Operations are matched by the user's roleId, not the user id, so users sharing a
                // role get the same list. If this second query throws, the user is still returned
                // with subUsersOperationList left unset.
                user.subUsersOperationList = DataBaseHelper.getDbUtils().selector(SubUsersOperation.class)
                        .where("roleId", "=", user.getRoleId()).orderBy("roleId", true).findAll();

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

}
