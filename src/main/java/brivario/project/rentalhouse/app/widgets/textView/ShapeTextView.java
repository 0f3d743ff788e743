package brivario.project.rentalhouse.app.widgets.textView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Text on a rounded rectangle (tags such as a room's release status). A plain colour background
 * from the layout becomes the fill; setSolidColor changes the fill.
 */
public class ShapeTextView extends AppCompatTextView {

    private GradientDrawable shape;

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = getBackground();
        if (background == null || background instanceof ColorDrawable) {
            shape = new GradientDrawable();
            shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            shape.setColor(background == null ? 0 : ((ColorDrawable) background).getColor());
            setBackground(shape);
        }
    }

    /**
     * @param colorRes colour resource id of the fill, e.g. R.color.main_color
     */
    public void setSolidColor(int colorRes) {
        if (shape == null) {
            shape = new GradientDrawable();
            shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackground(shape);
        }
        shape.setColor(CommonUtils.getColor(colorRes));
    }
}
