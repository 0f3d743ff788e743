/*
 * Row container that lays its content over the full width and places its button view just past the
 * right edge, so scrolling the row's own scrollX reveals the buttons. scrollX runs from 0 (closed)
 * to the menu width (open). swipeTo moves the row at once, while smoothOpen and smoothClose
 * animate over 250 ms; each of the three cancels any running slide first. The nested
 * OnSwipeItemTouchListener follows one gesture at a time and tracks the single open row, moving
 * rows only through these calls.
 */
package brivario.project.rentalhouse.app.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List row that slides left to uncover its buttons. The first child is the row content, as wide as
 * the row; the second child holds the buttons and sits just past the right edge. The row is moved
 * by the list's touch handling (OnSwipeItemTouchListener for a RecyclerView, SwipeListView for a
 * ListView), not by the row itself.
 */
public class RvSwipeItemLayout extends ViewGroup {

    /**
     * Null keeps the animator's default interpolator.
     */
    private final Interpolator interpolator;
    /**
     * The running slide, if any; kept so that a new move or a detach can cancel it.
     */
    private ValueAnimator slide;

    public RvSwipeItemLayout(Context context) {
        this(context, null);
    }

    public RvSwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * Package-private, so subclasses in this package, such as SwipeItemLayout, can pass an
     * interpolator.
     */
    RvSwipeItemLayout(Context context, AttributeSet attrs, Interpolator interpolator) {
        super(context, attrs);
        this.interpolator = interpolator;
    }

    View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** Width of the buttons; 0 when there are none or all are hidden. */
    int getMenuWidth() {
        View menu = getMenuView();
        return menu == null || menu.getVisibility() == GONE ? 0 : menu.getMeasuredWidth();
    }

    boolean isOpen() {
        // Any positive scroll counts as open, including a row caught in the middle of a slide.
        return getScrollX() > 0;
    }

    /** Moves the row so that offset pixels of the buttons show (0 to the menu width). */
    void swipeTo(int offset) {
        if (slide != null) slide.cancel();
        // Clamped to the range 0 to the menu width: with a 300 px menu, 450 becomes 300 and -20
        // becomes 0.
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    void smoothOpen() {
        smoothTo(getMenuWidth());
    }

    void smoothClose() {
        smoothTo(0);
    }

    private void smoothTo(int x) {
        if (slide != null) slide.cancel();
        // Animates from the current scroll, so a slide started halfway continues from that point.
        slide = ValueAnimator.ofInt(getScrollX(), x);
        slide.setDuration(250);
        if (interpolator != null) slide.setInterpolator(interpolator);
        slide.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        slide.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (slide != null) slide.cancel();
        // A detached row is reset to closed, so a recycled row does not come back with its buttons
        // showing.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        View menu = getMenuView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            // The content always gets the full row width; its height follows its own layout
            // params.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = content.getMeasuredHeight();
        }
        // resolveSize lets an exact or limiting height from the parent override the content's own
        // height.
        height = resolveSize(height, heightMeasureSpec);
        // When the row height differs from what the content asked for, the content is measured
        // again at exactly that height so it fills the row.
        if (content != null && content.getMeasuredHeight() != height) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (menu != null && menu.getVisibility() != GONE) {
            LayoutParams lp = menu.getLayoutParams();
            // A fixed width in the menu's params is used as given; otherwise the menu may be as
            // wide as the row.
            int menuWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContentView();
        View menu = getMenuView();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (menu != null && menu.getVisibility() != GONE) {
            // Placed past the right edge, from width to width plus its own width, so it shows only
            // when the row is scrolled.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
        // If the menu became narrower or was hidden, the scroll is pulled back so no gap shows
        // past the buttons.
        if (getScrollX() > getMenuWidth()) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    /**
     * Slides the rows of a list under a horizontal drag. At most one row is open: a touch anywhere
     * but on the buttons of the open row closes it, and that touch goes no further. Vertical drags
     * and taps are left to the list.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * Distance in pixels a finger must move before a horizontal drag begins.
         */
        private final int touchSlop;
        /**
         * The row left open by an earlier gesture; there is at most one.
         */
        private RvSwipeItemLayout openItem;
        /**
         * Row under the finger at ACTION_DOWN for the current gesture, or null when the touch is
         * not on a swipe row.
         */
        private RvSwipeItemLayout touchedItem;
        private float downX, downY;
        /**
         * The row's scrollX when the drag began, so the row follows the finger from where it
         * already was.
         */
        private int startScroll;
        private boolean dragging;
        /**
         * True when this gesture's down closed the open row. The rest of that gesture is then
         * consumed so it does not also tap or scroll.
         */
        private boolean swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            return intercept(rv, e);
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            touch(rv, e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /** Closes the open row at once, e.g. when the list content changes. */
        void closeOpenItem() {
            if (openItem != null) {
                openItem.swipeTo(0);
                openItem = null;
            }
        }

        boolean intercept(ViewGroup list, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    swallow = false;
                    touchedItem = findItemUnder(list, downX, downY);
                    if (openItem != null) {
                        // An open row's buttons cover its last scrollX pixels: with width 1000 and
                        // scrollX 300 they span x from 700 onwards, measured from the row's left
                        // edge.
                        boolean onOpenMenu = openItem == touchedItem
                                && downX - openItem.getLeft() >= openItem.getWidth() - openItem.getScrollX();
                        if (!onOpenMenu) {
                            openItem.smoothClose();
                            openItem = null;
                            swallow = true;
                        }
                    }
                    return swallow;
                case MotionEvent.ACTION_MOVE:
                    if (swallow) return true;
                    if (!dragging && touchedItem != null && touchedItem.getMenuWidth() > 0) {
                        float dx = e.getX() - downX;
                        float dy = e.getY() - downY;
                        // The drag must go past the slop and be more horizontal than vertical, so
                        // vertical drags stay with the list.
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            dragging = true;
                            startScroll = touchedItem.getScrollX();
                            // Once the row drag has started, ancestors of the list are stopped
                            // from taking the gesture.
                            list.requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    return dragging;
                default:
                    // Up and cancel stay claimed only for a swallowed or dragging gesture.
                    return swallow || dragging;
            }
        }

        void touch(ViewGroup list, MotionEvent e) {
            int action = e.getActionMasked();
            if (dragging && touchedItem != null) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Moving the finger left increases scrollX: with startScroll 0, a down at x
                    // 800 and the finger now at 650, the offset is 150.
                    touchedItem.swipeTo((int) (startScroll + downX - e.getX()));
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Past half the menu width the row opens: with a 300 px menu, a release at 151
                    // opens and a release at 150 closes.
                    if (touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2) {
                        touchedItem.smoothOpen();
                        openItem = touchedItem;
                    } else {
                        touchedItem.smoothClose();
                        if (openItem == touchedItem) openItem = null;
                    }
                    dragging = false;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The swallowed gesture ends here; the next down starts afresh.
                swallow = false;
            }
        }

        private static RvSwipeItemLayout findItemUnder(ViewGroup list, float x, float y) {
            // Walks from the last child, which is drawn on top, and stops at the first hit. A hit
            // on a child that is not a swipe row gives null.
            for (int i = list.getChildCount() - 1; i >= 0; i--) {
                View child = list.getChildAt(i);
                if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    return child instanceof RvSwipeItemLayout ? (RvSwipeItemLayout) child : null;
                }
            }
            return null;
        }
    }
}
