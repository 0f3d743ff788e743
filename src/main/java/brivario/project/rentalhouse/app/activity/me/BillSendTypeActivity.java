/*
 * Two-option picker for how bills are sent, as image or as text, with the choice kept directly in
 * Config's bill-text flag and no network call. Each click on an option writes the flag, and
 * setSelect reads Config again to place the check mark next to the active option.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;

public class BillSendTypeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_img_type;
    private LinearLayout ll_txt_type;
    private ImageView iv_img_type;
    private ImageView iv_txt_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_send_type);
        initHead();
        initView();
        setSelect();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_change_send_type);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        ll_img_type = (LinearLayout) findViewById(R.id.ll_img_type);
        ll_txt_type = (LinearLayout) findViewById(R.id.ll_txt_type);
        iv_img_type = (ImageView) findViewById(R.id.iv_img_type);
        iv_txt_type = (ImageView) findViewById(R.id.iv_txt_type);
        ll_img_type.setOnClickListener(this);
        ll_txt_type.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_img_type:
                // Clicking the option that is already active returns early, skipping both the
                // write and the redraw.
                if (!Config.getBillTxtSend()) {
                    return;
                }
                Config.setBillITxtSend(false);
                setSelect();
                break;
            case R.id.ll_txt_type:
                if (Config.getBillTxtSend()) {
                    return;
                }
                Config.setBillITxtSend(true);
                setSelect();
                break;
        }
    }

    private void setSelect() {
        // A true flag means text sending, so only the text option's mark is shown; GONE removes
        // the other option's mark entirely.
        if (Config.getBillTxtSend()) {
            iv_img_type.setVisibility(View.GONE);
            iv_txt_type.setVisibility(View.VISIBLE);
        } else {
            iv_img_type.setVisibility(View.VISIBLE);
            iv_txt_type.setVisibility(View.GONE);
        }
    }
}
