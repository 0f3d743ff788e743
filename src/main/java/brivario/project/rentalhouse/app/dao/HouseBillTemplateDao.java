/*
 * Deletes every bill template row of one house through the DbManager the caller passes in, and
 * passes any DbException on to the caller.
 */
package brivario.project.rentalhouse.app.dao;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.entity.HouseBillTemplate;

public class HouseBillTemplateDao {
    /**
     * 根据houseID删除 账单模板
     */
    public static void deleteById(DbManager dbUtils, String houseId) throws DbException {
        dbUtils.delete(HouseBillTemplate.class,
                WhereBuilder.b("HouseId", "=", houseId));
    }

}
