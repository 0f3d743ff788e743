/*
 * Lets the user create, rename, re-select or delete a custom notice group. The optional
 * NoticeGroup read from the intent is the mode switch: when it is present the screen shows the
 * update title and the delete entry, pre-checks the group's customers, and saving calls update
 * instead of add. initData loads every customer on a background thread, builds one header row per
 * house with its customers as children, and expands the list on the UI thread. Add, update and
 * delete each call the server first and touch the local database only on success, then post the
 * response to the shared handler, which finishes with RESULT_OK or shows the error.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupUpdCustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class NoticeGroupUpdateCustomActivity extends BaseActivity {
    private TextView tv_delete;
    private EditText et_group_name;
    private RecyclerView rv_groups;
    private NoticeGroupUpdCustomerAdapter adapter = null;
    private Context context;
    private List<Customer> customers;
    /**
     * Null means a new group is being created; otherwise it is the group being edited, passed as
     * the "NoticeGroup" extra.
     */
    NoticeGroup noticeGroup;
    /**
     * Filled only by getSelectCustomer from the adapter just before add or update, and then stored
     * as the group value.
     */
    private String selectIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_groupset_custom);
        this.context = this;
        noticeGroup = (NoticeGroup) getIntent().getSerializableExtra("NoticeGroup");
        initHead();
        initView();
        initData();
        registeRefreshReceiver();

    }

    @Override
    public void initHead() {
        super.initHead();
        if (noticeGroup == null) {
            tv_head_middle.setText(R.string.text_notice_group_new);
        } else {
            tv_head_middle.setText(R.string.text_notice_group_update);
        }
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    saveOrUpdate();
                    break;
                case R.id.tv_delete:
                    // Only edit mode wires tv_delete to this listener, so noticeGroup is non-null
                    // here; the positive button runs delete and the negative one just closes the
                    // dialog.
                    new CustomDialog.Builder(NoticeGroupUpdateCustomActivity.this)
                            .setTitle(R.string.dlg_title_cancel)//标题
                            .setMessage(String.format(NoticeGroupUpdateCustomActivity.this.getString(R.string.dlg_del_common_notice_group_hint)
                                    , noticeGroup.getGroupName()))//内容
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> {
                                delete();
                            }).create().show();
                    break;
            }
        }
    };

    void initView() {
        et_group_name = findViewById(R.id.et_group_name);
        if (noticeGroup != null) {
            et_group_name.setText(noticeGroup.getGroupName());
            et_group_name.setSelection(et_group_name.getText().length());
            // The delete entry is looked up and shown only in edit mode, so tv_delete stays null
            // while creating a group.
            tv_delete = findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(onClickListener);
            tv_delete.setVisibility(View.VISIBLE);
        }
        rv_groups = findViewById(R.id.rv_groups);

        rv_groups.setLayoutManager(new LinearLayoutManager(context));
        // The same list instance is handed to the adapter, so groupList refills it in place rather
        // than replacing it.
        customers = new ArrayList<>();
        adapter = new NoticeGroupUpdCustomerAdapter(context, customers);
        rv_groups.setAdapter(adapter);

        adapter.setOnItemClickListener((view, holder, position) -> {
            // Ignores clicks reporting -1 or a position past the end of the list.
            if (position == -1 || position >= customers.size()) return;
            Customer customer = customers.get(position);
            // Header rows built in groupList never get setNodeId(1), so a node id of 0 marks a
            // house header that toggles its whole group; any other row toggles one customer.
            if (customer.getNodeId() == 0) {
                adapter.checkGroup(customer);
            } else {
                adapter.checkContent(position);
            }
        });
    }

    void initData() {
        new Thread(() -> {
            List<Customer> customers = CustomerDao.findAll(null, null, false, false);
            groupList(customers);
            // Runs after groupList so header check marks are derived from children that groupList
            // already pre-checked.
            setGroupChecked();
            runOnUiThread(() -> {
                adapter.onExpandAll();
            });
        }).start();
    }

    /**
     * Builds a two-level list keyed by house id, with headers in first-seen order; for customers A
     * and C in house H1 and B in H2, arriving as A, B, C, the result is headers H1 and H2, with H1
     * holding A and C and H2 holding B.
     */
    private void groupList(List<Customer> customers1) {
        customers.clear();
        Map<String, Customer> groupMap = new HashMap<>();
        for (Customer customer : customers1) {
            customer.setNodeId(1);
            Customer group = groupMap.get(customer.room.house.getId());
            if (group == null) {
                group = new Customer();
                group.setName(customer.room.house.getHouseName());
                groupMap.put(customer.room.house.getId(), group);
                customers.add(group);
            }
            group.getChildren().add(customer);

            // In edit mode a customer starts checked when its id is contained in the group's
            // stored value.
            if (noticeGroup != null && noticeGroup.getGroupValue().contains(customer.getId())) {
                customer.setChecked(true);
            }
        }
    }

    /**
     * Edit mode only: each header's checked flag is set from adapter.isCheckGroup, so a new group
     * starts with every header unchecked.
     */
    private void setGroupChecked() {
        if (noticeGroup == null) return;
        for (Customer customer : customers) {
            customer.setChecked(adapter.isCheckGroup(customer));
        }
    }

    /**
     * 保存或更新
     */
    void saveOrUpdate() {
        // Checks the name first and then the selection; either failure shows a dialog and returns
        // before any network call.
        String name = et_group_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showMessgeDialog(0, R.string.not_notice_group_name);
            return;
        }
        getSelectCustomer();
        if (TextUtils.isEmpty(selectIds)) {
            showMessgeDialog(0, R.string.not_notice_group_customer_select);
            return;
        }
        if (noticeGroup == null) {
            add();
        } else {
            update();
        }
    }

    /**
     * Shared by add (what 1), update (what 2) and delete (what 3); all three outcomes are handled
     * the same way, and what is never used to branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                int what = msg.what;
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(result);
            }
        }
    };

    void add() {
        showProcessDialog(null);
        // This local shadows the field, so the field stays null for the rest of the add flow.
        NoticeGroup noticeGroup = new NoticeGroup();
        // The random id is temporary; after server success it is replaced by the GroupId from the
        // response before the local save.
        noticeGroup.setId(UUID.randomUUID().toString());
        noticeGroup.setGroupName(et_group_name.getText().toString());
        noticeGroup.setGroupType(4);
        noticeGroup.setGroupValue(selectIds);
        // The current time in milliseconds serves as the sort order, so newer groups get larger
        // values.
        noticeGroup.setOrderNum(System.currentTimeMillis());

        new Thread(() -> {
            AppApi.AppApiResponse result = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_ADD");
            if ("SUCCESS".equals(result.resultCode)) {
                noticeGroup.setId(AppUtils.getStrByJson(result.content, "GroupId"));
                boolean bResult = NoticeGroupDao.save(noticeGroup);
                // A local save failure after server success is reported as "DbException", so the
                // handler takes the error path even though the server already holds the change.
                if (!bResult) {
                    result.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(1);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    void update() {
        showProcessDialog(null);
        noticeGroup.setGroupName(et_group_name.getText().toString());
        noticeGroup.setGroupType(4);
        noticeGroup.setGroupValue(selectIds);

        new Thread(() -> {
            AppApi.AppApiResponse result = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_UPD");
            if ("SUCCESS".equals(result.resultCode)) {
                boolean bResult = NoticeGroupDao.update(noticeGroup);
                if (!bResult) {
                    result.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    void delete() {
        showProcessDialog(null);

        new Thread(() -> {
            AppApi.AppApiResponse result = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_DEL");
            if ("SUCCESS".equals(result.resultCode)) {
                boolean bResult = NoticeGroupDao.delete(noticeGroup);
                if (!bResult) {
                    result.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(3);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    private void getSelectCustomer() {
        selectIds = adapter.getSelectsIds();
    }
}
