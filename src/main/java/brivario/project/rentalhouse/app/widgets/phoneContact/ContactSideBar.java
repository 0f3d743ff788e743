/*
 * Splits its height into 27 equal bands, one per entry of LETTERS, and draws each letter centred
 * in its band, with the chosen one in the main colour. A touch maps to a band by its y position.
 * The listener and text view are told only when that band differs from the last chosen one, so
 * sliding within one letter sends a single call. Lifting or cancelling clears the choice and hides
 * the text view.
 */
package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Letter index beside the contact list (A to Z and #). Touching or sliding over a letter reports
 * it to the listener and shows it large in the given text view until the finger lifts.
 */
public class ContactSideBar extends View {

    /** Told the letter under the finger. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index into LETTERS under the finger, or -1 when none; onTouchEvent compares against it to
     * skip repeated reports.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContactSideBar(Context context) {
        this(context, null);
    }

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(CommonUtils.getColor(i == choose ? R.color.main_color : R.color.GrayDark));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2f;
            // The baseline is shifted by half of descent plus ascent (ascent is negative), so the
            // glyph's vertical middle sits on the band's centre.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a 540px bar each band is 20px, so y=45 gives 45/540*27=2.25, index 2, letter C. A y
        // at or beyond the bottom gives 27 or more, which the range check ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) textDialog.setVisibility(View.GONE);
                invalidate();
                break;
            // Down and move both land here, so a plain tap picks a letter as well as a slide.
            default:
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Always consuming the event keeps the following move and up events coming to this view.
        return true;
    }
}
