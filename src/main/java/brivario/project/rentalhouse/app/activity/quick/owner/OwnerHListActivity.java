/*
 * Lists owners from OwnerDao.getHOwners in a swipeable RecyclerView, filters them by the
 * SearchView text, opens an owner's bill list on a row tap and deletes an owner after a
 * confirmation dialog. checkContent is the one reload path: it sets the empty-view texts for the
 * searched or unsearched state and calls loadList, and it runs on create, on every search and when
 * the reset broadcast arrives. Worker threads report to handler with message code 4 (copy
 * tempOwners into owners) or 3 (remove the deleted row). position and owner are shared by the
 * click listener, the delete thread and handler, and always describe the last clicked row.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.common.Constants;

public class OwnerHListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_owner;
    private SearchView sh_search;
    private OwnerAdapter adapter;
    private Context mContext = this;
    private List<Owner> owners;

    private int position;
    private Owner owner;

    /**
     * Stores the clicked row before acting, because actionOwnerBills and handler's delete branch
     * both read position and owner from these fields.
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        this.position = position;
        owner = owners.get(position);
        switch (view.getId()) {
            case R.id.ll_content:
                actionOwnerBills();
                break;
            case R.id.btn_del:
                DialogUtils.showDelOwnerDialog(mContext, owner.getOwnerName(), o -> {
                    // The dialog's callback argument is cast to Boolean and passed as isDelABook
                    // to both the server and the local delete.
                    deleteOwner(owner, (Boolean) o);
                });
                break;
            default:
                break;
        }
    };

    /**
     * Replaced as a whole by each loadList worker and read by handler on code 4, which copies it
     * into owners.
     */
    private List<Owner> tempOwners = new ArrayList<>();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including list loads that never opened a dialog.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // loadList always reports SUCCESS, so the else branch is reached only by deletes whose
            // server or database step failed; handleError receives just the code.
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 4:
                        owners.clear();
                        owners.addAll(tempOwners);
                        adapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Removes only the row at the stored position instead of reloading the
                        // whole list.
                        adapter.remove(position);
                        break;
                }
            } else {
                handleError(new AppApi.AppApiResponse(result.resultCode, null));
            }
        }
    };

    /**
     * 重置列表
     */
    ResetRoomListReceiver restListReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_history);
        initHead();
        initView();
        checkContent();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_hlist_activity_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        sh_search = findViewById(R.id.sh_search);
        rv_owner = findViewById(R.id.rv_owner);

        rv_owner.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_owner.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        initAdapter();
        initEmpty();
        // The callback ignores its argument; checkContent rereads the SearchView text itself.
        sh_search.addSearchListener(searchString -> {
            checkContent();
        });
        // Clearing the text first makes the onCreate call to checkContent load the unfiltered
        // list.
        sh_search.setText(null);
        sh_search.setHint("请输入房产/房号/业主/手机号/备注");
        // 注册重置列表
        registeResetListReceiver();
    }

    private void initAdapter() {
        owners = new ArrayList<>();
        // The cast is valid because owners was just created as an ArrayList.
        adapter = new OwnerAdapter(this, (ArrayList<Owner>) owners, 1);
        adapter.setOnItemChildClickListener(itemViewClick);
        rv_owner.setAdapter(adapter);
    }

    /**
     * 初始化Empty页面
     */
    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_owners_his_top));
        emptyStatusView.setTvEmptyBottom(getString(R.string.text_empty_owners_his_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_owner_history);
        adapter.setEmptyView(emptyStatusView);
    }

    private void checkContent() {
        String searchString = sh_search.getText().toString();
        // The code expects the empty view to be a FrameLayout whose first child is the
        // EmptyStatusView set in initEmpty, so initEmpty must run before this.
        FrameLayout emptyView = (FrameLayout) adapter.getEmptyView();
        EmptyStatusView vEmpty = (EmptyStatusView) emptyView.getChildAt(0);
        if (vEmpty != null) {
            // An empty search restores the history texts; any search text blanks the top line and
            // shows the not-found message.
            if (StringUtils.isEmpty(searchString)) {
                vEmpty.setTvEmptyTop(getString(R.string.text_empty_owners_his_top));
                vEmpty.setTvEmptyBottom(getString(R.string.text_empty_owners_his_bottom));
            } else {
                vEmpty.setTvEmptyTop("");
                vEmpty.setTvEmptyBottom("未搜索到相关业主");
            }
        }
        loadList(searchString);
    }

    /**
     * 业主账单
     */
    private void actionOwnerBills() {
        Intent intent = new Intent(mContext, OwnerBillListActivity.class);
        intent.putExtra("ownerId", owner.getOwnerId());
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    public void loadList(String searchString) {
        new Thread(() -> {
            // The rows are handed over through the tempOwners field, not the message, and the
            // response is always built with SUCCESS.
            tempOwners = OwnerDao.getHOwners(searchString);
            Message message = handler.obtainMessage(4);
            AppApi.AppApiResponse result = new AppApi.AppApiResponse(
                    "SUCCESS", null);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 删除业主信息
     */
    void deleteOwner(final Owner owner, boolean isDelABook) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server delete runs first; the local delete runs only after it succeeds, and
                // a false return rewrites the code to DbException so handler reports an error and
                // keeps the row.
                AppApi.AppApiResponse result = OwnerApi.deleteOwner(owner, isDelABook);
                if ("SUCCESS".equals(result.resultCode)) {
                    boolean rs = OwnerDao.deleteOwner(owner, isDelABook);
                    if (!rs) {
                        result.resultCode = "DbException";
                    }
                }
                Message message = handler.obtainMessage(3);
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_head_left) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销重置列表
        if (restListReceiver != null) {
            // Unregisters only if registration happened.
            super.unregisterReceiver(restListReceiver);
        }
    }

    /**
     * 重置列表广播
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkContent();
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        // Either of the two actions triggers checkContent, reloading with the current search text.
        super.registerReceiver(restListReceiver,
                Constants.OwnerHDelete,
                Constants.SYNCHRODATA);
    }
}
