/*
 * Entry screen for notice mass sending, linking to the template list, the custom group list, send
 * records and new-notice creation. While views are set up, a background thread counts houses,
 * rooms and tenants, and the new-notice entry refuses with a dialog while any count is zero. A
 * receiver registered in onCreate listens for Constants.NoticeSend broadcasts and shows a toast
 * when no tenant failed, or an indefinite snackbar with a details action otherwise. The receiver
 * is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class NoticeMainActivity extends BaseActivity {
    private Context context;
    /**
     * Written by the counting thread and read by the click handler; until that thread finishes
     * they stay 0, so an early tap on the new-notice entry gets the empty-data dialog.
     */
    private long houseCount, roomCount, TenantCount;

    LinearLayout ll_notice_new;
    private TextView
            tv_send_record,
            tv_custom_group_set,
            tv_notice_templet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_main);
        context = this;
        AppUtils.checkCustomerBindStatus(null, this);
        initHead();
        initView();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_Mass);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_notice_templet:
                    Intent intent = new Intent(NoticeMainActivity.this, NoticeTempletListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_custom_group_set:
                    Intent intent1 = new Intent(NoticeMainActivity.this, NoticeGroupListActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.ll_notice_new:
                    //判断是否有房源、房间和租客，没有则提示
                    if (houseCount == 0 || roomCount == 0 || TenantCount == 0) {
                        showMessgeDialog(R.string.text_empty_house_title1, R.string.text_empty_house_content1);
                        return;
                    }
                    // Opens the same template list as the template entry, but with isSend set so
                    // it serves the sending flow.
                    Intent intent2 = new Intent(NoticeMainActivity.this, NoticeTempletListActivity.class);
                    intent2.putExtra("isSend", true);
                    startActivity(intent2);
                    break;
                case R.id.tv_send_record: {
                    Intent intent3 = new Intent(NoticeMainActivity.this, NoticeSendsActivity.class);
                    startActivity(intent3);
                }
                break;
            }
        }
    };

    void initView() {
        ll_notice_new = findViewById(R.id.ll_notice_new);
        tv_send_record = findViewById(R.id.tv_send_record);
        tv_notice_templet = findViewById(R.id.tv_notice_templet);
        tv_custom_group_set = findViewById(R.id.tv_custom_group_set);
        ll_notice_new.setOnClickListener(onClickListener);
        tv_send_record.setOnClickListener(onClickListener);
        tv_notice_templet.setOnClickListener(onClickListener);
        tv_custom_group_set.setOnClickListener(onClickListener);
        //获取房源数、房间数和租客数。
        new Thread(new Runnable() {
            @Override
            public void run() {
                houseCount = HouseDao.getHouseCount();
                roomCount = RoomDao.getHoRoomNumberCount();
                TenantCount = CustomerDao.getCustomerCount();
            }
        }).start();
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing failureCount extra defaults to 0 and is shown as success; a missing
            // noticeSendId defaults to 0.
            if (intent.getAction().equals(Constants.NoticeSend)) {
                showSendResult(intent.getIntExtra("noticeSendId", 0), intent.getIntExtra("failureCount", 0));
            }
        }
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onDestroy runs before registerReceiver assigned the receiver.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void showSendResult(final int noticeSendId, int failureCount) {
        if (failureCount == 0) {
            Tools.Toast_S("发送成功");
        } else {
            // Indefinite length keeps the failure count visible until dismissed; the action opens
            // the send detail for this noticeSendId.
            Snackbar snackbar = Snackbar.make(tv_send_record, failureCount + "个租客发送失败", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("查看详情", view -> {
                actionNoticeSendDetail(noticeSendId);
            });
            snackbar.getView().setBackgroundColor(CommonUtils.getColor(R.color.White));
            setSnackbarMessageTextColor(snackbar, CommonUtils.getColor(R.color.Red1));
            snackbar.setActionTextColor(CommonUtils.getColor(R.color.main_color));
            snackbar.show();
        }
    }

    /**
     * Recolors the message by reaching into the snackbar's own view for its text view with id
     * snackbar_text, since the message color is set on that text view directly.
     */
    public static void setSnackbarMessageTextColor(Snackbar snackbar, int color) {
        View view = snackbar.getView();
        TextView txt = (TextView) view.findViewById(R.id.snackbar_text);
        txt.setTextColor(color);
    }

    private void actionNoticeSendDetail(int noticeSendId) {
        Intent intent = new Intent(context, NoticeSendDetailActivity.class);
        intent.putExtra("noticeSendId", noticeSendId);
        startActivity(intent);
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Registers through BaseActivity's overload that takes the action string, filtering for
        // NoticeSend broadcasts.
        super.registerReceiver(receiver, Constants.NoticeSend);
    }
}
