/*
 * Inline share panel for a rental item, built as a LinearLayout that inflates its own children.
 * Both constructors run initView, which recolors part of one label. setData can swap the city line
 * for a not-open notice with an icon. Taps on the share row and the close text are forwarded to an
 * optional listener as the tapped view's id.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 出租分享框
 */

public class RentSharePopView extends LinearLayout implements View.OnClickListener {
    private TextView tv_city, tv_wjz, tv_close;
    private LinearLayout ll_share_wxf;
    public ItemClickListener itemClickListener;
    private Context mContext;

    public RentSharePopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RentSharePopView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Attaching to this with true makes the inflated children part of this layout, so
        // findViewById on this finds them.
        inflater.inflate(R.layout.view_rent_share, this, true);
        tv_city = findViewById(R.id.tv_city);
        tv_wjz = findViewById(R.id.tv_wjz);
        ll_share_wxf = findViewById(R.id.ll_share_wxf);
        tv_close = findViewById(R.id.tv_close);
        ll_share_wxf.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        // Recolors from the fourth character of the layout's text to its end.
        changeTextColor(tv_wjz,3);

    }

    public void setData(ForRent rentItem) {
        // Only a platform value of 0 changes the view; any other value leaves the inflated text as
        // it is.
        if (rentItem.getPublishPlatform() == 0) {
            tv_city.setText("招租平台（所在城市暂未开通，敬请期待）");
            // The first 4 characters ("招租平台") keep their color, and everything from index 4 on
            // gets the date color.
            changeTextColor(tv_city,4);
            Drawable drawable = CommonUtils.getDrawable( R.drawable.ic_rent_not_open);
            // setCompoundDrawables draws nothing useful unless bounds are set, so they are taken
            // from the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_city.setCompoundDrawables(drawable, null, null, null);

        }
    }

    /**
     * Colors the text from index length to the end. The text must be at least length characters
     * long, or setSpan throws.
     */
    private void changeTextColor(TextView textView,int length) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(CommonUtils.getColor( R.color.text_item_date_color));
        spannableString.setSpan(foregroundColorSpan, length, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
    /*
     * 提供接口回调
     */
    //创建接口
    public interface ItemClickListener {
        /**
         * pos receives a view id, so callers should compare it with R.id.ll_share_wxf or
         * R.id.tv_close rather than treat it as a list position.
         */
        void itemClick(int pos);
    }

    //定义接口实例
    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // No listener means taps are ignored.
        if (itemClickListener != null)
            itemClickListener.itemClick(v.getId());
    }
}
