/*
 * Maps one recipient row of T_NOTICECUSTOMER that joins a notice id to a customer id and a tenant
 * id, with a read time and an integer status. Every column is only written here, through setters.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 消息的接收租客及阅读状态。
 */
@Table(name = "T_NOTICECUSTOMER")
public class NoticeCustomer extends EntityStrBase {
    @Column(name = "noticeId")
    private String noticeId;
    @Column(name = "customerId")
    private String customerId;
    @Column(name = "tenantId")
    private String tenantId;
    @Column(name = "readTime")
    private String readTime;
    @Column(name = "status")
    private int status;
    /**
     * 非数据库字段
     */
    public Customer customer;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
