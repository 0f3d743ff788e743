/*
 * Lets the user reorder owners by dragging and saves that order. The list loads once on a
 * background thread with sort type 0 and is published through handler message 4. Saving numbers
 * each owner by its position, sends the ids to the server, then writes the new numbers to the
 * local DAO, and posts message 6. On success it toasts, broadcasts OwnerSort so the owner list
 * reloads, and closes.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerSortAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

public class OwnerListSortActivity extends BaseActivity {
    private Context context;
    private RecyclerView rv_owners_sort;
    private OwnerSortAdapter ownerSortAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    private List<Owner> ownersSort;
    private int fromPos;
    private int toPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_list_sort);
        context = this;

        initHead();
        initView();
        loadList();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("业主排序");
        btn_head_right.setText("保存");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        rv_owners_sort = findViewById(R.id.rv_owners_sort);
        rv_owners_sort.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_owners_sort.addItemDecoration(new RecycleViewDivider(context, false));

        ownersSort = new ArrayList<Owner>();
        ownerSortAdapter = new OwnerSortAdapter(OwnerListSortActivity.this, ownersSort);
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(ownerSortAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(rv_owners_sort);

        // set swipe flag
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        // Dragging is the only gesture enabled. Swiping rows away is turned off, so the list keeps
        // all loaded owners.
        ownerSortAdapter.disableSwipeItem();
        ownerSortAdapter.enableDragItem(mItemTouchHelper);
        rv_owners_sort.setAdapter(ownerSortAdapter);
        initEmpty();
    }

    private void initEmpty(){
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyTop(getString(R.string.text_empty_owners_top));
        emptyView.setTvEmptyBottom(getString(R.string.text_empty_owners_bottom));
        emptyView.setIvEmpty(R.drawable.empty_owner);
        ownerSortAdapter.setEmptyView(emptyView);
    }

    private void adapterChanged() {
        ownerSortAdapter.notifyDataSetChanged();
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                   finish();
                    break;
                case R.id.btn_head_right://保存
                    ownersSort();
                    break;
            }
        }
    };

    private List<Owner> tempOwners = new ArrayList<Owner>();
    /**
     * Closes the progress dialog for both loading and saving before checking the result code.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // The list given to the adapter is refilled in place, and
                        // notifyDataSetChanged then redraws every row.
                        ownersSort.clear();
                        ownersSort.addAll(tempOwners);
                        OwnerListSortActivity.this.adapterChanged();
                        break;
                    case 6://排序
                        Tools.Toast_S("排序完成");
                        sendBroadcast(Constants.OwnerSort);
                        finish();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * 加载业主列表
     */
    private void loadList() {
        showProcessDialog(null);
        new Thread(() -> {
            // Type 0 is the same order as the first tab in the owner list, so the screen opens in
            // the order users already see there.
            tempOwners = OwnerDao.getOwners(null, 0);
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    private void ownersSort() {
        showProcessDialog(null);

        final List<Integer> ownerIds = new ArrayList<Integer>();
        // Sort numbers run downward from the list size. With three owners, rows 0, 1 and 2 get 3,
        // 2 and 1, so the top row holds the highest number.
        for (int i = 0; i < ownersSort.size(); i++) {
            Owner owner = ownersSort.get(i);
            owner.setSortNo(ownersSort.size() - i);
            // Ids are collected in the list's current order, so the server receives the order the
            // user sees.
            ownerIds.add(owner.getOwnerId());
        }

        new Thread(() -> {
            AppApi.AppApiResponse response = OwnerApi.ownerSort(ownerIds);
            if ("SUCCESS".equals(response.resultCode)) {
                // The local DAO is updated only after the server accepts the order. A local
                // failure becomes DbException, so the screen stays open and shows an error.
                if (!OwnerDao.ownerSort(ownersSort)) {
                    response.resultCode = "DbException";
                }
            }
            // Message 6 is posted whatever the result code. The handler closes the screen only on
            // SUCCESS.
            Message msg = handler.obtainMessage(6);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

}
