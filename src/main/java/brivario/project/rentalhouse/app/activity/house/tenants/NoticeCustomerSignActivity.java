/*
 * Notifies the tenant, or the owner when a nonzero ownerId arrives, that a lease contract is
 * waiting for their electronic signature. onCreate reads the intent extras, sets the owner/tenant
 * mode and fills the phone field from the local DAOs on a background thread. Each send action runs
 * its network call off the main thread and posts the response to the shared handler, tagged with a
 * what code of 0, 1 or 2. The handler closes the progress dialog, then routes success to a
 * finishing toast, a QR binding dialog or a WeChat share, and routes any failure to handleError.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 通知租客或业主签署电子合同
 */
@ContentView(R.layout.activity_notice_customer_sign)
public class NoticeCustomerSignActivity extends BaseFragmentActivity {

    /**
     * What codes 0 and 1 tag handler messages, and sendWeChat uses the literal 2, so any new code
     * must avoid all three values.
     */
    private static final int sendSms = 0;
    private static final int sendwjz = 1;
    Context mContext;
    /**
     * Both default to 0 when the extra is absent; a zero ownerId means tenant mode.
     */
    int ownerId, leaseContractId;
    String customerId;
    Customer customer;
    CustomerHistory customerHistory;
    Owner owner;
    boolean isOwner;
    /**
     * Written on the loader thread and read on the UI thread afterwards; sendInfo uses its own
     * local copy taken from the edit field, not this field.
     */
    String phone;
    WeixinShareManager wsm;
    @ViewInject(R.id.et_phone)
    CleanEditText et_phone;
    @ViewInject(R.id.tv_subtitle)
    TextView tv_subtitle;
    @ViewInject(R.id.step)
    ViewLeaseContractStep step;
    @ViewInject(R.id.tv_send_wechat)
    TextView tv_send_wechat;
    @ViewInject(R.id.tv_send_wjz)
    TextView tv_send_wjz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        customerId = getIntent().getStringExtra("customerId");
        ownerId = getIntent().getIntExtra("ownerId", 0);
        leaseContractId = getIntent().getIntExtra("leaseContractId", 0);
        // Must be set before initHead and initView, since both read isOwner to pick labels and
        // visibility.
        isOwner = ownerId != 0;
        initHead();
        wsm = WeixinShareManager.getInstance(mContext);
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        // Hides the left head button, so the right "关闭" button is the way out of the screen.
        ll_head_left.setVisibility(View.INVISIBLE);
        tv_head_middle.setText("通知" + (isOwner ? "业主" : "租客") + "签署");
        btn_head_right.setText("关闭");
    }

    private void initView() {
        step.changeValueByOwner(isOwner);
        tv_send_wechat.setText(isOwner ? "通过微信邀请业主签署" : "通过微信邀请租客签署");
        // The wjz push option is offered only when notifying a tenant.
        tv_send_wjz.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        tv_subtitle.setText(getString(R.string.format_notice_sign_contract, isOwner ? "业主" : "租客"));
    }

    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            if (isOwner) {
                owner = OwnerDao.getOwnerById(ownerId);
                phone = owner.getMobleNumber();
            } else {
                customer = CustomerDao.getById(customerId);
                // A tenant with no current customer record falls back to the history record; if
                // neither exists, phone stays null when it is put into the field.
                if (customer == null) {
                    customerHistory = CustomerDao.getHistoryById(customerId);
                    if (customerHistory != null) {
                        phone = customerHistory.getPhone();
                    }
                } else {
                    phone = customer.getPhone();
                }
            }
            // The dialog and the edit field are touched only on the UI thread, after the lookup
            // finishes.
            runOnUiThread(() -> {
                closeProcessDialog();
                et_phone.setText(phone);
            });
        }).start();
    }

    @Event({R.id.btn_head_right, R.id.tv_send_sms, R.id.tv_send_wjz, R.id.tv_send_wechat})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_head_right:
                finish();
                break;
            case R.id.tv_send_sms:
                sendInfo();
                break;
            case R.id.tv_send_wjz:
                sendWJZ();
                break;
            case R.id.tv_send_wechat:
                sendWeChat();
                break;
        }

    }

    private void sendInfo() {
        // Spaces are stripped before validation, e.g. "138 0000 0000" becomes "13800000000".
        final String phone = et_phone.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone)) {
            Tools.Toast_S("手机号码不能为空");
            et_phone.requestFocus();
            return;
        }
        if (!PatternUtils.isMobileNO(phone)) {
            Tools.Toast_S("请填写正确的手机号");
            et_phone.requestFocus();
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.sendSignMessage(leaseContractId, phone);
            Message msg = handler.obtainMessage(sendSms);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void sendWJZ() {
        showProcessDialog(null);
        new Thread(() -> {
            // Calls the same endpoint as the SMS path but with an empty phone; the reply's content
            // is then checked for a qrCodeUrl.
            AppApi.AppApiResponse response = ElecContractApi.sendSignMessage(leaseContractId, "");
            Message msg = handler.obtainMessage(sendwjz);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread for all three send paths.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Only the exact string "SUCCESS" counts as success; any other result code goes to
            // handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case sendSms:
                        sendSuccess();
                        break;
                    case sendwjz:
                        String message = AppUtils.getStrByJson(response.content.toString(), "MSG");
                        String qrCodeUrl = AppUtils.getStrByJson(response.content.toString(), "qrCodeUrl");
                        // An empty qrCodeUrl means the push went through; otherwise the tenant
                        // must first be bound, using the QR code and the server's MSG text.
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            sendSuccess();
                        } else {
                            bindCustomer(message, qrCodeUrl);
                        }
                        break;
                    case 2:
                        // Falls back from owner to current customer to history record, and then to
                        // an empty name if none was loaded.
                        String name = (isOwner ? owner.getOwnerName() : (customer != null ? customer.getName() : (customerHistory != null ? customerHistory.getCustomerName() : "")));//被邀请签署的人
                        String url = AppUtils.getStrByJson(response.content, "SkipUrl");//跳转的url
                        // The title becomes "name-电子合同"; the text names the opposite party, so an
                        // owner sees "租户" and a tenant sees "房东".
                        WeixinShareManager.ShareContentWebpage webpage = wsm.new ShareContentWebpage(name + "-电子合同", (isOwner ? "租户" : "房东") + "向您发起了一份电子合同。点此签署 ", url, R.drawable.ic_launcher);
                        wsm.shareByWeixin(webpage, msg.arg1);
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    private void sendSuccess() {
        // Broadcasts ContractCustomerSign before closing, so screens listening for that action can
        // react to the sent notice.
        sendBroadcast(Constants.ContractCustomerSign);
        Tools.Toast_S("发送成功");
        finish();
    }

    private void bindCustomer(String msg, String qrCodeUrl) {
        // Confirming the dialog opens the binding screen with the customerId and qrCodeUrl; this
        // screen itself stays open.
        DialogUtils.showBindCustomer(mContext, "提醒", msg, view -> {
            Bundle bundle = new Bundle();
            bundle.putString("customerId", customerId);
            bundle.putString("qrCodeUrl", qrCodeUrl);
            startActivity(CustomerRequestBindActivity.class, bundle);
        });
    }

    private void sendWeChat() {
        showProcessDialog(null);
        new Thread(() -> {
            // Fetches the signing link, which the handler reads from SkipUrl under what code 2 and
            // then shares through WeChat.
            AppApi.AppApiResponse response = ElecContractApi.getSkipUrl(leaseContractId);
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }
}
