/*
 * Popup, built on BasePopupWindow, listing ways to send a bill. Each send option, save, copy and
 * the close icon report their view id to one SendClickListener, after which the popup dismisses
 * itself. The hide methods and title setters adjust the popup after construction.
 * Config.getBillTxtSend is checked once, when the popup is built, to hide the QQ option.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;

import razerdp.basepopup.BasePopupWindow;

/*********
 * @description: 账单发送方式选择弹窗
 */
public class BillSendPopup extends BasePopupWindow implements View.OnClickListener {

    private ImageView iv_close;
    private TextView tv_title;
    private TextView tv_bill_sendwjz;
    private TextView tv_bill_sendSms;
    private TextView tv_bill_sendWx;
    private TextView tv_bill_sendZfb;
    private TextView tv_bill_sendQQ;
    private TextView tv_bill_save;
    private TextView tv_bill_copy;

    public BillSendPopup(Context context) {
        super(context);
        // Must come before initView, because the lookups search this content layout.
        setContentView(R.layout.popup_bill_send);
        initView();
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_bill_sendwjz = (TextView) findViewById(R.id.tv_bill_sendwjz);
        tv_bill_sendSms = (TextView) findViewById(R.id.tv_bill_sendSms);
        tv_bill_sendWx = (TextView) findViewById(R.id.tv_bill_sendWx);
        tv_bill_sendZfb = (TextView) findViewById(R.id.tv_bill_sendZfb);
        tv_bill_sendQQ = (TextView) findViewById(R.id.tv_bill_sendQQ);
        tv_bill_save = (TextView) findViewById(R.id.tv_bill_save);
        tv_bill_copy = (TextView) findViewById(R.id.tv_bill_copy);

        tv_bill_sendwjz.setOnClickListener(this);
        tv_bill_sendSms.setOnClickListener(this);
        tv_bill_sendWx.setOnClickListener(this);
        tv_bill_sendZfb.setOnClickListener(this);
        tv_bill_sendQQ.setOnClickListener(this);
        tv_bill_save.setOnClickListener(this);
        tv_bill_copy.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        //账单以文本发送时，屏蔽QQ
        if (Config.getBillTxtSend()) {
            tv_bill_sendQQ.setVisibility(View.GONE);
        }
    }

    //隐藏短信和微建账发送方式
    public void hideWjz() {
        tv_bill_sendSms.setVisibility(View.GONE);
        tv_bill_sendwjz.setVisibility(View.GONE);
        findViewById(R.id.iv_recommend).setVisibility(View.GONE);
    }

    //隐藏本地短信
    public void hideSms() {
        tv_bill_sendSms.setVisibility(View.GONE);
    }

    //隐藏复制按钮
    public void hideBillCopy() {
        tv_bill_copy.setVisibility(View.GONE);
    }

    /**
     * setSendAgain and setTitle both write tv_title, so whichever is called last decides the
     * title.
     */
    public void setSendAgain() {
        tv_title.setText(R.string.text_send_update_bill_again_title);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The close icon also goes through this path, so the listener receives R.id.iv_close too.
        // Without a listener, no click dismisses the popup. With one, the listener runs first and
        // dismiss follows.
        if (sendClickListener != null) {
            sendClickListener.sendClick(v.getId());
            dismiss();
        }
    }

    /**
     * Holds a single listener; addSendClickListener replaces any earlier one.
     */
    SendClickListener sendClickListener;

    public void addSendClickListener(SendClickListener sendClickListener) {
        this.sendClickListener = sendClickListener;
    }

    public interface SendClickListener {
        /**
         * 发送方式选择
         *
         * @param id
         */
        void sendClick(int id);
    }
}
