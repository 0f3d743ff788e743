/*
 * Shows the account-book reasons for the type given in the launching intent, lets the user pick
 * one (returned as the result extra "reason"), and lets them add, rename, delete or reorder
 * reasons. Two lists hold the same reason objects: reasons backs the pick list, and reasonsSort
 * backs a drag list shown only in sort mode, which the header buttons toggle through isManager and
 * showView. Each server call runs on a new thread. Add, rename, delete and load post their
 * response to handler, which updates both lists on the main thread, while reordering returns
 * through runOnUiThread. The fields abookReason and name carry the chosen item and the typed name
 * from the dialogs to those threads and to handler.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.AbookReasonAdapter;
import brivario.project.rentalhouse.app.adapter.AbookReasonSortAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AbookReason;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

public class AbookReasonActivity extends BaseFragmentActivity {
    private RecyclerView rv_reasons,rv_reasons_sort;
    private Context mContext = this;
    private TextView tv_reason_add;
    /**
     * Reason type from the intent extra, 0 when absent; it is sent with both the load and the add
     * requests.
     */
    private int type;
    AbookReasonAdapter mAdapter;
    AbookReasonSortAdapter mSortAdapter;
    /**
     * The pick list and the sort list start as separate lists, but loading and adding put the same
     * instances in both, so an edit to one object shows in each.
     */
    private List<AbookReason> reasons;
    private List<AbookReason> reasonsSort;
    /**
     * True while sort mode is on: the drag list is visible, and the pick list and the add button
     * are hidden.
     */
    private boolean isManager;
    private ItemTouchHelper mItemTouchHelper;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    /**
     * The reason the last tap or dialog acted on; null means the dialog adds a new reason rather
     * than renaming one.
     */
    private AbookReason abookReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_reason);
        type = getIntent().getIntExtra("type", 0);
        initHead();
        initView();
        initSortView();
        loadDate();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择事由");
        btn_head_right.setText("排序");
        // In sort mode, back only leaves sort mode and sends no order; the drag list keeps any
        // moves made since the last load or save.
        ll_head_left.setOnClickListener(v -> {
            if (isManager) {
                isManager = !isManager;
                showView();
            } else {
                finish();
            }
        });
        // In sort mode the right button submits the order, and sort mode ends only once the server
        // accepts it; otherwise it enters sort mode.
        btn_head_right.setOnClickListener(v -> {
            if (isManager) {
                reasonSort();
            } else {
                isManager = !isManager;
                showView();
            }

        });
    }

    private void showView() {
        btn_head_right.setText(isManager ? "完成" : "排序");
        rv_reasons.setVisibility(isManager ? View.GONE : View.VISIBLE);
        tv_reason_add.setVisibility(isManager ? View.GONE : View.VISIBLE);
        rv_reasons_sort.setVisibility(isManager ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        tv_reason_add = (TextView) findViewById(R.id.tv_reason_add);
        rv_reasons = (RecyclerView) findViewById(R.id.rv_reasons);
        rv_reasons.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_reasons.addItemDecoration(new RecycleViewDivider(mContext, false));
        reasons = new ArrayList<>();
        mAdapter = new AbookReasonAdapter(reasons);
        rv_reasons.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        rv_reasons.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());

        // abookReason is set before dispatch so the dialogs and handler cases 2 and 3 act on the
        // tapped item.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            abookReason = reasons.get(position);
            switch (view.getId()) {
                case R.id.cl_content:// 选择或修改事由
                    contentClick();
                    break;
                case R.id.tv_del:// 删除事由
                    showDelDlg();
                    break;
            }
        });
        tv_reason_add.setOnClickListener(v -> {
            abookReason = null;
            showAddDlg();
        });
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyBottom("暂无可关联的事由");
        emptyStatusView.setIvEmpty(0);
        return emptyStatusView;
    }

    private void initSortView() {
        rv_reasons_sort = findViewById(R.id.rv_reasons_sort);
        rv_reasons_sort.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_reasons_sort.addItemDecoration(new RecycleViewDivider(mContext, false));
        reasonsSort = new ArrayList<>();
        mSortAdapter = new AbookReasonSortAdapter(reasonsSort);
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mSortAdapter);

        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(rv_reasons_sort);
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);

        // Only dragging is enabled, and a drag moves items within reasonsSort, whose order
        // reasonSort later sends.
        mSortAdapter.disableSwipeItem();
        mSortAdapter.enableDragItem(mItemTouchHelper);

        rv_reasons_sort.setAdapter(mSortAdapter);
        // The sort list is visible only in sort mode, so contentClick opens the rename dialog
        // here, while taps in the pick list select.
        mSortAdapter.setOnItemClickListener((baseAdapter, view, i) -> {
            abookReason = reasonsSort.get(i);
            contentClick();
        });

    }

    /**
     * Every result is posted to the handler, which reports errors.
     */
    private void loadDate() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = AbookApi.getABookReasons(type);
            Message msg = handler.obtainMessage(4);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    public void showAddDlg() {
        new MaterialDialog.Builder(mContext)
                .title(abookReason == null ? "添加事由" : "修改事由")
                .input("最多15字", abookReason != null ? abookReason.getReasonName() : "", (dialog, input) -> {
                    // Writes the trimmed text back into the field, which the positive handler then
                    // reads.
                    dialog.getInputEditText().setText(input.toString().trim());
                }).inputRange(1, 15)
                .negativeText("取消")
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    // Kept in a field because the worker thread and handler cases 1 and 2 read it
                    // after the dialog closes.
                    name = dialog.getInputEditText().getText().toString();
                    if (StringUtils.isEmpty(name)) {
                        Tools.Toast_S("请填写事由名称");
                    } else {
                        if (abookReason == null) {
                            addReason();
                        } else {
                            modifyReason();
                        }
                        // With autoDismiss off, an empty name leaves the dialog open for another
                        // try; it closes only after a request starts.
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false).show();
    }

    private void addReason() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = AbookApi.addABookReason(name, type);
            Message msg = handler.obtainMessage(1);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    private void modifyReason() {
        // Case 2 sets the name on the shared object once the server accepts it, so both lists
        // show it at once.

        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = AbookApi.updABookReason(name, abookReason.getReasonId());
            Message msg = handler.obtainMessage(2);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Both adapters are refreshed because an add or rename changes items shown in both lists.
     */
    private void adapterChanged() {
        mSortAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }

    private void contentClick() {
        if (isManager) {
            showAddDlg();
        } else {
            selectReason();
        }
    }

    private void selectReason() {
        Intent data = new Intent();
        // Returns only the name, not the id, to the calling activity.
        data.putExtra("reason", abookReason.getReasonName());
        setResult(RESULT_OK, data);
        finish();
    }

    private void showDelDlg() {
        // deleteReason runs only from the confirm callback.
        DialogUtils.showDelDialog(mContext, "确认删除事由", "删除事由后，记账时无法再选择此事由。已经选择此事由的原有账目不受影响。", o -> deleteReason());
    }

    private void deleteReason() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = AbookApi.delABookReason(abookReason.getReasonId());
            Message msg = handler.obtainMessage(3);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    private void reasonSort() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = AbookApi.sortABookReason(reasonsSort);
            // Comparing the constant first avoids a NullPointerException when resultCode is null.
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                runOnUiThread(() -> {
                    closeProcessDialog();
                    // Copies the saved order into the pick list so it matches the server.
                    reasons.clear();
                    reasons.addAll(reasonsSort);
                    mAdapter.notifyDataSetChanged();
                    isManager = !isManager;
                    showView();
                });
            } else {
                runOnUiThread(() -> {
                    closeProcessDialog();
                    handleError(appApiResponse);
                });
            }
        }).start();
    }

    String name;
    /**
     * Created with the activity, so it runs on the main thread and may touch views; message codes
     * are 1 add, 2 rename, 3 delete, 4 load.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog closes before the outcome check, so it goes away on success and
            // on error alike.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                String json;
                switch (msg.what) {
                    case 1:// 添加事由
                        AbookReason reason = new AbookReason();
                        reason.setReasonName(name);
                        // The new id comes from the response's ReasonId entry; the same object
                        // goes into both lists.
                        reason.setReasonId(AppUtils.getIdByJson(response.content, "ReasonId"));
                        reasons.add(reason);
                        reasonsSort.add(reason);
                        adapterChanged();
                        break;
                    case 2:// 修改事由
                        // Only the name changes; the object's position in each list stays the
                        // same.
                        abookReason.setReasonName(name);
                        adapterChanged();
                        break;
                    case 3:// 删除事由
                        // Removes the object from both lists; this works because both lists hold
                        // the same instance.
                        reasons.remove(abookReason);
                        reasonsSort.remove(abookReason);
                        mAdapter.notifyDataSetChanged();
                        mSortAdapter.notifyDataSetChanged();
                        break;
                    case 4:// 获取事由列表
                        // Both lists are cleared first so a reload replaces items rather than
                        // appending duplicates.
                        reasons.clear();
                        reasonsSort.clear();
                        json = AppUtils.getStrByJson(response.content, "List");
                        Gson gson = new Gson();
                        reasons.addAll(gson.fromJson(json, new TypeToken<List<AbookReason>>() {
                        }.getType()));
                        // reasonsSort gets the same objects as reasons, in server order.
                        reasonsSort.addAll(reasons);
                        adapterChanged();
                        break;
                }
            } else {
                handleError(response);
            }
            // Runs after every message, errors included, so the sort button shows only while at
            // least one reason exists; with zero reasons sort mode cannot be entered.
            btn_head_right.setVisibility(reasons.size() != 0 ? View.VISIBLE : View.GONE);
        }
    };
}
