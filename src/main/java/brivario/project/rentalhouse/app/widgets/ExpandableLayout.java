/*
 * Setup runs in order: onFinishInflate picks up the two children and hides the content, then
 * onMeasure caches the content's natural height once. Each click starts a DropDownAnim on this
 * layout that rewrites the content's layout height frame by frame, toward that cached value or
 * toward 0. isExpand holds the current direction and flips at click time, while the two animations
 * are built on first use and reused.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

/**
 * The handle, a TextView given as the first child, toggles the content, the second child, by
 * animating its height from 0 to the measured height and back.
 */
public class ExpandableLayout extends LinearLayout {
    private View mContentView;
    private TextView mHandleView;
    private Context mContext;
    /**
     * Cached once while still 0; later changes to the content's size are not remeasured.
     */
    int mContentHeight = 0;
    int mTitleHeight = 0;
    private boolean isExpand;
    private Animation animationDown;
    private Animation animationUp;

    /**
     * Only the XML constructor exists and the children are found in onFinishInflate, so the view
     * must be inflated with its two children before it is measured.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContentHeight == 0) {
            // A height spec of 0 is UNSPECIFIED with size 0, so the content reports its full
            // natural height whatever the parent allows.
            mContentView.measure(widthMeasureSpec, 0);
            mContentHeight = mContentView.getMeasuredHeight();
        }

        if (mTitleHeight == 0) {
            mHandleView.measure(widthMeasureSpec, 0);
            mTitleHeight = mHandleView.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a TextView, as the cast and the label updates need one.
        mHandleView = (TextView) getChildAt(0);
        mContentView = getChildAt(1);
        mHandleView.setOnClickListener(new ExpandListener());
        // Starting GONE keeps the content hidden until the first expand; the animation makes it
        // visible on its first frame.
        mContentView.setVisibility(GONE);

    }

    private class ExpandListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Cancels a running animation, so a click mid-way starts the opposite animation from
            // its own start height.
            clearAnimation();

            if (!isExpand) {
                if (animationDown == null) {
                    animationDown = new DropDownAnim(mContentView, mContentHeight, true);
                    animationDown.setDuration(200);
                }
                startAnimation(animationDown);
                // Expanding also fades the content in; collapsing only shrinks it.
                mContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animalpha));
                isExpand = true;
                mHandleView.setText("收起");

            } else {
                isExpand = false;
                if (animationUp == null) {
                    animationUp = new DropDownAnim(mContentView, mContentHeight, false);
                    animationUp.setDuration(200);
                }
                startAnimation(animationUp);
                mHandleView.setText("展开");
            }
        }
    }

    class DropDownAnim extends Animation {
        private View view;
        private boolean down;
        private int targetHeight;


        public DropDownAnim(View view, int targetHeight, boolean ifdown) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.down = ifdown;
        }

        @Override
        protected void applyTransformation
                (float interpolatedTime, Transformation t) {
            int newHeight;
            if (down) {
                // With targetHeight 300 and interpolatedTime 0.25, expanding gives 75 and
                // collapsing 225, cast down to whole pixels. Collapsing ends at height 0 but
                // leaves the content VISIBLE.
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
            if (view.getVisibility() == GONE)
            view.setVisibility(VISIBLE);
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {

            return true;
        }

    }

}
