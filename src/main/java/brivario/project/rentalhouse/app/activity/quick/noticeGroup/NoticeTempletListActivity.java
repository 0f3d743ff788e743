/*
 * Shows WeChat and SMS notice templates in two lists and opens the matching editor when a row is
 * tapped. loadData reads both lists from NoticeTempletDao on a worker thread and refills the
 * adapter lists on the main thread. Message 4 then refreshes the adapters and the section and
 * empty views. Editors are started for result, and RESULT_OK triggers a reload, as do sync
 * broadcasts; NoticeSend closes the screen. The isSend extra hides the add button, is forwarded to
 * both editors and is passed to the DAO when it reads the SMS list.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class NoticeTempletListActivity extends BaseActivity {
    private Context context;

    /**
     * The same list instances back the adapters, so loadData clears and refills them in place
     * instead of reassigning them.
     */
    List<WeChatNotice> wcTemplates;
    CommonAdapter wcAdapter;
    List<NoticeTemplet> smsTemplates;
    CommonAdapter smsAdapter;
    /**
     * Adding an SMS template starts the editor with no extras, so it opens in new-template mode
     * with save as its action.
     */
    private View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.tv_add_sms:
                Intent intent = new Intent(this, NoticeTempletAddActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_tip:
                showWcTip();
                break;
            default:
                break;
        }
    };
    private boolean isSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_templet_list);
        // Read before initView, which uses it for the add button's visibility.
        isSend = getIntent().getBooleanExtra("isSend", false);

        context = this;
        initHead();
        initView();
        loadData();
    }

    LinearLayout ll_wechat_title;
    TextView tv_add_wechat;
    RecyclerView rv_wechat_template;

    LinearLayout ll_sms_title;
    TextView tv_add_sms;
    RecyclerView rv_sms_template;

    EmptyStatusView view_empty;
    private ImageView iv_tip;

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText(R.string.text_notice_templet);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_wechat_title = findViewById(R.id.ll_wechat_title);
        tv_add_wechat = findViewById(R.id.tv_add_wechat);
        rv_wechat_template = findViewById(R.id.rv_wechat_template);

        ll_sms_title = findViewById(R.id.ll_sms_title);
        tv_add_sms = findViewById(R.id.tv_add_sms);
        rv_sms_template = findViewById(R.id.rv_sms_template);
        view_empty = findViewById(R.id.view_empty);
        iv_tip = findViewById(R.id.iv_tip);
        iv_tip.setOnClickListener(onClickListener);
        tv_add_sms.setOnClickListener(onClickListener);
        // In send mode, users can only pick existing templates.
        tv_add_sms.setVisibility(isSend ? View.GONE : View.VISIBLE);
        initWcTemplates();
        initSmsTemplates();
        // Registered here so that sync and send broadcasts reach this screen from its first load
        // onward.
        registeResetListReceiver();
    }

    private void initWcTemplates() {
        wcTemplates = new ArrayList<>();
        rv_wechat_template.setLayoutManager(new LinearLayoutManager(context));
        rv_wechat_template.addItemDecoration(new RecycleViewDivider(context));

        // Both lists share one row layout and show only the title; the item is cast to the list's
        // entity type.
        wcAdapter = new CommonAdapter(context,
                wcTemplates,
                R.layout.item_quick_notice_templet) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                holder.setText(R.id.tv_group_name, ((WeChatNotice) item).getTitle());
            }
        };
        rv_wechat_template.setAdapter(wcAdapter);
        wcAdapter.setOnItemClickListener((view, holder, position) -> {
            actionWcTemplateDetail(position);
        });
    }

    /**
     * The position indexes directly into wcTemplates, which stays in step with the adapter because
     * both share the list.
     */
    private void actionWcTemplateDetail(int position) {
        WeChatNotice templet = wcTemplates.get(position);
        Intent intent = new Intent(context, NoticeWeChatEditActivity.class);
        intent.putExtra("weChatNotice", templet);
        intent.putExtra("isSend", isSend);
        startActivityForResult(intent, 1);
    }

    private void initSmsTemplates() {
        smsTemplates = new ArrayList<>();
        rv_sms_template.setLayoutManager(new LinearLayoutManager(context));
        rv_sms_template.addItemDecoration(new RecycleViewDivider(context));

        smsAdapter = new CommonAdapter(context,
                smsTemplates,
                R.layout.item_quick_notice_templet) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                holder.setText(R.id.tv_group_name, ((NoticeTemplet) item).getTitle());
            }
        };
        rv_sms_template.setAdapter(smsAdapter);
        smsAdapter.setOnItemClickListener((view, holder, position) -> {
            actionSmsTemplateDetail(position);
        });
    }

    /**
     * The "NoticeTemplet" key and the isSend flag match the extras the SMS editor reads in its
     * onCreate.
     */
    private void actionSmsTemplateDetail(int position) {
        NoticeTemplet templet = smsTemplates.get(position);
        Intent intent = new Intent(context, NoticeTempletAddActivity.class);
        intent.putExtra("NoticeTemplet", templet);
        intent.putExtra("isSend", isSend);
        startActivityForResult(intent, 1);
    }

    void loadData() {
        new Thread(() -> {
            // The DAO results are copied into new lists on the worker thread. The shown lists are
            // changed only inside the posted block, on the main thread, just before the adapters
            // are notified.
            List<WeChatNotice> wcList = new ArrayList<>(NoticeTempletDao.getWcList());
            List<NoticeTemplet> smsList = new ArrayList<>(NoticeTempletDao.getList(this.isSend));
            handler.post(() -> {
                wcTemplates.clear();
                smsTemplates.clear();
                wcTemplates.addAll(wcList);
                smsTemplates.addAll(smsList);
                Message msg = handler.obtainMessage(4);
                // A local SUCCESS response is built so that this reload takes the same handler
                // path as the API results.
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            });
        }).start();
    }

    /**
     * Created during field initialization on the main thread, so its messages update the views
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 4:
                        smsAdapter.notifyDataSetChanged();
                        wcAdapter.notifyDataSetChanged();
                        // Each section header shows only when its list has rows, and the empty
                        // view shows only when both lists are empty. For example, 0 WeChat and 2
                        // SMS templates hide the WeChat header, show the SMS header and hide the
                        // empty view.
                        ll_wechat_title.setVisibility(wcTemplates.size() > 0 ? View.VISIBLE : View.GONE);
                        ll_sms_title.setVisibility(smsTemplates.size() > 0 ? View.VISIBLE : View.GONE);
                        view_empty.setVisibility(smsTemplates.size() == 0 && wcTemplates.size() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    /**
     * Explains, with left-aligned text, when each of the two template kinds is used.
     */
    private void showWcTip() {
        new CustomDialog.Builder(context)
                .setTitle("提醒")
                .setMessage("微交租模板\n通过“微交租公众号”发送通知时使用。\n所有已通过微交租绑定的租客，可通过微交租收通知。\n\n自定义模板\n通过手机短信发送通知时使用。")
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton("我知道了", null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored, so any editor returning RESULT_OK triggers a reload;
        // cancelling does not.
        if (RESULT_OK == resultCode) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if initView got far enough to register.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    /********************************* 监听是否有同步数据或数据变换通知 ***************************************/
    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Listens for the two sync actions and for NoticeSend.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.NoticeSend);
    }

    private class ResetBillListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // NoticeSend closes this list, the same way it closes the editor. Every other
            // registered action reloads both lists from the DAO.
            switch (intent.getAction()) {
                case Constants.NoticeSend:
                    NoticeTempletListActivity.this.finish();
                    break;
                default:
                    loadData();
                    break;
            }
        }
    }
}
