package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.content.Context;
import android.util.AttributeSet;

import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

/**
 * The contact search field: the same text field with a clear button as CleanEditText.
 */
public class ClearEditText extends CleanEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
