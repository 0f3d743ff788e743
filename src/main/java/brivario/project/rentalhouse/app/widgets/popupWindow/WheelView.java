/*
 * Builds the picker as a ScrollView holding one vertical column of fixed-height text rows. The
 * column is padded with offset blank rows at both ends, so the first and last items can reach the
 * middle row. onMeasure sizes the view to exactly 2 × offset + 1 rows, and onScrollChanged turns
 * the scroll position into selectedIndex and recolours the rows. snap, run after a lift or a
 * fling, scrolls so the view rests on the selected row. setItems and setOffset both rebuild all
 * rows.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Vertical picker: the items scroll under a fixed middle row, and the item resting in that row is
 * the selection. setOffset sets how many rows show above and below it.
 */
public class WheelView extends ScrollView {

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Rows are 40 dp high; at density 2 that is 80 px.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /** Rows shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
        fill();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) items.addAll(list);
        fill();
    }

    /** Selects the item at position and scrolls it into the middle row. */
    public void setSeletion(int position) {
        if (items.isEmpty()) return;
        // Out-of-range positions are clamped, e.g. 9 with 4 items selects 3.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        refreshColors();
        // Posted so the scroll runs after layout; before that the content has no height and the
        // scroll would stay at 0. scrollY = index × itemHeight puts that item in the middle row:
        // with offset 1, scrollY 0 shows the blank row, item 0 and item 1, with item 0 centred.
        post(() -> scrollTo(0, selectedIndex * itemHeight));
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    private void fill() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) container.addView(createRow(""));
        for (String item : items) container.addView(createRow(item));
        for (int i = 0; i < offset; i++) container.addView(createRow(""));
        refreshColors();
        requestLayout();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setSingleLine(true);
        tv.setText(text);
        return tv;
    }

    private void refreshColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tv = (TextView) container.getChildAt(i);
            // Child i holds item i − offset, because the first offset children are blanks.
            boolean selected = i - offset == selectedIndex;
            tv.setTextColor(CommonUtils.getColor(selected ? R.color.main_color : R.color.text_item_date_color));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) return;
        // Rounding picks the nearest row: with 80 px rows, a scroll of 130 gives 1.625 and selects
        // item 2.
        int index = Math.round(t / (float) itemHeight);
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            postDelayed(this::snap, 200);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        // A third of the velocity keeps a fling from running far past the items.
        super.fling(velocityY / 3);
        // The delay lets the shortened fling settle before snapping to the row it stopped near.
        postDelayed(this::snap, 400);
    }

    /** Lets the scroll rest exactly on the selected row. */
    private void snap() {
        smoothScrollTo(0, selectedIndex * itemHeight);
    }
}
