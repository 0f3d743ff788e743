/*
 * GridView whose onMeasure asks for its full content height, so it shows every row and leaves
 * scrolling to the enclosing view.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNoScorll extends GridView {
    public GridViewNoScorll(Context context) {
        super(context);
    }

    public GridViewNoScorll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // 高度按内容全部展开，不在内部滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  

}
