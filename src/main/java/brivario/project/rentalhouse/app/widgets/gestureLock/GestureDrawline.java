package brivario.project.rentalhouse.app.widgets.gestureLock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * The 3x3 pattern pad. The points are numbered 1 to 9 row by row; dragging a finger over them
 * joins them with lines, and lifting it ends the pattern. The code is the numbers in the order
 * they were joined, e.g. "14789" for an L. A point passed over between two joined points (the
 * middle of a row, column or diagonal) is joined too. When verifying, the code is compared with
 * the password; otherwise it is handed to the callback. The pad then ignores touches until
 * clearDrawlineState.
 */
public class GestureDrawline extends View {

    /** Receives the result of a drawn pattern. */
    public interface GestureCallBack {
        /** A pattern was drawn while setting a new one. */
        void onGestureCodeInput(String inputCode);

        /** The pattern drawn matches the password. */
        void checkedSuccess();

        /** The pattern drawn does not match the password. */
        void checkedFail();
    }

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;

    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    private final List<Integer> selected = new ArrayList<>();
    private float fingerX, fingerY;
    private boolean drawing;
    private boolean locked;
    private boolean error;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cell = Math.min(w, h) / 3f;
        radius = cell * 0.28f;
        for (int i = 0; i < 9; i++) {
            centerX[i] = cell * (i % 3) + cell / 2f;
            centerY[i] = cell * (i / 3) + cell / 2f;
        }
    }

    /** Index 0..8 of the point whose circle contains (x, y), or -1. */
    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (dx * dx + dy * dy <= radius * radius) return i;
        }
        return -1;
    }

    private void join(int point) {
        if (point < 0 || selected.contains(point)) return;
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            // The point halfway between two points of the same row, column or diagonal.
            if ((last + point) % 2 == 0) {
                int middle = (last + point) / 2;
                boolean sameLine = (last / 3 == point / 3) || (last % 3 == point % 3)
                        || (Math.abs(last / 3 - point / 3) == 2 && Math.abs(last % 3 - point % 3) == 2);
                if (sameLine && !selected.contains(middle)) selected.add(middle);
            }
        }
        selected.add(point);
    }

    private String code() {
        StringBuilder sb = new StringBuilder();
        for (int p : selected) sb.append(p + 1);
        return sb.toString();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return true;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                error = false;
                drawing = true;
                join(pointAt(fingerX, fingerY));
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) join(pointAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    finishPattern();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                selected.clear();
                break;
        }
        invalidate();
        return true;
    }

    private void finishPattern() {
        if (selected.isEmpty()) return;
        locked = true;
        String inputCode = code();
        if (callBack == null) return;
        if (isVerify) {
            if (inputCode.equals(passWord)) {
                callBack.checkedSuccess();
            } else {
                callBack.checkedFail();
            }
        } else {
            callBack.onGestureCodeInput(inputCode);
        }
    }

    /**
     * Clears the drawn pattern and takes touches again after delayTime milliseconds. A pattern
     * left on screen for a while (delayTime > 0) is shown in red meanwhile.
     */
    public void clearDrawlineState(long delayTime) {
        if (delayTime > 0) {
            error = true;
            locked = true;
            invalidate();
            postDelayed(this::reset, delayTime);
        } else {
            reset();
        }
    }

    private void reset() {
        selected.clear();
        error = false;
        locked = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int normal = CommonUtils.getColor(R.color.GrayLight2);
        int active = CommonUtils.getColor(error ? R.color.Red_light : R.color.main_color);
        linePaint.setColor(active);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1), b = selected.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            circlePaint.setColor(on ? active : normal);
            canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
            if (on) {
                dotPaint.setColor(active);
                canvas.drawCircle(centerX[i], centerY[i], radius * 0.3f, dotPaint);
            }
        }
    }
}
