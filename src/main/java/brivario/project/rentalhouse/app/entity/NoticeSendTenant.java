/*
 * Maps one recipient row in T_NoticeSendTenant, tied to its send record by noticeSendId. Besides
 * the tenant id it stores the house, room and tenant names as plain text. That way a row can be
 * shown without looking up the house or tenant.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 微信通知发送记录的接收租客及发送状态。
 */
@Table(name = "T_NoticeSendTenant")
public class NoticeSendTenant implements Serializable {
    /**
     * The key is generated on insert; the record is found through noticeSendId and tenantId
     * instead.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "NoticeSendId")
    private int noticeSendId;
    @Column(name = "TenantId")
    private String tenantId;
    /**
     * These names are text copies taken when the row is written. Later renames of the house, room
     * or tenant do not change them.
     */
    @Column(name = "HouseName")
    private String houseName;
    @Column(name = "RoomName")
    private String roomName;
    @Column(name = "TenantName")
    private String tenantName;
    /**
     * 1 发送成功，0 失败
     */
    @Column(name = "Status")
    private int status;

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public void setNoticeSendId(int noticeSendId) {
        this.noticeSendId = noticeSendId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
