/*
 * Holds the app's fixed string keys and small integer codes as static final fields; the class has
 * no methods and no state beyond these values. Each String field is a compile-time constant, so
 * the Java compiler copies its text into every class that reads it, and any class that uses a
 * constant must be recompiled after its value changes. Two keys match only if their string values
 * are equal. The field name and the class holding it play no part in that match.
 */
package brivario.project.rentalhouse.app.common;

public final class Constants {
    /**
     * Most keys in this block are the package prefix, then "common.Constants.", then a suffix. The
     * suffix is free text and need not equal the field name, so read the value, not the name, when
     * checking what a key is.
     */
    public static final String HouseAdd = "brivario.project.rentalhouse.app.common.Constants.HouseAdd";
    public static final String HouseUpdate = "brivario.project.rentalhouse.app.common.Constants.Update";
    public static final String HouseDelete = "brivario.project.rentalhouse.app.common.Constants.HouseDelete";
    public static final String RoomAdd = "brivario.project.rentalhouse.app.common.Constants.RoomAdd";
    public static final String RoomUpdate = "brivario.project.rentalhouse.app.common.Constants.RoomUpdate";
    public static final String RoomDelete = "brivario.project.rentalhouse.app.common.Constants.RoomDelete";
    public static final String OwnerAdd="brivario.project.rentalhouse.app.common.Constants.OwnerAdd";
    public static final String OwnerBillAdd="brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd";
    public static final String OwnerBillUpdate="brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate";
    public static final String OwnerBillDelete="brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete";
    public static final String OwnerBillPay="brivario.project.rentalhouse.app.common.Constants.OwnerBillPay";
    public static final String OwnerSort="brivario.project.rentalhouse.app.common.Constants.OwnerSort";
    public static final String CustomerAdd="brivario.project.rentalhouse.app.common.Constants.CustomerAdd";
    public static final String OwnerUpdate="brivario.project.rentalhouse.app.common.Constants.OwnerUpdate";
    public static final String OwnerDelete="brivario.project.rentalhouse.app.common.Constants.OwnerDelete";
    public static final String OwnerHDelete="brivario.project.rentalhouse.app.common.Constants.OwnerHDelete";
    public static final String OwnerRelet="brivario.project.rentalhouse.app.common.Constants.OwnerRelet";
    public static final String MeterPriceUpd="brivario.project.rentalhouse.app.common.Constants.MeterPriceUpd";
    public static final String MainMeterAdd="brivario.project.rentalhouse.app.common.Constants.MainMeterAdd";
    public static final String MainMeterUpd="brivario.project.rentalhouse.app.common.Constants.MainMeterUpd";
    public static final String MainMeterDel="brivario.project.rentalhouse.app.common.Constants.MainMeterDel";
    public static final String MainMeterReading="brivario.project.rentalhouse.app.common.Constants.MainMeterReading";
    public static final String MainMeterLogDel="brivario.project.rentalhouse.app.common.Constants.MainMeterLogDel";
    public static final String MainMeterLogUpd="brivario.project.rentalhouse.app.common.Constants.MainMeterLogUpd";
    public static final String MeterSmartAdd="brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd";
    public static final String MeterSmartUpd="brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd";
    public static final String MeterSmartDel="brivario.project.rentalhouse.app.common.Constants.MeterSmartDel";
    public static final String CustomerUpdate="brivario.project.rentalhouse.app.common.Constants.CustomerUpdate";
    public static final String CustomerDelete="brivario.project.rentalhouse.app.common.Constants.CustomerDelete";
    public static final String CustomerRelet="brivario.project.rentalhouse.app.common.Constants.CustomerRelet";
    public static final String BillAdd="brivario.project.rentalhouse.app.common.Constants.BillAdd";
    public static final String BillUpdate="brivario.project.rentalhouse.app.common.Constants.BillUpdate";
    public static final String BillDelete="brivario.project.rentalhouse.app.common.Constants.BillDelete";
    public static final String CustomerHistoryDelete="brivario.project.rentalhouse.app.common.Constants.CustomerHistoryDelete";
    public static final String CustomerUpdate_showInfo="brivario.project.rentalhouse.app.common.Constants.CustomerUpdate_showInfo";
    public static final String SDMerchantAdd="brivario.project.rentalhouse.app.common.Constants.SDMerchantAdd";
    public static final String SDMerchantUpd="brivario.project.rentalhouse.app.common.Constants.SDMerchantUpd";
    public static final String SDMerchantDel="brivario.project.rentalhouse.app.common.Constants.SDMerchantDel";
    public static final String SDCustomAdd="brivario.project.rentalhouse.app.common.Constants.SDCustomAdd";
    public static final String SDCustomDel="brivario.project.rentalhouse.app.common.Constants.SDCustomDel";
    public static final String RoomSDBindDel="brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel";
    public static final String RoomDoorPwdAdd="brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdAdd";
    public static final String RoomDoorPwdUpd="brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdUpd";
    public static final String RoomDoorPwdDel="brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel";
    public static final String RoomDoorCardDel="brivario.project.rentalhouse.app.common.Constants.RoomDoorCardDel";
    public static final String RoomDoorCardUpd="brivario.project.rentalhouse.app.common.Constants.RoomDoorCardUpd";

