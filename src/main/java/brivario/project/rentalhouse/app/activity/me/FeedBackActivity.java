/*
 * Collects user feedback and a contact detail and sends them to the server. init pre-fills the
 * contact field from the cached user. Send checks the network and the message, posts the feedback
 * through UserApi on a background thread and at once shows a thank-you dialog whose button closes
 * the screen. The dialog neither waits for nor reports the upload result.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText editTextMsg ,editTextPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
    }

    private void init(){
        initHead();
        editTextMsg = (EditText)findViewById(R.id.editTextContext);
        editTextPhone = (EditText)findViewById(R.id.editTextPhone);
        tv_head_left.setText("设置");
        tv_head_middle.setText("意见反馈");
        btn_head_right.setText("提交");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);

        // Contact preference is the phone number first, then the e-mail address; with neither,
        // only a hint is shown. If no user is cached, the field is left as laid out.
        UserInfo user = UserDao.getUser();
        if(user != null){
            if(!StringUtils.isEmpty(user.getPhoneNumber())) {
                editTextPhone.setText(user.getPhoneNumber());
            }else if(!StringUtils.isEmpty(user.getEmailAddress())){
                editTextPhone.setText(user.getEmailAddress());
            }
            else{
                editTextPhone.setHint("请输入您的联系方式");
            }
        }
        Tools.softkey(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the right header button submits, and the left header area closes
        // the screen.
        switch (v.getId()){
            case R.id.btn_head_right:
                this.Send();
                break;
            case R.id.ll_head_left:
                this.finish();
                break;
        }
    }

    private void Send(){
        if(!this.NetWork()){
            Tools.Toast_S("当前无网络连接.");
            return;
        }
        final String msg = editTextMsg.getText().toString();
        final String phone = editTextPhone.getText().toString();
        // Only an empty message is rejected; the contact field may be blank.
        if(msg.length() <= 0){
            Tools.Toast_S("请输入反馈内容.");
            return;
        }

        // Focus is cleared from both fields before the dialog appears.
        editTextPhone.clearFocus();
        editTextMsg.clearFocus();

        // The request runs on its own thread so the UI is not blocked, and its result is ignored.
        Thread thread = new Thread(()->{UserApi.SendFeedBack(editTextMsg.getText().toString(), editTextPhone.getText().toString(), Config.getApkChannel(this));});
        thread.start();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("感谢您的反馈");
        builder.setMessage("您的建议是我们前进的动力！");
        builder.setPositiveButton("确定", (dialog, which) -> {
            FeedBackActivity.this.finish();
        });
        builder.create().show();
    }

    /**
     * Returns true when the system reports an active network. Returns false when there is none or
     * when the connectivity service is unavailable.
     */
    public boolean NetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null;
        }
    }
}
