/*
 * ListView that runs a drag entirely inside its own touch handling. handleDragEvent, called from
 * both onInterceptTouchEvent and onTouchEvent, starts a drag at once on a handle, or otherwise
 * after the long-press timeout, and claims every event while the drag lasts. A drag lasts exactly
 * as long as a bitmap copy of the row exists. During it, dispatchDraw paints the copy at the
 * finger, drawChild hides the real row, updateTarget picks the landing position and a
 * self-reposting scrollStep scrolls near the edges. endDrag frees the copy and reports the move.
 */
package brivario.project.rentalhouse.app.widgets.dragsort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import brivario.project.rentalhouse.app.R;

/**
 * ListView whose rows are put in order by dragging. A drag starts on a touch of the row's sort
 * handle (a visible view with id iv_sort or ll_sort) or on a long press anywhere on a row. The row
 * follows the finger as a floating copy; near the top or bottom edge the list scrolls at the speed
 * given by the DragScrollProfile. On release the DropListener gets the row's old and new position.
 */
public class DragSortListView extends ListView {

    /** Told where a dragged row was dropped. */
    public interface DropListener {
        /**
         * from and to are counted without header rows, are never negative, and always differ.
         */
        void drop(int from, int to);
    }

    /**
     * Scroll speed while a row is held near an edge. w is how deep into the edge band the finger
     * is (0 to 1), t the milliseconds since the last scroll step; the result is in pixels per
     * millisecond.
     */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    /**
     * The default speed grows linearly with depth, up to 10 px per millisecond at the very edge;
     * the elapsed time is ignored.
     */
    private DragScrollProfile dragScrollProfile = (w, t) -> 10.0f * w;

