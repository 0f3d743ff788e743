/*
 * Builds one selectable row by inflating a layout into itself, with a left label, right value
 * text, an arrow image and a bottom divider. Callers reach the two labels through getters and
 * setters. The XML constructor copies styled attributes into fields and then applies divider
 * visibility and left margin. The context-only constructor skips both steps, so the divider keeps
 * its layout defaults.
 */
package brivario.project.rentalhouse.app.widgets.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import brivario.project.rentalhouse.app.R;

public class SingleSelectItem extends ConstraintLayout {

    private Context context;
    TextView tv_left,tv_right,tv_line;
    ImageView iv_arrow;
    private boolean isShowBottomLine;
    private int leftMargin;

    public SingleSelectItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SingleSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation must come first because the attribute values are written into the inflated
        // children, which are null until then.
        initView();
        // indices into R.styleable.SingleSelectItem
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleSelectItem);
        tv_left.setText(typedArray.getString(3));
        tv_right.setText(typedArray.getString(6));
        tv_right.setHint(typedArray.getString(4));
        // When the attributes are absent, the divider is shown and its left margin is 0 px.
        isShowBottomLine=typedArray.getBoolean(0,true);
        leftMargin=typedArray.getDimensionPixelSize(1,0);
        typedArray.recycle();
        initBottomLine();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.item_single_select, this, true);
        tv_left=  findViewById(R.id.tv_left);
        tv_right=  findViewById(R.id.tv_right);
        tv_line=findViewById(R.id.tv_line);
        iv_arrow=  findViewById(R.id.iv_arrow);
    }

    private void initBottomLine(){
        tv_line.setVisibility(isShowBottomLine?View.VISIBLE:View.GONE);
        // The cast relies on tv_line's parent in item_single_select being a ConstraintLayout;
        // setLayoutParams then applies the changed margin.
        ConstraintLayout.LayoutParams constraintLayout=(ConstraintLayout.LayoutParams)tv_line.getLayoutParams();
        constraintLayout.leftMargin=leftMargin;
        tv_line.setLayoutParams(constraintLayout);
    }

   public TextView getTvLeft(){
        return  tv_left;
   }

    public TextView getTvRight(){
        return  tv_right;
    }

    public void setRightString(CharSequence charSequence){
        tv_right.setText(charSequence);
    }

    public void setRightHint(CharSequence charSequence){
        tv_right.setHint(charSequence);
    }

    /**
     * Changes only the two labels and this row, while the arrow and divider keep their current
     * state.
     */
    public void setEnable(boolean enable){
        tv_left.setEnabled(enable);
        tv_right.setEnabled(enable);
        this.setEnabled(enable);
    }
}
