/*
 * Shows one sent notice, found by the "noticeSendId" intent extra, with its text and detail rows
 * in a list header and its recipients as list rows. loadData reads the notice, its details and its
 * recipients from NoticeSendDao on a worker thread, then fills the header and list on the UI
 * thread. It runs again after a sync broadcast and whenever the SMS composer returns. Tapping a
 * recipient looks up the customer, opens the SMS app with a body built from the notice, then
 * reports the send to the server and stores the new status locally. Deleting calls the server and
 * then the local DAO; handler finishes the activity on success.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeSendDetailAdapter;
import brivario.project.rentalhouse.app.adapter.base.HeaderAndFooterWrapper;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

// 通知详情
public class NoticeSendDetailActivity extends BaseActivity {
    private Context context;
    RecyclerView rv_tenants;
    private SwipeRefreshLayout swipe_refresh;
    private TextView tv_title, tv_group_name, tv_remark, tv_first, tv_sent_time, tv_inscribe, tv_time, tv_remark_line;
    private LinearLayout ll_details;
    /**
     * Read once from the launching intent, defaulting to 0 when the extra is absent, and passed to
     * every DAO query in loadData.
     */
    private int noticeSendId;

    private NoticeSend noticeSend;                         //已发消息
    private List<NoticeSendDetail> noticeSendDetails;     //已发细节
    /**
     * Assigned on the UI thread in sendSms just before actionSms reads it, so it always holds the
     * most recently tapped recipient's customer.
     */
    private Customer customer;
    private HeaderAndFooterWrapper headAdapter;
    /**
     * The adapter keeps this exact list object, so reloads clear and refill it instead of
     * replacing it.
     */
    List<NoticeSendTenant> noticeSendTenants;

    private NoticeSendDetailAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_detail);
        context = this;
        noticeSendId = getIntent().getIntExtra("noticeSendId", 0);

        // initView must run before loadData, because loadData's UI callback writes into the header
        // views and the list that initView creates.
        initHead();
        initView();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText(R.string.text_notice_detail);
        this.btn_head_right.setText(R.string.head_title_delete);
        this.ll_head_left.setOnClickListener(onClickListener);
        this.btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        noticeSendTenants = new ArrayList<>();
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_tenants = (RecyclerView) findViewById(R.id.rv_tenants);
        rv_tenants.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is wrapped below, so data changes must be announced on headAdapter, not on
        // this adapter.
        adapter = new NoticeSendDetailAdapter(context, noticeSendTenants);
        //初始化头部
        createHeader();
        rv_tenants.setAdapter(headAdapter);
        adapter.setItemViewClick((view, noticeSend) -> sendSms(noticeSend));
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only starts a sync; the reload happens when the SYNCHRODATA broadcast
        // reaches Receiver, which calls loadData.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });
    }

    private void createHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.view_notice_send_detail, null);
        tv_title = headView.findViewById(R.id.tv_title);
        tv_group_name = headView.findViewById(R.id.tv_group_name);
        tv_first = headView.findViewById(R.id.tv_first);
        tv_remark_line = headView.findViewById(R.id.tv_remark_line);
        tv_remark = headView.findViewById(R.id.tv_remark);
        tv_inscribe = headView.findViewById(R.id.tv_inscribe);
        tv_sent_time = headView.findViewById(R.id.tv_sent_time);
        tv_time = headView.findViewById(R.id.tv_time);
        ll_details = headView.findViewById(R.id.ll_details);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the list width and
        // sizes to its content.
        headView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        headAdapter = new HeaderAndFooterWrapper(adapter);
        headAdapter.addHeaderView(headView);
    }

    void loadData() {
        // A refresh may already have shown the dialog, so a second one is not opened.
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        // noticeSend and noticeSendDetails are assigned here on the worker thread and read only
        // later, from the UI callback and click handlers.
        new Thread(() -> {
            noticeSend = NoticeSendDao.getNoticeSendById(noticeSendId);
            noticeSendDetails = NoticeSendDao.getSendDetailsById(noticeSendId);
            List<NoticeSendTenant> tenants = NoticeSendDao.getNoticeSendTenants(noticeSendId);
            runOnUiThread(() -> {
                // The recipient list is refilled before the null check, so it is updated even when
                // the activity is about to close.
                noticeSendTenants.clear();
                noticeSendTenants.addAll(tenants);
                // If no notice exists for the id, the screen closes instead of showing empty
                // fields.
                if (noticeSend == null) {
                    finish();
                    return;
                }
                tv_title.setText(noticeSend.getTitle());
                tv_group_name.setText("发送给：" + noticeSend.getTenantGroupName());
                tv_first.setText(noticeSend.getFirst());
                tv_remark.setText(noticeSend.getRemark());
                tv_inscribe.setText(noticeSend.getInscribe());
                tv_sent_time.setText(noticeSend.getSendTime());
                tv_time.setText(CalendarUtils.format(noticeSend.getSendTime()));
                // Empty opening and signature texts hide their lines rather than leaving blank
                // space.
                tv_first.setVisibility(TextUtils.isEmpty(noticeSend.getFirst()) ? View.GONE : View.VISIBLE);
                tv_inscribe.setVisibility(TextUtils.isEmpty(noticeSend.getInscribe()) ? View.GONE : View.VISIBLE);
                closeProcessDialog();
                addNoticeDetails();
                swipe_refresh.setRefreshing(false);
                headAdapter.notifyDataSetChanged();
            });
        }).start();
    }


    /**
     * With no details it returns at once and leaves the divider and container as they are.
     * Otherwise the old rows are removed first, because loadData runs many times and would
     * otherwise duplicate them.
     */
    private void addNoticeDetails() {
        if (noticeSendDetails.size() == 0) return;
        tv_remark_line.setVisibility(View.VISIBLE);
        ll_details.removeAllViews();
        for (NoticeSendDetail detail : noticeSendDetails) {
            ll_details.addView(addNoticeDetail(detail));
        }
    }

    /**
     * Builds one horizontal row: a gray label such as "Amount：" followed by the value in item
     * color, with a 5dp top margin between rows.
     */
    private View addNoticeDetail(NoticeSendDetail detail) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, Tools.dip2px(context, 5), 0, 0);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv1 = new TextView(context);
        tv1.setTextColor(CommonUtils.getColor(R.color.GrayLight2));
        tv1.setText(detail.getViewName() + "：");
        TextView tv2 = new TextView(context);
        tv2.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        tv2.setText(detail.getData());
        ll.addView(tv1);
        ll.addView(tv2);
        return ll;

    }


    /**
     * 发送短信通知
     */
    private void sendSms(NoticeSendTenant noticeSend) {
        new Thread(() -> {
            // Looked up off the UI thread, then stored on the UI thread in the field that actionSms reads.
            Customer found = CustomerDao.getById(noticeSend.getTenantId());
            runOnUiThread(() -> {
                // Runs on the UI thread, so the field write and the checks in actionSms cannot
                // interleave with another tap's lookup.
                customer = found;
                actionSms(noticeSend);
            });
        }).start();
    }

    /**
     * Stops with a toast when the customer no longer exists or has no phone number; otherwise it
     * opens the SMS composer.
     */
    private void actionSms(NoticeSendTenant noticeSend) {
        if (customer == null) {
            Tools.Toast_S("该租客已被删除");
            return;
        }
        if (TextUtils.isEmpty(customer.getPhone())) {
            Tools.Toast_S("该租客未填写手机号码");
            return;
        }
        // The smsto URI carries the recipient number, and the sms_body extra pre-fills the text
        // from getMessage.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
        intent.putExtra("sms_body", getMessage());
        // The request code is ignored; onActivityResult reloads on any return so the row shows the
        // updated status.
        startActivityForResult(intent, 0);
        //修改发送状态
        new Thread(() -> {
            AppApi.AppApiResponse res = NoticeTempletApi.noticeSendBySms(noticeSend);
            // The local status is written only after the server returns SUCCESS. A failed local
            // write turns the result into "DbException", which the handler reports as an error.
            if ("SUCCESS".equals(res.resultCode)) {
                noticeSend.setStatus(3);
                if (!NoticeSendDao.updNoticeTenantStatus(noticeSend)) {
                    res.resultCode = "DbException";
                }
            }
            // The result goes to handler as TO_UPDATE, which closes the dialog and sets RESULT_OK
            // on success.
            Message msg = handler.obtainMessage(TO_UPDATE);
            msg.obj = res;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Joins the title, opening, detail lines, remark and signature (prefixed "落款："), each ending
     * in a newline, and skips empty fields. Example: title "Rent due", no opening, one detail
     * Amount/500, no remark, signature "Landlord" gives "Rent due\nAmount：500\n落款：Landlord\n".
     */
    private String getMessage() {
        String message = "";
        message += !TextUtils.isEmpty(noticeSend.getTitle()) ? noticeSend.getTitle() + "\n" : "";
        message += !TextUtils.isEmpty(noticeSend.getFirst()) ? noticeSend.getFirst() + "\n" : "";
        message += getDetailMes();
        message += !TextUtils.isEmpty(noticeSend.getRemark()) ? noticeSend.getRemark() + "\n" : "";
        message += !TextUtils.isEmpty(noticeSend.getInscribe()) ? "落款：" + noticeSend.getInscribe() + "\n" : "";
        return message;
    }

    /**
     * Uses the same "name：data" format as the header rows. With no details it returns "".
     */
    private String getDetailMes() {
        String message = "";
        for (NoticeSendDetail sendDetail : noticeSendDetails) {
            message += sendDetail.getViewName() + "：" + sendDetail.getData() + "\n";
        }
        return message;
    }

    /**
     * Deletes on the server first and removes the local record only if the server returns SUCCESS.
     * The outcome goes to handler as TO_DELETE.
     */
    void delete() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = NoticeTempletApi.delNoticeSend(noticeSend);
            if ("SUCCESS".equals(res.resultCode)) {
                if (!NoticeSendDao.deleteSend(noticeSend.getNoticeSendId())) {
                    res.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(TO_DELETE);
            msg.obj = res;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * The back area closes the screen, and the right button asks for confirmation before deleting.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    new CustomDialog.Builder(context)
                            .setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(getString(R.string.dlg_del_common_notice_hint), noticeSend.getTitle()))
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> delete())
                            .create()
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every return, whatever the request or result codes are.
        loadData();
    }

    /**
     * The what-codes handler uses to tell a status update from a delete.
     */
    final static int TO_UPDATE = 2, TO_DELETE = 3;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and finish the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The progress dialog is closed for both success and failure.
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case TO_UPDATE:
                        // RESULT_OK makes NoticeSendsActivity reload its list when this screen
                        // returns.
                        setResult(RESULT_OK);
                        break;
                    case TO_DELETE:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;

                }
            } else {
                // Any non-SUCCESS code, including "DbException" from a failed local write, goes to
                // handleError.
                handleError(res);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver stays null until registerReceiver runs, so the check avoids unregistering a
        // receiver that was never registered.
        if (receiver != null) super.unregisterReceiver(receiver);
    }


    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH);
    }

    NoticeSendDetailActivity.Receiver receiver = null;

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner; any other registered action (SYNCHRODATA)
            // reloads the notice.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadData();
            }
        }
    }
}
