/*
 * Maps one content entry in T_NoticeSendDetail. Each entry names a view and a key and carries a
 * data string, and entries are grouped by noticeSendId.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 微信通知发送记录的各项内容。
 */
@Table(name = "T_NoticeSendDetail")
public class NoticeSendDetail implements Serializable {
    /**
     * The database generates the key on insert, so there is no setter. Two entries with identical
     * content still get distinct rows.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "NoticeSendId")
    private int noticeSendId;
    @Column(name = "ViewName")
    private String viewName;
    /**
     * keyName can only be set, so code reads entries through viewName and data.
     */
    @Column(name = "KeyName")
    private String keyName;
    @Column(name = "Data")
    private String data;

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public void setNoticeSendId(int noticeSendId) {
        this.noticeSendId = noticeSendId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
