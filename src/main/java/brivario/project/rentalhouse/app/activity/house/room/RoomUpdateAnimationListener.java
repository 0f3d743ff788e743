/*
 * Completes the slide that reveals a delete view beside a row: when the animation ends, the row
 * and the delete view are laid out at their final positions and the activity's isshowdelanim flag
 * is cleared.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 编辑状态删除按钮的动画监听
 */
class RoomUpdateAnimationListener implements Animation.AnimationListener {
    final RoomUpdateActivity activity;
    final LinearLayout parent;
    /**
     * Width of the delete strip in pixels; the row shifts left by this amount.
     */
    final int width;
    final TextView tv_delete_releay1;
    RoomUpdateAnimationListener(RoomUpdateActivity activity, LinearLayout parent, int width,TextView tv_delete_releay1) {
        this.activity = activity;
        this.parent = parent;
        this.width = width;
        this.tv_delete_releay1 = tv_delete_releay1;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 清除动画
        parent.clearAnimation();
        // 重新布局
        parent.layout(-width, 0, parent.getWidth() - width, parent.getHeight());
        // Example: a 1080-wide row with width 200 is laid out from -200 to 880 and keeps its width
        // of 1080. The delete view then fills 880 to 1080, the strip the row left open.
        tv_delete_releay1.clearAnimation();
        tv_delete_releay1.layout(parent.getWidth() - width, 0, parent.getWidth(),
                tv_delete_releay1.getHeight());
        // Cleared only after both views have their final bounds.
        activity.isshowdelanim = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
