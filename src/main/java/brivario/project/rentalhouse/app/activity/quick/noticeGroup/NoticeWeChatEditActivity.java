/*
 * Shows a stored WeChat notice template in one of two modes, chosen by the "isSend" intent extra.
 * In edit mode only the remark and inscribe text can be changed and saved; in send mode each
 * detail row is filled in and the completed notice is passed to the customer-selection screen.
 * Detail rows are loaded on a background thread and built as views whose tag holds their
 * WeChatNoticeDetail, so they can be read back in display order when sending. Saving goes to the
 * remote API first and then the local DAO, and the result returns through a Handler. A broadcast
 * receiver registered in onCreate closes the screen when the send broadcast arrives, and onDestroy
 * unregisters it.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class NoticeWeChatEditActivity extends BaseActivity {
    private Context context;
    private TextView tv_title;
    private EditText et_first;
    private LinearLayoutCompat ll_details;
    private EditText et_remark;
    private EditText et_inscribe;
    private WeChatNotice weChatNotice;
    /**
     * Read once in onCreate; the header, the first field and every detail row branch on it when
     * they are built.
     */
    private boolean isSend;
    /**
     * Empty means every text row has a value; otherwise it holds the hint of an empty text row,
     * which is shown as the error.
     */
    private String sendErr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_wechat_edit);
        this.context = this;
        // initData dereferences this right away, so the launching intent has to supply the extra.
        this.weChatNotice = (WeChatNotice) getIntent().getSerializableExtra("weChatNotice");
        this.isSend = getIntent().getBooleanExtra("isSend", false);
        // isSend and weChatNotice are set above because these steps read them, and initView must
        // run before initData because initData writes into the views it finds.
        initHead();
        initView();
        initData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_templet_detail);
        btn_head_right.setText(R.string.head_title_save);
        // Send mode overwrites the title and button labels that were set just above.
        if (isSend) {
            tv_head_middle.setText("微交租通知");
            btn_head_right.setText("发送给");
        }
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        this.tv_title = findViewById(R.id.tv_title);
        this.et_first = findViewById(R.id.et_first);
        this.ll_details = findViewById(R.id.ll_details);
        this.et_remark = findViewById(R.id.et_remark);
        this.et_inscribe = findViewById(R.id.et_inscribe);
    }

    private void initData() {
        this.tv_title.setText(this.weChatNotice.getTitle());
        this.et_inscribe.setText(this.weChatNotice.getInscribe());
        this.et_remark.setText(this.weChatNotice.getRemark());
        // In send mode the template's first line is only a hint, so the field starts empty and
        // must be typed. In edit mode the field is disabled because updateNotice never saves it.
        if (isSend) {
            this.et_first.setEnabled(true);
            this.et_first.setHint(this.weChatNotice.getFirst());
        } else {
            this.et_first.setEnabled(false);
            this.et_first.setHint("发送通知时填写");
        }
        loadDetails();
    }

    private void loadDetails() {
        new Thread(() -> {
            // The DAO read runs off the UI thread and replaces the whole list. The views are then
            // rebuilt on the UI thread, and removeAllViews keeps a repeated load from adding rows
            // twice.
            this.weChatNotice.weChatNoticeDetails = NoticeTempletDao.getWcDetailsById(this.weChatNotice.getWeChatNoticeId());
            runOnUiThread(() -> {
                this.ll_details.removeAllViews();
                for (WeChatNoticeDetail detail : this.weChatNotice.weChatNoticeDetails) {
                    ll_details.addView(addItemByType(detail));
                }
            });
        }).start();
    }

    /**
     * Types 0 and 1 become text-entry rows and types 2 and 3 become date rows.
     */
    private View addItemByType(WeChatNoticeDetail detail) {
        View view;
        switch (detail.getType()) {
            case 0:
            case 1:
                view = createItemByText(detail);
                break;
            case 2:
            case 3:
                view = createItemByDate(detail);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    private View createItemByText(WeChatNoticeDetail detail) {
        View view;
        // Both layouts must provide tv_view_name_label and et_data, because this method and
        // getWcNoticeDetail look them up by id.
        if (detail.getType() == 0)
            view = LayoutInflater.from(this.context).inflate(R.layout.view_wechat_detail_group0, null);
        else
            view = LayoutInflater.from(this.context).inflate(R.layout.view_wechat_detail_group1, null);
        TextView tv_view_name_label = view.findViewById(R.id.tv_view_name_label);
        TextView et_data = view.findViewById(R.id.et_data);
        // The tag links the row back to its detail so getWcNoticeDetail can recover it without a
        // separate index.
        view.setTag(detail);
        tv_view_name_label.setText(detail.getViewName());
        if (isSend) {
            et_data.setEnabled(true);
            // Editable rows are fully opaque; in edit mode the same rows are dimmed to half alpha
            // and disabled.
            view.setAlpha(1);
            et_data.setHint("请填写" + detail.getViewName());
        } else {
            et_data.setEnabled(false);
            view.setAlpha(0.5f);
            et_data.setHint("发送时填写" + detail.getViewName());
        }
        return view;
    }

    private View createItemByDate(WeChatNoticeDetail detail) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_wechat_detail_group2, null);
        TextView tv_view_name_label = view.findViewById(R.id.tv_view_name_label);
        TextView tv_date = view.findViewById(R.id.tv_date);
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        view.setTag(detail);
        tv_view_name_label.setText(detail.getViewName());

        if (isSend) {
            tv_date.setEnabled(true);
            // Type 2 starts with the current date and type 3 with the current time in the given
            // pattern, so date rows are never empty in send mode. This is why getWcNoticeDetail
            // does not check them.
            tv_date.setText(detail.getType() == 2 ? CalendarUtils.getCurrentDate() : CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"));
            iv_arrow.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> {
                if (detail.getType() == 2) {
                    // Tapping the row opens a picker that writes its choice back into tv_date,
                    // where getWcNoticeDetail later reads it.
                    DialogUtils.showDataDialog(context, tv_date, detail.getViewName(), 0, null, null, null);
                } else {
                    DialogUtils.showDataTimeDialog(context, tv_date, detail.getViewName());
                }
            });
            view.setAlpha(1);
        } else {
            tv_date.setEnabled(false);
            // In edit mode no click listener is attached, so the date cannot be chosen here.
            tv_date.setHint("请在发送时填写" + detail.getViewName());
            iv_arrow.setVisibility(View.GONE);
            view.setAlpha(0.5f);
        }
        return view;
    }

    /**
     * A single listener serves both header buttons and tells them apart by view id.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                if (isSend) {
                    sendNotice();
                } else {
                    updateNotice();
                }
                break;
        }
    };

    /**
     * Only remark and inscribe are copied from the form. The local database is updated only after
     * the API reports SUCCESS. If the local write fails, the result code is changed to
     * "DbException" so the handler treats it as a failure. Message code 2 marks the reply as an
     * update.
     */
    void updateNotice() {
        showProcessDialog(null);
        weChatNotice.setRemark(this.et_remark.getText().toString());
        weChatNotice.setInscribe(this.et_inscribe.getText().toString());
        new Thread(() -> {
            AppApi.AppApiResponse r = NoticeTempletApi.updateWcNotice(weChatNotice);
            if ("SUCCESS".equals(r.resultCode)) {
                if (!NoticeTempletDao.updateWcNotice(weChatNotice)) {
                    r.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = r;
            handler.sendMessage(msg);
        }).start();
    }

    void sendNotice() {
        // This fills the notice from the form and sets sendErr. Any error stops the send here with
        // a toast, before the next screen opens.
        getWcNoticeDetail();
        if (!TextUtils.isEmpty(sendErr)) {
            Tools.Toast_S(sendErr);
            return;
        }

        // The filled notice travels serialized in the bundle. This screen stays open until the
        // NoticeSend broadcast finishes it.
        Intent intent = new Intent(this.context, NoticeGroupCustomerSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("weChatNotice", this.weChatNotice);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getWcNoticeDetail() {
        // This is reset on every call so an error from an earlier attempt does not block a send
        // that is now complete.
        sendErr = "";
        weChatNotice.setFirst(et_first.getText().toString());
        weChatNotice.setRemark(et_remark.getText().toString());
        weChatNotice.setInscribe(et_inscribe.getText().toString());

        // The list is rebuilt from the row views in their on-screen order, replacing the list
        // loaded by loadDetails.
        weChatNotice.weChatNoticeDetails = new ArrayList<>();
        for (int index = 0; index < ll_details.getChildCount(); index++) {
            View view = ll_details.getChildAt(index);
            WeChatNoticeDetail detail = (WeChatNoticeDetail) view.getTag();
            switch (detail.getType()) {
                case 0:
                case 1:
                    EditText et_data = view.findViewById(R.id.et_data);
                    detail.setData(et_data.getText().toString());
                    // With two empty text rows, the later row's hint overwrites the earlier one,
                    // so the toast names the last empty row.
                    if (TextUtils.isEmpty(detail.getData()))
                        sendErr = et_data.getHint().toString();
                    break;
                case 2:
                case 3:
                    // Date rows are copied as shown, with no emptiness check.
                    TextView tv_data = view.findViewById(R.id.tv_date);
                    detail.setData(tv_data.getText().toString());
                    break;
            }
            // Every row is added whether or not it passed the check, but sendNotice refuses to
            // continue while sendErr is set.
            weChatNotice.weChatNoticeDetails.add(detail);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage can touch the views and the dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This closes the progress dialog opened in updateNotice, on success and on failure.
            closeProcessDialog();
            AppApi.AppApiResponse r = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(r.resultCode)) {
                // Only update replies (code 2) show the success toast. Any success then returns
                // RESULT_OK to the caller and closes the screen.
                if (msg.what == 2) {
                    Tools.Toast_S("修改成功");
                }
                setResult(RESULT_OK);
                finish();
            } else {
                // Failures, including the "DbException" code set in updateNotice, go to
                // handleError and the screen stays open.
                handleError(r);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null until registerReceiver runs, so this guards the unregister call.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    NoticeWeChatEditActivity.Receiver receiver = null;

    private void registerReceiver() {
        receiver = new NoticeWeChatEditActivity.Receiver();
        super.registerReceiver(receiver, Constants.NoticeSend);
    }

    // Closes this screen once the notice has been sent
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // It finishes whatever the intent's contents, in either mode.
            finish();
        }
    }
}