    public static final String NoticeSend="brivario.project.rentalhouse.app.common.Constants.NoticeSend";
    public static final String RoomDoorCardAdd="brivario.project.rentalhouse.app.common.Constants.RoomDoorCardAdd";
    public static final String RoomDoorKeyDel="brivario.project.rentalhouse.app.common.Constants.RoomDoorKeyDel";
    public static final String RoomDoorKeyUpd="brivario.project.rentalhouse.app.common.Constants.RoomDoorKeyUpd";
    public static final String RoomDoorKeyAdd="brivario.project.rentalhouse.app.common.Constants.RoomDoorKeyAdd";
    public static final String BillSent="brivario.project.rentalhouse.app.common.Constants.BillSent";
    public static final String BillRevoke="brivario.project.rentalhouse.app.common.Constants.BillRevoke";
    public static final String SDBindRooms="brivario.project.rentalhouse.app.common.Constants.SDBindRooms";
    public static final String SDBindRoom="brivario.project.rentalhouse.app.common.Constants.SDBindRoom";
    public static final String SDBindRoomDel="brivario.project.rentalhouse.app.common.Constants.SDBindRoomDel";
    public static final String BankaccountAdd="brivario.project.rentalhouse.app.common.Constants.BankaccountAdd";
    public static final String BankaccountDelete="brivario.project.rentalhouse.app.common.Constants.BankaccountDelete";
    public static final String BankAccountUpdate="brivario.project.rentalhouse.app.common.Constants.BankAccountUpdate";
    public static final String OnLineRentsPhoneOp="brivario.project.rentalhouse.app.common.Constants.OnLineRentsPhoneOp";
    public static final String BankaccountNumCopy="brivario.project.rentalhouse.app.common.Constants.BankaccountNumCopy";
    public static final String BankaccountNumUpdate="brivario.project.rentalhouse.app.common.Constants.BankaccountNumUpdate";
    public static final String CustomerSendBind="brivario.project.rentalhouse.app.common.Constants.CustomerSendBind";
    public static final String CustomerBindStatusChange="brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange";
    public static final String CustomerBind="brivario.project.rentalhouse.app.common.Constants.CustomerBind";
    public static final String BillSend="brivario.project.rentalhouse.app.common.Constants.BillSend";
    public static final String UnPayBillMark="brivario.project.rentalhouse.app.common.Constants.UnPayBillMark";
    public static final String UnCollectBillMark="brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark";
    public static final String CustomerChangeHouse="brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse";
    public static final String LeaseExpireTenantMark="brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark";
    public static final String LeaseExpireOwnerMark="brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark";
    public static final String SYNCHRODATA="brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA";
    public static final String WX_RETURN_APP="brivario.project.rentalhouse.app.common.Constants.WXReturnApp";
    /**
     * The keys from here through the copy-keys below use the "utils." prefix instead of
     * "common.Constants.". The prefix is only text inside the value, so it links none of these
     * keys to a utils package.
     */
    public static final String ACCESS_COARSE_LOCATION="brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION";
    public static final String CALL_PHONE="brivario.project.rentalhouse.app.utils.CALL_PHONE";
    public static final String CAMERA="brivario.project.rentalhouse.app.utils.CAMERA";
    public static final String MULTI_PERMISSION="brivario.project.rentalhouse.app.utils.MULTI_PERMISSION";
    public static final String READ_CONTACTS="brivario.project.rentalhouse.app.utils.READ_CONTACTS";
    public static final String WRITE_CONTACTS="brivario.project.rentalhouse.app.utils.WRITE_CONTACTS";
    public static final String WRITE_EXTERNAL_STORAGE="brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE";
    public static final String READ_WRITE_CONTACTS="brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS";
    public static final String READ_WRITE_CONTACTS_FAILED="brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED";
    public static final String READ_CONTACTS_FAILED="brivario.project.rentalhouse.app.utils.READ_CONTACTS_FAILED";
    public static final String CAMERA_WRITE_EXTERNAL_STORAGE="brivario.project.rentalhouse.app.utils.CAMERA_WRITE_EXTERNAL_STORAGE";
    public static final String IDCardVerify="brivario.project.rentalhouse.app.common.Constants.IDCardVerify";
    public static final String IDCardSuccess="brivario.project.rentalhouse.app.common.Constants.IDCardSuccess";
    public static final String ANIMATION_END="brivario.project.rentalhouse.app.utils.ANIMATION_END";
    public static final String GestureSet="brivario.project.rentalhouse.app.common.Constants.GestureSet";
    /**
     * This value carries a "landlord." prefix. As with the other keys, only the full string counts
     * when keys are compared.
     */
    public static final String FDHLOADOK="brivario.project.rentalhouse.app.landlord.FDHLOADOK";
    public static final String BillLateFeeSet="brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet";
    public static final String BillPrint="brivario.project.rentalhouse.app.common.Constants.BillPrint";
    public static final String FeeTempUpdate="brivario.project.rentalhouse.app.common.Constants.FeeTempUpdate";
    public static final String FeeTempDelete="brivario.project.rentalhouse.app.common.Constants.FeeTempDelete";
    public static final String FeeTempAdd="brivario.project.rentalhouse.app.common.Constants.FeeTempAdd";
    /**
     * These keys and the ones in the later "fragment.me.common.Constants." block carry a longer
     * prefix. Compare them by their exact value, not by the pattern the other keys follow.
     */
    public static final String OnlineOpenGuideClose=  "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineOpenGuideClose";
    public static final String OnlineOpenGuideBind=  "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineOpenGuideBind";
    public static final String OnlineRentsOpen=  "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen";
    public static final String OnlineBankUpdate=  "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineBankUpdate";
    public static final String PaySuccess = "brivario.project.rentalhouse.app.common.Constants.PaySuccess";
    public static final String PayFailure = "brivario.project.rentalhouse.app.common.Constants.PayFailure";
    public static final String PayError = "brivario.project.rentalhouse.app.common.Constants.PayError";
    public static final String PayComplete = "brivario.project.rentalhouse.app.common.Constants.PayComplete";
    public static final String AcceptBroadcast="brivario.project.rentalhouse.app.common.Constants.AcceptBroadcast";
    public static final String AliPayVerifyPhone="brivario.project.rentalhouse.app.common.Constants.AliPayVerifyPhone";
    public static final String BindAlipay="brivario.project.rentalhouse.app.common.Constants.BindAlipay";
    public static final String UserInfoUpdate="brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate";
    public static final String CheckNewsMsg=    "brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckNewsMsg";
    public static final String CheckRomMsg=    "brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckRomMsg";
    public static final String AMapSuccess=    "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess";
    public static final String AMapFaile=    "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile";
    public static final String AuthWbBack =  "brivario.project.rentalhouse.app.common.Constants.AuthWbBack";
    public static final String AuthDel =  "brivario.project.rentalhouse.app.common.Constants.AuthDel";
    public static final String AuthSetDefault =  "brivario.project.rentalhouse.app.common.Constants.AuthSetDefault";
    public static final String AuthSuccess =  "brivario.project.rentalhouse.app.common.Constants.AuthSuccess";
    public static final String ABookInMark =  "brivario.project.rentalhouse.app.common.Constants.ABookInMark";
    public static final String ABookOutMark =  "brivario.project.rentalhouse.app.common.Constants.ABookOutMark";
    public static final String AbookCreditAdd =  "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd";
    public static final String AbookCreditUpdate =  "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate";
    public static final String AbookCreditDelete =  "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete";
    public static final String BillToAccount =  "brivario.project.rentalhouse.app.common.Constants.BillToAccount";
    public static final String BillToAccountOp =  "brivario.project.rentalhouse.app.common.Constants.BillToAccountOp";
    public static final String BillToHold =  "brivario.project.rentalhouse.app.common.Constants.BillToHold";
    public static final String BatchFeeAddUpd =  "brivario.project.rentalhouse.app.common.Constants.BatchFeeAddUpd";
    public static final String ActivityImageLoadSuccess = "brivario.project.rentalhouse.app.common.Constants.ActivityImageLoadSuccess";

