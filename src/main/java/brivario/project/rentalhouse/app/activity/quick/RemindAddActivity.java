/*
 * Creates, edits and deletes a single Remind. A Remind passed in the "Remind" extra puts the
 * screen in edit mode; without it the screen starts at the current time with no repeat. The time,
 * repeat and end values live in activity fields. A date-time dialog and two selector screens
 * change them, the selectors returning through onActivityResult, and save copies them into the
 * Remind. Add, update and delete each call RemindApi.remindModify on a worker thread, write
 * RemindDao only after a SUCCESS reply, and post the response to handler, which returns RESULT_OK
 * and closes on success.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RemindAddActivity extends BaseActivity {
    /**
     * Labels indexed by repeat: index 0 is no repeat, then daily, weekly, monthly and yearly.
     * repeat must stay within 0 to 4, or the lookups in initData and onActivityResult throw.
     */
    public static final String[] repeats = new String[]{"不重复", "每天", "每周", "每月", "每年" };
    LinearLayout ll_remind;
    ToggleButton tb_remind;
    LinearLayout ll_remind_time;
    LinearLayout ll_remind_repeat;
    LinearLayout ll_remind_repeat_over;
    EditText et_title;
    EditText et_content;
    TextView tv_remind_time;
    TextView tv_remind_repeat;
    TextView tv_remind_repeat_over;
    TextView tv_delete;

    /**
     * Null in create mode, otherwise the Remind being edited; initHead and saveOrUpdate branch on
     * it.
     */
    Remind remind = null;
    /**
     * Index into repeats. It is sent to RemindRepeatSelectActivity as selectIdx and read back
     * under the same key.
     */
    int repeat = 0;
    /**
     * End of repetition; null or empty means the repetition never ends.
     */
    String repeat_over=null;
    /**
     * Reminder time as a yyyy-MM-dd HH:mm string, the form that showTimeDialog parses and
     * format_tv_remind_time_text reads.
     */
    String remind_time;

    /**
     * Request codes that onActivityResult uses to tell the two selector results apart.
     */
    public static final int selectRepeat = 1;
    public static final int selectRepaetOver = 2;

    /**
     * One listener serves the header buttons and the rows, routing each to the dialog, the
     * selector screen or the save path.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.ll_remind_time:
                    showTimeDialog();
                    break;
                case R.id.ll_remind_repeat:
                    intent = new Intent(RemindAddActivity.this, RemindRepeatSelectActivity.class);
                    intent.putExtra("selectIdx", repeat);
                    startActivityForResult(intent, selectRepeat);
                    break;
                case R.id.ll_remind_repeat_over:
                    intent = new Intent(RemindAddActivity.this, RemindRepeatOverSelectActivity.class);
                    // Both the current end and the reminder time go to the end selector; the
                    // result comes back under repeat_over.
                    intent.putExtra("repeat_over", repeat_over);
                    intent.putExtra("remind_time", remind_time);
                    startActivityForResult(intent, selectRepaetOver);
                    break;
                case R.id.btn_head_right:
                    saveOrUpdate();
                    break;
                case R.id.tv_delete:
                    // Shows the remind's title in a confirmation first. Only the positive button
                    // runs delete(); the negative one has no listener and just closes.
                    new CustomDialog.Builder(RemindAddActivity.this)
                            .setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(getString(R.string.dlg_del_common_remind_hint), remind.getTitle()))
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    }).create().show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_add);

        // A missing extra gives null, which selects create mode for the rest of the screen.
        remind = (Remind) getIntent().getSerializableExtra("Remind");

        initHead();
        initView();
        initData();

        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (remind == null)
            tv_head_middle.setText(R.string.text_notice_remind_new);
        else
            tv_head_middle.setText(R.string.text_notice_remind_update);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        tb_remind = (ToggleButton) findViewById(R.id.tb_remind);
        // The listener reads ll_remind only when the toggle changes, so assigning ll_remind on the
        // next line is early enough. Checked shows the time, repeat and end rows; unchecked hides
        // them.
        tb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ll_remind.setVisibility(View.VISIBLE);
                } else {
                    ll_remind.setVisibility(View.GONE);
                }
            }
        });
        ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
        ll_remind_time = (LinearLayout) findViewById(R.id.ll_remind_time);
        ll_remind_repeat = (LinearLayout) findViewById(R.id.ll_remind_repeat);
        ll_remind_repeat_over = (LinearLayout) findViewById(R.id.ll_remind_repeat_over);

        tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);
        tv_remind_repeat = (TextView) findViewById(R.id.tv_remind_repeat);
        tv_remind_repeat_over = (TextView) findViewById(R.id.tv_remind_repeat_over);

        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        ll_remind_time.setOnClickListener(onClickListener);
        ll_remind_repeat.setOnClickListener(onClickListener);
        ll_remind_repeat_over.setOnClickListener(onClickListener);

        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(onClickListener);
    }

    /**
     * Builds the display text from a yyyy-MM-dd HH:mm string: the date part, then the weekday of
     * that date from CalendarUtils.getWeekOfDate, then the HH:mm part, joined by spaces.
     */
    String format_tv_remind_time_text(String time) {
        String dateStr = CalendarUtils.format(time, "yyyy-MM-dd");
        dateStr += " " + CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(dateStr, "yyyy-MM-dd")) + " " + CalendarUtils.format(time, "yyyy-MM-dd HH:mm", "HH:mm");
        return dateStr;
    }

    /**
     * Fills the form. Create mode uses the current minute, no repeat, a hidden end row and the
     * never-ending label; edit mode copies each field from remind.
     */
    void initData() {
        if (remind == null) {
            remind_time = CalendarUtils.getCurrentTimeByformat("yyyy-MM-dd HH:mm");
            tv_remind_time.setText(format_tv_remind_time_text(remind_time));
            tv_remind_repeat.setText(repeats[repeat]);
            ll_remind_repeat_over.setVisibility(View.GONE);
            tv_remind_repeat_over.setText("永不结束");
        } else {
            et_title.setText(remind.getTitle());
            et_content.setText(remind.getContent());
            // isOpen 1 means switched off, matching add and update, which store 0 for a checked
            // toggle and 1 otherwise.
            if (remind.getIsOpen() == 1) {
                tb_remind.setChecked(false);
                ll_remind.setVisibility(View.GONE);
            }
            remind_time = remind.getRemindTime();

            tv_remind_time.setText(format_tv_remind_time_text(remind_time));
            repeat = remind.getRepeat();
            tv_remind_repeat.setText(repeats[repeat]);
            // With no repeat an end date has no meaning, so its row is hidden.
            if (repeat == 0) {
                ll_remind_repeat_over.setVisibility(View.GONE);
            }
            repeat_over = remind.getOverTime();
            // An empty stored end shows the never-ending label instead of a date.
            if (StringUtils.isEmpty(remind.getOverTime())) {
                tv_remind_repeat_over.setText("永不结束");
            } else {
                tv_remind_repeat_over.setText(remind.getOverTime());
            }
            // Puts the cursor after the loaded title.
            et_title.setSelection(et_title.getText().length());
            // Delete is offered only in edit mode.
            tv_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Date-time fields for the dialog; month is 1-based here even though DatePicker uses 0-based
     * months. They persist across dialogs, so an empty remind_time or a parse failure reopens the
     * dialog with the previous values, or zeros the first time.
     */
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    void showTimeDialog() {
        final CustomDialog.Builder customDialog = new CustomDialog.Builder(this);
        // Seeds the fields from remind_time by parsing it once and formatting the Date with one
        // pattern per field.
        if (!StringUtils.isEmpty(remind_time)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date = simpleDateFormat.parse(remind_time);
                year = Integer.parseInt(CalendarUtils.formatDate(date, "yyyy"));
                month = Integer.parseInt(CalendarUtils.formatDate(date, "MM"));
                day = Integer.parseInt(CalendarUtils.formatDate(date, "dd"));

                hour = Integer.parseInt(CalendarUtils.formatDate(date, "HH"));
                minute = Integer.parseInt(CalendarUtils.formatDate(date, "mm"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The title is the year, month and day with their unit characters, followed by the
        // weekday; the date listener below rebuilds it on each change.
        String title = year + "年" + month + "月" + day + "日" + CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(year + "-" + month + "-" + day, "yyyy-MM-dd"));
        View view = getLayoutInflater().inflate(R.layout.activity_date_time, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        // DatePicker months start at 0, so month 3 is passed as 2, and the listener adds 1 back
        // before storing.
        datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                RemindAddActivity.this.year = year;
                RemindAddActivity.this.month = monthOfYear + 1;
                RemindAddActivity.this.day = dayOfMonth;

                String title = RemindAddActivity.this.year + "年" + RemindAddActivity.this.month + "月" + RemindAddActivity.this.day + "日"
                        + CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(RemindAddActivity.this.year + "-" + RemindAddActivity.this.month + "-" + RemindAddActivity.this.day, "yyyy-MM-dd"));
                customDialog.setTitle(title);
            }
        });

        TimePicker timePicker = view.findViewById(R.id.timePicker);
        // 24-hour mode, so getCurrentHour matches the HH field of remind_time.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        NumPickerUtils.resizePickerDate(datePicker);
        NumPickerUtils.resizePickerTime(timePicker);

        customDialog.setTitle(title)
                .setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemindAddActivity.this.remind_time = CalendarUtils.format(RemindAddActivity.this.year + "-" + RemindAddActivity.this.month + "-" + RemindAddActivity.this.day + " " + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute(), "yyyy-MM-dd HH:mm");
                        tv_remind_time.setText(format_tv_remind_time_text(remind_time));
                    }
                })
                .setView(view)
                .setPositiveButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }

    /**
     * A blank title stops the save with an error dialog; otherwise the mode decides between add
     * and update.
     */
    void saveOrUpdate() {
        if (StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0, R.string.error_abook_reasonempty);
            return;
        }
        if (remind == null)
            add();
        else
            update();
    }

    /**
     * Builds a fresh Remind in a local variable that shadows the field, so the field stays null. A
     * random UUID fills the id for the request; on SUCCESS the RemindItemsId from the reply
     * replaces it before the local save.
     */
    void add() {
        showProcessDialog(null);
        Remind remind = new Remind();
        remind.setId(UUID.randomUUID().toString());

        remind.setTitle(et_title.getText().toString());
        remind.setContent(et_content.getText().toString());
        remind.setCreateTime(CalendarUtils.getCurrentTime());
        // A checked toggle stores 0, an unchecked one stores 1.
        remind.setIsOpen(tb_remind.isChecked() ? 0 : 1);
        remind.setRemindTime(remind_time);
        remind.setRepeat(repeat);
        remind.setOverTime(repeat_over);

        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = RemindApi.remindModify(remind, "REMIND_ADD");
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
//                返回时，含有ID
                remind.setId(AppUtils.getStrByJson(appApiResponse.content, "RemindItemsId"));
                boolean result = RemindDao.save(remind);
                // A failed local write turns the server success into DbException, so the handler
                // reports an error instead of closing.
                if (!result) {
                    appApiResponse.resultCode = "DbException";
                }
            }

            Message message = handler.obtainMessage(1);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Edits the passed-in remind in place, sends it with REMIND_UPD and mirrors it to RemindDao
     * only after SUCCESS; the result reaches handler as message 2.
     */
    void update() {
        showProcessDialog(null);

        remind.setTitle(et_title.getText().toString());
        remind.setContent(et_content.getText().toString());
        remind.setIsOpen(tb_remind.isChecked() ? 0 : 1);
        remind.setRemindTime(remind_time);
        remind.setRepeat(repeat);
        remind.setOverTime(repeat_over);

        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = RemindApi.remindModify(remind, "REMIND_UPD");
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                boolean result = RemindDao.update(remind);
                if (!result) {
                    appApiResponse.resultCode = "DbException";
                }
            }

            Message message = handler.obtainMessage(2);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Sends REMIND_DEL for the edited remind and removes the local row only after SUCCESS; the
     * result reaches handler as message 3.
     */
    void delete() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse appApiResponse = RemindApi.remindModify(remind, "REMIND_DEL");
                if ("SUCCESS".equals(appApiResponse.resultCode)) {
                    boolean result = RemindDao.delete(remind);
                    if (!result) {
                        appApiResponse.resultCode = "DbException";
                    }
                }
                Message message = handler.obtainMessage(3);
                message.obj = appApiResponse;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created with the activity, so it handles messages on that thread, where the dialog and
     * finish calls are made. On success, add, update and delete all end the same way: RESULT_OK,
     * which makes the list screen reload, then finish. Any other code, DbException included, goes
     * to handleError, and the screen stays open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                }
            } else {
                handleError(appApiResponse);
            }
        }
    };

    NoticeGroup group = null;

    /**
     * Cancelled selectors are ignored; data is read only when the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (selectRepeat == requestCode) {
                // A missing selectIdx falls back to 0, no repeat.
                repeat = data.getIntExtra("selectIdx", 0);
                tv_remind_repeat.setText(repeats[repeat]);
                // Only a repeating remind shows the end row.
                if (repeat == 0) {
                    ll_remind_repeat_over.setVisibility(View.GONE);
                } else {
                    ll_remind_repeat_over.setVisibility(View.VISIBLE);
                }
            } else if (selectRepaetOver == requestCode) {
                repeat_over = data.getStringExtra("repeat_over");
                // An empty result becomes null, the never-ending state; a non-empty one is passed
                // through CalendarUtils.formatStr and shown as stored.
                if (StringUtils.isEmpty(repeat_over)) {
                    repeat_over = null;
                    tv_remind_repeat_over.setText("永不结束");
                } else {
                    repeat_over = CalendarUtils.formatStr(repeat_over);
                    tv_remind_repeat_over.setText(repeat_over);
                }
            }
        }
    }
}
