/*
 * Top-anchored popup with owner and delete actions that slides in from the bottom and slides out
 * to the bottom. Both action texts forward taps to the click handling of the base popup.
 * isShowOwner can hide the owner action per room.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

//房间更多操作弹窗
@SuppressLint("NonConstantResourceId")
public class RoomMoreOpView extends BasePopViewCustom {

    TextView tv_owner, tv_delete;

    public RoomMoreOpView(Context context) {
        super(context);
        setContentView(R.layout.view_room_more_op);
        // Background 0 is set together with the content view before initView, which needs the
        // inflated children.
        setBackground(0);
        setPopupGravity(Gravity.TOP);
        initView();
    }

    public void initView() {
        tv_owner = findViewById(R.id.tv_owner);
        tv_delete = findViewById(R.id.tv_delete);

        tv_owner.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    public void isShowOwner(boolean isVisiable) {
        // GONE rather than INVISIBLE, so a hidden owner row takes no space and the delete row
        // moves up.
        tv_owner.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // The entry animation slides the content up from the bottom. Dismissal below reverses it,
        // so the popup leaves the same way it arrived.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }
}
