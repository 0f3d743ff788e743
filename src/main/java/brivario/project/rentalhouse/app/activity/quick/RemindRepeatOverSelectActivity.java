/*
 * Lets the user choose how a repeating reminder ends, either never or on a chosen date, and
 * returns that choice to the caller in the "repeat_over" extra. onCreate reads the current end
 * date and the reminder start from the intent. initData marks the matching option and seeds the
 * DatePicker through setTime, whose listener keeps the year, month and day fields in step with the
 * picker. The click listener switches options through selectIdx. On finish it builds the date
 * string, checks it against remind_time, and sets the result.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * @ClassName: RemindRepeatOverSelectActivity
 * @Description: 选择结束时间类
 */
public class RemindRepeatOverSelectActivity extends BaseActivity {
    // 一次性
    LinearLayout ll_never;
    // 指定时间
    LinearLayout ll_time;
    // 日期输入区域
    LinearLayout ll_time_input;
    // 一次性选中标记
    ImageView iv_never;
    // 指定时间选中标记
    ImageView iv_time;
    // 日期选择器
    DatePicker datePicker;
    // 重复结束至类型
    int selectIdx = 0;
    // 数据可选控件的值
    int year = 0, month = 0, day = 0;
    // 重复结束日期
    String repeat_over;
    // 提醒开始
    String remind_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_repeat_over);
        // An empty or missing repeat_over means no end date has been chosen yet; remind_time is
        // used only for the check on finish.
        repeat_over = getIntent().getStringExtra("repeat_over");
        remind_time = getIntent().getStringExtra("remind_time");
        // 加载顶部
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_remind_repeat_over);
        btn_head_right.setText(R.string.head_title_finish);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * @Note 加载页面
     */
    void initView() {
        // 一次性
        ll_never = (LinearLayout) findViewById(R.id.ll_never);
        // 指定时间
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        // 日期输入区域
        ll_time_input = (LinearLayout) findViewById(R.id.ll_time_input);
        // 一次性选中标记
        iv_never = (ImageView) findViewById(R.id.iv_never);
        // 指定时间选中标记
        iv_time = (ImageView) findViewById(R.id.iv_time);
        // 日期选择器
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        // 一次性
        ll_never.setOnClickListener(onClickListener);
        // 指定时间
        ll_time.setOnClickListener(onClickListener);
    }

    /**
     * @Note 初始化页面显示数据
     */
    void initData() {
        // With no end date, the "never" option is marked and the picker is seeded with today, so
        // switching to a date starts from the current day.
        if (StringUtils.isEmpty(repeat_over)) {
            iv_never.setVisibility(View.VISIBLE);
            selectIdx = 0;
            setTime(CalendarUtils.getCurrentTime());
        } else {
            selectIdx = 1;
            iv_time.setVisibility(View.VISIBLE);
            ll_time_input.setVisibility(View.VISIBLE);
            // An existing end date opens the screen with the date option marked, the picker shown,
            // and the picker set to that date.
            setTime(repeat_over);
        }
    }

    /**
     * @Note 为日期控件赋值
     */
    void setTime(String dateStr) {
        // When dateStr is empty, parsing is skipped and the picker is initialised from whatever
        // year, month and day already hold (0 on first use); a ParseException likewise leaves the
        // previous values in place.
        if (!StringUtils.isEmpty(dateStr)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date curDate = dateFormat.parse(dateStr);
                // The fields keep a 1-based month, so a string whose MM part is 03 stores month 3.
                year = Integer.parseInt(CalendarUtils.formatDate(curDate, "yyyy"));
                month = Integer.parseInt(CalendarUtils.formatDate(curDate, "MM"));
                day = Integer.parseInt(CalendarUtils.formatDate(curDate, "dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // DatePicker months are 0-based, so month - 1 is passed in and the listener adds 1 back;
        // this keeps the fields 1-based for building the result string.
        datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                RemindRepeatOverSelectActivity.this.year = year;
                RemindRepeatOverSelectActivity.this.month = monthOfYear + 1;
                RemindRepeatOverSelectActivity.this.day = dayOfMonth;
            }
        });
        NumPickerUtils.resizePikcer(datePicker);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    Intent intent = new Intent();
                    String date = "";
                    if (selectIdx == 1) {
                        // The date parts are joined without zero padding, so month 3 and day 7 end
                        // in "-3-7", unlike the zero-padded yyyy-MM-dd form parsed in setTime.
                        date = year + "-" + month + "-" + day;
                        // 结束时间不能小于提醒时间
                        if (CalendarUtils.compare(remind_time, date) == 1) {
                            Tools.Toast_S(RemindRepeatOverSelectActivity.this, "结束时间不能小于提醒时间");
                            return;
                        }
                    }
                    // When "never" is selected, date is still "", so the caller receives an empty
                    // string for no end date.
                    intent.putExtra("repeat_over", date);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // Switching options only changes visibility and selectIdx; the picker values are
                // kept, so switching back restores the last chosen date.
                case R.id.ll_never: // 一次性
                    iv_never.setVisibility(View.VISIBLE);
                    iv_time.setVisibility(View.GONE);
                    ll_time_input.setVisibility(View.GONE);
                    selectIdx = 0;
                    break;
                case R.id.ll_time: // 指定时间
                    iv_never.setVisibility(View.GONE);
                    iv_time.setVisibility(View.VISIBLE);
                    ll_time_input.setVisibility(View.VISIBLE);
                    selectIdx = 1;
                    break;
                default:
                    break;
            }
        }
    };
}
