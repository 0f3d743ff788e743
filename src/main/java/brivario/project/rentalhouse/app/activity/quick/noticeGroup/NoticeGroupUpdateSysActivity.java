/*
 * Edits the numeric day value of one system notice group passed in the intent. initData picks a
 * sentence format by group type, shows the value highlighted inside it, and seeds the plus/minus
 * widget with that value and a minimum of 1. Each widget change re-renders the sentence and stores
 * the new number in tv_value's tag. Saving copies the sentence into the group name and the tag
 * into the value, then on a background thread applies the value to local system groups of the same
 * type, sends that list to the server, updates the local row only on success, and reports through
 * the handler.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.common.Constants;

public class NoticeGroupUpdateSysActivity extends BaseActivity {
    TextView tv_value;
    AddAndSubtractView as_day;
    NoticeGroup group;
    /**
     * Set in initData and reused by valueChange, so initData must run before any value change.
     */
    String fomart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_groupset_sys);
        group = (NoticeGroup) getIntent().getSerializableExtra("NoticeGroup");
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_group_update);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    update();
                    break;

            }
        }
    };

    void initView() {
        tv_value = findViewById(R.id.tv_value);
        as_day = findViewById(R.id.as_day);
    }

    void initData() {
        // Types 1 and 2 have their own formats; any other type uses the lease-time format.
        if (group.getGroupType() == 1) {
            fomart = getResources().getString(R.string.fomart_getrent_customer);
        } else if (group.getGroupType() == 2) {
            fomart = getResources().getString(R.string.fomart_timeout_customer);
        } else {
            fomart = getResources().getString(R.string.fomart_leaseTime_customer);
        }
        String strDay = "<font color=#5687e7>" + group.getGroupValue() + "</font>";
        tv_value.setText(Html.fromHtml(String.format(fomart, strDay)));
        // The tag carries the current number: the stored text at first and an Integer after a
        // change; update reads it with toString, so both forms work.
        tv_value.setTag(group.getGroupValue());
        // Integer.parseInt throws NumberFormatException if the stored group value is not a plain
        // integer.
        as_day.setValue(Integer.parseInt(group.getGroupValue()));
        as_day.setMinValue(1);
        as_day.setValueChange(valueChange);
    }

    AddAndSubtractView.ValueChange valueChange = new AddAndSubtractView.ValueChange() {
        @Override
        public void change(int value) {
            String strValue = "<font color=#0076fe>" + value + "</font>";
            tv_value.setText(Html.fromHtml(String.format(fomart, strValue)));
            tv_value.setTag(value);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                // Only update sends messages, always with what 2, so every success also broadcasts
                // the customer update before finishing.
                if (msg.what == 2) {
                    // 广播客户数据已更新
                    sendBroadcast(Constants.CustomerUpdate);
                }
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(result);
            }
        }
    };

    void update() {
        // Html.fromHtml yields styled text, so toString stores the rendered sentence without the
        // font tags as the name.
        group.setGroupName(tv_value.getText().toString());
        group.setGroupValue(tv_value.getTag().toString());

        showProcessDialog(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NoticeGroup> list = NoticeGroupDao.getListSys();
                if (list != null && list.size() > 0) {
                    // The loop variable shadows the field, which is why the edited group is
                    // reached through NoticeGroupUpdateSysActivity.this.group.
                    for (NoticeGroup group : list
                            ) {
                        if (group.getGroupType() == NoticeGroupUpdateSysActivity.this.group.getGroupType()) {
                            group.setGroupValue(NoticeGroupUpdateSysActivity.this.group.getGroupValue());
                        }
                    }
                }

                // The server receives the whole list of system groups, not just the edited one; a
                // null list is passed through unchanged.
                AppApi.AppApiResponse result = NoticeGroupApi.updateSys(Config.getAccessToken(), list);
                if ("SUCCESS".equals(result.resultCode)) {
                    // Here group is the field again, the edited group, not a loop variable.
                    boolean bResult = NoticeGroupDao.update(group);
                    if (!bResult) {
                        result.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(2);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
