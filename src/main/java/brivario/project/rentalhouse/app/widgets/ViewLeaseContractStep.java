/*
 * Draws a five-step lease contract progress bar and highlights steps 1 through step in the main
 * color with a right arrow. The starting step comes from the XML attribute at index 0, defaulting
 * to 1, or is 1 when built in code. setStep can highlight more steps later. changeValueByOwner
 * relabels steps 3 and 4 for the owner side or the tenant side.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ViewLeaseContractStep extends LinearLayout {
    private TextView tv_step1,tv_step2,tv_step3,tv_step4,tv_step5;
    /**
     * Holds the five step views in order, so index i is step i+1.
     */
    private List<TextView> steps=new ArrayList<>();
    private int step;

    private Context context;

    public ViewLeaseContractStep(Context context) {
        super(context);
        this.step=1;
        this.context=context;
        initView(context);
    }

    public ViewLeaseContractStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.LeaseContractStep);
        this.step= typedArray.getInt(0,1);
        typedArray.recycle();
        this.context=context;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_lease_contract_step,this,true);
        tv_step1=findViewById(R.id.tv_step1);
        tv_step2=findViewById(R.id.tv_step2);
        tv_step3=findViewById(R.id.tv_step3);
        tv_step4=findViewById(R.id.tv_step4);
        tv_step5=findViewById(R.id.tv_step5);

        steps.add(tv_step1);
        steps.add(tv_step2);
        steps.add(tv_step3);
        steps.add(tv_step4);
        steps.add(tv_step5);

        for (int i = 0; i < step; i++) {
            setTvStatus(steps.get(i),i);
        }
    }

    private void setTvStatus(TextView tv,int pos){
        tv.setTextColor(CommonUtils.getColor(R.color.main_color));

        Drawable right= CommonUtils.getDrawable(R.drawable.blue_right_arrow);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without bounds the arrow would not show.
        right.setBounds(0,0, right.getMinimumWidth(), right.getMinimumHeight());
        tv.setCompoundDrawables(null,null,right,null);
    }

    //设置步骤
    public void setStep(int step){
        // Only adds highlighting: steps past the new value keep any earlier highlight. A step
        // above 5 throws IndexOutOfBoundsException, and 0 or less changes nothing.
        for (int i = 0; i < step; i++) {
            setTvStatus(steps.get(i),i);
        }
    }

    //根据业主身份动态改变值
    public void changeValueByOwner(boolean isHouseZhu){
        tv_step3.setText(isHouseZhu?"通知业主":"通知租客");
        tv_step4.setText(isHouseZhu?"业主签":"租客签");
    }
}
