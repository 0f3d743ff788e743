/*
 * Maps an identity-document row of T_IDENTITY through xUtils and also serves as a list item for a
 * multi-type adapter. The columns hold the document details, verification and scan flags, phone
 * number and image URLs. The key is set from outside because autoGen is false. The his flag and
 * the customer reference carry no @Column, so they live only in memory. getNewIdentity refreshes
 * an existing object in place from another instance.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 证件表：租客本人及同住人的身份信息。搜索结果里作为同住人（类型 5）的列表项。
 */
@Table(name = "T_IDENTITY")
public class Identity extends EntityBase implements MultiItemEntity {
    /**
     * 证件 id 由服务器分配（同步或保存租客后写回）
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    /**
     * The owning tenant is linked by its string id, so several identities (the principal and
     * co-residents) can share one tenantId.
     */
    @Column(name = "tenantId")
    private String tenantId;
    @Column(name = "identityCode")
    private String identityCode;
    @Column(name = "name")
    private String name;
    @Column(name = "gender")
    private int gender;
    @Column(name = "nation")
    private String nation;
    @Column(name = "brithDay")
    private String brithDay;
    @Column(name = "address")
    private String address;
    @Column(name = "verify")
    private int verify;
    /**
     * 1 为租客本人（联系人），0 为同住人
     */
    @Column(name = "contact")
    private int contact;
    @Column(name = "sortNo")
    private int sortNo;
    @Column(name = "scan")
    private int scan;
    @Column(name = "Tel")
    private String tel;
    @Column(name = "FrontImgUrl")
    private String frontImgUrl;
    @Column(name = "BehindImgUrl")
    private String behindImgUrl;
    /**
     * 非数据库字段：搜索结果中是否属于历史租客
     */
    private boolean his;
    public Customer customer;

    public void setId(int id) {
        this.id = id;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBrithDay() {
        return brithDay;
    }

    public void setBrithDay(String brithDay) {
        this.brithDay = brithDay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public int getContact() {
        return contact;
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getScan() {
        return scan;
    }

    public void setScan(int scan) {
        this.scan = scan;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFrontImgUrl() {
        return frontImgUrl;
    }

    public void setFrontImgUrl(String frontImgUrl) {
        this.frontImgUrl = frontImgUrl;
    }

    public String getBehindImgUrl() {
        return behindImgUrl;
    }

    public void setBehindImgUrl(String behindImgUrl) {
        this.behindImgUrl = behindImgUrl;
    }

    public boolean isHis() {
        return his;
    }

    public void setHis(boolean his) {
        this.his = his;
    }

    /**
     * 用另一个证件的内容更新本对象（id、租客和联系人标记保持不变），
     * 这样持有本对象的视图和列表不用替换它。
     */
    public void getNewIdentity(Identity identity) {
        // A null source is a no-op, so the object keeps its old content.
        if (identity == null) {
            return;
        }
        this.identityCode = identity.identityCode;
        this.name = identity.name;
        this.gender = identity.gender;
        this.nation = identity.nation;
        this.brithDay = identity.brithDay;
        this.address = identity.address;
        this.verify = identity.verify;
        this.scan = identity.scan;
        this.tel = identity.tel;
        this.frontImgUrl = identity.frontImgUrl;
        this.behindImgUrl = identity.behindImgUrl;
    }

    @Override
    public int getItemType() {
        // Returns the same constant for every instance, whatever contact holds, so a principal
        // tenant also gets the co-resident row type.
        return TYPE_HOUSEM_MATE;
    }
}
