package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose SwipeItemLayout rows slide left under a horizontal drag to show their buttons.
 * One row is open at a time; a touch elsewhere closes it. A change of the data closes it too.
 */
public class SwipeListView extends ListView {

    private final RvSwipeItemLayout.OnSwipeItemTouchListener swipeTouch;
    private ListAdapter observed;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            swipeTouch.closeOpenItem();
        }

        @Override
        public void onInvalidated() {
            swipeTouch.closeOpenItem();
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeTouch = new RvSwipeItemLayout.OnSwipeItemTouchListener(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observed != null) observed.unregisterDataSetObserver(observer);
        observed = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        super.setAdapter(adapter);
    }

    private boolean handling;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!handling) {
            if (!swipeTouch.intercept(this, ev)) {
                return super.dispatchTouchEvent(ev);
            }
            handling = true;
            if (action != MotionEvent.ACTION_DOWN) {
                // The list had this gesture so far: it is told to drop it (pressed row, scrolling).
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        swipeTouch.touch(this, ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handling = false;
        }
        return true;
    }
}
