/*
 * Full-screen popup warning that the account expires in a given number of days, with a
 * buy-or-renew button and a close button. The constructor inflates the layout and wires both
 * buttons to one listener. setData stores the account info and picks the purchase path, and the
 * renew click uses both to open AccountBuyActivity. setData must therefore come before the user
 * can press renew.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ExpireTipPopView extends PopupWindow {

    private Activity mActivity;
    private View mainView;
    private TextView tv_des;
    private TextView tv_close;
    private TextView tv_renew;
    GoldInfo goldInfo;
    int path;

    /**
     * A null activity falls back to CommonUtils.getContext(), cast to Activity. The empty
     * BitmapDrawable background, together with setOutsideTouchable(true), lets touches outside the
     * content dismiss the window.
     */
    public ExpireTipPopView(Activity activity) {
        this.mActivity = activity;
        if (activity == null) {
            mActivity = (Activity) CommonUtils.getContext();
        }
        mainView = LayoutInflater.from(mActivity).inflate(R.layout.pop_view_expire_tip, null);
        tv_renew = mainView.findViewById(R.id.tv_renew);
        tv_des = mainView.findViewById(R.id.tv_des);
        tv_close = mainView.findViewById(R.id.tv_close);
        this.setContentView(mainView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        tv_renew.setOnClickListener(onClickListener);
        tv_close.setOnClickListener(onClickListener);

    }

    /**
     * path is 2 (renew) when getIsBuy() is 1 and 1 (buy) otherwise. The count is then located in
     * the sentence by indexOf and colored red. For example, 5 days with isBuy 0 gives
     * "...帐号5天后到期...请及时购买" with "5" in red and the button reading 购买. With 0 days the sentence
     * uses 今天 instead, and that word is highlighted.
     */
    public void setData(GoldInfo goldInfo){
        this.goldInfo = goldInfo;
        path = goldInfo.getIsBuy() ==1 ?2:1;
        String day = ""+goldInfo.getDaysRemaining();

        String tipStr = "您的房东利器帐号"+day+"天后到期,为保证正常使用,请及时"+(path ==1 ?"购买":"续费");
        if(goldInfo.getDaysRemaining() ==0){
            day = "今天";
            tipStr = "您的房东利器帐号今天到期,为保证正常使用,请及时"+(path ==1 ?"购买":"续费");
        }
        SpannableString spannableString = new SpannableString(tipStr);
        int start = tipStr.indexOf(day);
        if(start == -1){
            return;
        }
        spannableString.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)), start,start+day.length() ,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_des.setText(spannableString);

        tv_renew.setText(path ==1 ?"购买":"续费");
    }

    /**
     * Both buttons dismiss the popup first; renew then also opens the purchase screen.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()){
            case R.id.tv_renew:
                dismiss();
                actionRenew();
                break;
            case R.id.tv_close:
                dismiss();
                break;
            default:
                break;
        }
    };

    /**
     * Passes the chosen path as an int extra and the stored GoldInfo as a Serializable in a
     * bundle, both read by AccountBuyActivity.
     */
    private void actionRenew(){
        Intent intent = new Intent(mActivity, AccountBuyActivity.class);
        intent.putExtra("path", path);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