    /**
     * Alpha 200 out of 255 makes the floating copy slightly see-through.
     */
    private final Paint floatPaint = new Paint();
    /**
     * Non-null exactly while a drag is running; isDragging reads this field.
     */
    private Bitmap floatBitmap;
    /**
     * Adapter positions that include header rows; INVALID_POSITION when no drag is running.
     */
    private int fromPosition = INVALID_POSITION;
    private int toPosition = INVALID_POSITION;
    private float touchY;
    /**
     * Distance from the row's top to the finger at grab time, so the copy keeps the same point
     * under the finger.
     */
    private int grabOffsetY;
    private long lastScrollTime;
    private final int touchSlop;
    private float downX, downY;
    /**
     * Posted on ACTION_DOWN; removed on movement past the slop, on up or cancel, or on a new down.
     */
    private final Runnable longPress = this::startDragAtDown;
    private final Runnable scrollStep = this::scrollStep;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        if (profile != null) this.dragScrollProfile = profile;
    }

    private boolean isDragging() {
        return floatBitmap != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (handleDragEvent(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleDragEvent(ev)) return true;
        return super.onTouchEvent(ev);
    }

    /** Returns true while the gesture belongs to a drag. */
    private boolean handleDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A long press still pending from an earlier gesture is dropped before a new one
                // may be posted.
                removeCallbacks(longPress);
                if (!isDragging()) {
                    if (isOnHandle((int) downX, (int) downY)) {
                        startDragAtDown();
                    } else {
                        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than the slop in either direction before the timeout means a scroll
                // or swipe, not a long press.
                if (!isDragging() && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    removeCallbacks(longPress);
                }
                if (isDragging()) {
                    touchY = ev.getY();
                    updateTarget();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (isDragging()) {
                    touchY = ev.getY();
                    updateTarget();
                    endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
        }
        // While dragging, every event is claimed, so the list neither scrolls nor clicks rows;
        // otherwise the ListView handles the event.
        return isDragging();
    }

    private boolean isOnHandle(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) return false;
        int[] ids = {R.id.iv_sort, R.id.ll_sort};
        for (int id : ids) {
            View handle = row.findViewById(id);
            if (handle != null && handle.isShown()) {
                int[] rowLoc = new int[2];
                int[] handleLoc = new int[2];
                row.getLocationInWindow(rowLoc);
                handle.getLocationInWindow(handleLoc);
                // The window coordinates of the handle and the row give the handle's offset inside
                // the row, which is then added to the row's position in the list.
                int left = row.getLeft() + handleLoc[0] - rowLoc[0];
                int top = row.getTop() + handleLoc[1] - rowLoc[1];
                if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDragAtDown() {
        int position = pointToPosition((int) downX, (int) downY);
        // Header and footer rows cannot be dragged.
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) return;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) return;
        // The row is drawn into the bitmap because it is hidden from normal drawing for the rest
        // of the drag.
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        fromPosition = position;
        toPosition = position;
        touchY = downY;
        grabOffsetY = (int) downY - row.getTop();
        lastScrollTime = SystemClock.uptimeMillis();
        // Keeps parent views from taking the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        // A cancel sent straight to the ListView makes it drop the pressed row and any scroll it
        // had started in this gesture.
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Starts the edge-scroll loop, which reposts itself until the drag ends.
        post(scrollStep);
        invalidate();
    }

    /** The row under the middle of the floating copy is where the row would land. */
    private void updateTarget() {
        if (floatBitmap == null) return;
        // Middle of the copy: a finger at 500, grabbed 20 px below the row top, with a copy 100 px
        // high, gives 500 - 20 + 50 = 530.
        int centerY = (int) touchY - grabOffsetY + floatBitmap.getHeight() / 2;
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        // The point is clamped into the list so pointToPosition can find a row; over a gap or a
        // divider it finds none.
        int position = pointToPosition(getWidth() / 2, Math.max(0, Math.min(centerY, getHeight() - 1)));
        if (position == INVALID_POSITION) {
            // When no row is found, the first or last visible position is taken, depending on
            // which side of the list the middle lies.
            position = centerY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        // Kept between the first and last data rows, never on a header or footer.
        toPosition = Math.max(first, Math.min(position, last));
    }

    /** Scrolls the list while the held row is in the top or bottom quarter. */
    private void scrollStep() {
        if (!isDragging()) return;
        long now = SystemClock.uptimeMillis();
        // t is the time since the previous step, about 16 ms within the loop.
        long t = now - lastScrollTime;
        lastScrollTime = now;
        int band = getHeight() / 4;
        int dy = 0;
        if (band > 0) {
            if (touchY < band && canScrollVertically(-1)) {
                // Example: a height of 800 gives a 200 px band, and a finger at 50 is 0.75 deep.
                // The default speed is then 7.5 px/ms, so a 16 ms step scrolls 120 px up.
                float w = (band - touchY) / band;
                // At least 1 px, so a shallow depth still moves the list, and at most one list
                // height per step.
                dy = -Math.max(1, (int) Math.min(dragScrollProfile.getSpeed(w, t) * t, getHeight()));
            } else if (touchY > getHeight() - band && canScrollVertically(1)) {
                float w = (touchY - (getHeight() - band)) / band;
                dy = Math.max(1, (int) Math.min(dragScrollProfile.getSpeed(w, t) * t, getHeight()));
            }
        }
        if (dy != 0) {
            scrollListBy(dy);
            // Scrolling moves rows under a finger that stays still, so the target is checked
            // again.
            updateTarget();
            invalidate();
        }
        postDelayed(scrollStep, 16);
    }

    private void endDrag(boolean drop) {
        removeCallbacks(scrollStep);
        if (floatBitmap != null) floatBitmap.recycle();
        floatBitmap = null;
        // Positions are made header-free before they are reported.
        int from = fromPosition - getHeaderViewsCount();
        int to = toPosition - getHeaderViewsCount();
        fromPosition = toPosition = INVALID_POSITION;
        invalidate();
        // Only a release drops the row; a cancel, or a return to the starting row, reports
        // nothing.
        if (drop && dropListener != null && from >= 0 && to >= 0 && from != to) {
            dropListener.drop(from, to);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The row being dragged is drawn only as the floating copy.
        if (isDragging() && getPositionForView(child) == fromPosition) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            // The copy is kept fully inside the list, even when the finger goes past an edge.
            float top = Math.max(0, Math.min(touchY - grabOffsetY, getHeight() - floatBitmap.getHeight()));
            canvas.drawBitmap(floatBitmap, 0, top, floatPaint);
        }
    }
}
