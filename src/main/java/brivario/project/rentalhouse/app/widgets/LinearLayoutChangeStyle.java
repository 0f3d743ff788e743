/*
 * LinearLayout subclass whose onMeasure only calls the parent's. The three-argument constructor
 * passes null to the superclass in place of attrs and forwards only defStyle.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutChangeStyle extends LinearLayout {

	public LinearLayoutChangeStyle(Context context) {
		super(context);
	}

	public LinearLayoutChangeStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LinearLayoutChangeStyle(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, null, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
