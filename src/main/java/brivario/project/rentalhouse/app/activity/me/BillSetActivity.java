/*
 * Bill settings screen. On create it reads the send type and the vibrate flag from Config, then
 * checkFees fetches the three fee-name lists from the server on a worker thread. On success it
 * stores the lists in Config, together with a load time and the time remaining until the next
 * midnight, and shows each list as a short summary. Clicking one of the three list rows opens
 * BillHideFeesActivity with type 0, 1 or 2, and on success the row is refreshed from Config, which
 * that screen has updated. The vibrate and send-type rows write Config immediately.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.supertextview.SuperTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.DialogUtils;

@ContentView(R.layout.activity_bill_set)
public class BillSetActivity extends BaseActivity {
    private Context mContext = this;

    @ViewInject(R.id.stv_hide_price)
    SuperTextView stv_hide_price;
    @ViewInject(R.id.stv_hide_num)
    SuperTextView stv_hide_num;
    @ViewInject(R.id.stv_no_clear)
    SuperTextView stv_no_clear;
    @ViewInject(R.id.stv_vibrate)
    SuperTextView stv_vibrate;
    @ViewInject(R.id.stv_change_send_type)
    SuperTextView stv_change_send_type;

    /**
     * Index into billSendTypes, where 1 is used exactly when text sending is on, so the
     * bill_send_type array must list the text option second.
     */
    private int billSendType;
    String[] billSendTypes = null;
    private boolean isVibrate;

    /**
     * Also read later by the result callback in actionHide, which relies on it still holding the
     * value set there.
     */
    int type = 0; //0:隐藏价格 1:隐藏数量 2:不抹零

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        billSendType = Config.getBillTxtSend() ? 1 : 0;
        isVibrate = Config.getBillIsVibrate();
        initHead();
        initView();
        checkFees();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("账单设置");
    }

    private void initView() {
        billSendTypes = getResources().getStringArray(R.array.bill_send_type);
        stv_change_send_type.setRightString(billSendTypes[billSendType]);
        stv_vibrate.setSwitchIsChecked(isVibrate);
    }

    private void checkFees() {
        new Thread(() -> {
            AppApi.AppApiResponse response = BillApi.getHideMeter();
            // Config writes and view updates run on the UI thread; a response other than SUCCESS
            // is ignored, leaving the summaries unset.
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    Config.setHidePrices(AppUtils.getStrByJson(response.content, "HidePrice"));
                    Config.setHideNum(AppUtils.getStrByJson(response.content, "HideNumber"));
                    Config.setNoClearMoney(AppUtils.getStrByJson(response.content, "NoClearMoney"));

                    //更新过期时间
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // The difference is the time from now until the start of the next day; for
                    // example, at 22:30 it is 1.5 hours, or 5,400,000 ms, because the milliseconds
                    // of both times match.
                    long diff = calendar.getTime().getTime() - now.getTime();
                    Config.setLastLoadHideMeterTime(now.getTime());
                    Config.setHideMeterDiffTime(diff);
                    setHideMeters(stv_hide_price, Config.getHidePrices());
                    setHideMeters(stv_hide_num, Config.getHideNum());
                    setHideMeters(stv_no_clear, Config.getNoClearMoney());
                }
            });
        }).start();
    }

    /**
     * Joins the names with "、" and cuts the result to 10 characters plus "..."; for example, 水费,
     * 电费, 燃气费 and 物业费 give "水费、电费、燃气费、...". An empty list shows an empty string.
     */
    private void setHideMeters(SuperTextView stv, List<String> hides) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hides.size(); i++) {
            builder.append(hides.get(i));
            if (i < hides.size() - 1) {
                builder.append("、");
            }
        }
        String str = builder.toString();
        if (str.length() > 10) {
            str = str.substring(0, 10) + "...";
        }
        stv.setRightString(str);
    }

    @Event({R.id.ll_head_left, R.id.stv_hide_price, R.id.stv_hide_num, R.id.stv_no_clear, R.id.stv_vibrate, R.id.stv_change_send_type})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.stv_no_clear:
            case R.id.stv_hide_price:
            case R.id.stv_hide_num:
                actionHide(v.getId());
                break;
            case R.id.stv_vibrate:
                // The vibrate flag is kept only in Config, with no server call.
                isVibrate = !isVibrate;
                Config.setBillIsVibrate(isVibrate);
                stv_vibrate.setSwitchIsChecked(isVibrate);
                break;
            case R.id.stv_change_send_type:
                DialogUtils.showItemSelect(mContext, R.string.text_bill_type_hint, billSendTypes, v1 -> {
                    // The dialog passes the chosen position, which is stored both as the index and
                    // as the text-send flag.
                    billSendType = (int) v1;
                    Config.setBillITxtSend(billSendType == 1);
                    stv_change_send_type.setRightString(billSendTypes[billSendType]);
                });
                break;
        }
    }

    private void actionHide(int id) {
        // Reset first so the hide-price row, which matches no case below, maps to 0.
        type = 0;
        switch (id) {
            case R.id.stv_hide_num:
                type = 1;
                break;
            case R.id.stv_no_clear:
                type = 2;
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The callback reads the type field when the result arrives rather than capturing it here.
        startActivityForResult(BillHideFeesActivity.class, bundle, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                switch (type) {
                    case 0:
                        setHideMeters(stv_hide_price, Config.getHidePrices());
                    case 1:
                        setHideMeters(stv_hide_num, Config.getHideNum());
                        break;
                    case 2:
                        setHideMeters(stv_no_clear, Config.getNoClearMoney());
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
