/*
 * Lets the user pick recipients for a notice from a two-level list of recipient groups and their
 * tenants, then sends it as a WeChat notice through the server or as an SMS through the device's
 * messaging app. onCreate reads an optional weChatNotice or noticeTemplet from the intent, and
 * whether each is non-null is passed to the adapter and to every DAO query, so the mode shapes
 * both the list and the counts. Group rows are loaded on a worker thread, and their tenants are
 * fetched only when a group is expanded. On send, the selected tenant rows are stored in
 * selectCustomer, which getGroup and both send paths then read.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupCustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 选择租客页
 */
public class NoticeGroupCustomerSelectActivity extends BaseActivity {

    private RecyclerView rv_customers;
    private NoticeGroupCustomerAdapter adapter = null;

    /**
     * A non-null weChatNotice selects the WeChat send path in sendNotice; otherwise sendSms reads
     * title and content from noticeTemplet.
     */
    private WeChatNotice weChatNotice;
    private NoticeTemplet noticeTemplet;
    /**
     * Built and saved by the WeChat send thread, and read by handler only after a SUCCESS
     * response.
     */
    private NoticeSend noticeSend;
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private List<Customer> customers;
    /**
     * Snapshot of the checked tenant rows taken at send time; it stays null until sendNotice runs.
     */
    private List<Customer> selectCustomer;
    /**
     * Count of comma-separated entries in the response's FailureTenant value; it stays 0 when that
     * value is "[]".
     */
    private int failureCount;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_group_customer_select);
        context = this;
        // A missing extra leaves the field null, which is how the send mode is decided.
        weChatNotice = (WeChatNotice) getIntent().getSerializableExtra("weChatNotice");
        noticeTemplet = (NoticeTemplet) getIntent().getSerializableExtra("noticeTemplet");
        initHead();
        initView();

        loadGroupData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("发送给");
        btn_head_right.setText(R.string.text_send);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        customers = new ArrayList<>();
        rv_customers = findViewById(R.id.rv_customers);
        rv_customers.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoticeGroupCustomerAdapter(context, customers, weChatNotice != null, noticeTemplet != null);
        rv_customers.setAdapter(adapter);
        // Rows with nodeId 0 are group headers and toggle expansion; other rows are tenants, and
        // disabled tenants ignore clicks.
        adapter.setOnItemClickListener((view, holder, position) -> {
            Customer customer = customers.get(position);
            if (customer.getNodeId() == 0) loadChildren(customer, position);
            else {
                if (!customer.isEnable()) return;
                // The parent group, not the clicked tenant, decides whether the mutual-exclusion
                // rule applies.
                Customer parent = (Customer) adapter.findParentItem(customer);
                changeCheckedByHouse(parent, position);
                /**
                 * 全体按钮校验
                 */
                adapter.checkContentOutEnable(position);
            }
        });

        // Fired by the group row's own check control, so the group is both the deciding item and
        // the one whose children are rechecked.
        adapter.setItemViewClick((view, position) -> {
            Customer customer = customers.get(position);
            changeCheckedByHouse(customer, position);
            adapter.checkGroupOutEnable(customer);
        });
    }

    /**
     * When the given group has isNoticeSelSys set, every other row is unchecked so that group is
     * sent alone; otherwise the adapter's setNotHouseGroupChecked rule applies.
     */
    private void changeCheckedByHouse(Customer customer, int position) {
        if (customer.isNoticeSelSys) {
            /**
             * 全体发送，互斥
             */
            adapter.setOthersUnchecked(position);
        } else {
            adapter.setNotHouseGroupChecked();
        }
    }


    void loadGroupData() {
        // The list is cleared and refilled on the worker thread, and notifyDataSetChanged runs on
        // the UI thread only after every group count has been computed.
        showProcessDialog(null);
        new Thread(() -> {
            customers.clear();
            customers.addAll(NoticeGroupDao.getSelectList(noticeTemplet != null));
            findCustomerByGroup();
            runOnUiThread(() -> {
                closeProcessDialog();
                adapter.notifyDataSetChanged();
            });
        }).start();

    }

    /**
     * 统计分组下的客户数量
     */
    private void findCustomerByGroup(Customer item) {
        // Runs once per group row, on the loading thread, before the first redraw.
        NoticeGroupDao.findAllCustomerCount(item, weChatNotice != null, noticeTemplet != null);
    }

    private void findCustomerByGroup() {
        for (Customer item : customers)
            findCustomerByGroup(item);
    }

    /**
     * 展开或者收缩
     */
    private void loadChildren(final Customer collapseItem, final int position) {
        // Collapsing needs no query: the group is unchecked and hidden at once, while each
        // expansion queries its tenants again.
        if (collapseItem.isExpend()) {
            collapseItem.setChecked(false);
            adapter.onExpandOrHide(collapseItem, position);
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            List<Customer> childList = groupList(collapseItem);
            collapseItem.setChildren(childList);
            runOnUiThread(() -> {
                closeProcessDialog();
                // An empty result leaves the group collapsed and unchecked and shows a toast
                // instead of expanding.
                if (childList.size() == 0) {
                    collapseItem.setChecked(false);
                    Tools.Toast_S("未找到相关租客");
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.onExpandOrHide(collapseItem, position);
                    // After expanding, the group's checkbox is recomputed from the enabled state
                    // of its new children.
                    collapseItem.setChecked(adapter.isCheckGroupWithEnable(collapseItem));
                }
            });
        }).start();
    }

    /**
     * orderNum picks the query and getKey supplies its parameter. For example, orderNum 12 passes
     * the group's id to findAll, while 11 passes null. An orderNum not listed here returns the
     * empty list, which loadChildren reports as no tenants found.
     */
    private List<Customer> groupList(Customer customer) {
        List<Customer> items = new ArrayList<>();
        if (customer.getOrderNum() == 11L) {
            //全体
            items = CustomerDao.findAll(null, customer, weChatNotice != null, noticeTemplet != null);
        } else if (customer.getOrderNum() == 12L) {
            //全体微信用户
            items = CustomerDao.findAll(customer.getId(), customer, weChatNotice != null, noticeTemplet != null);
        } else if (customer.getOrderNum() == 1L) {
            //租期X个月后到期
            items = CustomerDao.getListByRentDay(customer.getKey(), customer, weChatNotice != null, noticeTemplet != null);
        } else if (customer.getOrderNum() == 2L) {
            //租期已过XX天内仍未退租
            items = CustomerDao.getListByRentDayOut(customer.getKey(), customer, weChatNotice != null, noticeTemplet != null);
        } else if (customer.getOrderNum() == 3L) {
            //入住X个月
            items = CustomerDao.getListByleaseTime(customer.getKey(), customer, weChatNotice != null, noticeTemplet != null);
        } else if (customer.getOrderNum() == 4L) {
            //根据id找人
            items = CustomerDao.getListByids(customer.getKey(), customer, weChatNotice != null, noticeTemplet != null);
        } else if (customer.getOrderNum() == 99L) {
            //房东类型
            items = ownerTransformCustomers(OwnerDao.getOwners("", 0));
        }
        return items;
    }

    /**
     * 房东转换成客户列表
     */
    private List<Customer> ownerTransformCustomers(List<Owner> owners) {
        // Owners are turned into tenant-shaped rows with nodeId 1, so getSelectsByNode(1) counts
        // them as selectable recipients. Each gets an empty id and orderNum 99, and a new Room and
        // House to hold the display names.
        List<Customer> customers = new ArrayList<>();
        for (Owner owner : owners) {
            Customer customer = new Customer();
            customer.setNodeId(1);
            customer.setId("");
            customer.room = new Room();
            customer.room.house = new House();
            customer.room.house.setHouseName(owner.getHouseName());
            customer.room.setRoomName(owner.getRoomNames());
            customer.setName(owner.getOwnerName());
            customer.setPhone(owner.getMobleNumber());
            customer.setOrderNum(99L);
            customers.add(customer);
        }
        return customers;
    }


    /**
     * 发送通知
     */
    private void sendNotice() {
        // An empty selection stops here with a toast before any mode-specific work.
        getSelectCustomers();
        if (selectCustomer.size() == 0) {
            Tools.Toast_S("请选择租客");
            return;
        }
        // Computed on the UI thread before the worker starts, so the thread only reads
        // selectCustomer and group.
        String group = getGroup();
        if (weChatNotice != null) {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse response = NoticeTempletApi.sendWcNotice(weChatNotice, selectCustomer, group);
                // On success the NoticeSend is filled from the response and saved locally; a
                // failed save rewrites the result to DbException, so handler reports an error
                // instead of broadcasting.
                if ("SUCCESS".equals(response.resultCode)) {
                    noticeSend = new NoticeSend();
                    NoticeTempletApi.parseNoticeSend(response.content.toString(), noticeSend, weChatNotice, selectCustomer, group);
                    // For example, a FailureTenant value of "[t1,t2]" splits into two pieces and
                    // gives failureCount 2.
                    if (!AppUtils.getStrByJson(response.content, "FailureTenant").equals("[]"))
                        failureCount = AppUtils.getStrByJson(response.content, "FailureTenant").split(",").length;
                    if (!NoticeSendDao.saveNoticeSend(noticeSend)) response.resultCode = "DbException";
                }
                // what 4 is the only code handler acts on after success; the response rides in obj
                // in either case.
                Message message = handler.obtainMessage(4);
                message.obj = response;
                handler.sendMessage(message);
            }).start();

        } else {
            sendSms();
        }

    }

    /**
     * 获取选中的客户列表
     */
    private void getSelectCustomers() {
        // Only node-1 (tenant) rows are collected; checked group headers are not recipients
        // themselves.
        selectCustomer = adapter.getSelectsByNode(1);
    }


    /**
     * Collects the distinct remarks of the selected tenants in first-seen order, each followed by
     * a space. For example, remarks A, B, A give "A B ".
     */
    private String getGroup() {
        Map<String, String> groupMap = new HashMap<>();
        String group = "";
        for (Customer customer : selectCustomer) {
            String name = groupMap.get(customer.getRemark());
            if (name == null) {
                name = customer.getRemark();
                groupMap.put(name, name);
                group += name + " ";
            }
        }
        return group;
    }


    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                sendNotice();
                break;
        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed for every message, success or not, before the result is
            // inspected.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:

                        Intent intent = new Intent();
                        intent.setAction(Constants.NoticeSend);
                        // The listener receives the saved record's id and the failure count, then
                        // this page closes.
                        intent.putExtra("noticeSendId", noticeSend.getNoticeSendId());
                        intent.putExtra("failureCount", failureCount);
                        NoticeGroupCustomerSelectActivity.this.sendBroadcast(intent);
                        finish();
                        break;
                }
            } else {
                handleError(response);
            }
        }

    };


    //sms-------------------
    boolean isSuccess = false;

    /**
     * Hands the message to the system messaging app through an smsto: URI. Tenants with an empty
     * phone are skipped, and the rest are joined by ';', e.g. "111;222". The body is the template
     * title, a newline, then the content.
     */
    private void sendSms() {
        isSuccess = false;

        StringBuffer sb = new StringBuffer("")
                .append(noticeTemplet.getTitle())
                .append("\n")
                .append(noticeTemplet.getContent());

        //处理客户电话
        String smsToPhones = "";
        for (int i = 0; i < selectCustomer.size(); i++) {
            if (TextUtils.isEmpty(selectCustomer.get(i).getPhone())) continue;
            if (!smsToPhones.isEmpty()) smsToPhones += ";";
            smsToPhones += selectCustomer.get(i).getPhone();
        }


        Uri uri = Uri.parse("smsto:" + smsToPhones);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", sb.toString());
        startActivity(intent);

        // Broadcasts and finishes as soon as the messaging app is launched, with no noticeSendId
        // or failureCount extras, unlike the WeChat path.
        sendBroadcast(Constants.NoticeSend);
        finish();
    }


}
