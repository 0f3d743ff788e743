/*
 * Full-screen popup telling the user the room-number limit is reached, with a button leading to a
 * purchase screen. setData fills the message with the remaining count in red and keeps the
 * GoldInfo. The add button later passes that GoldInfo to AccountBuyActivity. setData should be
 * called before the add button is tapped, or a null GoldInfo is sent.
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
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 增加房号 popview
 */

public class RoomAddPopView extends PopupWindow {

    private View mainView;
    private Activity mActivity;
    private TextView tv_room_add,tv_des,tv_close;
    GoldInfo goldInfo;


    public RoomAddPopView(final Activity activity) {
        mActivity = activity;
        mainView = LayoutInflater.from(mActivity).inflate(R.layout.pop_view_room_add, null);

        tv_room_add = mainView.findViewById(R.id.tv_room_add);
        tv_des = mainView.findViewById(R.id.tv_des);
        tv_close = mainView.findViewById(R.id.tv_close);
        setContentView(mainView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The background drawable is needed for setOutsideTouchable(true) to make outside touches
        // dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        tv_room_add.setOnClickListener(onClickListener);
        tv_close.setOnClickListener(onClickListener);
    }


    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_room_add:
                // The popup closes before the next screen starts, so it is not left over the
                // activity when the user returns.
                dismiss();
                actionRoomAdd();
                break;
            case R.id.tv_close:
                dismiss();
                break;
            default:
                break;
        }
    };

    public void setData(GoldInfo data){
        goldInfo=data;
        // Concatenating with "" turns the numeric count into text so it can be searched in the
        // message.
        String messageText=""+data.getResidualCount();
        String message="您的房号已达到上限，目前最多只能添加"+messageText+"个房号。\n若需要增加房号上限，请增加房号容量。";
        SpannableString spanString = new SpannableString(message);
        // indexOf finds the first occurrence, and the leading sentence has no digits, so a count
        // of 5 is located at its inserted position.
        int startAt = message.indexOf(messageText);
        // If the count text is not found, tv_des keeps its layout text, though goldInfo is already
        // stored.
        if(startAt==-1)return;
        spanString.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)), startAt, startAt + messageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_des.setText(spanString);
    }
    /**
     * 增加房号
     *
     */
    private void actionRoomAdd() {
        Intent intent = new Intent(mActivity, AccountBuyActivity.class);
        // The receiving screen reads "path" = 3 and the serialized "goldInfo". The key names must
        // match what AccountBuyActivity expects.
        intent.putExtra("path", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
