/*
 * Maps a message template to the xUtils table T_WeChatNotice and can also travel through Java
 * serialization, for example in an Intent extra. Only the annotated fields become columns.
 * weChatNoticeDetails has no @Column, so it is not stored in this table and must be filled
 * separately.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 微信消息模板
 */
@Table(name = "T_WeChatNotice")
public class WeChatNotice implements Serializable {
    /**
     * autoGen = false means the database does not generate the key. The value set through
     * setWeChatNoticeId is stored as-is, so it must be set before saving.
     */
    @Column(name = "WeChatNoticeId", isId = true, autoGen = false)
    private int id;

    @Column(name = "Title")
    private String title;

    @Column(name = "First")
    private String first;

    @Column(name = "Remark")
    private String remark;

    @Column(name = "Inscribe")
    private String inscribe;

    /**
     * The value is stored as a plain int; its meaning is not interpreted here.
     */
    @Column(name = "Type")
    private int type;

    /**
     * This field takes part in Java serialization, so its list and every WeChatNoticeDetail in it
     * must be serializable or writing the object throws NotSerializableException.
     */
    public List<WeChatNoticeDetail> weChatNoticeDetails;

    /**
     * The accessor is named after the column, not the field id.
     */
    public int getWeChatNoticeId() {
        return id;
    }

    public void setWeChatNoticeId(int id) {
        this.id = id;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
