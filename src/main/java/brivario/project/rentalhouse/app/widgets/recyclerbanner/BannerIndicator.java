/*
 * Draws a centred row of dots for a paged banner. setNumber changes the count and so requests a
 * new measure, while setPosition only repaints. A position outside 0..number−1 leaves every dot
 * grey.
 */
package brivario.project.rentalhouse.app.widgets.recyclerbanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Row of dots under a banner, one per page; the dot of the current page is filled in the main
 * colour, the others are grey.
 */
public class BannerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private int position;
    private final float radius;
    private final float gap;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setNumber(int number) {
        this.number = number;
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the dots plus the gaps between them. Three dots at density 2 (radius 6, gap 16)
        // give 36 + 32 = 68 px plus padding; zero dots give only the padding.
        int w = (int) (number * radius * 2 + Math.max(0, number - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no dots nothing is drawn, which also keeps the gap count from going negative.
        if (number <= 0) return;
        float total = number * radius * 2 + (number - 1) * gap;
        // Starts at the centre of the first dot, so the whole row sits in the middle of the view
        // whatever width it was given.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < number; i++) {
            paint.setColor(CommonUtils.getColor(i == position ? R.color.main_color : R.color.GrayLight2));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