    /**
     * The int fields in this class use the values 1 through 7 and 10 through 14, and no two of
     * them share a value. Keep new codes apart from these if they might be compared against the
     * same int.
     */
    public static final int BLUE_TOOTH_CONNECT_FAIL = 14;
    public static final int POINT_STATE_NORMAL = 10;
    public static final int POINT_STATE_SELECTED = 11;
    public static final int BLUE_TOOTH_CONNECT_SUCCESS = 13;

    public static final int POINT_STATE_WRONG = 12;

    /**
     * ADD through SORT take the consecutive values 1 to 6, and UNBIND below continues at 7. A new
     * operation code that does not collide with them would begin at 8.
     */
    public static final int ADD = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;
    public static final int QUERY = 4;
    public static final int SETTOP = 5;
    public static final  int SORT = 6;
    /**
     * This String key sits among the int operation codes, but it is an ordinary key like those
     * above.
     */
    public static final String ExpireGroupChange = "brivario.project.rentalhouse.app.common.Constants.ExpireGroupChange";
    public static final int UNBIND = 7;
    public static final String ContractChangeSyn= "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn";
    public static final String ContractChangeAgain= "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain";
    public static final String ContractSyncComplete= "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete";
    public static final String ContractTemplateDel= "brivario.project.rentalhouse.app.common.Constants.ContractTemplateDel";
    public static final String ContractTemplateUpd= "brivario.project.rentalhouse.app.common.Constants.ContractTemplateUpd";
    public static final String ContractCustomerSign = "brivario.project.rentalhouse.app.common.Constants.ContractCustomerSign";
    public static final String ContractLessorSign = "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign";
    public static final String ContractPreNext = "brivario.project.rentalhouse.app.common.Constants.ContractPreNext";
    public static final String UploadGetAuthFaulure = "brivario.project.rentalhouse.app.common.Constants.UploadGetAuthFaulure";
    public static final String UploadFailed = "brivario.project.rentalhouse.app.common.Constants.UploadFailed";
    public static final String UploadSucceed = "brivario.project.rentalhouse.app.common.Constants.UploadSucceed";
    public static final String UploadProgress = "brivario.project.rentalhouse.app.common.Constants.UploadProgress";
    public static final String UploadOK = "brivario.project.rentalhouse.app.common.Constants.UploadProgess";
    public static final String UploadAll = "brivario.project.rentalhouse.app.common.Constants.UploadAll";
    public static final String SYN_REFRESH = "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH";
    public static final String GET_WX_CODE = "brivario.project.rentalhouse.app.common.Constants.GetWxCode";


    public static final String CancelOrder = "brivario.project.rentalhouse.app.common.Constants.CancelOrder";
    public static final String CancelLeaseContract = "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract";
    public static final String DelLeaseContract = "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract";
    public static final String ModifyLeaseContract = "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract";
    public static final String UploadApkProgress = "brivario.project.rentalhouse.app.common.Constants.UploadApkProgress";
    public static final String NETERROR = "brivario.project.rentalhouse.app.common.Constants.NETERROR";
    public static final String AddCustomerIdentity = "brivario.project.rentalhouse.app.common.Constants.AddCustomerIdentity";
    public static final String DelCustomerIdentity = "brivario.project.rentalhouse.app.common.Constants.DelCustomerIdentity";
    public static final String ChangeCustomerIdentity = "brivario.project.rentalhouse.app.common.Constants.ChangeCustomerIdentity";
    public static final String SetCustomerIdentity = "brivario.project.rentalhouse.app.common.Constants.SetCustomerIdentity";
    public static final String FdhCount = "brivario.project.rentalhouse.app.common.Constants.FdhCount";
}
