/*
 * Bottom action bar for an account-book detail page. It inflates four text buttons and sends every
 * click, as the clicked view's id, to one BottomClickListener. showOperation restyles the buttons
 * from an AccountBook's to-account flag and type. showOperation must run after construction,
 * because it uses the views looked up in initView.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * @description: 账本详情页底部view
 */
public class AbookBottomView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept only so initView can get a LayoutInflater.
     */
    private Context mContext;
    private TextView tv_print;
    private TextView tv_more;
    private TextView tv_send;
    private TextView tv_toaccount;

    public AbookBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AbookBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout.
     * That is why findViewById on this finds them right away.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_abook_bottom, this, true);
        tv_print = (TextView) findViewById(R.id.tv_print);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_toaccount = (TextView) findViewById(R.id.tv_toaccount);


        tv_print.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_toaccount.setOnClickListener(this);
    }

    /**
     * Everything is driven by getToAccount()==0. For 0, the to-account button is shown and print
     * gets a white background. For any other value, the to-account button is hidden and print
     * takes the to-account background selector. The bill type only changes the to-account label
     * for non-receivable books. Receivable books keep whatever text the layout gave it.
     */
    public void showOperation(AccountBook abook) {
        //未到账时显示到账按钮，否则隐藏
        tv_toaccount.setVisibility((abook.getToAccount() == 0 ? View.VISIBLE : View.GONE));
        //未到账时打印按钮为白色背景，否则使用到账样式
        tv_print.setBackground(CommonUtils.getDrawable(abook.getToAccount()==0?R.color.white_color:R.drawable.bill_operation_bg_toacount_selector));
        // The same to-account test chooses the print text selector, so its background and text
        // styles always switch together.
        tv_print.setTextColor(CommonUtils.getColor(abook.getToAccount()==0?R.drawable.bill_operation_text_selector:R.drawable.bill_operation_text_toaccount_selector));
        //非0类型时修改到账按钮文字
        if (abook.getType() != AccountBook.ABOOK_RECEIVABLE) {
            tv_toaccount.setText(R.string.text_payable_btn);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before addBottomClickListener is called are dropped.
        if (bottomClickLisenter != null) {
            bottomClickLisenter.bottomClick(v.getId());
        }
    }

    /**
     * Holds a single listener; each call to addBottomClickListener replaces the previous one.
     */
    BottomClickListener bottomClickLisenter;


    public void addBottomClickListener(BottomClickListener bottomClickLisenter) {
        this.bottomClickLisenter = bottomClickLisenter;
    }

    /**
     * Callers tell the buttons apart by comparing the id with R.id values such as R.id.tv_print or
     * R.id.tv_toaccount.
     */
    public interface BottomClickListener {
        /**
         * 底部按钮点击
         *
         * @param editOrSend 被点击按钮的id
         */
        void bottomClick(int editOrSend);
    }


}
