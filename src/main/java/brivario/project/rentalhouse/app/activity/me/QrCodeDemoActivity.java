/*
 * Shows a fixed sample of a payment collection code under its own title, with the header's right
 * button hidden and the left header area closing the screen.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

public class QrCodeDemoActivity extends BaseActivity {


    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_demo);
        context = this;
        initHead();
    }


    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收款码示例");
        btn_head_right.setVisibility(View.GONE);
        // The listener reacts only to ll_head_left, the one view it is attached to here.
        ll_head_left.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = view -> {
        if (view.getId() == R.id.ll_head_left) {
            finish();
        }
    };

}
