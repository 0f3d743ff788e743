/*
 * Shows the user's stored payment accounts, lets them be chosen for return to the caller or edited
 * and deleted, and reloads the list when broadcasts arrive. onCreate reads "isEdit" and any
 * already chosen "accounts", builds the swipeable list, checks online pay info and loads accounts
 * from the local DAO on a worker thread. Worker results reach the handler as message 4 (reload) or
 * 3 (delete), each carrying an AppApiResponse whose "SUCCESS" code gates the update. The receiver
 * registered last in onCreate reloads on sync, refresh, add, update and delete actions. The last
 * tapped row is kept in bankAccount for the click, dialog and verification callbacks.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BankAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.VerifyCodePopView;
import brivario.project.rentalhouse.app.common.Constants;

public class BankAccountListActivity extends BaseActivity {
    private RecyclerView rv_accouts;
    private BankAdapter bankAdapter;
    private List<BankAccount> bankAccounts;
    private List<BankAccount> temps;
    private Context mContext = this;
    private LinearLayout llAdd;
    /**
     * Type index sent to the add screen; set from the menu in selectBankType.
     */
    private int bankType = 0;
    private CustomAlertDialog dialog;
    private boolean isOnline;
    /**
     * When true, rows open the editor and nothing is returned; when false, rows toggle selection,
     * the save button returns the chosen accounts and the footer is shown.
     */
    private boolean isEdit;
    /**
     * Set only by the add broadcast and cleared after each reload, so the auto-selection in the
     * handler applies only to the reload that follows an add.
     */
    private boolean isAdd;
    /**
     * Accounts the caller already chose; matching rows are marked chosen on every reload.
     */
    private List<BankAccount> accounts;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Filled by the verification popup and forwarded to the delete call and to the editor screen.
     */
    private String mobileNum;
    private View floterView;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        accounts = getIntent().getExtras().getParcelableArrayList("accounts");
        initHead();
        initView();
        loadAliPay();
        loadList();
        registeResetListReceiver();
    }


    /**
     * 初始化头部
     */
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText(R.string.head_title_bank);
        this.btn_head_right.setText(R.string.save);
        isAdd = false;
        ll_head_left.setOnClickListener(onClickListener);
        // In edit mode there is nothing to return, so the save button is hidden and gets no
        // listener.
        if (isEdit) {
            btn_head_right.setVisibility(View.GONE);

        } else {
            btn_head_right.setOnClickListener(onClickListener);
            btn_head_right.setVisibility(View.VISIBLE);

        }

    }

    private void initView() {
        llAdd = (LinearLayout) findViewById(R.id.ll_add);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_accouts = (RecyclerView) findViewById(R.id.rv_accouts);
        rv_accouts.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_accouts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        // Inflated with no parent; it is attached only in initAdapter when not in edit mode, and
        // the handler toggles its visibility.
        floterView = LayoutInflater.from(mContext).inflate(R.layout.floter_bank_account_remrk, null);
        initAdapter();
        initEmpty();
        llAdd.setOnClickListener(onClickListener);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner is stopped only in handleMessage, so it stays on until a later worker
        // message arrives, such as a reload started by the receiver.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());

    }

    private void initAdapter() {
        bankAccounts = new ArrayList<>();
        // The adapter holds bankAccounts itself, so the handler refills that list in place instead
        // of replacing it.
        bankAdapter = new BankAdapter(mContext, bankAccounts, null, isEdit);
        if (!isEdit) {
            bankAdapter.addFooterView(floterView);
        }
        rv_accouts.setAdapter(bankAdapter);
        bankAdapter.setOnItemChildClickListener(itemViewClick);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop("暂未添加收款账户");
        emptyStatusView.setIvEmpty(R.drawable.empty_book_account);
        bankAdapter.setEmptyView(emptyStatusView);
    }

    private void loadAliPay() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = UserApi.getOnlinePayInfo();
            // The response is fetched on the worker, but the check runs on the main thread because
            // it may start an activity or show an error.
            runOnUiThread(() -> {
                if (appApiResponse.resultCode.equals("SUCCESS")) {
                    // The phone screen opens only when the response's IsVerifyAccount is 1 and
                    // Config.olRentVerifyTimeLessThan24() also returns true; cancelling that
                    // screen closes this list too.
                    if ((AppUtils.getIdByJson(appApiResponse.content, "IsVerifyAccount") == 1 ? true : false) && Config.olRentVerifyTimeLessThan24()) {
                        startActivityForResult(OlRentsPhoneActivity.class, null, 0, new ActivityResultCallback() {
                            @Override
                            public void onSuccess(Intent data) {

                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });

                    }
                } else {
                    handleError(appApiResponse);
                }
            });

        }).start();
    }


    private void loadList() {
        new Thread(() -> {
            temps = UserDao.getBanks();
            Message msg = handler.obtainMessage(4);
            // The DAO read has no API result code, so a synthetic SUCCESS response is attached to
            // let the handler's shared success check pass.
            AppApi.AppApiResponse appApiResponse = new AppApi.AppApiResponse("SUCCESS", null);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message ends the progress dialog and the pull-to-refresh spinner, whether or
            // not it succeeded.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 4:
                        bankAccounts.clear();
                        if (temps != null && temps.size() > 0) {
                            if (!isEdit) {
                                // Right after an add in pick mode, when the store holds exactly
                                // one account, that account is preselected; e.g. the first account
                                // ever added comes back already chosen.
                                if (isAdd && temps.size() == 1) {
                                    temps.get(0).setIsChoose(true);
                                }
                            }
                            bankAccounts.addAll(temps);
                            // Restores the caller's earlier choices by bankId: each passed account
                            // marks every loaded row with the same bankId, since the DAO returns
                            // fresh objects.
                            if (accounts != null) {
                                for (BankAccount bankAccount : accounts) {
                                    for (BankAccount account : bankAccounts) {
                                        if (bankAccount.getBankId() == account.getBankId()) {
                                            account.setIsChoose(true);
                                        }
                                    }
                                }
                            }
                            if (!isEdit) {
                                floterView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no accounts, the footer is hidden in pick mode.
                            if (!isEdit) {
                                floterView.setVisibility(View.GONE);
                            }
                        }
                        isAdd = false;
                        break;
                    case 3:
                        // BankaccountDelete is one of the actions the receiver registers, so when
                        // this broadcast is delivered the list reloads through loadList.
                        sendBroadcast(Constants.BankaccountDelete);
                        break;
                }

                bankAdapter.notifyDataSetChanged();
            } else {
                // Also reached for a delete whose local removal failed, because deleteBankAccount
                // rewrites the code to "DbException".
                handleError(appApiResponse);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    // Returns only the rows flagged chosen, possibly an empty list, under
                    // "accounts" with RESULT_OK.
                    List<BankAccount> lists = new ArrayList<>();
                    for (BankAccount bankAccount : bankAccounts) {
                        if (bankAccount.isChoose()) {
                            lists.add(bankAccount);
                        }
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // lists is created as an ArrayList of Parcelable accounts, so this cast holds.
                    bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) lists);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ll_add:
                    selectBankType(R.array.bank_account_type);
                    break;
            }
        }
    };
    /**
     * Called by the verification popup; stores the number and code for the delete request and,
     * once verified, deletes the row remembered in bankAccount as an online account.
     */
    VerifyCodePopView.VerifyClick verifyClick = (mobileNumber, verifyCode, isVerify) -> {
        mobileNum = mobileNumber;
        BankAccountListActivity.this.verifyCode = verifyCode;
        if (isVerify) {
            deleteBankAccount(BankAccountListActivity.this.bankAccount, true);
        }
    };
    /**
     * Last tapped row, set at the start of itemViewClick and read later by actionDetail and by the
     * dialog and verification callbacks.
     */
    BankAccount bankAccount = null;

    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        bankAccount = bankAccounts.get(position);
        switch (view.getId()) {
            case R.id.fl_content:
                actionDetail();
                break;
            case R.id.btn_edit:
                editBankAccount(bankAccount);
                bankAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_del:
                // Accounts with isOnline 1 need a verification code first; the popup's callback
                // does the deletion, so this branch returns without the confirm dialog.
                if (bankAccount.getIsOnline() == 1) {
                    VerifyCodePopView verifyCodePopView = new VerifyCodePopView(mContext, mobileNum, true);
                    verifyCodePopView.showAtLocation(tv_head_middle, Gravity.CENTER, 0, 0);
                    verifyCodePopView.setItemViewClick(verifyClick);
                    return;
                }
                // Other accounts get a confirm dialog; only the positive button deletes, while the
                // negative one has no listener and just closes it.
                new CustomDialog.Builder(mContext)
                        .setTitle(R.string.dlg_title_cancel)
                        .setMessage(R.string.dlg_delte_bank_account_desrict)
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteBankAccount(bankAccount, false);
                            }
                        }).create().show();
                break;
        }
    };

    private void actionDetail() {
        if (isEdit) {
            editBankAccount(bankAccount);
        } else {
            // In pick mode a tap toggles the row's chosen flag, which the save button collects
            // later.
            bankAccount.setIsChoose(!bankAccount.isChoose());
            bankAdapter.notifyDataSetChanged();
        }
    }

    private void deleteBankAccount(BankAccount bankAccount, boolean isOnline) {
        showProcessDialog(null);
        new Thread(() -> {

            // The server call comes first; the local row is deleted only after the server reports
            // SUCCESS.
            final AppApi.AppApiResponse appApiResponse = UserApi.deleteBankAccount(bankAccount, isOnline, mobileNum, verifyCode);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                if (!UserDao.delete(bankAccount)) {
                    // A failed local delete turns the response into an error, so the handler
                    // reports it instead of broadcasting the delete.
                    appApiResponse.resultCode = "DbException";
                }

            }
            Message msg = handler.obtainMessage(3);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    private void editBankAccount(BankAccount bankAccount) {
        // Started without awaiting a result; this list changes only when a later reload runs.
        Intent intent = new Intent(mContext, BankAccountAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bankAccount", bankAccount);
        intent.putExtras(bundle);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("isOnline", isOnline);
        intent.putExtra("mobileNum", mobileNum);
        startActivity(intent);
    }

    private void selectBankType(int menuId) {
        dialog = new CustomAlertDialog.Builder(this)
                .addMenus(menuId, (view) -> {
                    // Menu tags become types by adding one, and the fourth entry wraps to zero:
                    // tag 0 gives 1, tag 2 gives 3, tag 3 gives 4 and thus 0.
                    int cType = Integer.valueOf(view.getTag().toString()) + 1;
                    bankType = cType == 4 ? 0 : cType;
                    Intent intent = new Intent(mContext, BankAccountAddActivity.class);
                    Bundle bundle = new Bundle();
                    // An explicit null bankAccount is passed along with bankType, unlike the edit
                    // path, which passes the tapped row.
                    bundle.putParcelable("bankAccount", null);
                    intent.putExtras(bundle);
                    intent.putExtra("bankType", bankType);
                    intent.putExtra("isEdit", isEdit);
                    intent.putExtra("isOnline", isOnline);
                    intent.putExtra("mobileNum", mobileNum);
                    startActivity(intent);
                    // dialog is assigned as soon as create() returns, before any menu item can be
                    // tapped, so the lambda can dismiss it.
                    dialog.dismiss();
                }).create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before
        // registeResetListReceiver has run.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        // One receiver is registered for five actions: sync, refresh, update, add and delete.
        super.registerReceiver(restListReceiver, Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.BankAccountUpdate,
                Constants.BankaccountAdd,
                Constants.BankaccountDelete);
    }

    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the add action sets isAdd, which enables the single-account preselection in the
            // handler; every action reloads the list.
            if (Constants.BankaccountAdd.equals(intent.getAction())) {
                isAdd = true;
            }
            loadList();
        }
    }
}
