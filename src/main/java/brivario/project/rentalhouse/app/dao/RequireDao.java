/*
 * Reads special-requirement templates (Require) and the per-room copies (RoomRequire). saveRequire
 * and deleteById take the caller's DbManager and let DbException propagate. This lets
 * RoomDao.update delete and then re-save requirements inside its own transaction.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.RoomRequire;

/**
 * 特殊要求
 */

public class RequireDao {

    public static List<Require> getList() {
        List<Require> result = null;
        try {
            // desc is false, so templates come in ascending orderNum.
            result = DataBaseHelper.getDbUtils().selector(Require.class).orderBy("orderNum", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据房间获取所有特殊要求
     *
     * @param rid 房间ID
     */
    public static List<RoomRequire> getListById(String rid) {
        List<RoomRequire> result = null;
        try {
            result = DataBaseHelper.getDbUtils().selector(RoomRequire.class).where("roomId", "=", rid)
                    .orderBy("orderNum", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveRequire(DbManager db, List<Require> requireList, String roomId) throws DbException {
        if (requireList != null && requireList.size() > 0) {
            for (Require r : requireList) {
                // Each template becomes a new RoomRequire carrying only roomId and requireName. A
                // null or empty list saves nothing.
                RoomRequire info = new RoomRequire();
                info.setRoomId(roomId);
                info.setRequireName(r.getRequireName());
                db.save(info);
            }
        }
    }

    public static void deleteById(DbManager db, String roomId) throws DbException {
        // Removes every requirement row of the room in one statement.
        db.delete(RoomRequire.class, WhereBuilder.b("roomId", "=", roomId));
    }
}
