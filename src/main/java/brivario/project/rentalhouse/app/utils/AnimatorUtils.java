/*
 * Static helpers that build and start animations: shakes, X and Y slides, fades, an arrow flip,
 * and a two-view swipe that reveals a delete label. Most helpers compare their direction string by
 * reference with the AnimationDown or AnimationLeft field and run the opposite motion for any
 * other value. The swipe helpers share the four public static fields and track one row at a time:
 * startMove opens a row, resetSideDel closes it, and itemsMove updates isMove and isShowDel when
 * its run ends.
 */
package brivario.project.rentalhouse.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.common.Constants;

public class AnimatorUtils {

    /**
     * True from the start of itemsMove until its animation ends; resetSideDel does nothing while
     * it is set.
     */
    public static boolean isMove = false;
    /**
     * Row view last opened by startMove; its x position tells the swipe helpers whether a row is
     * still shifted.
     */
    public static View ll_curr_item;
    /**
     * Delete label paired with ll_curr_item; its width is the distance the pair slides.
     */
    public static TextView tv_curr_del;
    public static boolean isShowDel = false;

    /**
     * Returns an unstarted 1000 ms animator, so the caller must start it; each 0.1 keyframe step
     * lasts 100 ms. Scale dips to 0.9, holds 1.1 from 300 to 900 ms, then returns to 1, while
     * rotation swings between -3 and +3 times mAmp, so mAmp 1 gives 3 degrees each way.
     */
    public static ObjectAnimator allAroundShake(View mView, float mAmp) {
        // 为缩放设置属性 1 → 0.9f → 0.9f → 1.1f → 1.1f → 1.1f → 1.1f → 1.1f → 1.1f → 1.1f → 1.0f
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        // 为缩放设置属性 1 → 0.9f → 0.9f → 1.1f → 1.1f → 1.1f → 1.1f → 1.1f → 1.1f → 1.1f → 1.0f
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        // 为旋转设置属性 0 → -3a → -3a → 3a → -3a → 3a → -3a → 3a → -3a → 3a → 0 (a = mAmp)
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(.1f, -3.0f * mAmp),
                Keyframe.ofFloat(.2f, -3.0f * mAmp),
                Keyframe.ofFloat(.3f, 3.0f * mAmp),
                Keyframe.ofFloat(.4f, -3.0f * mAmp),
                Keyframe.ofFloat(.5f, 3.0f * mAmp),
                Keyframe.ofFloat(.6f, -3.0f * mAmp),
                Keyframe.ofFloat(.7f, 3.0f * mAmp),
                Keyframe.ofFloat(.8f, -3.0f * mAmp),
                Keyframe.ofFloat(.9f, 3.0f * mAmp),
                Keyframe.ofFloat(1f, 0)
        );

