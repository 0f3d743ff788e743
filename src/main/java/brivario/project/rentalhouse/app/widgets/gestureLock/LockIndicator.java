/*
 * Draws a still 3x3 grid of dots fitted to the view's smaller side. setPath stores a string, and
 * each dot whose digit '1' to '9' appears anywhere in it is filled; the rest are outlined. Order
 * and repeats in the path make no difference.
 */
package brivario.project.rentalhouse.app.widgets.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Small 3x3 preview of a pattern: the points whose numbers (1 to 9) appear in the path are filled.
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setPath(String path) {
        // Null becomes empty so indexOf in onDraw never meets null; an empty path draws all nine
        // dots as outlines.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid starts at the top-left corner, so on a non-square view it fills the top-left
        // square.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float r = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            // Dot i is on when the character '1'+i occurs: path "159" fills indexes 0, 4 and 8,
            // the main diagonal.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(CommonUtils.getColor(on ? R.color.main_color : R.color.GrayLight2));
            canvas.drawCircle(cell * (i % 3) + cell / 2f, cell * (i / 3) + cell / 2f, r, paint);
        }
    }
}
