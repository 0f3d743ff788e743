/*
 * ListView that measures itself tall enough for all its rows, so inside a scrolling parent it
 * shows every item instead of scrolling on its own.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewNoScorll extends ListView {
//super构造方法

    public ListViewNoScorll(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public ListViewNoScorll(Context context) {

        super(context);

    }

//重写onMeasure方法

    @Override

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Largest size that fits in a MeasureSpec once its top two bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
