/*
 * Edits one SMS notice template. It can create a new template, update or delete an existing one,
 * or, in send mode, pass the edited title and content on to customer selection. onCreate reads the
 * intent extras before initHead, initView and initData, because all three branch on them. Add,
 * update and delete each call NoticeTempletApi on a worker thread and touch the local DAO only
 * after a SUCCESS reply. Each then posts the response to handler with what 1, 2 or 3. A NoticeSend
 * broadcast also closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class NoticeTempletAddActivity extends BaseActivity {

    private Context context;
    /**
     * Null means the screen creates a new template; otherwise it holds the template the caller
     * passed under the "NoticeTemplet" key.
     */
    NoticeTemplet templet;
    EditText et_title;
    EditText et_content;
    TextView tv_delete;
    /**
     * When true, the title and content are preset to a rent-reminder text, the title is locked and
     * delete stays hidden.
     */
    private boolean isCz;
    /**
     * When true, the right button sends instead of saving, and saveOrUpdate routes to customer
     * selection rather than add or update.
     */
    private boolean isSend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_templet_add);

        context = this;
        // The extras must be read before the init calls below, since the head text, the presets
        // and delete visibility all depend on them.
        templet = (NoticeTemplet) getIntent().getSerializableExtra("NoticeTemplet");
        isCz = getIntent().getBooleanExtra("isCz", false);
        isSend = getIntent().getBooleanExtra("isSend", false);
        initHead();
        initView();
        initData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();

        // An existing template gets the detail title, which send mode overrides; a null template
        // gets the new-template title.
        if (templet != null) {
            tv_head_middle.setText(R.string.text_notice_templet_detail);
            if (isSend) {
                tv_head_middle.setText("短信通知");
            }
        } else {
            tv_head_middle.setText(R.string.text_notice_templet_new);
        }
        if (isSend) {
            btn_head_right.setText(R.string.text_sendto1);
        } else {
            btn_head_right.setText(R.string.head_title_save);
        }
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        et_title = findViewById(R.id.et_title);
        et_content = findViewById(R.id.et_content);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(onClickListener);
        // initData runs after this, so an existing template's title and content replace these
        // presets, while the title field stays disabled.
        if (isCz) {
            et_title.setText("催租通知");
            et_content.setText(R.string.text_bill_sms_rental);
            et_title.setEnabled(false);
        }
    }

    void initData() {
        if (templet != null) {
            // The placeholder title is shown as empty, so saveOrUpdate will reject the save until
            // the user types a real title.
            if (templet.getTitle().equals("不使用模板")) {
                et_title.setText("");
            } else {
                et_title.setText(templet.getTitle());
            }
            et_content.setText(templet.getContent());
            // Moves the cursor to the end of the title that was just filled in.
            et_title.setSelection(et_title.getText().length());
            // Delete is offered only for an existing template that was opened neither in
            // rent-reminder mode nor in send mode.
            if (!isCz) {
                if (!isSend) {
                    tv_delete.setVisibility(View.VISIBLE);
                }
            }
        }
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
                    // Asks for confirmation first; only the positive button calls delete, and the
                    // negative button just closes the dialog.
                    new CustomDialog.Builder(NoticeTempletAddActivity.this)
                            .setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(getString(R.string.dlg_del_common_templet_hint), templet.getTitle()))
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> {
                                NoticeTempletAddActivity.this.delete();
                            })
                            .create().show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The title is checked before the content, and the first empty one shows its message and
     * stops. After that, send mode wins over add or update.
     */
    void saveOrUpdate() {
        if (StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_title);
            return;
        }
        if (StringUtils.isEmpty(et_content.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_content);
            return;
        }
        if (isSend) {
            actionSelectCustomer();
        } else {
            if (templet == null) {
                add();
            } else {
                update();
            }
        }
    }

    /**
     * The edited text is written onto the passed template before it is serialized under the
     * lowercase "noticeTemplet" key. This screen stays open until a NoticeSend broadcast finishes
     * it.
     */
    private void actionSelectCustomer() {
        Intent intent = new Intent(context, NoticeGroupCustomerSelectActivity.class);
        Bundle bundle = new Bundle();
        this.templet.setTitle(et_title.getText().toString());
        this.templet.setContent(et_content.getText().toString());
        bundle.putSerializable("noticeTemplet", templet);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The local templet shadows the field. It gets a random UUID and a timestamp order number, but
     * on SUCCESS its id is replaced by NoticeTempId from the reply before the local save. If that
     * save fails, the code becomes DbException, so the handler reports an error even though the
     * server accepted the add.
     */
    void add() {
        showProcessDialog(null);
        NoticeTemplet templet = new NoticeTemplet();
        templet.setId(UUID.randomUUID().toString());
        templet.setTitle(et_title.getText().toString());
        templet.setContent(et_content.getText().toString());
        templet.setOrderNum(System.currentTimeMillis());

        new Thread(() -> {
            AppApi.AppApiResponse resutl = NoticeTempletApi.noticeModify(templet, "NOTICE_ADD");
            if ("SUCCESS".equals(resutl.resultCode)) {
                templet.setId(AppUtils.getStrByJson(resutl.content, "NoticeTempId"));
                if (!NoticeTempletDao.save(templet)) {
                    resutl.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(1);
            msg.obj = resutl;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The field template is changed on the UI thread before the worker starts, so the request and
     * the DAO update both see the edited text.
     */
    void update() {
        showProcessDialog(null);
        templet.setTitle(et_title.getText().toString());
        templet.setContent(et_content.getText().toString());

        new Thread(() -> {
            AppApi.AppApiResponse resutl = NoticeTempletApi.noticeModify(templet, "NOTICE_UPD");
            if ("SUCCESS".equals(resutl.resultCode)) {
                if (!NoticeTempletDao.update(templet)) {
                    resutl.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = resutl;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The whole current template is sent with NOTICE_DEL, and the local row is removed only after
     * SUCCESS.
     */
    void delete() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse resutl = NoticeTempletApi.noticeModify(templet, "NOTICE_DEL");
            if ("SUCCESS".equals(resutl.resultCode)) {
                if (!NoticeTempletDao.delete(templet)) {
                    resutl.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(3);
            msg.obj = resutl;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Created during field initialization, so it runs on the main thread. The progress dialog is
     * closed first whatever the result. Every success case sets RESULT_OK, which makes the list
     * screen reload. Any other code, including DbException, goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 1:
                    case 2:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 3:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is set in onCreate, so the null check covers only a destroy that happens
        // before registration.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.NoticeSend);
    }

    /**
     * Finishes this screen on any broadcast it gets; it is registered only for NoticeSend.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NoticeTempletAddActivity.this.finish();
        }
    }
}
