/*
 * Manages the RoomPublicItem table through DataBaseHelper's shared DbManager: list all rows, save
 * one, delete one, or replace the whole set. Each method catches DbException, prints it and
 * reports failure through its result instead of throwing. Failure shows as false, or as the empty
 * list from getList.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;

public class RoomPublicItemDao {
    /**
     * 公共设施
     */
    public static List<RoomPublicItem> getList() {
        // Starts as an empty list so that a throwing findAll still returns a list, not null.
        List<RoomPublicItem> roomPublicItems = new ArrayList<>();
        try {
            roomPublicItems = DataBaseHelper.getDbUtils().findAll(RoomPublicItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return roomPublicItems;
    }

    /**
     * 保存设施
     */
    public static boolean save(RoomPublicItem roomPublicItem) {
        try {
            DataBaseHelper.getDbUtils().save(roomPublicItem);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除设施
     */
    public static boolean delete(RoomPublicItem roomPublicItem) {
        try {
            DataBaseHelper.getDbUtils().delete(roomPublicItem);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新公共设施列表
     */
    public static boolean update(List<RoomPublicItem> roomPublicItems) {
        // Replaces the whole table: delete all rows, then save the given list. If save throws
        // after the delete, the previous rows are written back and false is returned.
        try {
            // The current rows are read before the delete so they can be written back if the new
            // list fails to save.
            List<RoomPublicItem> oldItems = DataBaseHelper.getDbUtils().findAll(RoomPublicItem.class);
            DataBaseHelper.getDbUtils().delete(RoomPublicItem.class);
            try {
                DataBaseHelper.getDbUtils().save(roomPublicItems);
            } catch (DbException e) {
                // The table is cleared again before restoring, to drop any rows the failed save
                // may already have written.
                DataBaseHelper.getDbUtils().delete(RoomPublicItem.class);
                if (oldItems != null) {
                    DataBaseHelper.getDbUtils().save(oldItems);
                }
                // Rethrowing sends the save error to the outer catch, so update returns false even
                // when the restore succeeded. An error thrown during the restore ends up in the
                // same catch.
                throw e;
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
}
