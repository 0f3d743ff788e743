/*
 * The "me" tab fragment shows the signed-in user's avatar and nickname, the gold balance,
 * remaining days, room quota and contract count, and turns taps on its rows into screen launches.
 * On every resume, and on some broadcasts, a background thread fetches gold info and posts the
 * response to the handler, which stores it in goldInfo and redraws the summary through
 * setGoldInfo. An overdue account opens ExpireActivity instead of drawing the summary. Otherwise,
 * expiry pop-ups gated by flags in Config are shown. The receiver registered in onCreateView is
 * unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.example.supertextview.SuperTextView;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.ExpireActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.me.AboutFDActivity;
import brivario.project.rentalhouse.app.activity.me.CustomServiceActivity;
import brivario.project.rentalhouse.app.activity.me.PayMethodActivity;
import brivario.project.rentalhouse.app.activity.me.RenewAccountActivity;
import brivario.project.rentalhouse.app.activity.me.RomMessageActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.activity.me.UserInformationActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoldLogsActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ProductListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.widgets.popupWindow.ExpireTipPopView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.common.Constants;

public class MeMainFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_custom;
    private TextView tv_about;
    private ShapeTextView stv_gold_account;
    private SuperTextView stv_elec_contract;
    private SuperTextView stv_pay_method;
    private SuperTextView stv_products;
    private TextView tv_set;
    private SuperTextView stv_rom_msg;
    private LinearLayout ll_nickname;
    private ImageView iv_user_head;
    private TextView tv_nickname;
    private TextView tv_remaining_day;
    private TextView tv_remaining_day_unit;
    private TextView tv_remaining_room;
    private TextView tv_remaining_room_unit;
    private TextView tv_total_room;
    private CardView cv_content;
    public static final int MSG_QUERY_GOLD = 0;
    /**
     * Latest parsed gold info, shared by the handler, the click handler and the expiry helpers; it
     * stays null until the first successful fetch.
     */
    GoldInfo goldInfo;
    /**
     * Host captured in onAttach; the day-1 pop-up is anchored to it.
     */
    MainActivity activity;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * setGoldInfo runs there rather than on the fetch thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must hold an AppApiResponse; loadGoldInfo always sets one before sending.
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if (response.resultCode.equals("SUCCESS")) {
                switch (msg.what) {
                    case MSG_QUERY_GOLD:
                        // If parsing yields no GoldInfo, the field becomes null and the screen
                        // keeps its previous values, so a later tap on the gold row sends no
                        // goldNum.
                        goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
                        if (goldInfo != null) {
                            setGoldInfo();
                        }
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class's view field holds the root for the lookups
        // below.
        view = inflater.inflate(R.layout.fragment_me, null);
        tv_custom = (TextView) view.findViewById(R.id.tv_custom);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        stv_rom_msg = (SuperTextView) view.findViewById(R.id.stv_rom_msg);
        stv_rom_msg.setOnClickListener(this);

        tv_about.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
        // initHead sets up the shared head bar; only its middle title is kept visible on this tab.
        this.initHead();
        iv_head_left.setVisibility(View.GONE);
        tv_head_left.setVisibility(View.GONE);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.head_title_me);

        stv_gold_account = (ShapeTextView) view.findViewById(R.id.stv_gold_account);
        stv_gold_account = (ShapeTextView) view.findViewById(R.id.stv_gold_account);
        stv_elec_contract = (SuperTextView) view.findViewById(R.id.stv_elec_contract);
        stv_pay_method = (SuperTextView) view.findViewById(R.id.stv_pay_method);
        stv_products = (SuperTextView) view.findViewById(R.id.stv_products);
        tv_set = (TextView) view.findViewById(R.id.tv_set);

        ll_nickname = (LinearLayout) view.findViewById(R.id.ll_nickname);
        iv_user_head = (ImageView) view.findViewById(R.id.iv_user_head);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_remaining_day = (TextView) view.findViewById(R.id.tv_remaining_day);
        tv_remaining_day_unit = (TextView) view.findViewById(R.id.tv_remaining_day_unit);
        tv_remaining_room = (TextView) view.findViewById(R.id.tv_remaining_room);
        tv_remaining_room_unit = (TextView) view.findViewById(R.id.tv_remaining_room_unit);
        tv_total_room = (TextView) view.findViewById(R.id.tv_total_room);
        // The renew card gets no listener here; setGoldInfo attaches it, so the card does nothing
        // until a non-overdue account has loaded.
        cv_content = (CardView) view.findViewById(R.id.cv_content);

        ll_nickname.setOnClickListener(this);
        stv_gold_account.setOnClickListener(this);
        stv_elec_contract.setOnClickListener(this);
        stv_pay_method.setOnClickListener(this);
        stv_products.setOnClickListener(this);
        tv_set.setOnClickListener(this);

        // The contract row shows a "new" badge until it is tapped once, which sets the Config flag
        // read here.
        stv_elec_contract.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_ec), Config.getEcContractClick() ? null : CommonUtils.getDrawable(R.drawable.new_icon));
        loadHeadImg();
        registeResetListReceiver();
        return view;
    }


    @Override
    public void onClick(View v) {
        // Stays null for an unmatched id, so the final check starts nothing; the pay-method row
        // instead starts its screen through the base class and returns early.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_nickname:
                intent = new Intent(getActivity(), UserInformationActivity.class);
                OperationLogApi.AddLog("查看个人信息",null);
                break;
            case R.id.cv_content:
                intent = new Intent(getActivity(), RenewAccountActivity.class);
                Bundle bundle = new Bundle();
                // goldInfo is normally set, because this case is reachable only after setGoldInfo
                // attached the card listener.
                bundle.putSerializable("goldInfo", goldInfo);
                intent.putExtras(bundle);
                break;
            case R.id.stv_gold_account:
                intent = new Intent(getActivity(), GoldLogsActivity.class);
                if (goldInfo != null)
                    intent.putExtra("goldNum", goldInfo.getGold());
                break;
            case R.id.stv_elec_contract:
                // Recording the tap clears the contract badge both now and on later view creation.
                Config.setEcContractClick(true);
                stv_elec_contract.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_ec), null);
                intent = new Intent(getActivity(), ElecContractActivity.class);
                break;
            case R.id.stv_pay_method:
                startActivity(PayMethodActivity.class);
                return;
            case R.id.stv_products:
                intent = new Intent(getActivity(), ProductListActivity.class);
                break;
            case R.id.tv_set:
                intent = new Intent(getActivity(), SetActivity.class);
                break;
            case R.id.stv_rom_msg:
                // Clearing the badge, broadcasting the check and resetting the new-message flag
                // keep showNewImg from restoring the badge on a later broadcast.
                stv_rom_msg.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_rom_message), null);
                intent = new Intent(getActivity(), RomMessageActivity.class);
                sendBroadcast(Constants.CheckRomMsg);
                Config.setNewMsg(false);
                OperationLogApi.AddLog("查看系统公告",null);
                break;
            case R.id.tv_custom:
                intent = new Intent(getActivity(), CustomServiceActivity.class);
                break;
            case R.id.tv_about:
                intent = new Intent(getActivity(), AboutFDActivity.class);
                break;
        }

        if (intent == null) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Runs when the tab is shown or hidden with show/hide; reshowing refreshes avatar and
     * nickname.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadHeadImg();
        }
    }

    /**
     * Reads the stored user; with none, the avatar and nickname are left as they are. The default
     * icon covers both loading and failure, and the memory cache is bypassed on each load.
     */
    void loadHeadImg() {
        UserInfo userInfo = UserDao.getUser();
        if (userInfo == null)
            return;
        ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_user_defalut)
                .setLoadingDrawableId(R.drawable.icon_user_defalut)
                .setUseMemCache(false)
                .build();
        ImageUtils.display(iv_user_head, userInfo.getIconURL(), options);
        tv_nickname.setText(userInfo.getNickName());
    }

    private void loadGoldInfo() {
        // The network call runs off the handler's thread; only SUCCESS responses are posted, so a
        // failed fetch changes nothing on screen.
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            if (response.resultCode.equals("SUCCESS")) {
                Message message = handler.obtainMessage(MSG_QUERY_GOLD);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void setGoldInfo() {
        // Status 1 means overdue: the expire screen opens and nothing below runs, so neither the
        // summary nor the renew-card listener is set.
        if (goldInfo.getOverdueStatus() == 1) {
            actionExpire();
            return;
        }
        // Pop-ups are checked before the views are filled, on every successful refresh.
        showExpireTip();

        stv_gold_account.setText((int) goldInfo.getGold() + "金币");
        tv_remaining_day.setText(goldInfo.getDaysRemaining() + "");
        // Fewer than 10 days turns the count red-state: 9 uses the warning colour, 10 the normal
        // one.
        int dayColor = goldInfo.getDaysRemaining() < 10 ? R.color.text_state_color1 : R.color.text_item_color;
        tv_remaining_day.setTextColor(CommonUtils.getColor(dayColor));
        tv_remaining_day_unit.setTextColor(CommonUtils.getColor(dayColor));
        // Counts from 1 to 399 show remaining/total with the unit; 0, negative or 400 and above
        // show a fixed label, no total, and a hidden unit.
        if (goldInfo.getRoomCount() > 0 && goldInfo.getRoomCount() <= 399) {
            tv_remaining_room.setText(goldInfo.getResidualCount() + "");
            tv_total_room.setText("/" + goldInfo.getRoomCount() + "间");
            // Colouring follows isWarn, which reads the same goldInfo fields shown above.
            int roomEmptyColor = isWarn() ? R.color.text_state_color1 : R.color.text_item_color;
            tv_remaining_room.setTextColor(CommonUtils.getColor(roomEmptyColor));
            tv_remaining_room_unit.setTextColor(CommonUtils.getColor(roomEmptyColor));
            tv_remaining_room_unit.setVisibility(View.VISIBLE);
        } else {
            tv_remaining_room.setText("不限");
            tv_total_room.setText("");
            tv_remaining_room_unit.setVisibility(View.GONE);
        }
        stv_elec_contract.setRightString("剩余" + goldInfo.getContractCount() + "份");
        // Attached only here, so the renew card opens only after a successful, non-overdue load.
        cv_content.setOnClickListener(this);
    }

    // Warn when the remaining rooms drop to 10% of the total, capped at 10
    private boolean isWarn() {
        // Example: 35 rooms give ceil(3.5)=4, so 4 or fewer left warns; 200 rooms give 20, capped
        // to 10. An account flagged as room-max never warns.
        if (goldInfo.isRoomMax())
            return false;
        int min = (int) Math.ceil(goldInfo.getRoomCount() * 0.1);
        min = min >= 10 ? 10 : min;
        return goldInfo.getResidualCount() <= min;
    }


    private void actionExpire() {
        // The current goldInfo travels to the expire screen in a Bundle under "goldInfo".
        Intent intent = new Intent(getActivity(), ExpireActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void showExpireTip() {
        int day = goldInfo.getDaysRemaining();
        // Both checks run on each refresh: the 7-day one first, then the 1-day one.
        showExpireTipByDay7(day);
        showExpireTipByDay1(day);
    }

    /**
     * The flag is re-armed whenever more than 7 days remain. While armed, a day count from 2 to 7
     * shows the pop-up once and disarms it. For example, day 8 arms, day 6 shows, and day 5 shows
     * nothing.
     */
    private void showExpireTipByDay7(int day) {
        boolean canShow = Config.getExpireDialogByDay7();
        if (!canShow && day > 7) {
            Config.setExpireDialogDay7(true);
        }
        if (canShow && day > 1 && day <= 7) {
            ExpireTipPopView popView = new ExpireTipPopView(getActivity());
            popView.setData(goldInfo);
            popView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
            Config.setExpireDialogDay7(false);
        }
    }

    /**
     * Armed while more than 1 day remains, it fires once when the count reaches 1 or lower,
     * including 0 or negative values, then disarms until the count rises above 1 again.
     */
    private void showExpireTipByDay1(int day) {
        boolean canShow = Config.getExpireDialogByDay1();
        if (!canShow && day > 1) {
            Config.setExpireDialogDay1(true);
        }
        if (canShow && day <= 1) {
            ExpireTipPopView popView = new ExpireTipPopView(activity);
            popView.setData(goldInfo);
            popView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
            Config.setExpireDialogDay1(false);
        }
    }

    /**
     * Reflects the Config new-message flag on the notice row; it is called when the
     * OnlineRentsOpen broadcast arrives.
     */
    public void showNewImg() {
        if (Config.getNewMsg())
            stv_rom_msg.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_rom_message), CommonUtils.getDrawable(R.drawable.new_icon));
        else
            stv_rom_msg.setLeftTvDrawable(CommonUtils.getDrawable(R.drawable.ic_me_rom_message), null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gold info is refetched on each resume, so returning from payment or renew screens shows
        // fresh values.
        loadGoldInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver exists only once onCreateView has run.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // The receiver listens for four actions; the last is given as a literal string rather than
        // a Constants field.
        super.registerReceiver(restListReceiver, Constants.UserInfoUpdate,
                Constants.SYNCHRODATA,
                Constants.OnlineRentsOpen,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYNCHRODATA refreshes both the gold info and the head, pay completion refreshes the
            // gold info, and OnlineRentsOpen updates the badge. The remaining registered action,
            // UserInfoUpdate, falls to the default and reloads avatar and nickname.
            switch (intent.getAction()) {
                case Constants.SYNCHRODATA:
                    loadGoldInfo();
                    loadHeadImg();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    loadGoldInfo();
                    break;
                case Constants.OnlineRentsOpen:
                    showNewImg();
                    break;
                default:
                    loadHeadImg();
            }
        }
    }
}
