/*
 * Lets the user add, edit or delete one payee account (bank card, WeChat, Alipay or other) and
 * link it to houses. The account type chooses which input group is shown, which fields are checked
 * and which fields are saved. Saving or deleting runs a UserApi call on a worker thread, then
 * mirrors the change through UserDao. The result is posted to a main-thread Handler, which
 * broadcasts the change and closes the screen. Accounts marked online must first pass a
 * verification-code popup, whose callback supplies the phone number and code that the API calls
 * read from fields. A camera scan or a broadcast can fill in the card number and bank name.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dravolio.enterprise.cardscan.activity.BankScanActivity;
import com.hjq.permissions.XXPermissions;
import com.yunmai.cc.bank.card.vo.BankCardInfo;

import java.io.Serializable;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ContentWithSpaceEditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.VerifyCodePopView;
import brivario.project.rentalhouse.app.common.Constants;

public class BankAccountAddActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners, dialogs and threads below can reach the activity as a
     * Context without qualifying `this`.
     */
    Context mContext=this;

    /**
     * 获取验证码的手机号
     */
    private String mobileNum = "";
    /**
     * Stays empty unless the verification popup's callback sets it; every add, update and delete
     * call sends whatever value it holds at that moment.
     */
    private String verifyCode = "";
    // bankAccount 与 isEdit 来源于列表
    // 外部传入
    private BankAccount bankAccount;
    private boolean aboutAll; // true 说明是整个帐户选择的
    private List<House> currHouses; // 选择的那些房屋， 从数据库中加载
    private int bankType; // 帐户类型  帐户的id : 其他=0,银行=1,微信=2,支付宝=3;

    private boolean isEdit; // true 表示修改银行帐户
    /**
     * Taken from the launching intent. It decides whether the online toggle row is shown for bank
     * cards and is passed to the add and update API calls.
     */
    private boolean isOnline;

    private FrameLayout frContent;
    // 银行卡
    private LinearLayout llBank;
    private EditText etBankAccountOwner;
    private ContentWithSpaceEditText etBankAccountNum;
    private EditText etBankAccountBankName;
    private EditText etBankAccountBankBranchName;
    // 微信
    private LinearLayout llWechat;
    private EditText etBankAccountWechat;
    // 支付宝
    private LinearLayout llAlipay;
    private EditText etBankAccountAlipay;
    // 备注
    private EditText etBankAccountRemark;

    private LinearLayout ll_about_house_layout;
    private LinearLayout ll_about_house;
    private LinearLayout ll_online;
    private TextView tv_about_house;
    private ToggleButton tb_online;

    private ImageView iv_bank;

    private ImageView iv_bank_scan;

    private TextView tvDelete;

    /**
     * Holds the verification popup that is currently shown, so the Handler can dismiss it after a
     * successful call.
     */
    private VerifyCodePopView verifyCodePopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_add);
        // The launching intent must carry an extras bundle. A missing "bankAccount" parcel means a
        // new account is being created, and every later null check on bankAccount tells add mode
        // from edit mode.
        Intent intent = getIntent();
        bankAccount =  (BankAccount)intent.getExtras().getParcelable("bankAccount");
        // Defaults to the bank-card type (1). In edit mode initView replaces it with the stored
        // account's own type.
        bankType = intent.getIntExtra("bankType",1);
        isEdit = intent.getBooleanExtra("isEdit", false);
        isOnline = intent.getBooleanExtra("isOnline", isOnline);
        mobileNum=intent.getStringExtra("mobileNum");
        // initHead runs before initView because initView changes the title to the "update" text
        // when an account is passed in; the reverse order would leave the "add" title in place.
        initHead();
        initView();
        // Runs after initView because it writes into tv_about_house, which initView looks up.
        loadHouse();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bank_add);
        btn_head_right.setText(R.string.save);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * Looks up the houses already bound to the edited account's id and shows their names. If
     * nothing is bound, or the screen is in add mode, currHouses stays null and the label keeps
     * its layout text.
     */
    private void loadHouse() {
        if(bankAccount !=null){
            currHouses = HouseDao.getHouseListByBankId(bankAccount.getBankId());
            if(currHouses != null && currHouses.size()> 0){
                // Each name is followed by ", ", so houses "A" and "B" build "A, B, " before
                // StringUtils.toStr is applied.
                String houseNamestr="";
                for (House house : currHouses) {
                    houseNamestr += house.getHouseName() + ", ";
                }
                tv_about_house.setText(StringUtils.toStr(houseNamestr));
            }
        }
    }

    private void initView(){
        frContent = (FrameLayout)findViewById(R.id.fr_content);
        llBank = (LinearLayout)findViewById(R.id.ll_bank);
        etBankAccountOwner = (EditText)findViewById(R.id.et_bank_account_owner);
        etBankAccountNum = (ContentWithSpaceEditText) findViewById(R.id.et_bank_account_num);
        etBankAccountBankName = (EditText)findViewById(R.id.et_bank_account_bank_name);
        etBankAccountBankBranchName = (EditText)findViewById(R.id.et_bank_account_bank_branch_name);
        llWechat = (LinearLayout)findViewById(R.id.ll_wechat);
        etBankAccountWechat = (EditText)findViewById(R.id.et_bank_account_wechat);
        llAlipay = (LinearLayout)findViewById(R.id.ll_alipay);
        etBankAccountAlipay = (EditText)findViewById(R.id.et_bank_account_alipay);
        etBankAccountRemark = (EditText)findViewById(R.id.et_bank_account_remark);
        ll_about_house_layout = (LinearLayout) findViewById(R.id.ll_about_house_layout);
        ll_about_house = (LinearLayout) findViewById(R.id.ll_about_house);
        ll_online = (LinearLayout) findViewById(R.id.ll_online);
        tv_about_house = (TextView) findViewById(R.id.tv_about_house);
        tb_online = (ToggleButton) findViewById(R.id.tb_online);
        iv_bank = (ImageView) findViewById(R.id.iv_bank);
        iv_bank_scan = (ImageView) findViewById(R.id.iv_bank_scan);
        tvDelete = findViewById(R.id.tv_delete);

        // 如果是新建，那么与房屋的绑定关系就无所谓
        if(!isEdit){
            // The house-binding row is shown only when the caller sets the edit flag.
            ll_about_house_layout.setVisibility(View.GONE);
        }else{
            ll_about_house_layout.setVisibility(View.VISIBLE);
        }
        ll_about_house.setOnClickListener(onClickListener);
        if(bankAccount!=null){
            // The stored account's type wins over the intent's "bankType" extra, so the fields
            // filled below and the visibility set by setViweVisable match the saved record.
            bankType=bankAccount.getBankType();
            etBankAccountRemark.setText(bankAccount.getRemark());
            switch (bankType) {
                case 1: // 银行
                    etBankAccountOwner.setText(bankAccount.getPayee());
                    // The stored number is kept without spaces (see getBankAccount), so it is
                    // formatted again for display here.
                    etBankAccountNum.setText(StringUtils.formatBankNum(bankAccount.getBankAccount()));
                    etBankAccountBankName.setText(bankAccount.getBankName());
                    etBankAccountBankBranchName.setText(bankAccount.getBranchName());
                    break;
                case 2: // 微信
                    etBankAccountWechat.setText(bankAccount.getBankAccount());
                    break;
                case 3: // 支付宝
                    etBankAccountAlipay.setText(bankAccount.getBankAccount());
                    break;
                default: // 其他
                    break;
            }

            // Only a stored value of exactly 1 turns the online toggle on; any other value leaves
            // it at its layout default.
            if(bankAccount.getIsOnline() == 1){
                tb_online.setChecked(true);
            }
            // The delete action exists only for an existing account. In add mode its listener is
            // cleared as well as hidden, so it cannot fire.
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(onClickListener);
            tv_head_middle.setText(R.string.text_bank_update);
        }else{
            tvDelete.setVisibility(View.GONE);
            tvDelete.setOnClickListener(null);
        }
        iv_bank_scan.setOnClickListener(onClickListener);
        // Must come last, after bankType may have been replaced by the stored account's type.
        setViweVisable();
    }

    /**
     * Opens the card scanner under request code result_scan if the camera permission is already
     * granted. Otherwise it first explains why the camera is needed, and requests the permission
     * only if the dialog returns 0.
     */
    private void checkPermission() {
        boolean isGranted= XXPermissions.isGranted(mContext, "android.permission.CAMERA");
        if(isGranted)
        {
            startActivityForResult(new Intent(mContext, BankScanActivity.class), result_scan);
        }else{
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒","房东利器需要使用相机权限以便识别银行卡并自动填充卡号", data -> {
                if((int)data==0){
                    XXPermissions.with(mContext)
                            .permission("android.permission.CAMERA")
                            .request(new PermissionCallback(){

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // The scanner starts only when every requested permission was
                                    // granted; a partial grant does nothing.
                                    if (all) {
                                        Intent intent = new Intent(mContext, BankScanActivity.class);
                                        startActivityForResult(intent, result_scan);
                                    }
                                }
                            });
                }
            });
        }
    }

     /**
      * Handles every click on this screen: delete, save, back, house binding and card scan, chosen
      * by view id.
      */
     View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    String deleteDesrict;
                    // An online account cannot be deleted with a plain confirmation. It opens the
                    // popup in delete mode (third argument true), so verifyClick later calls
                    // deleteBankAccount with isOnlineDel set.
                    if (bankAccount != null && bankAccount.getIsOnline() == 1) {
                        verifyCodePopView = new VerifyCodePopView(mContext, mobileNum, true);
                        verifyCodePopView.showAtLocation(tv_head_middle, Gravity.CENTER, 0, 0);
                        verifyCodePopView.setItemViewClick(verifyClick);
                    } else {
                        deleteDesrict = getString(R.string.dlg_delte_bank_account_desrict);
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(R.string.dlg_title_cancel);
                        builder.setMessage(deleteDesrict);
                        builder.setNegativeButton(R.string.dlg_delete_right,null);
                        // Only the positive button deletes, as an offline deletion; the negative
                        // button has no listener and only closes the dialog.
                        builder.setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteBankAccount(bankAccount, false);
                            }
                        });

                        builder.create().show();
                    }
                    break;
                case R.id.btn_head_right:
                    checkData();
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.ll_about_house:
                    Intent intent = new Intent(mContext, BankAboutHouseActivity.class);
                    // Hands the current selection to the picker so it opens pre-selected. The
                    // picker's answer comes back in onActivityResult under result_house.
                    intent.putExtra("houses", (Serializable) currHouses);
                    intent.putExtra("aboutAll", aboutAll);

                    startActivityForResult(intent, result_house);
                    break;
                case R.id.iv_bank_scan:
                    checkPermission();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created while the activity is being built on the main thread, so it uses that thread's
     * looper. The worker threads below can therefore post results here and have the UI updated
     * safely. msg.what is 1 for add, 2 for update and 3 for delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed first on both the success and error paths, because
            // every worker thread shows it before starting.
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;
            // Anything other than "SUCCESS", including the "DbException" that the workers write
            // when the local database step fails, goes to handleError, and the screen stays open.
            if ("SUCCESS".equals(resp.resultCode)) {
                switch (msg.what) {
                    case 1: // 新增
                        sendBroadcast(Constants.BankaccountAdd);
                        finish();
                        break;
                    case 2: // 修改
                        sendBroadcast(Constants.BankAccountUpdate);
                        finish();
                        break;
                    case 3: // 删除
                        sendBroadcast(Constants.BankaccountDelete);
                        finish();
                        break;
                    default:
                        break;
                }
                // Dismissed only on success, so on an error the user can retry the code in the
                // same popup.
                if (verifyCodePopView != null) {
                    verifyCodePopView.dismiss();
                }
            } else {
                handleError(resp);
            }
        }
    };

    /**
     * Calls the server first and deletes the local row only if the server accepted. It then posts
     * the response as message 3. isOnlineDel is true only when the call comes through the
     * verification popup.
     */
    private void deleteBankAccount(BankAccount bankAccount, boolean isOnlineDel) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 删除数据
                AppApi.AppApiResponse resp = UserApi.deleteBankAccount(bankAccount, isOnlineDel, mobileNum, verifyCode);
                if("SUCCESS".equals(resp.resultCode)){
                    // A local failure after a server success is turned into a failed result, so
                    // the Handler shows an error instead of broadcasting a deletion.
                    if(!UserDao.delete(bankAccount)){
                        resp.resultCode = "DbException";
                    }
                }
                Message message = handler.obtainMessage(3);
                message.obj = resp;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Called by the save button. It ignores rapid repeat taps, stops at the first failed field
     * check, and then either asks for a verification code or saves directly.
     */
    private void checkData() {
        if(AppUtils.isFastDoubleClick()){
            return;
        }
        if (!validate()) {
            return;
        } else {
            // 在线帐户需要验证码验证
            if(tb_online.isChecked() || (bankAccount != null && bankAccount.getIsOnline() == 1) ){
                // Verification is needed if the toggle is on now or the stored account was already
                // online. Switching an online account off therefore still asks for a code. In that
                // case saving continues only from verifyClick.
                verifyCodePopView = new VerifyCodePopView(mContext, mobileNum, false);
                verifyCodePopView.showAtLocation(tv_head_middle, Gravity.CENTER, 0, 0);
                verifyCodePopView.setItemViewClick(verifyClick);
                return;
            }
            saveOrUpdate();
        }
    }

    /**
     * The presence of the stored account decides between add and update, not the isEdit extra.
     */
    private void saveOrUpdate() {
        if (bankAccount == null) {
            addBankAccount();
        } else {
            updateBankAccount();
        }
    }

    /**
     * Runs when the popup is confirmed. It stores the entered phone number and code into the
     * fields before starting the worker, because the API calls read them from there.
     */
    VerifyCodePopView.VerifyClick verifyClick = new VerifyCodePopView.VerifyClick() {
        @Override
        public void viweOnclick(String mobileNum, String verifyCode, boolean isDelete) {
            BankAccountAddActivity.this.mobileNum = mobileNum;
            BankAccountAddActivity.this.verifyCode = verifyCode;
            if(isDelete){
                deleteBankAccount(bankAccount, true);
            }else{
                saveOrUpdate();
            }
        }
    };

    /**
     * Builds the account from the form on the UI thread and sends it to the server from a worker
     * thread. The new id and sort number come from the server's reply and are set on the account
     * before it is stored locally; the response is then posted as message 1.
     */
    private void addBankAccount() {
        BankAccount newBA = getBankAccount();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse resp = UserApi.addBankAccount(newBA, isOnline, mobileNum, verifyCode);
                if("SUCCESS".equals(resp.resultCode)){
                    // Both values are read from the response content by key; the local row is
                    // written only after they are set on newBA.
                    int bankId = AppUtils.getIdByJson(resp.content, "BankId");
                    int sortNo = AppUtils.getIdByJson(resp.content, "SortNo");
                    newBA.setBankId(bankId);
                    newBA.setSortNo(sortNo);
                    //  存储数据
                    if(!UserDao.addBankAccount(newBA)){
                        // Marks the result as failed so the Handler reports the database error and
                        // does not announce the addition.
                        resp.resultCode = "DbException";
                    }
                }

                Message message = handler.obtainMessage(1);
                message.obj = resp;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same flow as addBankAccount, but the id and sort number already come from the stored account
     * (see getBankAccount). The local row is updated only after the server accepts, and the
     * response is posted as message 2.
     */
    private void updateBankAccount() {
        BankAccount newBA = getBankAccount();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //   更新数据
                AppApi.AppApiResponse resp = UserApi.updateBankAccount(newBA, isOnline, mobileNum, verifyCode);
                if("SUCCESS".equals(resp.resultCode)){
                    if(!UserDao.updateBankAccount(newBA)){
                        resp.resultCode = "DbException";
                    }

                }
                // Posted even on failure, so the Handler always closes the progress dialog.
                Message message = handler.obtainMessage(2);
                message.obj = resp;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 获取当前账号
     * @return
     */
    private BankAccount getBankAccount() {

        // Builds a fresh account from the form instead of changing the stored one. Only the id and
        // sort number are copied from the stored account, which lets the update call target the
        // same record.
        BankAccount newBA = new BankAccount();
        if(bankAccount != null){
            newBA.setBankId(this.bankAccount.getBankId());
            newBA.setSortNo(this.bankAccount.getSortNo());
        }

        // These fields start as empty strings, so the fields a given type does not use are saved
        // blank rather than null.
        newBA.setBankType(bankType);
        newBA.setBankAccount("");
        newBA.setPayee("");
        newBA.setBranchName("");
        // The toggle is read for every type, even though its row is visible only for bank cards
        // when isOnline is set.
        newBA.setIsOnline(tb_online.isChecked() ? 1 : 0);
        switch (bankType) {
            case 0: // 其他
                newBA.setBankName(getString(R.string.text_bank_account_other));
                break;
            case 1: // 银行
                newBA.setBankName(etBankAccountBankName.getText().toString());
                // Strips the display grouping, so "6222 0212 3456" is saved as "622202123456";
                // initView reformats it for display.
                newBA.setBankAccount(etBankAccountNum.getText().toString().replace(" ","")); // 银行帐号去掉空格方便以后数据操作
                newBA.setPayee(etBankAccountOwner.getText().toString().trim());
                newBA.setBranchName(etBankAccountBankBranchName.getText().toString());

                break;
            case 2: // 微信
                newBA.setBankName(getString(R.string.text_bank_account_wechat));
                newBA.setBankAccount(etBankAccountWechat.getText().toString());

                break;
            case 3: // 支付宝
                newBA.setBankName(getString(R.string.text_bank_account_alipay));
                newBA.setBankAccount(etBankAccountAlipay.getText().toString());

                break;
            default: // 其他
                break;
        }

        // Attaches the latest selection from loadHouse or the house picker; it may be null if no
        // houses were ever chosen.
        newBA.setHouses(currHouses);

        newBA.setRemark(etBankAccountRemark.getText().toString());
        // Holds the image path from the last successful scan, or null if nothing was scanned on
        // this screen.
        newBA.setBankCardUrl(bankCardPath);
        return newBA;
    }

    /**
     * Checks only the required fields for the current type, in on-screen order. On the first empty
     * field it shows that field's error and focuses it. Types outside 0 to 3 always pass.
     */
    boolean validate() {
        switch (bankType) {
            case 0: // 其他
                if(StringUtils.isEmpty(etBankAccountRemark.getText().toString())){
                    showMessgeDialog(0, R.string.error_bank_account_remark_empty);
                    etBankAccountRemark.requestFocus();
                    return false;
                }
                break;
            case 1: // 银行
                if(StringUtils.isEmpty(etBankAccountOwner.getText().toString())){
                    showMessgeDialog(0, R.string.error_bank_account_owner_empty);
                    etBankAccountOwner.requestFocus();
                    return false;
                }
                if(StringUtils.isEmpty(etBankAccountNum.getText().toString())){
                    showMessgeDialog(0, R.string.error_bank_account_num_empty);
                    etBankAccountNum.requestFocus();
                    return false;
                }
                if(StringUtils.isEmpty(etBankAccountBankName.getText().toString())){
                    showMessgeDialog(0, R.string.error_bank_account_bank_name_empty);
                    etBankAccountBankName.requestFocus();
                    return false;
                }
                break;
            case 2: // 微信
                if(StringUtils.isEmpty(etBankAccountWechat.getText().toString())){
                    showMessgeDialog(0, R.string.error_bank_account_wechat_empty);
                    etBankAccountWechat.requestFocus();
                    return false;
                }
                break;
            case 3: // 支付宝
                if(StringUtils.isEmpty(etBankAccountAlipay.getText().toString())){
                    showMessgeDialog(0, R.string.error_bank_account_alipay_empty);
                    etBankAccountAlipay.requestFocus();
                    return false;
                }
                break;
            default: // 其他

                break;
        }
        // Reached only when every required field for the type is filled, or for types with no
        // rule.
        return true;
    }


    /**
     * 根据选择的帐户设置显示内容
     */
    private void setViweVisable() {
        // The content frame is hidden for the "other" type, which leaves only the remark, which
        // validate requires for that type. Types 1 to 3 each show exactly one input group and hide
        // the other two.
        switch (bankType) {
            case 0: // 其他
                frContent.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                break;
            case 1: // 银行
                frContent.setVisibility(View.VISIBLE);
                llBank.setVisibility(View.VISIBLE);
                // The online toggle is offered only for bank cards, and only when the caller
                // passed isOnline.
                if(isOnline){
                    ll_online.setVisibility(View.VISIBLE);
                }else{
                    ll_online.setVisibility(View.GONE);
                }
                llWechat.setVisibility(View.GONE);
                llAlipay.setVisibility(View.GONE);
                break;
            case 2: // 微信
                frContent.setVisibility(View.VISIBLE);
                llBank.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                llWechat.setVisibility(View.VISIBLE);
                llAlipay.setVisibility(View.GONE);
                break;
            case 3: // 支付宝
                frContent.setVisibility(View.VISIBLE);
                llBank.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                llWechat.setVisibility(View.GONE);
                llAlipay.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Request codes that onActivityResult uses to tell the house picker's answer (0) from the card
     * scanner's (1).
     */
    public static final int result_house = 0;
    public static final int result_scan = 1;

    private String bankCardPath;

    /**
     * Holds the full decoded scan only while the number strip is cut out; it is recycled right
     * after, and also before a new decode.
     */
    private Bitmap bmp = null;

    /**
     * 回调接口
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case result_house:
                    // Replaces the selection wholesale, including aboutAll, which is false if the
                    // picker did not return it.
                    currHouses = (List<House>) data.getSerializableExtra("houses");
                    aboutAll = data.getBooleanExtra("aboutAll", false);

                    String houseNamestr="";
                    // If the picker returned no list, the label keeps its previous text while
                    // currHouses becomes null.
                    if(currHouses!=null){
                        for (House house : currHouses) {
                            houseNamestr += house.getHouseName() + ", ";
                        }
                        tv_about_house.setText(StringUtils.toStr(houseNamestr));
                    }
                    break;
                case result_scan:
                    // The old crop preview is hidden first, so a failed or incomplete scan never
                    // leaves the previous card's image on screen.
                    iv_bank.setVisibility(View.GONE);
                    if(data!=null){
                        BankCardInfo bankCardInfo = (BankCardInfo) data.getSerializableExtra("bankcardinfo");
                        if(bankCardInfo != null ){
                            try {
                                String bankNoStr = bankCardInfo.getNum();
                                bankCardPath = bankCardInfo.getImgPath();
                                // setIsSend(true) is set before the text is filled in here, while
                                // the copy broadcast path sets it to false; setText runs with the
                                // flag already in place.
                                etBankAccountNum.setIsSend(true);
                                etBankAccountNum.setText(StringUtils.formatBankNum(bankNoStr));

                                if(!StringUtils.isEmpty(bankCardPath)){
                                    // Any previous full image is released before a new one is
                                    // decoded.
                                    if(bmp != null){
                                        bmp.recycle();
                                        bmp = null;
                                    }
                                    bmp = BitmapFactory.decodeFile(bankCardInfo.getImgPath());
                                    int[] rect = bankCardInfo.getNumRect();
                                    // The third and fourth entries of the rectangle are the right
                                    // and bottom edges, so the width is rect[2] - rect[0] and the
                                    // height is rect[3] - rect[1]. The right edge is clamped so the
                                    // crop stays inside the bitmap. For example, with
                                    // {100, 200, 600, 260} on a 640-pixel-wide image, the width
                                    // becomes 500 and the height 60.
                                    if(rect[2] > bmp.getWidth()){ // 超出实际宽度调整
                                        rect[2] = bmp.getWidth();
                                    }
                                    Bitmap num_bitmap = Bitmap.createBitmap(bmp, rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
                                    iv_bank.setImageBitmap(num_bitmap);
                                    iv_bank.setVisibility(View.VISIBLE);
                                    // The full image is released once the crop has been made; only
                                    // num_bitmap stays in use, shown by iv_bank.
                                    if(bmp != null){
                                        bmp.recycle();
                                        bmp = null;
                                    }
                                }else{
                                    iv_bank.setImageURI(null);
                                }
                            }catch (Exception e){

                            }

                        }else{
                            // Shown when the scanner returned a result but no card info, the same
                            // message as when it returned no data at all.
                            Tools.Toast_S(mContext,"图片对比度低或背景复杂，请重拍!");
                        }
                    }else{
                        Tools.Toast_S(mContext,"图片对比度低或背景复杂，请重拍!");
                    }
                    break;
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the null check covers a destroy that
     * happens before registration.
     */
    AddReceiver addReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(addReceiver!=null){
            super.unregisterReceiver(addReceiver);
        }
    }

    /**
     * Looks up the bank for a number prefix and, if a non-empty name is found, writes it into the
     * bank-name field. It returns true when nothing usable was found, which tells the prefix loop
     * in AddReceiver to keep shortening.
     */
    private boolean getBankCode(String bankNoStr){
        BankCode bankCode = UserDao.getBankNameByBin(bankNoStr);
        if(bankCode == null){
            return true;
        }else if(!StringUtils.isEmpty(bankCode.getBankName())){
            etBankAccountBankName.setText(bankCode.getBankName());
            return false;
        }else{
            return true;
        }
    }

    /**
     * 注册广播  用于扫描识别的自动设置数据
     */
    private void registeReceiver() {
        // Listens through the base class helper for two actions: one that supplies a number prefix
        // for a bank lookup, and one that supplies a full number to paste in.
        addReceiver = new AddReceiver();
        super.registerReceiver(addReceiver,
                Constants.BankaccountNumUpdate,
                Constants.BankaccountNumCopy);
    }

    /**
     * 广播定义
     */
    private class AddReceiver extends BroadcastReceiver {
        /**
         * Both actions carry the number in the "bin" extra. The update action only looks up the
         * bank name, while the copy action also fills the number field.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String bankNoStr = intent.getStringExtra("bin");
            switch (action) {
                case Constants.BankaccountNumUpdate:
                    // 通过广播发现银行的变更
                    getBankCode(bankNoStr);
                    break;
                case Constants.BankaccountNumCopy: // 复制
                    try {
                        // An empty number is ignored entirely. A number of 1 to 4 characters
                        // changes only the send flag and does not fill the field.
                        if(StringUtils.isEmpty(bankNoStr)){
                            return;
                        }
                        etBankAccountNum.setIsSend(false);
                        if(bankNoStr.length() < 5){
                            return;
                        }
                        etBankAccountNum.setText(StringUtils.formatBankNum(bankNoStr));
                        boolean state = true;
                        int length = bankNoStr.length();
                        // The search starts from at most the first 10 digits. For
                        // "6222021234567890" it tries "6222021234", then "622202123", then
                        // "62220212", and so on until a prefix returns a bank name.
                        length = length>=10?10:length;
                        // 逐位缩短卡号前缀查找对应的银行
                        while (state){
                            // Each pass cuts the already-shortened string again, so the prefix
                            // shrinks by one character per lookup.
                            bankNoStr = bankNoStr.substring(0, length);
                            length --;
                            state = getBankCode(bankNoStr);
                        }
                    }catch (Exception e){

                    }

                    break;
                default:
                    break;
            }
        }
    }

}
