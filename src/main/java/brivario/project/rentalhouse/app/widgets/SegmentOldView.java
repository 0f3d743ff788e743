/*
 * Three-tab segmented control built in code from three equal-width, centered TextViews. Each tab's
 * selected flag records the current choice. Tapping an unselected tab selects only that tab,
 * restyles all three and reports its index (0, 1 or 2) to ItemViewClick. setChecked selects a tab
 * programmatically without a callback, and setCanClick turns tap handling on or off.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

/**
 * 点击切换的view
 */
public class SegmentOldView extends LinearLayout implements View.OnClickListener{
	private TextView textView1,textView2,textView3;
	ItemViewClick itemViewClick;

	public SegmentOldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SegmentOldView(Context context) {
		super(context);
		init();
	}

	private void init(){
		textView1 = new TextView(getContext());
		textView2 = new TextView(getContext());
		textView3 = new TextView(getContext());
		// Width 0 with weight 1 splits the width equally; if the third tab is GONE, the other two
		// each take half.
		textView1.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		textView2.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		textView3.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		textView1.setGravity(Gravity.CENTER);
		textView2.setGravity(Gravity.CENTER);
		textView3.setGravity(Gravity.CENTER);

		setSegmentTextSize(14);
		// Styles the first tab as highlighted before any tab is marked selected; setSegmentText or
		// setChecked sets the selection.
		setTextBg(textView1,textView2,textView3);
		// Discards any children declared in XML before adding the three tabs.
		this.removeAllViews();
		addView(textView1);
		addView(textView2);
		addView(textView3);
		invalidate();
		bindEvent(true);
	}

	private void bindEvent(boolean state){
		if(state) {
			textView1.setOnClickListener(this);
			textView2.setOnClickListener(this);
			textView3.setOnClickListener(this);
		}else{
			textView1.setOnClickListener(null);
			textView2.setOnClickListener(null);
			textView3.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the already selected tab returns early, so the listener is not re-notified;
		// setItemViewClick must be called before taps reach these branches.
		if(v == textView1){
			if(textView1.isSelected()){return;}
			setState(true, false, false);
			itemViewClick.viweOnclick(0);

		}else if(v == textView2){
			if(textView2.isSelected()){return;}
			setState(false, true, false);
			itemViewClick.viweOnclick(1);
		}else if(v == textView3){
			if(textView3.isSelected()){return;}
			setState(false, false, true);
			itemViewClick.viweOnclick(2);
		}
	}

	public void setItemViewClick( ItemViewClick itemViewClick1){
		this.itemViewClick = itemViewClick1;
	}
	public void setSegmentTextSize(int size){
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	public  interface  ItemViewClick{
		public void viweOnclick(int i);
	}

	private static int dp2Px(Context context, float value) {
		// Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (value * context.getResources().getDisplayMetrics().density
				+ 0.5f);
	}

	public void setSegmentText(CharSequence textOne, CharSequence textTwo,
							   CharSequence textThree, boolean visibleLastTextView) {
		textView1.setText(textOne);
		textView2.setText(textTwo);
		textView3.setText(textThree);
		// Passing true does not re-show a third tab hidden by an earlier call.
		if (!visibleLastTextView) {
			textView3.setVisibility(GONE);
		}
		// Resets the selection to the first tab without calling the listener.
		setState(true, false, false);
	}

	public void setText(String text,int p){
		// Positions outside 0..2 are ignored.
		switch (p){
			case 0:
				textView1.setText(text);
				break;
			case 1:
				textView2.setText(text);
				break;
			case 2:
				textView3.setText(text);
				break;
			default:
				break;
		}
	}

	/**
	 * 设置各个textview的选中状态
	 */
	private void setState(boolean o, boolean t, boolean s) {
		// Flags are set first, then the chosen tab is restyled; if more than one argument were
		// true, the last matching setTextBg would decide the look.
		textView1.setSelected(o);
		textView2.setSelected(t);
		textView3.setSelected(s);
		if (o) setTextBg(textView1, textView2, textView3);
		if (t) setTextBg(textView2, textView1, textView3);
		if (s) setTextBg(textView3, textView1, textView2);
	}

	/**
	 * 设置tv背景，第一个为选中项
	 */
	private void setTextBg(TextView textView1, TextView textView2,
						   TextView textView3) {
		// The parameters shadow the fields, so the styling follows argument order, not the fields.
		textView1.setBackgroundResource(R.drawable.tab_bg_select_layer);
		textView2.setBackgroundResource(R.drawable.tab_bg_unselect_layer);
		textView3.setBackgroundResource(R.drawable.tab_bg_unselect_layer);
		textView1.setTextColor(getResources().getColor(R.color.main_color));
		textView2.setTextColor(getResources().getColor(R.color.text_item_color));
		textView3.setTextColor(getResources().getColor(R.color.text_item_color));
	}

	/**
	 * With false, the tabs lose their click listeners and taps do nothing, while setChecked still
	 * changes the selection.
	 */
	public void setCanClick(boolean state){
		this.bindEvent(state);
	}

	public void setChecked(int p){
		// Values other than 0, 1 or 2 leave the selection unchanged.
		if(p==0) setState(true, false, false);
		else if (p==1) setState(false, true, false);
		else if (p==2) setState(false, false, true);
	}
}
