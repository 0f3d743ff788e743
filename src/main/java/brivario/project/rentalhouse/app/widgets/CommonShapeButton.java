/*
 * Button that replaces a plain colour background, whether set in XML or by a style, with a rounded
 * rectangle of the same colour, once, in the constructor.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose plain colour background is drawn as a rounded rectangle.
 */
public class CommonShapeButton extends AppCompatButton {

    public CommonShapeButton(Context context) {
        this(context, null);
    }

    public CommonShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = getBackground();
        // Only a ColorDrawable is replaced. A drawable, a selector or no background is kept as it
        // is, and a colour set later is not rounded.
        if (background instanceof ColorDrawable) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(((ColorDrawable) background).getColor());
            // 4 dp converted to pixels, e.g. 12 px at density 3.
            shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackground(shape);
        }
    }
}
