/*
 * Form to bind a new smart-device merchant or to edit or delete an existing one. Without a
 * "smartMerchant" extra it runs in add mode, with a brand radio group whose already-bound brands
 * (from addIds) are disabled. With the extra it runs in edit mode, with the fields filled and
 * delete shown. The selected brandType (0 to 3) picks labels and hints from parallel arrays. Save
 * and delete call SmartDeviceApi on a worker thread, and on success broadcast SDMerchantAdd or
 * SDMerchantDel with the brandType before finishing, so IndexActivity can refresh.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_merchant_add)
public class MerchantAddActivity extends BaseActivity {

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.rg_types)
    RadioGroup rg_types;
    @ViewInject(R.id.et_name)
    CleanEditText et_name;
    @ViewInject(R.id.et_secret)
    EditText et_secret;
    @ViewInject(R.id.tv_description)
    TextView tv_description;
    @ViewInject(R.id.tv_secret)
    TextView tv_secret;
    @ViewInject(R.id.rb_1)
    RadioButton rb_1;
    @ViewInject(R.id.rb_2)
    RadioButton rb_2;
    @ViewInject(R.id.rb_3)
    RadioButton rb_3;
    @ViewInject(R.id.rb_4)
    RadioButton rb_4;
    @ViewInject(R.id.tv_del)
    TextView tv_del;
    SmartMerchant smartMerchant;
    boolean isAdd;
    /**
     * Indexed by brandType; used as the header title in edit mode.
     */
    String[] titles = {"蜂电", "云丁", "通通锁", "超仪"};
    private int brandType = 0;
    /**
     * This array and the next three are indexed by brandType 0 to 3, in the same order as rb_1 to
     * rb_4.
     */
    private String[] nameLabels = {"uid", "client_id", "用户名称", "ClientId"};
    private String[] nameHints = {"请输入uid", "请输入client_id", "请输入用户名称", "请输入ClientId"};
    private String[] secretLabels = {"uSecret", "client_secret", "用户密码", "ClientSecret"};
    private String[] secretHints = {"请输入uSecret", "请输入client_secret", "请输入用户密码", "请输入ClientSecret"};
    /**
     * Brand types already bound, supplied by IndexActivity; read only in add mode.
     */
    ArrayList<Integer> addIds;
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Closes the progress dialog, then handles message 1 (save succeeded) or 3 (delete succeeded)
     * by toasting, broadcasting the brandType and finishing; failures go to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        Tools.Toast_S(isAdd ? "添加成功" : "修改成功");
                        Intent intent = new Intent(Constants.SDMerchantAdd);
                        intent.putExtra("brandType", brandType);
                        sendBroadcast(intent);
                        finish();
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        intent = new Intent(Constants.SDMerchantDel);
                        intent.putExtra("brandType", brandType);
                        sendBroadcast(intent);
                        finish();
                        break;

                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        smartMerchant = (SmartMerchant) getIntent().getSerializableExtra("smartMerchant");
        addIds = getIntent().getIntegerArrayListExtra("addIds");
        // A missing extra means add mode; the empty SmartMerchant is filled from the form by
        // getSmartMerchant before saving.
        if (smartMerchant == null) {
            smartMerchant = new SmartMerchant();
            isAdd = true;
        }
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isAdd ? "添加商户" : titles[smartMerchant.getBrandType()]);
        btn_head_right.setText("保存");
    }

    private void initView() {
        // The order matters, because the loop below treats list index i as the brand type.
        radioButtons.add(rb_1);
        radioButtons.add(rb_2);
        radioButtons.add(rb_3);
        radioButtons.add(rb_4);
        rg_types.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        // Registered before any button is checked, so the initial setChecked calls already set
        // brandType and run showInputView.
        rg_types.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_1:
                    brandType = 0;
                    break;
                case R.id.rb_2:
                    brandType = 1;
                    break;
                case R.id.rb_3:
                    brandType = 2;
                    break;
                case R.id.rb_4:
                    brandType = 3;
                    break;

            }
            showInputView();
        });
        // Disables bound brands and checks the first free one. For example, addIds [0,2] disables
        // rb_1 and rb_3 and checks rb_2, which sets brandType 1 and the client_id labels.
        if (isAdd) {
            boolean check = false;
            for (int i = 0; i < radioButtons.size(); i++) {
                if (addIds.contains(i)) {
                    radioButtons.get(i).setChecked(false);
                    radioButtons.get(i).setEnabled(false);
                } else {
                    if (!check) {
                        radioButtons.get(i).setChecked(true);
                        check = true;
                    }
                }
            }
            if (Config.isDebug) {
                et_name.setText("YOUR_UID");
                et_secret.setText("YOUR_SECRET");
            }
        } else {
            // Checking the matching button below fires the listener, which sets the same brandType
            // and fills the labels.
            brandType = smartMerchant.getBrandType();
            et_name.setText(smartMerchant.getBindValue1());
            et_secret.setText(smartMerchant.getBindValue2());
            switch (brandType) {
                case 0:
                    rb_1.setChecked(true);
                    break;
                case 1:
                    rb_2.setChecked(true);
                    break;
                case 2:
                    rb_3.setChecked(true);
                    break;
                case 3:
                    rb_4.setChecked(true);
                    break;
            }
        }
        tv_del.setVisibility(isAdd ? View.GONE : View.VISIBLE);
    }

    private void showInputView() {
        tv_name.setText(nameLabels[brandType]);
        et_name.setHint(nameHints[brandType]);
        tv_secret.setText(secretLabels[brandType]);
        et_secret.setHint(secretHints[brandType]);
        // Application instructions are shown only for brandType 0; the other brands get an empty
        // description.
        tv_description.setText(brandType == 0 ? "蜂电平台： 发送邮件到蜂电，\n" +
                "收件人: apply1@mail.example 和 apply2@mail.example\n" +
                "邮件主题：【API申请】xxx公寓\n" +
                "邮件内容：\n" +
                "1、企业联系人+联系电话+邮箱; 例如：（张三、13800138000、zhangsan@company.example）\n" +
                "2、需要接入的账户 13800138000 (您的蜂电账户)\n" +
                "3、版本号：V2.0 (固定值，不需要修改)\n" +
                "4、机构账户：15000000000 (固定值，不需要修改)" : "");
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_del})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                addMerchant();
                break;
            case R.id.tv_del:
                delMerchant();
                break;
        }
    }

    /**
     * Nothing is sent unless both fields are filled. getSmartMerchant copies the form into
     * smartMerchant before the worker thread reads it.
     */
    private void addMerchant() {
        if (checkValue()) {
            showProcessDialog();
            getSmartMerchant();
            new Thread(() -> {
                AppApi.AppApiResponse response = SmartDeviceApi.bindMerchant(smartMerchant);
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }).start();
        }
    }

    /**
     * Checks the name first, then the secret. It shows the current brand's hint as the toast and
     * focuses the first empty field.
     */
    private boolean checkValue() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.Toast_S(nameHints[brandType]);
            et_name.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_secret.getText().toString())) {
            Tools.Toast_S(secretHints[brandType]);
            et_secret.requestFocus();
            return false;
        }
        return true;
    }

    private void getSmartMerchant() {
        smartMerchant.setBrandType(brandType);
        smartMerchant.setBindValue1(et_name.getText().toString());
        smartMerchant.setBindValue2(et_secret.getText().toString());
    }

    /**
     * Runs only after the user confirms a dialog warning that deleting a merchant clears all its
     * device bindings; the delete request uses the merchant's stored brandType.
     */
    private void delMerchant() {
        DialogUtils.showDelDialog(this, "提示", "删除除商户会清空所有的设备绑定关系!", confirm -> {
            showProcessDialog();
            new Thread(() -> {
                AppApi.AppApiResponse response = SmartDeviceApi.delMerchant(smartMerchant.getBrandType());
                Message message = handler.obtainMessage(3);
                message.obj = response;
                handler.sendMessage(message);
            }).start();
        });

    }
}
