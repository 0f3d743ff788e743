/*
 * A vertical ViewGroup that stacks an inflated header above a ListView child and scrolls its own
 * content so the header starts hidden, giving pull-down refresh and load-more at the bottom. The
 * constructor inflates the header and footer and builds the arrow animations. On first layout,
 * onLayout takes child 1 as the ListView, routes its touches to onTouch and, if enabled, attaches
 * the footer and scroll listener. onTouch turns drags at the list top into scrolling of this view
 * and starts a refresh on release past a threshold. Callers report outcomes through
 * setRefreshingResult and setloadingResult, and getScrollY() carries the shared state: equal to
 * the header height means the header is hidden, and at or below the header height minus
 * progressLayout's height means the refresh threshold is reached.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 自定义组件 它的孩子必须是 headlayout与listview形成上拉下拉效果
 */
public class MyPullView extends ViewGroup implements View.OnTouchListener {
    
    // 下拉刷新监听
    public static interface OnDownRefreshListener {
        abstract void onRefresh();
    }
    
    // 加载更多监听
    public interface OnUpLoadingListener {
        abstract void onLoad();
    }
    
    /**
     * Values of up_loading. Only LOAD_NONE lets loading() start a new load, and LOAD_NO_MORE also
     * makes the footer click do nothing.
     */
    public static final int LOAD_NONE = 0;
    public static final int LOAD_LOADING = 1;
    public static final int LOAD_FAIL = -1;
    public static final int LOAD_NO_MORE = 2;
    
    /**
     * Set and cleared only by setRefreshing. While true, onTouch hands every event straight to the
     * list and loading() returns at once.
     */
    boolean                 down_refreshing;                      // 是否正在做下拉刷新的动画
    boolean                 isOntheButtom;
    /**
     * Recomputed on every touch event by listOnTheTopButtom, because the list may have scrolled
     * between events.
     */
    boolean                 isOntheTop;
    public                  OnUpLoadingListener loadingListener;
    public                  OnDownRefreshListener refreshListener;
    
    private boolean         refreshing;
    /**
     * Whether the arrow currently shows the flipped "release to refresh" state, so each flip or
     * reverse animation runs once per threshold crossing rather than on every move event.
     */
    private boolean         rotated;
    Handler                 handler        = null;
    HintPopWindow           hintPopWindow  = null;
    /**
     * Preference key under which the time of the last successful refresh is stored and read back.
     * Change it with setLastUpdatedText_key so several pull views can keep separate times.
     */
    String                  LastUpdatedText_key;
    /**
     * Read only during the first layout, so setEnable_up_loading has an effect only if called
     * before the view is first laid out.
     */
    boolean                 enable_up_loading;
    
    ListView                listView       = null;
    int                     up_loading;
    /**
     * Raw screen coordinates of the last event. y is overwritten on each vertical move, so yMove
     * in onTouch is the change since the previous event, not since the press.
     */
    float                   x, y;
    final int               slide_none     = 0;
    final int               slide_vertical = 1;
    final int               slide_horizontal = 2;
    /**
     * Locks a gesture to one direction on its first real movement. It is reset on ACTION_UP and
     * ACTION_CANCEL.
     */
    int                     slideType      = slide_none;
    /**
     * Each ACTION_DOWN stores a fresh UUID in newKey. The header's last-update text is rebuilt
     * only when newKey differs from oldKey, so it runs once per gesture.
     */
    private String          oldKey         = "";
    private String          newKey         = "";
    private LayoutInflater  inflater;
    
    private RotateAnimation reverseAnimation;
    private RotateAnimation animation;
    private TextView        foot_tipsText;
    private ProgressBar     foot_progressBar;
    private TextView        foot_text;
    private RelativeLayout  progressLayout;
    private TextView        lastUpdatedTextView;
    private TextView        tipsTextview;
    private ProgressBar     progressBar;
    private ImageView       cancelImageView;
    private ImageView       arrowImageView;
    View                    headView;
    View                    footView;
    
    public MyPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LastUpdatedText_key = "SynDataTime_key";
        enable_up_loading = false;
        inflater = LayoutInflater.from(context);
        headView = inflater.inflate(R.layout.pull_view_header, null);
        footView = inflater.inflate(R.layout.pull_view_foot, null);
        
