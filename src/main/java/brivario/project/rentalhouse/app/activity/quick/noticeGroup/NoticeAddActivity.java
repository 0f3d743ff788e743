/*
 * Composes a group notice and sends it through the device's SMS app. The user picks recipients
 * through NoticeGroupCustomerSelectActivity and, optionally, a template, both returned in
 * onActivityResult. The send button validates the form, then hands the recipients' phone numbers
 * and the text to ACTION_SENDTO. When that activity returns, add builds a Notice with its
 * NoticeCustomer links and saves it through NoticeDao on a worker thread. The handler then sets
 * RESULT_OK and finishes, or reports the error. A receiver that is active between onResume and
 * onPause also calls add on the first RESULT_OK broadcast for SMS_SEND_ACTIOIN, guarded by
 * isSucess.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.NoticeDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Notice;
import brivario.project.rentalhouse.app.entity.NoticeCustomer;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * <p>描述: 新增通知群发</p>
 */
public class NoticeAddActivity extends BaseActivity {

    LinearLayout ll_sendto, ll_select_templet, ll_title;
    TextView tv_names;
    EditText et_title, et_content;
    /**
     * Broadcast actions for sent and delivered reports; only SMS_SEND_ACTIOIN is put in the filter
     * registered in onResume.
     */
    private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    private mServiceReceiver mReceiver01;
    private mServiceReceiver mReceiver02;
    /**
     * These are request codes for startActivityForResult. onActivityResult reads the data of
     * selectGroup and selectTemplet, and saves the notice when sendSMS returns.
     */
    public static final int selectGroup = 1, selectTemplet = 2, sendSMS = 3;
    /**
     * Format string filled with the group value in creatCustomer when a contract group (type 3) is
     * chosen.
     */
    String fomart = null;

