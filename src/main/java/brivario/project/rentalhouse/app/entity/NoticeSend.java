/*
 * Maps one row of T_NoticeSend, with eight columns for the two ids, the tenant group name, the
 * send time and the message texts title, first, remark and inscribe. The two lists at the end are
 * plain public fields, not columns. They are therefore not saved with the row and are null until
 * assigned.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 微信公众平台消息发送记录
 */
@Table(name = "T_NoticeSend")
public class NoticeSend extends EntityBase {

    /**
     * Primary key assigned by the caller, since autoGen is false.
     */
    @Column(name = "NoticeSendId", isId = true, autoGen = false)
    private int noticeSendId;

    /**
     * This column has a setter but no getter in this class.
     */
    @Column(name = "WeChatNoticeId")
    private int weChatNoticeId;

    @Column(name = "TenantGroupName")
    private String tenantGroupName;

    /**
     * Kept as a String, not a date type, so no parsing or format check happens here.
     */
    @Column(name = "SendTime")
    private String sendTime;

    @Column(name = "Title")
    private String title;

    @Column(name = "First")
    private String first;

    @Column(name = "Remark")
    private String remark;

    @Column(name = "Inscribe")
    private String inscribe;

    public void setWeChatNoticeId(int weChatNoticeId) {
        this.weChatNoticeId = weChatNoticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInscribe() {
        return inscribe;
    }

    public void setInscribe(String inscribe) {
        this.inscribe = inscribe;
    }

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public void setNoticeSendId(int noticeSendId) {
        this.noticeSendId = noticeSendId;
    }

    public String getTenantGroupName() {
        return tenantGroupName;
    }

    public void setTenantGroupName(String tenantGroupName) {
        this.tenantGroupName = tenantGroupName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Neither list is initialised, so callers must check for null before iterating.
     */
    public List<NoticeSendTenant> noticeSendTenants;

    public List<NoticeSendDetail> noticeSendDetails ;
}
