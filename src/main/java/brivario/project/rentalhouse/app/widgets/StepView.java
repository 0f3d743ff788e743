/*
 * Shows a three-step progress bar: the two-argument constructor inflates three step markers joined
 * by two connector lines, and setStep repaints their backgrounds to mark the current step.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class StepView extends LinearLayout {

	private TextView tv_step1;
	private TextView tv_step2;
	private TextView tv_step3;
	
	private TextView tv_line1;
	private TextView tv_line2;

	private Context mContext;
	
	/**
	 * Inflates nothing, so every step and line field stays null; setStep works only on views built
	 * by the two-argument constructor, as happens when inflating from XML.
	 */
	public StepView(Context context) {
		super(context);
	}
	
	public StepView(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		initView();
	}
	
	private void initView(){
		// Attaching to this view merges the layout's children into the LinearLayout, so the
		// findViewById calls below search those children.
		LayoutInflater.from(mContext).inflate(R.layout.custom_step_view, this,true);
		tv_step1 = (TextView) findViewById(R.id.tv_step1);
		tv_step2 = (TextView) findViewById(R.id.tv_step2);
		tv_step3 = (TextView) findViewById(R.id.tv_step3);
		tv_line1= (TextView) findViewById(R.id.tv_line1);
		tv_line2 = (TextView) findViewById(R.id.tv_line2);
	}
	
	/**
	 * 设置步骤
	 * @param step 步骤条编号1-3
	 * */
	public void setStep(int step){
		switch (step) {
		case 1:
			tv_step1.setBackgroundResource(R.drawable.shape_step_oval_progress);
			tv_step2.setBackgroundResource(R.drawable.shape_step_oval_before);
			tv_step3.setBackgroundResource(R.drawable.shape_step_oval_before);
			tv_line1.setBackgroundResource(R.drawable.shape_step_dash_line_before);
			tv_line2.setBackgroundResource(R.drawable.shape_step_dash_line_before);
			break;
			
		case 2:
			tv_step1.setBackgroundResource(R.drawable.shape_step_oval_after);
			tv_step2.setBackgroundResource(R.drawable.shape_step_oval_progress);
			tv_step3.setBackgroundResource(R.drawable.shape_step_oval_before);
			tv_line1.setBackgroundResource(R.drawable.shape_step_dash_line_after);
			tv_line2.setBackgroundResource(R.drawable.shape_step_dash_line_before);
			break;
			
		case 3:
			tv_step1.setBackgroundResource(R.drawable.shape_step_oval_after);
			tv_step2.setBackgroundResource(R.drawable.shape_step_oval_after);
			tv_step3.setBackgroundResource(R.drawable.shape_step_oval_progress);
			tv_line1.setBackgroundResource(R.drawable.shape_step_dash_line_after);
			tv_line2.setBackgroundResource(R.drawable.shape_step_dash_line_after);
			break;
	
		// Any other value, such as 0 or 4, leaves every background as it was.
		default:
			break;
		}
	}

}
