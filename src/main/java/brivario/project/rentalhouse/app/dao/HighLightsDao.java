/*
 * Reads room highlight links and the highlight catalogue, and writes a room's links as copies of
 * highlight names. Room links are RoomHighLights rows keyed by roomId, and HighLights is the full
 * catalogue sorted by orderNum.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.RoomHighLights;

public class HighLightsDao {

	/**
	 * 获取 room_id关联的房间亮点
	 */
	public static List<RoomHighLights> getListById(String room_id) {
		List<RoomHighLights> list = null;
		try {
			// orderBy with false sorts ascending by orderNum. The list stays null if the query
			// throws.
			list =  DataBaseHelper.getDbUtils().selector(RoomHighLights.class).where("roomId","=",room_id).orderBy("orderNum",false).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Adds one row per highlight, holding only the room id and name. Existing rows are kept, so
	 * calling deleteById first replaces the set. A null or empty list writes nothing.
	 */
	public static void saveHighLights(DbManager db, List<HighLights> highLights, String roomId) throws DbException {
		if(highLights!=null&&highLights.size()>0) {
			for(HighLights l :highLights){
				RoomHighLights r = new RoomHighLights();
				r.setRoomId(roomId);
				r.setLightName(l.getHighLightName());
				db.save(r);
			}
		}
	}

	public static void deleteById(DbManager db, String roomId) throws DbException {
		db.delete(RoomHighLights.class, WhereBuilder.b("roomId", "=", roomId));
	}

	/**
	 * 获取所有对象集合
     */
	public static List<HighLights> getList() {
		List<HighLights> list = null;
		try {
			list = DataBaseHelper.getDbUtils().selector(HighLights.class).orderBy("orderNum",false).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