    /**
     * From the launching intent, 0 when absent. 0 shows the title field; any other value hides it
     * and prefills the content with the binding text.
     */
    private int noticeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_add);
        noticeType = getIntent().getIntExtra("noticeType", 0);
        fomart = getResources().getString(R.string.fomart_leaseTime_customer);
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (noticeType == 0) {
            tv_head_middle.setText(R.string.text_notice_new);
        } else {
            tv_head_middle.setText(R.string.text_notice_bind);
        }
        btn_head_right.setText(R.string.send);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initData() {

    }

    void initView() {
        ll_sendto = (LinearLayout) findViewById(R.id.ll_sendto);
        ll_select_templet = (LinearLayout) findViewById(R.id.ll_select_templet);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);

        tv_names = (TextView) findViewById(R.id.tv_names);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        ll_sendto.setOnClickListener(onClickListener);
        ll_select_templet.setOnClickListener(onClickListener);

        if (noticeType == 0) {
            ll_title.setVisibility(View.VISIBLE);
        } else {
            ll_title.setVisibility(View.GONE);
            et_content.setText(R.string.text_rents_online_bind);
        }
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:// 后退
                finish();
                break;
            case R.id.btn_head_right:// 保存或更新
                saveOrUpdate();
                break;
            case R.id.ll_select_templet:// 模板
                Intent toSelectTemplet = new Intent(NoticeAddActivity.this, NoticeTempletListActivity.class);
                startActivityForResult(toSelectTemplet, selectTemplet);
                break;
            case R.id.ll_sendto:// 群发对象
                Intent toSelectCustomer = new Intent(NoticeAddActivity.this, NoticeGroupCustomerSelectActivity.class);
                startActivityForResult(toSelectCustomer, selectGroup);
                break;
        }
    };

    /**
     * 保存或者更新
     */
    void saveOrUpdate() {
        // Checks recipients, then the title (only when noticeType is 0), then the content; the
        // first failure shows a dialog and stops before anything is sent.
        if (group == null) {
            showMessgeDialog(0, R.string.text_select_notice_customer);
            return;
        }
        if (noticeType == 0 && StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_title);
            return;
        }
        if (StringUtils.isEmpty(et_content.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_content);
            return;
        }
        sendSms();
    }

    /**
     * Builds the notice with one NoticeCustomer link per recipient. orderNum is the current time
     * in milliseconds. It runs when the SMS app returns, or after the send receiver sees RESULT_OK.
     */
    void add() {
        final Notice notice = new Notice();
        // A temporary id; the worker thread replaces it with the response content before saving,
        // after the links below have copied this one.
        notice.setId(UUID.randomUUID().toString());
        notice.setTitle(et_title.getText().toString());
        notice.setContent(et_content.getText().toString());
        notice.setSendTime(CalendarUtils.getCurrentDate());
        notice.setOrderNum(System.currentTimeMillis());

        notice.noticeCustomerList = new ArrayList<>();
        NoticeCustomer noticeCustomer;
        for (Customer customer : group.customerList) {
            noticeCustomer = new NoticeCustomer();
            noticeCustomer.setId(UUID.randomUUID().toString());
            noticeCustomer.setNoticeId(notice.getId());
            noticeCustomer.setCustomerId(customer.getId());
            notice.noticeCustomerList.add(noticeCustomer);
        }

        // Builds a local SUCCESS response whose content is a fresh UUID, so the saved notice
        // always gets a new id. If NoticeDao.save returns false, the code becomes DbException and
        // the handler routes it to handleError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = new AppApi.AppApiResponse(
                        "SUCCESS", UUID.randomUUID().toString());
                if ("SUCCESS".equals(response.resultCode)) {
                    notice.setId(response.content.toString());
                    if (!NoticeDao.save(notice)) {
                        response.resultCode = "DbException";
                    }
                }
                // The handler was created on the main thread, so the result is handled there and
                // can touch views and finish the activity.
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any dialog is closed before the result is checked, on both success and error.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if (!"SUCCESS".equals(response.resultCode)) {
                handleError(response);
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Null until selectGroup returns RESULT_OK; saveOrUpdate refuses to send without it.
     */
    NoticeGroup group = null;

    private void creatCustomer(NoticeGroup group) {
        // When orderNum equals the list size, the whole group was chosen and only its label is
        // shown. Otherwise up to four entries are listed, because the loop breaks after index 3.
        // For six customers the text is four "house-room-name;" parts. A null or empty list leaves
        // tv_names unchanged.
        if (group.getOrderNum() == group.customerList.size()) {// 选择的是群组
            if (group.getGroupType() == 3) {// 选择的是群组（合同）
                tv_names.setText(String.format(fomart, group.getGroupValue()));
            } else {
                tv_names.setText(group.getGroupName());
            }
        } else {
            List<Customer> customers = group.customerList;
            if (customers == null || customers.size() == 0) {
                return;
            }
            String names = "";
            Customer customer;
            for (int i = 0; i < customers.size(); i++) {
                customer = customers.get(i);
                names = names + customer.room.house.getHouseName() + "-" + customer.room.getRoomName()
                        + "-" + customer.getName() + ";";
                if (i >= 3) {
                    break;
                }
            }
            tv_names.setText(names);
        }
    }

    /**
     * Replaces both fields with the template text and puts the cursor at the end of the title.
     */
    void setTemplet(NoticeTemplet noticeTemplet) {
        et_title.setText(noticeTemplet.getTitle());
        et_content.setText(noticeTemplet.getContent());
        et_title.requestFocus();
        et_title.setSelection(et_title.getText().length());
    }

    //发送短信
    private void sendSms() {
        // Reset so that the receiver's first RESULT_OK after this send can call add again.
        isSucess = false;
        List<Customer> customers = group.customerList;
        if (customers == null || customers.size() == 0) {
            return;
        }
        // Only non-empty phones are joined, with ";" after every entry except the last index. For
        // phones "a", "", "c" this gives "a;c".
        String numbers = "";
        // The body is the title, a newline and the content; for noticeType other than 0 the hidden
        // title is still read.
        StringBuffer stringBuffer = new StringBuffer("");
        stringBuffer.append(et_title.getText().toString()).append("\n")
                .append(et_content.getText().toString());

        for (int i = 0; i < customers.size(); i++) {
            if (!StringUtils.isEmpty(customers.get(i).getPhone())) {
                numbers += customers.get(i).getPhone();
                if (!(i == customers.size() - 1)) {
                    numbers += ";";
                }
            }
        }
        Intent shortIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
        shortIntent.putExtra("sms_body", stringBuffer.toString());
        // Request code sendSMS makes onActivityResult call add whatever result code the SMS app
        // returns.
        startActivityForResult(shortIntent, sendSMS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SMS app gives no result of its own, so coming back from it counts as sent.
        if (requestCode == sendSMS) {
            add();
        }
        // The selection data is read only on RESULT_OK, so a cancelled picker keeps the earlier
        // group or the current text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case selectGroup:
                    group = (NoticeGroup) data.getSerializableExtra("NoticeGroup");
                    creatCustomer(group);
                    break;
                case selectTemplet:
                    setTemplet((NoticeTemplet) data.getSerializableExtra("NoticeTemplet"));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // 动态注册广播接收器
        IntentFilter mFilter01;
        // A new receiver instance is registered in each onResume and unregistered in onPause, so
        // reports arrive only while the screen is in front.
        mFilter01 = new IntentFilter(SMS_SEND_ACTIOIN);
        mReceiver01 = new mServiceReceiver();
        registerReceiver(mReceiver01, mFilter01);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //取消注册短信广播
        unregisterReceiver(mReceiver01);
        super.onPause();
    }

    boolean isSucess = false;

    /**
     * 短信状态接收
     */
    public class mServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Once isSucess is set, later send reports are ignored, so only the first RESULT_OK
            // after sendSms saves the notice from here.
            if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
                if (isSucess) {
                    return;
                }
                try {
                    // getResultCode is the code the sender of this broadcast attached; codes other
                    // than those listed do nothing.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            if (!isSucess) {//判断是否已发送成功
                                isSucess = true;
                                Toast.makeText(NoticeAddActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                add();
                            }
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            isSucess = false;
                            Toast.makeText(NoticeAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(NoticeAddActivity.this, "无线连接关闭", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(NoticeAddActivity.this, "没有提供pdu", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(NoticeAddActivity.this, "服务当前不可用", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(NoticeAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    e.getStackTrace();
                }

            } else if (intent.getAction().equals(SMS_DELIVERED_ACTION)) {

                try {
                    switch (getResultCode()) {
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(NoticeAddActivity.this, "无线连接关闭", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(NoticeAddActivity.this, "没有提供pdu", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(NoticeAddActivity.this, "服务当前不可用", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(NoticeAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    e.getStackTrace();
                }
            }
        }
    }
}
