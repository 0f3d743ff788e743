/*
 * Maps a message row of T_Notice under EntityStrBase, with title, content, send time and a long
 * orderNum that are only written here. Its recipients travel in noticeCustomerList.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 发给租客的消息。
 */
@Table(name = "T_Notice")
public class Notice extends EntityStrBase {
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "sendTime")
    private String sendTime;
    @Column(name = "orderNum")
    private long orderNum;
    /**
     * 非数据库字段：接收的租客
     */
    public List<NoticeCustomer> noticeCustomerList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
