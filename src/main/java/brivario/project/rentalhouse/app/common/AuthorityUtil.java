/*
 * Answers permission checks against an in-memory list of "module_right" keys built from the
 * UserRight rows in the local database. haveAuthority builds the list on first use through
 * initAuthority, and an access type of 0 grants everything without consulting it. Once the list
 * exists haveAuthority never rebuilds it, so initAuthority must be called again for changed rights
 * to take effect.
 */
package brivario.project.rentalhouse.app.common;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.entity.UserRight;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class AuthorityUtil {
    /**
     * Module names; each forms the part of a key before the underscore.
     */
    public final static String AccountBook = "AccountBook";
    public final static String AccountBookIn = "AccountBookIn";
    public final static String AccountBookOut = "AccountBookOut";
    public final static String OnlineRent = "OnlineRent";
    public final static String Tenant = "Tenant";
    public final static String Contract = "Contract";
    public final static String House = "House";
    public final static String Room = "Room";
    public final static String Memo = "Memo";
    public final static String Bill = "Bill";
    public final static String OwnerBill = "OwnerBill";
    public final static String Owner = "Owner";
    public final static String Collection_Account = "Collection_Account";
    public final static String Notice = "Notice";
    public final static String BillTemplate = "BillTemplate";

    /**
     * Right codes; initAuthority adds one key per character of a stored right string, so a code
     * longer than one character would never match.
     */
    public final static String R = "R";
    public final static String A = "A";
    public final static String D = "D";
    public final static String L = "L";
    public final static String E = "E";
    public final static String P = "P";
    public final static String C = "C";
    public final static String S = "S";
    public final static String V = "V";
    public final static String T = "T";
    public final static String Y = "Y";

    /**
     * Shared static list, null until the first initAuthority call.
     */
    public static List<String> authorityList ;
    //根据组名判断是否有该权限
    public static boolean haveAuthority(String model, String right){
        if(Config.getAccessType() == 0){
            return true;
        }

        if(authorityList == null){
            initAuthority();
        }

        // For module House and right A the lookup key is "House_A".
        String str = model + "_" + right;
        if(authorityList.contains(str)){
            return true;
        }
        return false;
    }

    public static void initAuthority(){
        if(authorityList == null){
            authorityList = new ArrayList<>();
        }

        // With no access token or access type 0 the method returns before clearing, so a list
        // built earlier is kept as it was.
        if(StringUtils.isEmpty(Config.getAccessToken()) || Config.getAccessType() == 0){
            return;
        }

        authorityList.clear();

        try {
            // A DbException stops the rebuild, leaving the list empty or holding only the keys
            // added before the failure.
            List<UserRight> lstUserRight = DataBaseHelper.getDbUtils().findAll(UserRight.class);

            if(lstUserRight != null && lstUserRight.size() > 0){
                for(UserRight userRight: lstUserRight){
                    String model = userRight.getModelName();
                    String right = userRight.getModelRight();
                    if(!StringUtils.isEmpty(right)){
                        for(int i=0; i<right.length(); i++){
                            // A right string "RA" for module Room adds "Room_R" and "Room_A"; rows
                            // with an empty right add nothing.
                            authorityList.add(model + "_" + right.charAt(i));
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
