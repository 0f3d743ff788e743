/*
 * Reads every identity record stored for one tenant from the local database through the xUtils
 * selector, and always hands back a non-null list.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Identity;

/**
 * 证件（租客本人及同住人）DAO
 */
public class IdentityDao {

    /**
     * 获取租客的全部证件，本人（contact 为 1）在前，其余按排序号。
     * 没有数据或查询失败时返回空列表。
     */
    public static List<Identity> getList(String tenantId) {
        List<Identity> list = null;
        try {
            // In xUtils, orderBy(column, true) sorts in descending order, so contact is descending
            // and sortNo is ascending.
            list = DataBaseHelper.getDbUtils().selector(Identity.class)
                    .where("tenantId", "=", tenantId)
                    .orderBy("contact", true)
                    .orderBy("sortNo", false)
                    .findAll();
        } catch (DbException e) {
            // The exception is only printed, so a caller cannot tell a failed query from a tenant
            // with no records.
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<>();
    }
}
