/*
 * Pull-to-refresh container in which child 0 is an inflated header and every later child is
 * content stacked below it. The view scrolls itself: scrollY equal to the header's height hides
 * the header, and a smaller scrollY reveals part of it. onInterceptTouchEvent sends idle gestures
 * to onTouchEvent, which either moves the header or forwards the event to the content through
 * dispatchTouchEventToChild. Releasing past the threshold calls setRefreshing(true) and then the
 * OnRefreshListener. Callers end a refresh with setRefreshing(false), and the cancel icon does the
 * same before notifying the OnCancelListener.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;

public class PullView extends ViewGroup implements View.OnClickListener {

    private View headView;


    private ProgressBar progressBar;
    private OnRefreshListener onRreshListener;
    private ImageView arrowImageView;
    private ImageView cancelImageView;
    /**
     * True while the arrow holds its release-to-refresh rotation. It keeps each animation from
     * restarting on every move event.
     */
    private boolean rotated;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    private LayoutInflater inflater;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    private RelativeLayout progressLayout;
    /**
     * While true, children receive touches directly, and onTouchEvent consumes the rest without
     * moving the header.
     */
    private boolean refreshing;
    private float x;
    private float y;
    /**
     * Records whether a content child accepted the current gesture. When it is false, the next
     * event handed back to a child is rewritten in place as ACTION_DOWN, so the child starts a new
     * gesture.
     */
    private boolean dispatched;
    private boolean canCancel = true;
    private OnCancelListener onCancelListener;

    public PullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.pull_view_header, null);
        // Index 0 makes the header child 0, which the layout, scroll and touch code all rely on.
        // The findViewById calls below then find the header's views.
        addView(headView, 0);
        arrowImageView = (ImageView) findViewById(R.id.head_arrowImageView);
        cancelImageView = (ImageView) findViewById(R.id.head_cancelImageView);
        cancelImageView.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) findViewById(R.id.head_lastUpdatedTextView);
        progressLayout = (RelativeLayout) findViewById(R.id.head_progressLayout);

        // The arrow turns to -180 degrees about its centre in 100 ms and holds there through
        // fillAfter. reverseAnimation turns it back.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(100);
        reverseAnimation.setFillAfter(true);
    }


    public void setLastUpdatedText(String text) {
        lastUpdatedTextView.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children are stacked top to bottom at their measured heights and placed at their
        // measured widths from the left edge. GONE children are skipped.
        int childTop = 0;
        int childBottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                childBottom = childTop + childView.getMeasuredHeight();
                childView.layout(0, childTop, childView.getMeasuredWidth(), childBottom);
                childTop = childBottom;
            }
        }
        // The scroll is reset only when the bounds change. Idle, the header is fully hidden. While
        // refreshing, only progressLayout shows. Example: a 300 px header and an 80 px
        // progressLayout give scrollY 300 when idle and 220 while refreshing.
        if (changed) {
            if (refreshing) {
                scrollTo(0, getChildAt(0).getHeight() - progressLayout.getMeasuredHeight());
            } else {
                scrollTo(0, getChildAt(0).getHeight());
            }
        }
    }


    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // The down event goes to the content at once. Its result decides whether later
                // moves keep going to the child.
                dispatched = dispatchTouchEventToChild(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A refresh starts when at least progressLayout's height of the header is showing.
                // Otherwise the header snaps back to hidden and the arrow is reset.
                if (getScrollY() <= getChildAt(0).getHeight() - progressLayout.getHeight()) {
                    setRefreshing(true);
                    if (onRreshListener != null) {
                        onRreshListener.onRefresh();
                    }
                } else {
                    scrollTo(0, getChildAt(0).getHeight());
                    arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                    arrowImageView.setVisibility(View.VISIBLE);
                    rotated = false;
                }
                dispatchTouchEventToChild(event);

                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dis means the finger moved up since the previous event. x and y are
                // updated on each move, so every step is measured from the last one.
                float dis = (y - event.getY());
                x = event.getX();
                y = event.getY();
                if (dis > 0) {  //向上滑
                    // Once the header is hidden, the gesture belongs to the content. It is
                    // restarted as a down event if the child had not taken it.
                    if (getScrollY() >= getChildAt(0).getHeight()) {
                        if (!dispatched) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                        }
                        dispatched = dispatchTouchEventToChild(event);
                    } else {
                        // The header scrolls back up, clamped so scrollY never passes the header
                        // height. The arrow flips back once the revealed part drops below the
                        // refresh threshold.
                        scrollBy(0, (int) dis);
                        if (getScrollY() > getChildAt(0).getHeight()) {//设置最大偏移量
                            scrollTo(0, getChildAt(0).getHeight());
                        }
                        dispatchTouchEventToChild(event);
                        dispatched = false;
                        if (rotated && getScrollY() > getChildAt(0).getHeight() - progressLayout.getHeight()) {
                            arrowImageView.clearAnimation();
                            arrowImageView.startAnimation(reverseAnimation);
                            tipsTextview.setText(R.string.pull_refresh);
                            rotated = false;
                        }
                    }
                } else if (dis == 0) {
                    if (dispatched) {
                        dispatchTouchEventToChild(event);
                    }
                } else {  //向下滑
                    // A downward pull goes to the content only if the first visible content child
                    // is scrolled away from its top. Otherwise the header is pulled out.
                    boolean canScroller = getChildCount() > 1;
                    if (canScroller) {
                        View targetView = null;
                        for (int i = 1; i < getChildCount(); i++) {//遍历所有子view
                            if (getChildAt(i).getVisibility() != GONE) {
                                targetView = getChildAt(i);
                                break;
                            }
                        }
                        if (targetView != null) {
                            if (targetView instanceof AbsListView) {
                                AbsListView listView = ((AbsListView) targetView);
                                // A list counts as scrolled when it has items and either its first
                                // visible position is past 0 or its first child's top is above the
                                // list's top.
                                canScroller = listView.getCount() > 0 && (listView.getFirstVisiblePosition() > 0 || (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() < 0));
                            } else if (targetView instanceof ViewGroup) {
                                ViewGroup viewGroup = ((ViewGroup) targetView);
                                canScroller = viewGroup.getScrollY() > 0;
                            } else {
                                canScroller = false;
                            }
                        } else {
                            canScroller = false;
                        }
                    }
                    if (canScroller) {
                        if (!dispatched) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                        }
                        dispatched = dispatchTouchEventToChild(event);
                    } else {
                        dispatchTouchEventToChild(event);
                        dispatched = false;
                        // Each move is capped as resistance. Once more than twice progressLayout's
                        // height is revealed, the cap is 1.5*density px; before that it is
                        // 5*density px. With density 3, that is -4.5, cast to -4 px, far out and
                        // -15 px near rest.
                        if ((getChildAt(0).getHeight() - getScrollY() > progressLayout.getHeight() * 2)) {
                            if (Math.abs(dis) > Config.density * 1.5f) {  //限制每次下拉的距离
                                dis = -1.5f * Config.density;
                            }
                        } else {
                            if (Math.abs(dis) > Config.density * 5) {  //限制每次下拉的距离
                                dis = -5 * Config.density;
                            }
                        }
                        scrollBy(0, (int) dis);
                        // Reaching the refresh threshold rotates the arrow once and switches the
                        // tip to release-to-refresh.
                        if (!rotated && getScrollY() <= getChildAt(0).getHeight() - progressLayout.getHeight()) {
                            arrowImageView.clearAnimation();
                            arrowImageView.startAnimation(animation);
                            tipsTextview.setText(R.string.release_refresh);
                            rotated = true;
                        }

                    }
                }
                break;
        }
        // Every event is consumed, because forwarding to the content is done by hand above.
        return true;
    }

    /**
     * true hides the arrow, shows the spinner and, if canCancel, the cancel icon, then pins the
     * header open by progressLayout's height. false restores the idle header and hides it fully.
     * Neither branch calls a listener.
     */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            arrowImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (canCancel) {      //是否可以取消刷新
                cancelImageView.setVisibility(View.VISIBLE);
            }

            tipsTextview.setText(R.string.doing_refresh);
            scrollTo(0, getChildAt(0).getHeight() - progressLayout.getHeight());
            refreshing = true;
            rotated = false;
        } else {
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            arrowImageView.setVisibility(View.VISIBLE);
            cancelImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tipsTextview.setText(R.string.pull_refresh);
            scrollTo(0, getChildAt(0).getHeight());
            rotated = false;
            refreshing = false;
        }
    }


    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with this view's own specs, so the header and each content child
        // can each be as tall as this view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Events reach children directly only while refreshing or when scrollY exceeds the header
        // height. The scroll code clamps scrollY to that height, so when idle every gesture comes
        // to onTouchEvent.
        if (refreshing || getScrollY() > getChildAt(0).getHeight()) {  //不再拦截事件
            return super.onInterceptTouchEvent(ev);
        } else {  //要拦截滑动
            return true;
        }
    }

    public OnRefreshListener getOnRreshListener() {
        return onRreshListener;
    }

    public void setOnRreshListener(OnRefreshListener onRreshListener) {
        this.onRreshListener = onRreshListener;
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onClick(View v) {
        // The view resets to idle before the listener runs, so the listener sees isRefreshing()
        // return false.
        if (v == cancelImageView) {
            setRefreshing(false);
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }

        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnCancelListener {  //取消刷新监听器
        void onCancel();
    }

    /**
     * The event is offered to each visible content child in order, stopping at the first that
     * handles it. Any exception is printed and counted as not handled.
     */
    public boolean dispatchTouchEventToChild(MotionEvent ev) {
        try {
            if (getChildCount() > 1) {
                for (int i = 1; i < getChildCount(); i++) {//遍历所有子view
                    if (getChildAt(i).getVisibility() != GONE) {
                        if (getChildAt(i).dispatchTouchEvent(ev)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
