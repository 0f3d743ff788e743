/*
 * Creates or edits one contract template; the mode depends on whether a "template" extra was
 * passed. Saving requires a title and content, copies the four input fields into the template and
 * sends an add-or-update request on a worker thread. Deleting is offered only for existing
 * non-system templates and asks for confirmation first. Results return through the main-thread
 * Handler: what 1 for save and 3 for delete. Each success broadcasts to the templates list so it
 * reloads, then closes this screen. A NoticeSend broadcast also closes it.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class ElecTemplateAddActivity extends BaseActivity {

    private Context context;
    EditText et_title, et_content, et_fixed_term1, et_fixed_term2;
    TextView tv_delete;

    /**
     * Null in create mode until addOrUpd builds a new one; in edit mode it is the object passed by
     * the list screen.
     */
    ContractTemplate template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_quick_notice_templet_add);
        context = this;
        template = (ContractTemplate) this.getIntent().getSerializableExtra("template");
        initHead();
        initView();
        initData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The heading tells the user whether they are editing or adding.
        if (template != null) {
            tv_head_middle.setText("编辑模板");
        } else {
            tv_head_middle.setText("添加模板");
        }
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left: {
                    finish();
                    break;
                }
                // Reached only while the delete view is visible, that is, for an existing
                // template.
                case R.id.tv_delete: {
                    new MaterialDialog.Builder(context)
                            .title(R.string.dlg_title_cancel)
                            .content(String.format(getString(R.string.dlg_del_common_templet_hint), template.getUsage()))
                            .negativeText(R.string.dlg_delete_right)
                            .positiveText(R.string.text_app_sure).onPositive((dialog, which) -> {
                        delete();
                    }).show();
                    break;
                }
                case R.id.btn_head_right: {
                    saveOrUpdate();
                    break;
                }
            }
        };
    };

    void initView() {
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_fixed_term1 = findViewById(R.id.et_fixed_term1);
        et_fixed_term2 = findViewById(R.id.et_fixed_term2);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(onClickListener);
        // Delete is shown only for an existing template whose getIsSystem() is 0; new templates
        // and those with a nonzero value hide it.
        tv_delete.setVisibility(template == null || template.getIsSystem() != 0 ? View.GONE : View.VISIBLE);
    }

    void initData() {
        if (template != null) {
            et_title.setText(template.getUsage());
            et_fixed_term1.setText(template.getFixedTerms1());
            et_fixed_term2.setText(template.getFixedTerms2());
            et_content.setText(template.getItem());
            // Places the cursor after the prefilled title.
            et_title.setSelection(et_title.getText().length());
        }
    }

    /**
     * Checks run in order and the first failure shows a dialog and stops; the two fixed-term
     * fields may be left empty.
     */
    void saveOrUpdate() {
        //1、校验数据
        if (StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_title);
            return;
        }
        if (StringUtils.isEmpty(et_content.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_content);
            return;
        }

        //3、判断修改还是保存
        addOrUpd();
    }

    void addOrUpd() {
        showProcessDialog(null);
        // The same field is reused, so the handler later reads the object that was sent.
        if (template == null) {
            template = new ContractTemplate();
        }
        template.setUsage(et_title.getText().toString());
        template.setItem(et_content.getText().toString());
        template.setFixedTerms1(et_fixed_term1.getText().toString());
        template.setFixedTerms2(et_fixed_term2.getText().toString());
        new Thread(() -> {
            AppApi.AppApiResponse result = ElecContractApi.addOrUpdContractTemplate(template);
            // what 1 marks a save reply and 3 a delete reply, matching the handler's cases.
            Message msg = handler.obtainMessage(1);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    void delete() {
        showProcessDialog(null);
        new Thread(() -> {
            // Only the template's itemId is sent for deletion.
            AppApi.AppApiResponse result = ElecContractApi.delContractTemplate(template.getItemId());
            Message msg = handler.obtainMessage(3);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 1: {
                        // The templates list reloads when it receives this broadcast.
                        sendBroadcast(Constants.ContractTemplateUpd);
                        // An itemId of 0 selects the "added" toast and any other value the
                        // "modified" one.
                        Tools.Toast_S(template.getItemId() == 0 ? "添加成功" : "修改成功");
                        finish();
                        break;
                    }
                    case 3: {
                        Tools.Toast_S("删除成功");
                        Intent intent = new Intent(Constants.ContractTemplateDel);
                        // The deleted itemId rides along in the "itemId" extra, although the list
                        // screen reloads whatever the extra holds.
                        intent.putExtra("itemId", template.getItemId());
                        sendBroadcast(intent);
                        finish();
                        break;
                    }
                }
            } else {
                handleError(result);
            }
        }

        ;
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // Only NoticeSend is registered.
        super.registerReceiver(receiver,
                Constants.NoticeSend);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's contents are ignored, and any NoticeSend closes the editor without
            // saving.
            finish();
        }
    }
}
