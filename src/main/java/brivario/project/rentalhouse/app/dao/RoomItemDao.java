/*
 * Reads and writes RoomItem rows through xUtils. The two getters use DataBaseHelper's shared
 * manager, sort by orderNum ascending and return null if the query throws. saveEquipment and
 * deleteById work on a DbManager the caller passes in and let DbException reach the caller.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;
import java.util.UUID;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.RoomItem;

public class RoomItemDao {
    /**
     * 公共设施
     */
    public static List<RoomItem> getList() {
        try {
            return DataBaseHelper.getDbUtils().selector(RoomItem.class).orderBy("orderNum", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 房间设施
     */
    public static List<RoomItem> getListById(String roomId) {
        try {
            return DataBaseHelper.getDbUtils().selector(RoomItem.class)
                    .where("roomId", "=", roomId)
                    .orderBy("orderNum", false)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存房间、公共设施
     */
    public static void saveEquipment(DbManager db, List<RoomItem> items, String id) throws DbException {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Each item gets a new random UUID and the given room id, overwriting what it
                // held. Because every id is fresh, saveOrUpdate inserts new rows rather than
                // updating old ones, so a room's earlier items stay unless deleteById runs with
                // the same id.
                items.get(i).setId(UUID.randomUUID().toString());
                items.get(i).setRoomId(id);
            }
            db.saveOrUpdate(items);
        }
    }

    public static void deleteById(DbManager db, String id) throws DbException {
        db.delete(RoomItem.class, WhereBuilder.b("roomId", "=", id));
    }
}
