/*
 * Shows the expired-account screen and offers purchase or renewal, a one-time free trial, the
 * pending payment result and a customer-service call. The GoldInfo passed in the "goldInfo" extra
 * drives the initial view and must be present, because initView reads it directly. User details
 * load on a worker thread and are applied on the UI thread. The screen closes on a PayComplete
 * broadcast, after a successful trial, or when a reloaded GoldInfo reports an overdue status of 1
 * after a payment check.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.CountActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.TradeDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;

/**
 * 过期界面
 *
 */
public class ExpireActivity extends BaseActivity {
    private ImageView iv_user_head;// 用户头像、
    private TextView tv_nickname;// 用户昵称
    private TextView tv_phone;// 客服电话
    private TextView tv_try;// 试用功能
    private LinearLayout ll_try;// 试用功能
    private TextView tv_expire_date;// 过期时间
    private TextView tv_description;// 到期说明
    private LinearLayout ll_check_pay;// 查看支付结果
    private Button btn_buy;// 购买
    private UserInfo userInfo;
    private GoldInfo goldInfo;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire);
        context = this;
        // Must be set before initView and initData, both of which read it.
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        initHead();
        initView();
        loadData();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The left header opens account details and the right header logs out.
        tv_head_middle.setText("房东利器");
        btn_head_right.setText("退出");
        iv_head_left.setVisibility(View.GONE);
        tv_head_left.setText("帐号详情");
        tv_head_left.setVisibility(View.VISIBLE);
        ll_head_left.setOnClickListener(view -> {
            startActivity(CountActivity.class);
        });
        btn_head_right.setOnClickListener(view -> {
            // Logging out clears the access token and replaces the task with the login screen.
            Config.cleanAccessToken();
            Intent intent = new Intent(ExpireActivity.this, AppLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    private void initView() {
        ll_check_pay = (LinearLayout) findViewById(R.id.ll_check_pay);
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        tv_try = (TextView) findViewById(R.id.tv_try);
        ll_try = findViewById(R.id.ll_try);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_expire_date = (TextView) findViewById(R.id.tv_expire_date);
        tv_description = findViewById(R.id.tv_description);
        tv_phone = findViewById(R.id.tv_phone);
        // The check-pay row appears only when there is an unpaid trade id, and the trial row only
        // when free days remain.
        ll_check_pay.setVisibility(goldInfo.getUnpaidTradeId() > 0 ? View.VISIBLE : View.GONE);
        ll_try.setVisibility(goldInfo.getFreeDays() > 0 ? View.VISIBLE : View.GONE);
        // Days remaining is negative once the account has expired, so -5 is shown as 5 days
        // overdue.
        tv_expire_date.setText("已过期"+Math.abs(goldInfo.getDaysRemaining())+"天");
        tv_try.setText("再用" + goldInfo.getFreeDays() + "天(仅此一次)");
        // getIsBuy 0 labels the button for a first purchase; any other value labels it for a
        // renewal.
        btn_buy.setText(goldInfo.getIsBuy() == 0 ? "购买" : "续费");
        ll_check_pay.setOnClickListener(onClickListener);
        btn_buy.setOnClickListener(onClickListener);
        tv_try.setOnClickListener(onClickListener);
        tv_phone.setOnClickListener(onClickListener);
    }

    /**
     * Fetches user info off the main thread; on SUCCESS it parses the info and calls initData on
     * the UI thread, and otherwise nothing is shown.
     */
    private void loadData() {
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.GetUserInfo();
            if ("SUCCESS".equals(response.resultCode)) {
                userInfo = UserApi.parseUserInfo(response.content.toString());
                ExpireActivity.this.runOnUiThread(() -> initData());
            }
        }).start();
    }

    private void initData() {
        String headPath = PictureUtils.getPicFileDirectoryPath(context) + "/head.png";
        // An icon URL containing http is downloaded to head.png in the picture directory and then
        // decoded; any other value is decoded as a local file path. An empty URL leaves the
        // default image.
        if (!TextUtils.isEmpty(userInfo.getIconURL())) {
            if (userInfo.getIconURL().contains("http"))
                XUtilsService.getInstance().downloadImagesByUrl(headPath, userInfo.getIconURL(), response -> {
                    iv_user_head.setImageBitmap(BitmapFactory.decodeFile(headPath));
                });
            else
                iv_user_head.setImageBitmap(BitmapFactory.decodeFile(userInfo.getIconURL()));
        }
        tv_nickname.setText(userInfo.getNickName());
        tv_description.setText("您的帐号已于" + goldInfo.getOverdueDate() + "到期,如需要继续使用请续费");
    }

    /**
     * Shared by the four clickable views and dispatched by view id.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_buy:
                actionBuy();
                break;
            case R.id.ll_check_pay:
                actionTrade();
                break;
            case R.id.tv_phone:
                DialogUtils.CallServerPhone(context);
                break;
            case R.id.tv_try:
                tryApi();
                break;
            default:
                break;
        }
    };

    /**
     * 查看支付结果
     */
    private void actionTrade() {
        Intent intent = new Intent(context, TradeDetailActivity.class);
        intent.putExtra("tradeId", goldInfo.getUnpaidTradeId());
        // onActivityResult matches request code 0 to reload GoldInfo.
        startActivityForResult(intent, 0);
    }

    /**
     * 购买,续费
     */
    private void actionBuy() {
        Intent intent = new Intent(context, AccountBuyActivity.class);
        // The path extra is 1 for a first purchase and 2 for a renewal, following getIsBuy.
        intent.putExtra("path", goldInfo.getIsBuy() == 0 ? 1 : 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 试用功能
     */
    private void tryApi() {
        showProcessDialog(null);
        new Thread(() -> {
            // The progress dialog is closed as soon as the thread starts, before FreeTrial
            // returns.
            closeProcessDialog();
            AppApi.AppApiResponse response = GoldApi.FreeTrial();
            if ("SUCCESS".equals(response.resultCode)) {
                // Success sends the same PayComplete broadcast the receiver listens for, then
                // finishes.
                ExpireActivity.this.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
                finish();
            } else {
                ExpireActivity.this.runOnUiThread(() -> {
                    handleError(response);
                });
            }
        }).

                start();
    }

    /**
     * Re-reads GoldInfo after a payment check. An overdue status of 1 closes the screen; otherwise
     * only the check-pay row is refreshed.
     */
    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            if (response.resultCode.equals("SUCCESS")) {
                goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
                this.runOnUiThread(() -> {
                    if (goldInfo.getOverdueStatus() == 1) {
                        ExpireActivity.this.finish();
                    } else
                        ll_check_pay.setVisibility(goldInfo.getUnpaidTradeId() > 0 ? View.VISIBLE : View.GONE);
                });
            }
        }).start();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the trade-detail request (code 0) triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            loadGoldInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background, so the expired screen cannot be dismissed.
        this.moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        // Registered through the base class for two actions; onReceive reacts only to PayComplete.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CALL_PHONE",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    /**
     * Finishes the screen when a PayComplete broadcast arrives, whether from a completed payment
     * or a successful trial; other actions fall through the switch.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    ExpireActivity.this.finish();
                    break;
            }
        }
    }
}
