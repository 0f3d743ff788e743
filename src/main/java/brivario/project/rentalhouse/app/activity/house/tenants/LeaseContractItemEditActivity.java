/*
 * Edits the free-text "other terms" of a lease contract and saves them to the server. The current
 * text and a usage value arrive in the intent. Saving trims the text and sends it with usage to
 * ElecContractApi.saveContractItem on a background thread. The handler then handles the reply on
 * the main thread and, on success, returns the text to the caller through setResult.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_lease_contract_item_edit)
public class LeaseContractItemEditActivity extends BaseFragmentActivity {
    @ViewInject(R.id.et_custom_item)
    EditText et_custom_item;

    private Context context;
    /**
     * Passed through unchanged to the save request.
     */
    private String usage;
    private String customItemStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        usage = getIntent().getStringExtra("usage");
        customItemStr = getIntent().getStringExtra("customItemStr");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("其它约定");
        btn_head_right.setText("保存");

    }

    private void initView() {
        et_custom_item.setText(customItemStr);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View view) {
        // The keyboard is hidden before either leaving or saving.
        Tools.hideInput(context, et_custom_item);
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveCustomItem();
                break;
        }
    }

    private void saveCustomItem() {
        // Trimmed before sending; an empty string is still sent and saved.
        customItemStr = et_custom_item.getText().toString().trim();
        new Thread(() -> {
            AppApi.AppApiResponse obj = ElecContractApi.saveContractItem(usage, customItemStr);
            // Message code 1 is the only one the handler acts on after a successful reply.
            Message msg = handler.obtainMessage(1);
            msg.obj = obj;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * A Handler built with no argument uses the looper of the thread that creates it, and the
     * activity is created on the main thread, so replies reach the UI thread here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse obj = (AppApi.AppApiResponse) msg.obj;
            // Only the exact resultCode SUCCESS counts; any other value goes to handleError and
            // the screen stays open.
            if (obj.resultCode.equals("SUCCESS")) {
                switch (msg.what) {
                    case 1:
                        saveComplete();
                        break;
                }
            } else {
                handleError((AppApi.AppApiResponse) msg.obj);
            }
        }
    };

    private void saveComplete() {
        Tools.Toast_S("保存成功");
        Intent data = new Intent();
        // The caller reads the saved, trimmed text back under the same customItemStr key it passed
        // in.
        data.putExtra("customItemStr", customItemStr);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
