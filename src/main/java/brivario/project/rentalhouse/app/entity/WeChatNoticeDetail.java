/*
 * Row type for the xUtils table T_WeChatNoticeDetail. Each row holds one item of a WeChat notice
 * template (a display name, a key, a value and a value type) and points at its template through
 * weChatNoticeId. The database assigns id itself, and the class exposes no accessor for it.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 微信通知模板的各项内容。同步和保存时用 setWeChatNoticeDetailId 写入所属模板的 id，
 * 查询和提交时由 getWeChatNoticeId 读出。
 */
@Table(name = "T_WeChatNoticeDetail")
public class WeChatNoticeDetail implements Serializable {
    /**
     * Filled in by xUtils on insert because autoGen is set, so a new row can leave it at 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * 所属微信通知模板的 id
     */
    @Column(name = "WeChatNoticeId")
    private int weChatNoticeId;
    @Column(name = "ViewName")
    private String viewName;
    @Column(name = "KeyName")
    private String keyName;
    @Column(name = "Data")
    private String data;
    /**
     * 0、1 文本，2 日期，3 日期时间
     */
    @Column(name = "Type")
    private int type;

    public int getWeChatNoticeId() {
        return weChatNoticeId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getKeyName() {
        return keyName;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The only setter of weChatNoticeId, which is the field getWeChatNoticeId returns.
     */
    public void setWeChatNoticeDetailId(int weChatNoticeId) {
        this.weChatNoticeId = weChatNoticeId;
    }
}
