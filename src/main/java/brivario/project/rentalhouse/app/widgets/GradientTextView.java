/*
 * Text view whose paint gets a horizontal LinearGradient shader. The shader is rebuilt whenever
 * the view's size changes, so it always spans the full width.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text painted with a left-to-right gradient from its text colour to a darker shade of it.
 */
public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width would give a gradient of no length, so the shader is left unset until the
        // view has a width.
        if (w <= 0) return;
        int start = getCurrentTextColor();
        // Each colour channel is cut to 3/5 and alpha is kept, e.g. 0xFF3366CC ends at 0xFF1E3D7A.
        int end = Color.argb(Color.alpha(start), Color.red(start) * 3 / 5,
                Color.green(start) * 3 / 5, Color.blue(start) * 3 / 5);
        getPaint().setShader(new LinearGradient(0, 0, w, 0, start, end, Shader.TileMode.CLAMP));
    }
}