        return ObjectAnimator.ofPropertyValuesHolder(mView, pvhX, pvhY, pvhR).setDuration(1000);
    }

    private static float shakeFactor = 5;

    public static void aroundSanke(View view) {
        aroundSanke(view, shakeFactor);
    }

    /**
     * Shifts the view by shakFactor pixels each way over 100 ms and repeats once, so it plays
     * twice, about 200 ms, and ends at translation 0; the default 5 moves it between -5 and +5.
     */
    public static void aroundSanke(View view, float shakFactor) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.10f, -shakFactor),
                Keyframe.ofFloat(0.26f, shakFactor),
                Keyframe.ofFloat(0.42f, -shakFactor),
                Keyframe.ofFloat(0.58f, shakFactor),
                Keyframe.ofFloat(0.74f, -shakFactor),
                Keyframe.ofFloat(0.90f, shakFactor),
                Keyframe.ofFloat(1f, 0f));
        ObjectAnimator animitor = ObjectAnimator.ofPropertyValuesHolder(view, holder).setDuration(100);
        animitor.setRepeatCount(1);
        animitor.start();
    }

    //调用属性动画
    public static String AnimationUp = "AnimationUp";
    /**
     * Directions are matched with ==, so callers pass these fields rather than equal strings built
     * at run time.
     */
    public static String AnimationDown = "AnimationDown";
    public static String AnimationLeft = "AnimationLeft";
    public static String AnimationRight = "AnimationRight";

    /**
     * AnimationDown slides the view from -amount back to 0, and any other direction slides it from
     * 0 to -amount, over 400 ms; with amount 100 the downward run starts 100 pixels above its
     * laid-out spot.
     */
    public static void TranslationY(final View view, String direction, float amount) {
        ObjectAnimator ac;
        if (direction == AnimationDown) {
            ac = ObjectAnimator.ofFloat(view, "translationY", -amount, 0f).setDuration(400);
        } else {
            ac = ObjectAnimator.ofFloat(view, "translationY", 0f, -amount).setDuration(400);
        }
        ac.start();

        //go to end
        ac.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the slide finishes, an ANIMATION_END broadcast goes out through
                // LocalBroadcastManager to receivers registered in the app.
                Intent intent = new Intent(Constants.ANIMATION_END);
                LocalBroadcastManager.getInstance(CommonUtils.getContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * AnimationDown fades the view out from 1 to 0, and any other direction fades it in.
     */
    public static void AlphaAni(final View view, String direction) {
        if (direction == AnimationDown) {
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(400).start();
        } else {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(400).start();
        }
    }

    /**
     * The same slide as TranslationY paired with a fade: dropping in fades the view in, rising
     * fades it out; the set's 400 ms overrides both children.
     */
    public static void AlphaTranslationTopView(final View view, String direction, float amount) {
        ObjectAnimator ac, ac2;

        if (direction == AnimationDown) {
            ac = ObjectAnimator.ofFloat(view, "translationY", -amount, 0f);
            ac2 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        } else {
            ac = ObjectAnimator.ofFloat(view, "translationY", 0f, -amount);
            ac2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        }


        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        animatorSet.play(ac).with(ac2);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    /**
     * Same slide as AlphaTranslationTopView with the fade reversed: the downward run fades out.
     */
    public static void AlphaTranslationBottomView(final View view, String direction, float amount) {
        ObjectAnimator ac, ac2;

        if (direction == AnimationDown) {
            ac = ObjectAnimator.ofFloat(view, "translationY", -amount, 0f);
            ac2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        } else {
            ac = ObjectAnimator.ofFloat(view, "translationY", 0f, -amount);
            ac2 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        }


        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        animatorSet.play(ac).with(ac2);
        animatorSet.setDuration(400);
        animatorSet.start();
    }

    public static void TranslationX(final View view, String direction, float amount) {
        ObjectAnimator ac;
        if (direction == AnimationLeft) {
            ac = ObjectAnimator.ofFloat(view, "translationX", 0f, -amount);
        } else {
            ac = ObjectAnimator.ofFloat(view, "translationX", -amount, 0);
        }

        ac.setDuration(400);
        ac.start();
    }

    /**
     * A view animation pivoting on the icon's centre turns only the drawing, not the rotation
     * property, and setFillAfter keeps the last angle; AnimationDown turns from 180 to 0, anything
     * else from 0 to 180.
     */
    public static void rotateArrow(ImageView icon, String direction) {

        float fromDegrees = 0f, toDegrees = 0f;
        if (direction == AnimationDown) {
            fromDegrees = 180f;
            toDegrees = 0f;
        } else {
            fromDegrees = 0f;
            toDegrees = 180f;
        }

        RotateAnimation rotateAnim = new RotateAnimation(fromDegrees,
                toDegrees,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(200);
        rotateAnim.setFillAfter(true);
        icon.startAnimation(rotateAnim);

    }

    // 系统动画时长缩放为 0 时重置为 1
    public static void resetDurationScaleIfDisable() {
        // getDurationScale returns -1 when reflection fails, so no reset happens then.
        if (getDurationScale() == 0) {
            resetDurationScale();
        }
    }

    /**
     * Writes 1.0 into ValueAnimator's private static sDurationScale, which scales every animator's
     * duration; failures are printed and ignored.
     */
    public static void resetDurationScale() {
        try {
            Field sDurationScale = getField();
            sDurationScale.setFloat(null, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static float getDurationScale() {
        try {
            Field sDurationScale = getField();
            return sDurationScale.getFloat(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Throws NoSuchFieldException when the running platform has no such field.
     */
    private static Field getField() throws NoSuchFieldException {
        Field sDurationScale = ValueAnimator.class.getDeclaredField("sDurationScale");
        sDurationScale.setAccessible(true);
        return sDurationScale;
    }

    //*********start delete view swipe======================
    public static void startMove(View changeView, TextView textView) {
        // getX() is the left edge plus translationX, so for a row laid out at 0 a nonzero value
        // means it is still open; that row is closed and the new one is not opened.
        if (ll_curr_item != null && ll_curr_item.getX() != 0) {
            resetSideDel();
            return;
        }

        ll_curr_item = changeView;
        tv_curr_del = textView;
        itemsMove(changeView, textView, AnimatorUtils.AnimationLeft, textView.getWidth());
    }

    public static void resetSideDel() {
        // Closes only when the stored row is left of 0, no slide is running and the label is
        // showing.
        if (ll_curr_item != null && ll_curr_item.getX() < 0 && !isMove && isShowDel) {
            itemsMove(ll_curr_item, tv_curr_del, AnimatorUtils.AnimationRight, tv_curr_del.getWidth());
        }
    }

    /**
     * Moves both views together: AnimationLeft from 0 to -amount, any other direction from -amount
     * back to 0.
     */
    public static void itemsMove(final View item, final View del, String direction, float amount) {
        isMove = true;
        ObjectAnimator ac, ac2;
        if (direction == AnimationLeft) {
            ac = ObjectAnimator.ofFloat(item, "translationX", 0f, -amount);
            ac2 = ObjectAnimator.ofFloat(del, "translationX", 0f, -amount);
        } else {
            ac = ObjectAnimator.ofFloat(item, "translationX", -amount, 0f);
            ac2 = ObjectAnimator.ofFloat(del, "translationX", -amount, 0f);
        }


        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
        animatorSet.playTogether(ac, ac2);
        animatorSet.setDuration(400);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isMove = false;
                // A left run leaves the label showing, a right run hides it.
                isShowDel = direction == AnimationLeft ? true : false;
                super.onAnimationEnd(animation);
            }
        });
    }
//*********End delete view swipe======================
}
