/*
 * Shows the user's bound phone number and lets them open the phone-binding screen to change it.
 * init reads the cached user from UserDao, fills the number label and sets isAllowChange when a
 * number exists. The click listener launches PhoneBindActivity only when that flag is set and
 * shows a toast otherwise. When the binding screen returns RESULT_OK, onActivityResult re-reads
 * the user and refreshes both the label and the flag, so the two paths must stay in step.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class BindSelectActivity extends BaseActivity {

    /**
     * Extra key under which the launch mode is passed to PhoneBindActivity; this screen sends 2.
     */
    public static String TYPE = "type";
    private View changephone_layout;
    private Intent intent;
    private TextView bindPhone_tv;
    private UserInfo userInfo;
    /**
     * Stays false until a non-empty phone number is seen, either at start-up or after a successful
     * result from the binding screen.
     */
    private boolean isAllowChange = false;//是否允许修改手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_select);
        init();
    }

    private void init() {
        initHead();
        tv_head_middle.setText("绑定手机");
        tv_head_left.setVisibility(View.GONE);
        btn_head_right.setVisibility(View.GONE);
        iv_head_left.setOnClickListener(onClickListener);
        changephone_layout = findViewById(R.id.bsaactivity_changephone_layout);
        changephone_layout.setOnClickListener(onClickListener);

        bindPhone_tv = findViewById(R.id.bsaactivity_bind_phone_tv);
        userInfo = UserDao.getUser();
        if (!StringUtils.isEmpty(userInfo.getPhoneNumber())) {
            isAllowChange = true;
            bindPhone_tv.setText(userInfo.getPhoneNumber());
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == iv_head_left){
                finish();
            }else if(v==changephone_layout){
                if(isAllowChange) {
                    Intent intent = new Intent(BindSelectActivity.this, PhoneBindActivity.class);
                    intent.putExtra(TYPE, 2);
                    // Request code 0; onActivityResult checks only the result code, not this
                    // value.
                    startActivityForResult(intent, 0);
                }else{
                    Tools.Toast_S("请先绑定手机!");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out, leaves the label and the flag unchanged.
        if (resultCode == Activity.RESULT_OK) {
            userInfo = UserDao.getUser();
            if (!StringUtils.isEmpty(userInfo.getPhoneNumber())){
                isAllowChange = true;
                bindPhone_tv.setText(userInfo.getPhoneNumber());
            }
        }
    }
}
