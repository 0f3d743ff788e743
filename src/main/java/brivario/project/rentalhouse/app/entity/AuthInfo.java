/*
 * Holds real-name verification data for a person or company, filled from JSON by objectFromData
 * with field names matching JSON keys under Gson's default naming. Personal details (name,
 * identity code, phone, verify code) sit beside company details (name, code, corporate
 * representative), along with status, counts and several URLs. Two getters derive values:
 * getStatusDesc supplies fallback text, and isShowBuy tests ContractCount.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

public class AuthInfo extends EntityBase {
    /**
     * The PATH_ and TYPE_ constants reuse the values 0 and 1, so a value alone does not say which
     * group it belongs to. Nothing in this class checks Path or Type against them.
     */
    public static final  int PATH_LANDLOAD = 0,PATH_TENANT = 1, TYPE_SINGLE = 0,  TYPE_COMPANY = 1;

    private String RealName;
    private int Type;
    private String IdentityCode;
    private String Phone;
    private String VerifyCode;
    private String CompanyName;
    private String CompanyCode;
    private String CorporateIdCard;
    private String CorporateName;
    private String TenantId;
    private int Status;
    private int Path;
    private int ContractCount;
    private int AuthenticationCount;
    private int AuthCount;
    private String AuthUrl;
    //合同审核ID
    private int ContractAuthenticationId;
    private int DefaultSign;

      /**
       * Parses one JSON object into a new instance. Missing int keys stay 0, which equals
       * PATH_LANDLOAD and TYPE_SINGLE, so an absent Path or Type reads as those.
       */
      public static AuthInfo objectFromData(String str) {

        return new Gson().fromJson(str, AuthInfo.class);
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getPath() {
        return Path;
    }

    public void setPath(int path) {
        Path = path;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getIdentityCode() {
        return IdentityCode;
    }

    public void setIdentityCode(String identityCode) {
        IdentityCode = identityCode;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getVerifyCode() {
        return VerifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        VerifyCode = verifyCode;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(String companyCode) {
        CompanyCode = companyCode;
    }

    public String getCorporateName() {
        return CorporateName;
    }

    public void setCorporateName(String corporateName) {
        CorporateName = corporateName;
    }

    public String getCorporateIdCard() {
        return CorporateIdCard;
    }

    public void setCorporateIdCard(String corporateIdCard) {
        CorporateIdCard = corporateIdCard;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public String getSignUrl() {
        return SignUrl;
    }

    public void setSignUrl(String signUrl) {
        SignUrl = signUrl;
    }

    private String SignUrl;

    public int getContractCount() {
        return ContractCount;
    }

    public void setContractCount(int contractCount) {
        ContractCount = contractCount;
    }

    public int getAuthenticationCount() {
        return AuthenticationCount;
    }

    public int getAuthCount() {
        return AuthCount;
    }

    public void setAuthCount(int authCount) {
        AuthCount = authCount;
    }

    public void setAuthenticationCount(int authenticationCount) {
        AuthenticationCount = authenticationCount;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    /**
     * url1 and url2 are lowercase, so Gson matches them to lowercase url1 and url2 keys, unlike
     * the capitalised fields.
     */
    private String url1;
    private String url2;

    public String getAuthUrl() {
        return AuthUrl;
    }

    public void setAuthUrl(String authUrl) {
        AuthUrl = authUrl;
    }

    /**
     * Returns the stored text, or "未提交实名资料" when it is null or empty. The fallback is not written
     * back to StatusDesc.
     */
    public String getStatusDesc() {
        return TextUtils.isEmpty(StatusDesc)?"未提交实名资料":StatusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        StatusDesc = statusDesc;
    }

    private String StatusDesc;

    public int getContractAuthenticationId() {
        return ContractAuthenticationId;
    }

    public void setContractAuthenticationId(int contractAuthenticationId) {
        ContractAuthenticationId = contractAuthenticationId;
    }

    public int getDefaultSign() {
        return DefaultSign;
    }

    public void setDefaultSign(int defaultSign) {
        DefaultSign = defaultSign;
    }

    /**
     * True only when ContractCount is 0, which includes the case where the JSON had no
     * ContractCount key. A count of 3 gives false, and so does any negative count.
     */
    public boolean isShowBuy() {
        return ContractCount==0;
    }


}