        // The header goes to index 0, so the first child declared in XML ends up at index 1, which
        // onLayout reads as the ListView.
        this.addView(headView, 0);
        arrowImageView = (ImageView) this.findViewById(R.id.head_arrowImageView);
        cancelImageView = (ImageView) this.findViewById(R.id.head_cancelImageView);
        progressBar = (ProgressBar) this.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) this.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) this.findViewById(R.id.head_lastUpdatedTextView);
        progressLayout = (RelativeLayout) this.findViewById(R.id.head_progressLayout);
        
        // The footer is not yet attached to any parent, so its views are looked up in footView
        // itself rather than through this view.
        foot_text = (TextView) footView.findViewById(R.id.foot_text);
        foot_progressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
        foot_tipsText = (TextView) footView.findViewById(R.id.foot_tipsText);
        
        // Flips the arrow from 0 to -180 degrees around its centre in 100 ms. fillAfter keeps the
        // final angle so the arrow stays flipped until reverseAnimation runs or clearAnimation is
        // called.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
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
        
        // 加载更多点击事件
        foot_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer text retries after a failure by resetting the state to
                // LOAD_NONE so loading() proceeds.
                if (up_loading != LOAD_NO_MORE) {
                    up_loading = LOAD_NONE;
                    loading();
                }
            }
        });
        
        // Created on the constructing thread, normally the UI thread. It is used for the delayed
        // header collapse and the popup dismiss.
        handler = new Handler();
    }
    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks visible children top to bottom at their measured sizes. For example, a 200 px
        // header and a 1000 px list are laid out at 0–200 and 200–1200, so scrolling to 200 shows
        // only the list.
        int childTop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int mt = child.getMeasuredWidth();
                int mh = child.getMeasuredHeight();
                child.layout(0, childTop, child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                childTop += child.getMeasuredHeight();
            }
        }
        // After a size change the offset is reset. It hides the whole header, or during a refresh
        // leaves only progressLayout showing; with a 200 px header and a 60 px progress area, the
        // scroll goes to 140.
        if (changed) {
            if (down_refreshing) {
                int t1 = getChildAt(0).getHeight();
                int t2 = headView.getMeasuredHeight();
                scrollTo(0, getChildAt(0).getHeight() - progressLayout.getMeasuredHeight());
            } else {
                scrollTo(0, getChildAt(0).getHeight());
            }
        }
        
        // One-time hookup on the first layout. The child at index 1 must be a ListView, or the
        // cast throws ClassCastException.
        if (listView == null) {
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);
            if (enable_up_loading) {
                listView.setOnScrollListener(onScrollListener);
                
                // The footer is added only once and kept GONE until loading() shows it. Setting
                // the same adapter again makes the ListView rebuild its adapter wrapper so the
                // newly added footer is included.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footView);
                    footView.setVisibility(View.GONE); // 不启用的时候，不占用listview的up位
                    listView.setAdapter(listView.getAdapter());
                    listView.setFooterDividersEnabled(false);// 末尾分割线不显示
                }
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // super.onMeasure sizes this view from the specs. Each child is then measured with the
        // same parent specs, so the stacked children can be taller than this view, and the extra
        // height is reached by scrolling.
        super.onMeasure(widthSpec, heightSpec);
        
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
        
    }
    
    public void setLastUpdatedText(String text) {
        lastUpdatedTextView.setText("最近刷新:" + text);
    }
    
    // 最后刷新控制
    private void setLastUpdateText() {
        // Falls back to the current time when no time is stored yet. Stored and current times are
        // both "MM-dd HH:mm" strings.
        String dateTime = Config.getSharedPreferences().getString(LastUpdatedText_key,
                CalendarUtils.getCurrentTimeMDHM());
        
        String curDateTime = CalendarUtils.getCurrentTimeMDHM();
        String mmDD = CalendarUtils.format(dateTime, "MM-dd HH:mm", "MM-dd");
        String h_m = CalendarUtils.format(dateTime, "MM-dd HH:mm", "HH:mm");
        
        int com1 = Integer.parseInt(CalendarUtils.format(dateTime, "MM-dd HH:mm", "MM"));
        int com2 = Integer.parseInt(CalendarUtils.format(dateTime, "MM-dd HH:mm", "dd"));
        
        int curCom1 = Integer
        .parseInt(CalendarUtils.format(curDateTime, "MM-dd HH:mm", "MM"));
        int curCom2 = Integer
        .parseInt(CalendarUtils.format(curDateTime, "MM-dd HH:mm", "dd"));
        
        // Same month and day shows "today HH:mm", and the previous day of the same month shows
        // "yesterday HH:mm". For example, stored "03-14 09:30" with now "03-15" gives "昨天 09:30".
        // Any other date, including the last day of the previous month, is shown as the raw stored
        // string.
        if (com1 == curCom1 && com2 == curCom2) {
            dateTime = "今天 " + h_m;
        } else if (com1 == curCom1 && com2 + 1 == curCom2) {
            dateTime = "昨天 " + h_m;
        }
        
        setLastUpdatedText(dateTime);
    }
    
    public void setLastUpdatedText_key(String key) {
        LastUpdatedText_key = key;
    }
    
    public boolean getDown_refreshing() {
        return down_refreshing;
    }
    
    public void setEnable_up_loading(boolean enable) {
        enable_up_loading = enable;
    }
    
    // 改变下拉刷新状态
    public void setRefreshing(boolean isRefreshing) {
        // Refreshing hides the arrow, shows the spinner and scrolls so only progressLayout stays
        // visible. Not refreshing restores the arrow and scrolls the header fully away. Both
        // branches clear rotated so the next drag plays the flip animation again.
        if (isRefreshing) {
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            arrowImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            cancelImageView.setVisibility(View.GONE);
            
            tipsTextview.setText(R.string.doing_refresh);
            
            scrollTo(0, getChildAt(0).getHeight() - progressLayout.getHeight());
            down_refreshing = true;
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
            down_refreshing = false;
        }
    }
    
    /**
     * On success, resets the footer to its hidden spinner look and up_loading to LOAD_NONE, so
     * load-more works again after a refresh even after LOAD_NO_MORE or LOAD_FAIL. It then saves
     * and shows the current time. A failure only changes the header text.
     */
    public void setRefreshingResult(boolean result, int resultCount) {
        if (result) {
            
            foot_progressBar.setVisibility(View.VISIBLE);
            foot_tipsText.setVisibility(View.VISIBLE);
            foot_text.setVisibility(View.GONE);
            footView.setVisibility(View.GONE);
            up_loading = LOAD_NONE;
            
            tipsTextview.setText("刷新成功");
            String time = CalendarUtils.getCurrentTimeMDHM();
            SharedPreferences.Editor editor = Config.getSharedPreferences().edit();
            editor.putString(LastUpdatedText_key, time);
            setLastUpdatedText("今天 " + CalendarUtils.format(time, "MM-dd HH:mm", "HH:mm"));
            editor.commit();
            
        } else {
            tipsTextview.setText("刷新失败");
        }
        
        // Leaves the success or failure message visible for 600 ms before collapsing the header on
        // the handler's thread.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 600);
    }
    
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Starts load-more when scrolling stops with the last row visible. getCount includes
            // the attached footer, so the last position is the footer row.
            if (scrollState == SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                loading();
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        // Returning false lets the ListView handle the touch normally while a refresh is in
        // progress.
        if (down_refreshing) {
            return false;// 正在刷新，不处理顶部事件
        }
        
        listOnTheTopButtom();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {// 位置记忆
            y = event.getRawY();
            x = event.getRawX();
            newKey = UUID.randomUUID().toString();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (slideType == slide_none) {
                // An event at exactly the press position is consumed without choosing a direction
                // yet.
                if (y == event.getRawY() && x == event.getRawX()) {
                    return true;
                } else if (Math.abs(y - event.getRawY()) > Math.abs(x
                        - event.getRawX())) {
                    slideType = slide_vertical;
                } else {
                    slideType = slide_horizontal;
                }
            }
            // Horizontal gestures are left entirely to the list.
            if (slideType == slide_horizontal) {
                return false;
            }
            
            // A negative yMove means the finger moved down (pulling the header into view), and a
            // positive one means it moved up.
            float yMove = y - event.getRawY();
            y = event.getRawY();
            
            if (yMove < 0) {// listview顶部下拉，listview不动，内容本身滚动
                // At the list top, pulling down lowers getScrollY() to reveal the header, with
                // each step capped for a resistance feel. With header 200, progress 60 and density
                // 2: while scrollY is at least 80, steps are capped at 10 px. Below 80, when more
                // than 120 px is revealed, steps are capped at 3 px.
                if (isOntheTop) {
                    if (getScrollY() < headView.getHeight() - progressLayout.getHeight() * 2) {
                        if (Math.abs(yMove) > 1.5f * Config.density) {
                            yMove = -(1.5f * Config.density);
                        }
                    } else {
                        if (Math.abs(yMove) > 5 * Config.density) {
                            yMove = -(5 * Config.density);
                        }
                    }
                    scrollBy(0, (int) yMove);
                    
                    // Crossing the threshold (scrollY at or below header height minus progress
                    // height, for example 140) flips the arrow and shows "release to refresh"
                    // once.
                    if (!rotated
                            && getScrollY() <= headView.getHeight()
                            - progressLayout.getHeight()) {
                        arrowImageView.clearAnimation();
                        arrowImageView.startAnimation(animation);
                        tipsTextview.setText("松开刷新");
                        rotated = true;
                    }
                    if (!newKey.equals(oldKey)) {
                        oldKey = newKey;
                        setLastUpdateText();
                    }
                    
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                
            } else {// listview顶部上拉，本身不动，listview滚动完，内容滚动
                if (yMove == 0) {
                    return true;
                }
                // Pushing up while the header is partly visible scrolls this view back first,
                // clamped at the header height. After that the move returns false so the list
                // scrolls.
                if (yMove > 0 && getScrollY() < headView.getHeight()) {
                    scrollBy(0, (int) Math.abs(yMove));
                    if (getScrollY() > headView.getHeight()) {
                        scrollTo(0, headView.getHeight());
                    }
                    
                    // Moving back above the threshold un-flips the arrow and restores the pull
                    // prompt.
                    if (rotated
                            && getScrollY() > headView.getHeight()
                            - progressLayout.getHeight()) {
                        arrowImageView.clearAnimation();
                        arrowImageView.startAnimation(reverseAnimation);
                        tipsTextview.setText(R.string.pull_refresh);
                        rotated = false;
                    }
                    return true;
                }
                
            }
        } else if (action == MotionEvent.ACTION_UP) {
            slideType = slide_none;
            // Releasing at or past the threshold snaps to the progress position, starts the
            // refresh and notifies the listener. The event is rewritten to ACTION_CANCEL before
            // returning false, so the list processes it as a cancel and does not fire an item
            // click.
            if (getScrollY() <= headView.getHeight()
                    - progressLayout.getHeight()) {
                scrollTo(0, headView.getHeight() - progressLayout.getHeight());
                setRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            } else {
                // A release short of the threshold with the header partly shown snaps it back to
                // hidden.
                if (getScrollY() < headView.getHeight()
                        && getScrollY() > headView.getHeight()
                        - progressLayout.getHeight()) {
                    scrollTo(0, headView.getHeight());
                    setRefreshing(false);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            slideType = slide_none;
        }
        return false;
    }
    
    /**
     * The list counts as at the top when it has no child views, or when adapter position 0 is the
     * first visible row and its top edge is at 0.
     */
    void listOnTheTopButtom() {
        isOntheTop = false;
        isOntheButtom = false;
        
        if (listView.getChildCount() == 0) {
            isOntheTop = true;// 列表为空
        } else {
            View item = listView.getChildAt(0);
            if (listView.getFirstVisiblePosition() == 0 && item.getTop() == 0) {
                isOntheTop = true;// 第一项在顶部
            }
        }
    }
    
    public OnDownRefreshListener getRefreshListener() {
        return refreshListener;
    }
    
    public void setRefreshListener(OnDownRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    
    public OnUpLoadingListener getLoadingListener() {
        return loadingListener;
    }
    
    public void setLoadingListener(OnUpLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }
    
    // 加载更多结果控制
    public void setloadingResult(boolean result, int resultCount) {
        // A non-empty load makes load-more available again, and the footer keeps its spinner look.
        // An empty load switches to LOAD_NO_MORE, and a failure switches to LOAD_FAIL, where
        // tapping the footer text retries.
        if (result) {
            if (resultCount > 0) {
                up_loading = LOAD_NONE;
            } else {
                up_loading = LOAD_NO_MORE;
                foot_text.setText("无更多数据");
                foot_progressBar.setVisibility(View.INVISIBLE);
                foot_tipsText.setVisibility(View.INVISIBLE);
                foot_text.setVisibility(View.VISIBLE);
            }
        } else {
            up_loading = LOAD_FAIL;
            foot_text.setText("加载失败,点击重试");
            foot_progressBar.setVisibility(View.INVISIBLE);
            foot_tipsText.setVisibility(View.INVISIBLE);
            foot_text.setVisibility(View.VISIBLE);
        }
    }
    
    // 加载更多
    public void loading() {
        // Runs only from LOAD_NONE and not during a refresh. Moving to LOAD_LOADING keeps repeated
        // scroll-idle events from calling onLoad again before setloadingResult is called.
        if (down_refreshing) {
            return;
        }
        if (up_loading == LOAD_NONE) {
            
            up_loading = LOAD_LOADING;
            foot_progressBar.setVisibility(View.VISIBLE);
            foot_tipsText.setVisibility(View.VISIBLE);
            foot_text.setVisibility(View.GONE);
            footView.setVisibility(View.VISIBLE);
            
            if (loadingListener != null) {
                loadingListener.onLoad();
            }
        }
    }
    
    // 弹窗提示
    class HintPopWindow extends PopupWindow {
        TextView textView = null;
        
        @SuppressWarnings("deprecation")
        public HintPopWindow(Context context) {
            textView = new TextView(context);
            textView.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            textView.setBackgroundColor(context.getResources().getColor(
                    R.color.Red));
            textView.setTextColor(context.getResources().getColor(R.color.Black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
            .getResources()
            .getDimensionPixelOffset(R.dimen.text_size_large));
            textView.setGravity(Gravity.CENTER);
            setContentView(textView);
            setWidth(LayoutParams.FILL_PARENT);
            setHeight((int) (25 * Config.density));
        }
        
        public void setText(String text, View parent) {
            textView.setText(text);
            this.showAsDropDown(parent);
            
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }
    }
    
}
