/*
 * RecyclerView item decoration that draws a divider after each attached child of a linear list,
 * either as a drawable or as a solid paint rectangle. The constructor chosen fixes drawType.
 * getItemOffsets reserves the space that onDraw then fills: below each item in a vertical list,
 * and to the right in a horizontal one. The drawing methods are named after the line's shape, so a
 * vertical list uses drawHorizontal.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * <pre>
 *     desc   : RecycleView 分割线
 * </pre>
 */

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDrawableDivider;
    private Paint mPaint;
    private boolean ispadding = true;
    private Context mContext;

    /**
     * Chooses whether mDrawableDivider or mPaint is drawn. Each constructor sets exactly one of
     * the two.
     */
    public enum DrawType {
        USEPAINT(1),
        USEDRAWABLE(2);
        private final int type;

        DrawType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    // 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
    private int mOrientation;
    //分割线size，px
    private int mPaintDividerLength = 1;
    private DrawType drawType;
    /**
     * When false, drawHorizontal skips the last child currently attached to the RecyclerView. That
     * is the last on-screen row, which is not necessarily the adapter's last item.
     */
    private boolean lastLine = true;

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        // Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted. Any other value throws
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        // -100 is a sentinel for the app's line_divider drawable. Any other value is loaded as a
        // drawable resource id.
        if (drawableId == -100) {
            mDrawableDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        } else {
            mDrawableDivider = ContextCompat.getDrawable(context, drawableId);
        }
        drawType = DrawType.USEDRAWABLE;
    }


    /**
     * mContext is assigned only by these delegating constructors. The other constructors leave it
     * null.
     */
    public RecycleViewDivider(Context context) {
        this(context, LinearLayoutManager.VERTICAL, -100);
        mContext = context;
    }

    public RecycleViewDivider(Context context, boolean ispadding) {
        this(context, LinearLayoutManager.VERTICAL, -100);
        mContext = context;
        this.ispadding = ispadding;
    }

    public RecycleViewDivider(Context context, int orientation) {
        this(context, orientation, -100);
        mContext = context;
    }

    public RecycleViewDivider(Context context, int orientation, boolean ispadding) {
        this(context, orientation, -100);
        mContext = context;
        this.ispadding = ispadding;
    }

    public RecycleViewDivider(int orientation, int dividerSize, int dividerColor) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        // -100 keeps the default thickness of 1 px, so RecycleViewDivider(orientation, color)
        // draws a 1 px line.
        if (dividerSize != -100) {
            mPaintDividerLength = dividerSize;
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
        drawType = DrawType.USEPAINT;
    }

    public RecycleViewDivider(int orientation, int dividerColor) {
        this(orientation, -100, dividerColor);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset must match what onDraw paints. A paint divider at the default length leaves a
        // 1 px gap at the bottom (vertical) or right (horizontal). A drawable divider leaves a gap
        // of its intrinsic height or width.
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            switch (drawType) {
                case USEPAINT:
                    outRect.set(0, 0, mPaintDividerLength, 0);
                    break;
                case USEDRAWABLE:
                    outRect.set(0, 0, mDrawableDivider.getIntrinsicWidth(), 0);
                    break;
            }
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            switch (drawType) {
                case USEPAINT:
                    outRect.set(0, 0, 0, mPaintDividerLength);
                    break;
                case USEDRAWABLE:
                    outRect.set(0, 0, 0, mDrawableDivider.getIntrinsicHeight());
                    break;
            }
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any orientation other than VERTICAL goes to drawVertical, and the constructors allow
        // only HORIZONTAL there.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // ispadding moves the line's left end in by Tools.dip2px(context, 16) beyond the left
        // padding. The right end always stops at the right padding.
        if (ispadding) {
            left += Tools.dip2px(parent.getContext(), 16);
        }
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        // With lastLine false, the final child is skipped. An empty RecyclerView then gives -1,
        // and the loop does not run.
        final int justCount = lastLine ? childSize : childSize - 1;
        for (int i = 0; i < justCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin, inside the gap that
            // getItemOffsets reserved.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            switch (drawType) {
                case USEPAINT: {
                    // The height is mPaintDividerLength pixels, with no dp conversion.
                    int bottom = top + mPaintDividerLength;
                    if (mPaint != null) {
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }
                    break;
                }
                case USEDRAWABLE: {
                    if (mDrawableDivider != null) {
                        final int bottom = top + mDrawableDivider.getIntrinsicHeight();
                        mDrawableDivider.setBounds(left, top, right, bottom);
                        mDrawableDivider.draw(canvas);
                    }
                    break;
                }
            }
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Vertical lines span the parent's padded height and sit right of each child's right
        // margin. Unlike drawHorizontal, every child gets one and there is no left inset.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin;
            switch (drawType) {
                case USEPAINT: {
                    final int right = left + mPaintDividerLength;
                    if (mPaint != null) {
                        canvas.drawRect(left, top, right, bottom, mPaint);
                    }
                    break;
                }
                case USEDRAWABLE: {
                    if (mDrawableDivider != null) {
                        final int right = left + mDrawableDivider.getIntrinsicWidth();
                        mDrawableDivider.setBounds(left, top, right, bottom);
                        mDrawableDivider.draw(canvas);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Takes effect on the next draw. Only drawHorizontal, which vertical lists use, reads
     * lastLine.
     */
    public void hideLastLine() {
        lastLine = false;
    }
}
