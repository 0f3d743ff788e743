package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * A memo reminder opened from its notification: title, content and reminder time. The extras
 * "title" and "content" are shown at once; with "remindId" the stored reminder is read for its
 * time, and "编辑" opens it in the reminder editor.
 */
public class RemindDetailActivity extends BaseActivity {

    private TextView tv_title, tv_content, tv_remind_time;
    private Remind remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_detail);
        initHead();
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_remind_time = findViewById(R.id.tv_remind_time);

        tv_title.setText(getIntent().getStringExtra("title"));
        tv_content.setText(getIntent().getStringExtra("content"));
        loadRemind(getIntent().getStringExtra("remindId"));
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("提醒详情");
        btn_head_right.setText("编辑");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> {
            Intent intent = new Intent(this, RemindAddActivity.class);
            intent.putExtra("Remind", remind);
            startActivity(intent);
            finish();
        });
    }

    private void loadRemind(String remindId) {
        if (StringUtils.isEmpty(remindId)) return;
        new Thread(() -> {
            Remind found = RemindDao.getById(remindId);
            runOnUiThread(() -> {
                if (found == null) return;
                remind = found;
                tv_title.setText(found.getTitle());
                tv_content.setText(found.getContent());
                tv_remind_time.setText(found.getRemindTime());
                // Reminders that the list does not open for editing (isOpen -1) are not offered
                // for editing here either.
                btn_head_right.setVisibility(found.getIsOpen() == -1 ? View.GONE : View.VISIBLE);
            });
        }).start();
    }
}
