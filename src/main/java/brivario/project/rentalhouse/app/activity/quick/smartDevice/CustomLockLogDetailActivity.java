/*
 * Shows one open-lock record: it reads a serialized SmartDoor from the "smartDoor" extra, sets the
 * header title, and fills four text views with the user name, time, event description and source
 * description, while the header's left button closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.SmartDoor;

@ContentView(R.layout.activity_sd_custom_lock_log_detail)
public class CustomLockLogDetailActivity extends BaseActivity {
    SmartDoor smartDoor;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_style)
    private TextView tv_style;
    @ViewInject(R.id.tv_ver_style)
    private TextView tv_ver_style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Must be read before initView, which dereferences it for every field.
        smartDoor = (SmartDoor) getIntent().getSerializableExtra("smartDoor");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText("开门记录详情");
    }

    private void initView() {
        tv_name.setText(smartDoor.getUserName());
        tv_time.setText(smartDoor.getTime());
        tv_style.setText(smartDoor.getEventDesc());
        tv_ver_style.setText(smartDoor.getSourceDesc());
    }

    @Event(value = {R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    }
}
