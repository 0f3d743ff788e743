/*
 * Shows one owner's bills under a header with the owner's name and phone, and lets the user open,
 * add or delete bills. Loading and deletion run on background threads that post to the handler as
 * message 4 (list loaded) or message 3 (bill deleted). The handler then updates the bills list,
 * which is the same instance the adapter displays. A receiver registered in onCreate reloads the
 * list on bill and owner change actions, and closes the screen when the owner is deleted. The item
 * click listener stores the tapped bill and row in ownerBill and currPos, and the delete path
 * reads them later.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class OwnerBillListActivity extends BaseActivity {

    /**
     * Read from the launching intent. In loadList it decides whether an owner with status 1 may be
     * shown, and it is passed on to the adapter and to the bill detail screen.
     */
    int from = 0;
    ImageButton iv_edit;
    TextView tv_parent_name, tv_parent_depict;
    LinearLayout ll_add;
    /**
     * owner and house are queried in loadList only while null, so after the first load they are
     * kept for every later reload.
     */
    Owner owner = null;
    House house = null;
    private Context mContext;
    private RecyclerView rv_bills;
    private OwnerBillAdapter adapter = null;
    private CustomAlertDialog phoneDialog;
    List<OwnerHouse> ownerHouseList = null;
    private int ownerId;
    /**
     * initAdapter replaces this with the list handed to the adapter. After that it must only be
     * changed in place, or the adapter would keep showing the old instance.
     */
    private List<OwnerBill> bills = new ArrayList<>();
    /**
     * Filled on the loader thread and copied into bills on the main thread by message 4, so the
     * loader thread does not modify the displayed list.
     */
    private List<OwnerBill> tempOwnerBills = new ArrayList<>();

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                // Uses the loaded owner. The button only becomes visible through ViewAuthority,
                // which runs after owner has been loaded.
                case R.id.ll_add:
                    intent = new Intent(OwnerBillListActivity.this, OwnerBillAddActivity.class);
                    intent.putExtra("ownerId", owner.getOwnerId());
                    startActivity(intent);
                    break;
                case R.id.iv_edit:
                    intent = new Intent(OwnerBillListActivity.this, OwnerDetailActivity.class);
                    intent.putExtra("ownerId", ownerId);
                    startActivity(intent);
                    break;
                case R.id.tv_parent_depict:
                    // Opens the call, SMS or copy menu for the phone number shown in the header.
                    showCustomAlertDialog(R.array.cus_history_phone_sms);
                    break;
            }
        }
    };
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Stores the tapped bill and its row before acting. deleteBill and the handler's removal read
     * ownerBill and currPos later instead of taking them as arguments.
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        ownerBill = bills.get(position);
        currPos = position;
        switch (view.getId()) {
            case R.id.cv_content:
                actionBill();
                break;

            case R.id.btn_del:
                // The dialog is told whether the bill is paid (payStatus 1), and the boolean it
                // returns is passed to deleteBill as isDeleteServer.
                DialogUtils.showDelOwnerBillDialog(this, this.ownerBill.getPayStatus() == 1,
                        value -> deleteBill((boolean) value));
                break;
        }
    };
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message ends a load or delete, so the progress dialog and the pull-to-refresh
            // spinner are cleared before the result is checked, failures included.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 3:
                        // Removes the row saved by the item click. The action broadcast next is
                        // among those this screen's own receiver is registered for.
                        adapter.remove(currPos);
                        sendBroadcast(Constants.OwnerBillDelete);
                        break;
                    case 4:
                        // Refills the adapter's list in place, then redraws the header.
                        // ViewAuthority runs here because it needs the loaded owner's status.
                        bills.clear();
                        bills.addAll(tempOwnerBills);
                        initOwnerView();
                        adapter.notifyDataSetChanged();
                        ViewAuthority();
                        break;
                }
            } else {
                handleError(result);
            }
        }

    };
    ResetBillListReceiver restListReceiver = null;
    OwnerBill ownerBill;
    int currPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_quick_owner_bill_list);
        // Falls back to 0 when the extra is absent.
        ownerId = getIntent().getIntExtra("ownerId", 0);
        from = getIntent().getIntExtra("from", 0);
        initHead();
        initView();
        loadList();
        registeResetListReceiver();

    }

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText(R.string.head_title_owner_bill);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        tv_parent_depict = (TextView) findViewById(R.id.tv_parent_depict);
        iv_edit = (ImageButton) findViewById(R.id.iv_edit);

        rv_bills = (RecyclerView) findViewById(R.id.rv_bills);
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));

        RvSwipeItemLayout.OnSwipeItemTouchListener mItemTouchListener =
                new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext);
        rv_bills.addOnItemTouchListener(mItemTouchListener);

        ll_add.setOnClickListener(onClickListener);
        iv_edit.setOnClickListener(onClickListener);

        initAdapter();
        initEmpty();

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling starts a data sync. The spinner stays on until the handler receives its next
        // message.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
        // Hidden until ViewAuthority decides after the first load.
        ll_add.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // This list object is the one the adapter holds, and later updates go through clear and
        // addAll on it.
        bills = new ArrayList<OwnerBill>();
        adapter = new OwnerBillAdapter(OwnerBillListActivity.this, bills, from);
        rv_bills.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemViewClick);
    }

    private void initEmpty() {
        // 添加empty布局
        EmptyStatusView emptyView = new EmptyStatusView(mContext);
        emptyView.setTvEmptyTop(getString(R.string.text_empty_owner_bills_top));
        emptyView.setTvEmptyBottom(getString(R.string.text_empty_owner_bills_bottom));
        emptyView.setIvEmpty(R.drawable.empty_owner_bill);

        adapter.setEmptyView(emptyView);
    }

    /**
     * Requires a loaded owner. It shows the phone number underlined in the main color and makes it
     * open the contact menu.
     */
    void initOwnerView() {
        tv_parent_name.setText(owner.getOwnerName());
        tv_parent_depict.setText(owner.getMobleNumber());
        tv_parent_depict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_parent_depict.getPaint().setAntiAlias(true);

        tv_parent_depict.setOnClickListener(onClickListener);
        tv_parent_depict.setTextColor(getResources().getColor(R.color.main_color));
    }

    void loadList() {
        showProcessDialog(null);
        new Thread(() -> {
            if (owner == null) {
                owner = OwnerDao.getOwnerById(ownerId);
            }
            if (house == null) {
                house = OwnerDao.getOwnerHouseByOwnerId(ownerId);
            }

            // Bills load for an existing owner unless from is 0 and the owner's status is 1. For
            // example, from 0 with status 1 closes the screen, while from 2 with status 1 still
            // loads.
            if (owner != null && !(from == 0 && owner.getStatus() == 1)) {
                tempOwnerBills = OwnerDao.getOwnerBills(ownerId);
                ownerHouseList = OwnerDao.getOwnerHouseById(ownerId);

                // A SUCCESS response is built here so the handler takes its message-4 branch on
                // the main thread.
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            } else {
                OwnerBillListActivity.this.finish();
            }
        }).start();

    }

    private void showCustomAlertDialog(int id) {
        phoneDialog =
                new CustomAlertDialog.Builder(this).addMenus(id, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each menu item carries its index as its tag: 0 calls the number, 1 opens
                        // an SMS composer through an smsto: URI, and 2 copies the number.
                        final int status = Integer.valueOf(v.getTag().toString());
                        switch (status) {
                            case 0:
                                DialogUtils.callPhoneByNumber(mContext,
                                        owner.getMobleNumber());
                                break;
                            case 1:
                                // 直接发短信
                                Intent intent =
                                        new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                                + owner.getMobleNumber()));
                                startActivity(intent);
                                break;
                            case 2:
                                Tools.copyStr(owner.getMobleNumber());
                                break;
                        }
                        // Reached after every branch, so any choice closes the menu.
                        phoneDialog.dismiss();
                    }
                }).create();
        phoneDialog.show();
    }

    private void actionBill() {
        Intent intent = new Intent(OwnerBillListActivity.this, OwnerBillDetailActivity.class);
        intent.putExtra("billId", ownerBill.getOwnerBillId());
        // The detail screen gets the same from value this list was opened with.
        intent.putExtra("from", from);
        startActivity(intent);
    }

    void deleteBill(final boolean isDeleteServer) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The remote delete runs first, and the local row is deleted only if it reports
                // SUCCESS. A failed local delete turns the result into DbException, so the handler
                // shows an error instead of removing the row.
                AppApi.AppApiResponse result = OwnerApi.deleteOwnerBill(ownerBill, isDeleteServer);
                if ("SUCCESS".equals(result.resultCode)) {
                    boolean flag = OwnerDao.deleteOwnerBill(ownerBill, isDeleteServer);
                    if (!flag) {
                        result.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registeResetListReceiver ran in onCreate.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver); // 解绑广播
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Sync and every bill and owner change action listed here end up in onReceive below.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.OwnerBillAdd,
                Constants.OwnerBillUpdate,
                Constants.OwnerBillDelete,
                Constants.OwnerBillPay,
                Constants.OwnerDelete,
                Constants.OwnerUpdate,
                Constants.OwnerRelet,
                Constants.OwnerHDelete
        );
    }

    void ViewAuthority() {
        // The add button shows only with the OwnerBill A authority and an owner status of 0. Every
        // other combination hides it.
        if (AuthorityUtil.haveAuthority("OwnerBill", "A")) {
            if (owner.getStatus() == 0) {
                ll_add.setVisibility(View.VISIBLE);
            } else {
                ll_add.setVisibility(View.GONE);
            }
        } else {
            ll_add.setVisibility(View.GONE);
        }
    }

    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either owner-delete action closes the screen, because there is no owner left to
            // show.
            if (Constants.OwnerDelete.equals(action)
                    || Constants.OwnerHDelete.equals(action)) {
                // 业主已删除，关闭当前页面
                finish();
            } else {
                if (Constants.SYN_REFRESH.equals(action)) {
                    // SYN_REFRESH only turns the spinner on. Every other registered action reloads
                    // the list, and the handler turns the spinner off when that load posts its
                    // message.
                    swipe_refresh.setRefreshing(true);
                } else {
                    loadList();
                }
            }
        }
    }

}
