/*
 * Lists sent notices from NoticeSendDao. A swipe reveals a delete button, and a tap opens
 * NoticeSendDetailActivity. initData reloads the list on a worker thread at start, after a sync
 * broadcast, and when the detail screen returns RESULT_OK after an SMS status update or a delete.
 * Deleting asks for confirmation, removes the notice on the server and then locally, and drops the
 * row only when both succeed.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeSendAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

//通知发送记录列表

public class NoticeSendsActivity extends BaseActivity {
    private EmptyRecyclerView rv_sends;
    private EmptyStatusView view_empty;
    private Context context;
    private SwipeRefreshLayout swipe_refresh;

    /**
     * Shared with the adapter and changed in place, so every change must be followed by
     * adapter.notifyDataSetChanged on the UI thread.
     */
    private List<NoticeSend> sends;
    private NoticeSendAdapter adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_quick_notice_sends);

        initHead();
        initView();
        initData();

        // Registered last, because Receiver touches swipe_refresh, which initView sets up.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText(R.string.text_notice_history);
        this.btn_head_right.setVisibility(View.GONE);
        this.ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {
        sends = new ArrayList<>();
        swipe_refresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);

        rv_sends = (EmptyRecyclerView) this.findViewById(R.id.rv_sends);
        view_empty = (EmptyStatusView) this.findViewById(R.id.view_empty);

        adapter = new NoticeSendAdapter(context, sends);
        rv_sends.setLayoutManager(new LinearLayoutManager(context));
        rv_sends.addItemDecoration(new RecycleViewDivider(context));
        rv_sends.setEmptyView(view_empty);
        rv_sends.setAdapter(adapter);
        rv_sends.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        adapter.setItemViewClick(itemViewClick);

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only starts a sync; the list reloads when SYNCHRODATA arrives at
        // Receiver.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });
    }

    void initData() {
        // Skips opening a second dialog when a refresh has already shown one.
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        // The records are loaded on a worker thread, and the list is refilled and the adapter
        // notified on the UI thread afterwards.
        new Thread(() -> {
            // The DAO result is copied into a new list, so the UI callback works on its own
            // snapshot.
            List<NoticeSend> loaded = new ArrayList<>(NoticeSendDao.getNoticeSends());
            runOnUiThread(() -> {
                sends.clear();
                sends.addAll(loaded);
                closeProcessDialog();
                swipe_refresh.setRefreshing(false);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }


    //查看发送的通知
    public void actionDetail(NoticeSend sendNotices) {
        Intent intent = new Intent(this, NoticeSendDetailActivity.class);
        intent.putExtra("noticeSendId", sendNotices.getNoticeSendId());
        // Request code 1 is not checked; onActivityResult reacts only to RESULT_OK.
        startActivityForResult(intent, 1);
    }

    View.OnClickListener onClickListener = v -> {
        if (v.getId() == R.id.ll_head_left) finish();
    };

    /**
     * The clicked view decides the action: btn_del asks before deleting, main opens the details,
     * and any other id is ignored.
     */
    NoticeSendAdapter.ItemViewClick itemViewClick = (view, receivables) -> {
        switch (view.getId()) {
            case R.id.btn_del:
                new CustomDialog.Builder(context)
                        .setTitle(R.string.dlg_title_cancel)
                        .setMessage(String.format(getString(R.string.dlg_del_common_notice_hint), receivables.getTitle()))
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> delete(receivables))
                        .create()
                        .show();
                break;
            case R.id.main:
                actionDetail(receivables);
                break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen sets RESULT_OK after an SMS status update or a delete. A plain back
        // press leaves the default canceled result, so no reload happens.
        if (resultCode == RESULT_OK) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same server-then-local order as the detail screen's delete, but the result is handled in a
     * runOnUiThread callback instead of a Handler.
     */
    private void delete(NoticeSend send) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = NoticeTempletApi.delNoticeSend(send);
            if ("SUCCESS".equals(res.resultCode)) {
                if (!NoticeSendDao.deleteSend(send.getNoticeSendId())) {
                    res.resultCode = "DbException";
                }
            }
            runOnUiThread(() -> {
                if ("SUCCESS".equals(res.resultCode)) {
                    // Only a full success removes the row; a failed server or local step leaves it
                    // in the list.
                    sends.remove(send);
                }
                closeProcessDialog();
                adapter.notifyDataSetChanged();
                if (!"SUCCESS".equals(res.resultCode)) {
                    // Covers both server errors and "DbException" from a failed local delete.
                    handleError(res);
                }
            });
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration happened, since receiver starts as null.
        if (receiver != null) super.unregisterReceiver(receiver);

    }

    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH);
    }

    NoticeSendsActivity.Receiver receiver = null;

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only starts the spinner; SYNCHRODATA reloads the records, and the reload
            // stops the spinner.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                initData();
            }
        }
    }

}
