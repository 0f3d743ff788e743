/*
 * Lets the user lower a room capacity by pressing and holding minus or plus buttons, then hands
 * the chosen count back to the caller. onCreate reads the maximum and starting count from the
 * intent, and a background load fills minRoomCount from local room data. Press-and-hold starts a
 * worker thread that changes curRoomCount every 200 ms and posts message 1 to the handler, which
 * redraws through setRoomCount on the main thread. Closing by the head button or the back key
 * returns curRoomCount with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 减容房号数量
 */
public class ReduceRoomActivity extends BaseActivity {

    //房号最小值
    private int minRoomCount;
    //房号最大值
    private int maxRoomCount;
    //当前房号值
    private int curRoomCount;
    private TextView tv_sub;
    private TextView tv_add;
    //房号设置值
    private TextView tv_count;
    //已减房号数量
    private TextView tv_reduce_count;
    //当前的房号数量
    private TextView tv_room_count;
    private Context context;
    //记录用户是否长按住
    private boolean isSub, isAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reduce_room);
        context = this;
        // Both extras default to 0 when absent. minRoomCount stays 0 until loadMinRoomCount's
        // thread finishes.
        maxRoomCount = getIntent().getIntExtra("maxRoomCount", 0);
        curRoomCount = getIntent().getIntExtra("curRoomCount", 0);
        initHead();
        initView();
        loadMinRoomCount();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("减容");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(view -> {
            actionClose();
        });
    }

    /**
     * The head-left button and the back press both come here, so either way out reports the
     * current count with RESULT_OK.
     */
    private void actionClose() {
        Intent intent = new Intent();
        intent.putExtra("curRoomCount", curRoomCount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void initView() {
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_reduce_count = (TextView) findViewById(R.id.tv_reduce_count);
        tv_room_count = (TextView) findViewById(R.id.tv_room_count);
        tv_sub.setOnTouchListener(onTouchListener);
        tv_add.setOnTouchListener(onTouchListener);
        setRoomCount();
    }

    private void setRoomCount() {
        // Counts above 399 show as "不限" instead of a number. The reduced figure is the maximum
        // minus the current: a maximum of 50 and a current count of 45 gives "已减5间".
        tv_count.setText(curRoomCount > 399 ? "不限" : curRoomCount + "");
        tv_reduce_count.setText("已减" + (maxRoomCount - curRoomCount) + "间");
    }

    /**
     * ACTION_DOWN starts a worker that steps the count every 200 ms until ACTION_UP or
     * ACTION_CANCEL clears the flag. Returning true consumes ACTION_DOWN, which is what lets the
     * later events reach this listener.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.tv_add:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isAdd = true;
                        new Thread() {
                            @Override
                            public void run() {
                                while (isAdd) {
                                    // At the maximum the loop shows a toast and stops without
                                    // changing the count, so plus never goes past maxRoomCount.
                                    if (curRoomCount == maxRoomCount) {
                                        runOnUiThread(() -> {
                                            Tools.Toast_S("若需增加房号容量，请执行增容操作");
                                        });
                                        isAdd = false;
                                        return;
                                    }
                                    // The count changes before the sleep, so the first step lands
                                    // as soon as the button is pressed and each later one 200 ms
                                    // after the last. The redraw message is sent after the sleep.
                                    curRoomCount++;
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }.start();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isAdd = false;
                    }
                    break;
                case R.id.tv_sub:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isSub = true;
                        new Thread() {
                            @Override
                            public void run() {
                                while (isSub) {
                                    // Stops at the room count already in use, so minus never goes
                                    // below minRoomCount once it has loaded.
                                    if (curRoomCount == minRoomCount) {
                                        runOnUiThread(() -> {
                                            Tools.Toast_S("不能小于系统上已有房号数");
                                        });
                                        isSub = false;
                                        return;
                                    }
                                    curRoomCount--;
                                    // Keeps the count from reaching 0: stepping down from 1 leaves
                                    // it at 1.
                                    if (curRoomCount == 0) {
                                        curRoomCount = 1;
                                    }
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }.start();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isSub = false;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Runs on the main thread, so worker threads post message 1 here instead of touching the views
     * themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setRoomCount();
                    break;
            }
        }
    };

    //加载本地房号数量
    private void loadMinRoomCount() {
        new Thread(() -> {
            // Values above 399 become 400, matching the cut-off that setRoomCount uses for "不限".
            minRoomCount = (int) RoomDao.getHoRoomNumberCount();
            if (minRoomCount > 399)
                minRoomCount = 400;
            runOnUiThread(() -> {
                tv_room_count.setText("当前已使用房间数：" + minRoomCount + "间");
            });
        }).start();
    }

    @Override
    public void onBackPressed() {
        actionClose();
    }
}
