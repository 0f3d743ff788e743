/*
 * Gson TypeToken subclass that captures the generic type List<RoomIdleDetail>, so the activity can
 * deserialize the report array into typed elements.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import brivario.project.rentalhouse.app.entity.RoomIdleDetail;

class RoomIdleDetailListType extends TypeToken<List<RoomIdleDetail>> {
    final IdleReportDetailActivity activity;

    RoomIdleDetailListType(IdleReportDetailActivity con) {
        activity = con;
    }
}
