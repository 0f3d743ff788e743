/*
 * Lets the user correct the code of one smart meter passed in the "meterSmart" extra. The header
 * shows its fee name, and the field is prefilled with its current code. The save button sends the
 * edited meter to the server and then to the local database on a worker thread. The handler, on
 * the main thread, broadcasts MeterSmartUpd with the new code and closes the page on success, or
 * reports the error.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_meter_smart_replace)
public class MeterSmartReplaceActivity extends BaseFragmentActivity {
    @ViewInject(R.id.tv_meter_name)
    TextView tv_meter_name;
    @ViewInject(R.id.et_code)
    EditText et_code;

    MeterSmart meterSmart;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present and hold a non-null code, because initHead and initView
        // dereference it straight away.
        meterSmart = (MeterSmart) getIntent().getSerializableExtra("meterSmart");
        x.view().inject(this);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("更正" + meterSmart.getFeeName() + "号");
        btn_head_right.setText("保存");
    }

    private void initView() {
        tv_meter_name.setText(meterSmart.getMeterName());
        et_code.setText(meterSmart.getCode());
        // Puts the cursor after the prefilled code so typing appends to it.
        et_code.setSelection(meterSmart.getCode().length());
    }

    @Event(value = {R.id.btn_head_right, R.id.ll_head_left, R.id.iv_icon}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // 关闭页面
                finish();
                break;
            case R.id.btn_head_right:
                replace();
                break;
        }
    }

    private void actionScan() {
    }

    private void replace() {
        if (TextUtils.isEmpty(et_code.getText().toString())) {
            Tools.Toast_S("表编号不能为空");
            return;
        }

        // The code is written into the object before the request, so the same object carries it to
        // both the server and the DAO.
        meterSmart.setCode(et_code.getText().toString());
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.meterSmartModify(meterSmart);
            if ("SUCCESS".equals(response.resultCode)){
                // The local copy is updated only after the server accepts. A database failure
                // replaces resultCode with "DbException", so it no longer reads SUCCESS.
                if (!MeterReadingDao.meterSmartModify(meterSmart)) {
                    response.resultCode = "DbException";
                }
            }

            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            closeProcessDialog();

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // A response counts as a success when either resultCode is SUCCESS or returnCode is
            // 200.
            if ("SUCCESS".equals(response.resultCode)
                    || 200 == response.returnCode) {
                if (msg.what == 2){
                    // 保存成功后，发送广播
                    Intent intent = new Intent(Constants.MeterSmartUpd);
                    intent.putExtra("code", meterSmart.getCode());
                    sendBroadcast(intent);
                    finish();
                }
            } else {
                MeterSmartReplaceActivity.this.handleError(response);
            }
        }
    };

}
