/*
 * Two-option toggle in which the left and right TextViews always hold opposite selected flags. The
 * flag drives their seg_left and seg_right backgrounds and the seg_tv_color color state list, so
 * changing selection restyles them without further calls. Tapping the unselected side flips the
 * selection and notifies ItemViewClick, if one is set; getSegSelect reports the current side.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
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
public class SegmentView extends LinearLayout implements View.OnClickListener {
	private TextView tv_left, tv_right;
	ItemViewClick itemViewClick;
	private Context mContext;


	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SegmentView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		tv_left = new TextView(getContext());
		tv_right = new TextView(getContext());
		tv_left.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		tv_right.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		tv_left.setGravity(Gravity.CENTER);
		tv_right.setGravity(Gravity.CENTER);

		tv_left.setBackgroundResource(R.drawable.seg_left);
		tv_right.setBackgroundResource(R.drawable.seg_right);

		// A state list reacts to the selected flag, so setLeftChecked alone recolors the text.
		ColorStateList csl = getResources().getColorStateList(R.color.seg_tv_color);//资源文件
		tv_left.setTextColor(csl);
		tv_right.setTextColor(csl);

		setSegmentTextSize(14);
		// The left option starts selected.
		setLeftChecked(true);
		this.removeAllViews();
		addView(tv_left);
		addView(tv_right);
		invalidate();

		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_left) {
			// Tapping the side that is already selected does nothing.
			if (tv_left.isSelected()) return;
		} else if (v == tv_right) {
			if (tv_right.isSelected()) return;
		}

		// Since exactly one side is selected, negating the left flag flips it, e.g. tapping right
		// while left is selected calls setLeftChecked(false).
		setLeftChecked(!tv_left.isSelected());
		if (itemViewClick != null) {
			// Passes the tapped view's id; getSegSelect gives the position of the new selection as
			// 0 or 1.
			itemViewClick.viewOnclick(v.getId());
		}
	}

	public void setItemViewClick(ItemViewClick itemViewClick1) {
		this.itemViewClick = itemViewClick1;
	}

	public void setSegmentTextSize(int size) {
		tv_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}


	public void setText(String txtLeft, String txtRight) {
		tv_left.setText(txtLeft);
		tv_right.setText(txtRight);
	}

	public void setLeftChecked(boolean checked) {
		tv_left.setSelected(checked);
		tv_right.setSelected(!checked);
	}

	/**
	 * 0 means left, 1 means right.
	 */
	public int getSegSelect() {
		if (tv_left.isSelected()) {
			return 0;
		} else {
			return 1;
		}
	}


	public interface ItemViewClick {
		public void viewOnclick(int p);
	}
}
