/*
 * Shows an explanation screen whose header back area closes it and whose tv_check_demo link opens
 * QrCodeDemoActivity. Both views share one listener, which branches on the id of the clicked view.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

public class QrCodeInstructionsActivity extends BaseActivity {


    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_instructions);
        context = this;
        initHead();
        // The link gets the same listener as the header, so both clicks go through the switch
        // below.
        TextView tv_check_demo = findViewById(R.id.tv_check_demo);
        tv_check_demo.setOnClickListener(onClickListener);
    }


    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("说明");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            // The demo screen opens on top without finishing this one, so pressing back there
            // returns to this explanation.
            case R.id.tv_check_demo:
                //查看示例
                startActivity(new Intent(context,QrCodeDemoActivity.class));
                break;
        }
    };

}
