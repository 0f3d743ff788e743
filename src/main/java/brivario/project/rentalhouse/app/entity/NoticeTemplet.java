/*
 * Maps a reusable message template in T_NoticeTemplet under EntityStrBase. It has a title, body
 * text and a long orderNum, all readable and writable. The title and content are strings, like the
 * fields of the same name on Notice.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息模板。
 */
@Table(name = "T_NoticeTemplet")
public class NoticeTemplet extends EntityStrBase {
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "orderNum")
    private long orderNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
