/*
 * Draws one of three payment states. Each of loadLoading, loadSuccess and loadFailure records the
 * state and invalidates, and onDraw picks the picture from that state. Only the loading state runs
 * a ValueAnimator, which is built once and reused; its updates move startAngle and redraw. The
 * other two setters and detaching from the window cancel it. All shapes share one stroked paint
 * and fit into the largest centred square.
 */
package brivario.project.rentalhouse.app.widgets.payStatus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Status mark of a payment: a turning arc while the result is loading, a green circle with a tick
 * on success and a red circle with a cross on failure.
 */
public class ViewPayStatus extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    /**
     * The view starts as Loading, but startAngle stays 0 until loadLoading starts the animator, so
     * a fresh view shows a still arc.
     */
    private StatusEnum status = StatusEnum.Loading;
    private ValueAnimator rotation;
    private float startAngle;

    public ViewPayStatus(Context context) {
        this(context, null);
    }

    public ViewPayStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void loadLoading() {
        status = StatusEnum.Loading;
        // The animator is built only on the first call, and later calls restart the same one, so
        // the update listener is added only once.
        if (rotation == null) {
            // The animator makes one full turn per second, repeated forever at constant speed.
            rotation = ValueAnimator.ofFloat(0, 360);
            rotation.setDuration(1000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.addUpdateListener(a -> {
                startAngle = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        rotation.start();
        invalidate();
    }

    public void loadSuccess() {
        // Cancelling stops the per-frame invalidations that would otherwise keep redrawing the
        // still mark.
        stopRotation();
        status = StatusEnum.LoadSuccess;
        invalidate();
    }

    public void loadFailure() {
        stopRotation();
        status = StatusEnum.LoadFailure;
        invalidate();
    }

    private void stopRotation() {
        if (rotation != null) rotation.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRotation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The oval is inset by one stroke width on each side. For example, a 100x60 view with a
        // 4px stroke gives size 60 and an oval from (24,4) to (76,56), so r is 26.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        float cx = oval.centerX(), cy = oval.centerY(), r = oval.width() / 2f;
        // The shared path is reset every frame; otherwise tick or cross segments from earlier
        // draws would pile up.
        path.reset();
        switch (status) {
            case Loading:
                paint.setColor(CommonUtils.getColor(R.color.main_color));
                // A 270-degree arc leaves a 90-degree gap that turns with startAngle.
                canvas.drawArc(oval, startAngle, 270, false, paint);
                break;
            case LoadSuccess:
                paint.setColor(CommonUtils.getColor(R.color.color_complete));
                canvas.drawCircle(cx, cy, r, paint);
                // The tick points are fractions of r from the centre, so the mark scales with the
                // view.
                path.moveTo(cx - r * 0.45f, cy);
                path.lineTo(cx - r * 0.1f, cy + r * 0.35f);
                path.lineTo(cx + r * 0.5f, cy - r * 0.3f);
                canvas.drawPath(path, paint);
                break;
            case LoadFailure:
                paint.setColor(CommonUtils.getColor(R.color.Red));
                canvas.drawCircle(cx, cy, r, paint);
                path.moveTo(cx - r * 0.35f, cy - r * 0.35f);
                path.lineTo(cx + r * 0.35f, cy + r * 0.35f);
                // moveTo starts the second stroke without joining it to the first, which gives two
                // separate diagonals.
                path.moveTo(cx + r * 0.35f, cy - r * 0.35f);
                path.lineTo(cx - r * 0.35f, cy + r * 0.35f);
                canvas.drawPath(path, paint);
                break;
        }
    }
}
