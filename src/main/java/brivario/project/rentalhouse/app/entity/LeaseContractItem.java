/*
 * Summarises one lease contract as an entry of a multi-type list; Gson fills the fields from JSON,
 * and a few methods derive list state from them. getStatus reports a raw status of 1 as 2 once the
 * tenant account is bound. isNoticeTenant and isLandLordSign instead read the raw Status field and
 * the sign-time strings directly. getItemType always returns TYPE_ELEC, so every instance carries
 * that item type.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

public class LeaseContractItem extends EntityBase implements MultiItemEntity {

    /**
     * TenantId ： 房客账号（手机或邮箱，已绑定）
     * CancelTime: 合同终止时间
     * LandLordSignTime : 房东签约时间
     * TenantSignTime: 房客签约时间
     * TenantAuthentication：房客是否绑定账号
     * OprationTime：合同创建时间
     */
    private int LeaseContractId;
    private String ContractNO;
    private String HouseName;
    private String RoomName;
    private String TenantId;
    private String TenantName;
    private String TenantTel;
    private int Status;
    private String ViewPDFUrl;
    private String DownloadPDFUrl;
    private String OprationTime;
    private String CancelTime;
    private String LandLordSignTime;
    private String TenantSignTime;
    private int TenantAuthentication;
    private int IsOwner;


    public static LeaseContractItem objectFromData(String str) {
        return new Gson().fromJson(str, LeaseContractItem.class);
    }

    public int getLeaseContractId() {
        return LeaseContractId;
    }

    public void setLeaseContractId(int LeaseContractId) {
        this.LeaseContractId = LeaseContractId;
    }

    public String getContractNO() {
        return ContractNO;
    }

    public void setContractNO(String ContractNO) {
        this.ContractNO = ContractNO;
    }

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String HouseName) {
        this.HouseName = HouseName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }

    public String getTenantTel() {
        return TenantTel;
    }

    public void setTenantTel(String TenantTel) {
        this.TenantTel = TenantTel;
    }

    /**
     * Only this getter applies the remap: the stored field stays 1, and the other methods in this
     * class read the field rather than this getter.
     */
    public int getStatus() {
        //状态1且房客已绑定账号时按状态2返回
        if (Status == 1 && TenantAuthentication == 1)
            return 2;
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getViewPDFUrl() {
        return ViewPDFUrl;
    }

    public void setViewPDFUrl(String ViewPDFUrl) {
        this.ViewPDFUrl = ViewPDFUrl;
    }

    public String getDownloadPDFUrl() {
        return DownloadPDFUrl;
    }

    public void setDownloadPDFUrl(String downloadPDFUrl) {
    }

    public String getOprationTime() {
        return OprationTime;
    }

    public void setOprationTime(String oprationTime) {
        OprationTime = oprationTime;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

    public String getLandLordSignTime() {
        return LandLordSignTime;
    }

    public void setLandLordSignTime(String landLordSignTime) {
        LandLordSignTime = landLordSignTime;
    }

    public String getTenantSignTime() {
        return TenantSignTime;
    }

    public void setTenantSignTime(String tenantSignTime) {
        TenantSignTime = tenantSignTime;
    }

    public int getTenantAuthentication() {
        return TenantAuthentication;
    }

    public void setTenantAuthentication(int tenantAuthentication) {
        TenantAuthentication = tenantAuthentication;
    }

    /**
     * True when the raw Status is 1, or when it is 2 and TenantSignTime is null or empty. Because
     * it reads the field, a record with Status 1 and TenantAuthentication 1 returns true here even
     * though getStatus reports 2.
     */
    public boolean isNoticeTenant() {
        return Status == 1 || (Status == 2 && TextUtils.isEmpty(TenantSignTime));
    }

    /**
     * True only for a raw Status of 2 with no LandLordSignTime. For Status 1 with a bound tenant
     * it is false, although getStatus gives 2 for that record.
     */
    public boolean isLandLordSign() {
        return Status == 2 && TextUtils.isEmpty(LandLordSignTime);
    }

    @Override
    public int getItemType() {
        return TYPE_ELEC;
    }

    /**
     * Only an IsOwner of 1 reads as true.
     */
    public boolean getIsOwner() {
        return IsOwner == 1;
    }

    public void setIsOwner(int IsOwner) {
        this.IsOwner = IsOwner;
    }
}
