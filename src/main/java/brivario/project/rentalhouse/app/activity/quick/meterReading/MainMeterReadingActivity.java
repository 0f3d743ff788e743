/*
 * Provides a form for entering or editing one monthly reading of a main meter, then saving or
 * deleting it on the server. The meter, the log to edit (null for a new reading) and the meter's
 * full log list arrive as intent extras, and that list drives the month lookups. Picking a month
 * looks back for the nearest earlier reading to prefill the previous value. Every edit of the
 * price or either reading recomputes usage and total through one shared TextWatcher. Saving and
 * deleting run on background threads and post the response to a Handler, which broadcasts the
 * matching change action and closes the screen on success.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_main_meter_reading)
public class MainMeterReadingActivity extends BaseFragmentActivity {
    private Context context = this;
    private MainMeter mainMeter;
    /**
     * Server log list passed from the logs screen; findLogByDate treats its last entry as the
     * oldest reading.
     */
    private ArrayList<MainMeterLog> unGroupLogs;
    private MainMeterLog mainMeterLog;
    /**
     * Nearest log found at or before the chosen month, or an empty log when none is found.
     */
    private MainMeterLog lastLog;
    @ViewInject(R.id.ll_date)
    SingleSelectItem ll_date;
    @ViewInject(R.id.et_last_value)
    DecimalLimit2EditText et_last_value;
    @ViewInject(R.id.et_this_value)
    DecimalLimit2EditText et_this_value;
    @ViewInject(R.id.tv_used)
    TextView tv_used;
    @ViewInject(R.id.et_price)
    DecimalLimit2EditText et_price;
    @ViewInject(R.id.tv_unit)
    TextView tv_unit;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    @ViewInject(R.id.csb_del)
    TextView csb_del;
    private double diffValue, price;
    private int currYear, currMonth, unit;
    /**
     * isFindLog records whether findLogByDate found such a log.
     */
    private boolean isFindLog, isCurrYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mainMeter = (MainMeter) getIntent().getSerializableExtra("mainMeter");
        mainMeterLog = (MainMeterLog) getIntent().getSerializableExtra("mainMeterLog");
        unGroupLogs = (ArrayList<MainMeterLog>) getIntent().getSerializableExtra("unGroupLogs");
        // initHead and initView both read mainMeter, so the screen closes before reaching them
        // when it is missing.
        if (mainMeter == null) {
            finish();
            return;
        }
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("抄" + mainMeter.getMainMeterName());
        btn_head_right.setText("保存");
    }

    private void initView() {
        currYear = CalendarUtils.getCurYear();
        currMonth = CalendarUtils.getCurMonth();
        unit = mainMeter.getUnit();
        price = mainMeter.getPrice();
        // Editing keeps the stored log's unit, price, month and values; a new reading starts from
        // the meter's defaults and the current month.
        if (mainMeterLog != null) {
            unit = mainMeterLog.getUnit();
            price = mainMeterLog.getPrice();
            currYear = mainMeterLog.getCurrYear();
            currMonth = mainMeterLog.getCurrMonth();
            et_last_value.setText(AppUtils.doble2Str2(mainMeterLog.getLastValue()));
            et_this_value.setText(AppUtils.doble2Str2(mainMeterLog.getCurValue()));
        } else {
            // A fresh log has id 0, which hides the delete button below.
            mainMeterLog = new MainMeterLog();
            findLogByDate(getCurYM());
            setLastData();
        }
        setReadingDate();
        et_price.setText(AppUtils.doble2Str2(price));
        tv_unit.setText(FeeUtils.getUnit(unit));
        // Watchers are attached after the initial texts are set, so setUsedValue is called once
        // explicitly. Later setText calls, such as those from setLastData, trigger the watchers.
        et_price.addTextChangedListener(watcher);
        et_last_value.addTextChangedListener(watcher);
        et_this_value.addTextChangedListener(watcher);
        setUsedValue();
        et_this_value.requestFocus();
        csb_del.setVisibility(mainMeterLog.getMainMeterLogId() == 0?View.GONE:View.VISIBLE);
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setUsedValue();
        }
    };

    private void setUsedValue() {
        // Negative usage is shown as 0. For example, a last reading of 120.5 and a current reading
        // of 130 give 9.5, and a price of 1.2 then gives a total of 11.4.
        diffValue = et_this_value.getDouble() - et_last_value.getDouble();
        diffValue = diffValue < 0 ? 0 : diffValue;
        tv_used.setText(AppUtils.doble2Str2(diffValue) + FeeUtils.getUnit2(unit));
        calcTotalMoney();
    }

    private void calcTotalMoney() {
        // Reads the price from the field rather than from the price member, so an edited price is
        // used.
        double total =  AccountUtils.mul(diffValue, et_price.getDouble());
        tv_total.setText(AppUtils.doble2Str2(total));
    }

    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.ll_date, R.id.csb_del})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_date:
                DialogUtils.showYMDialog(context, getCurYM(), "抄表月份", 0, null, null, date -> {
                    // The picker returns a dash-separated string whose first two parts are the
                    // year and the month.
                    String[] ss = ((String) date).split("-");
                    currYear = Integer.parseInt(ss[0]);
                    currMonth = Integer.parseInt(ss[1]);
                    setReadingDate();
                    // Changing the month re-runs the lookup and overwrites both readings with the
                    // prefilled values.
                    findLogByDate(getCurYM());
                    setLastData();
                });
                break;
            case R.id.btn_head_right:
                meterReading();
                break;
            case R.id.csb_del:
                meterLogDelDialog();
                break;
        }
    }

    private String getCurYM() {
        // Builds the first day of the chosen month in yyyy-MM-dd form so it can be compared with
        // equals against stored reading dates.
        return CalendarUtils.getDateStrByFormat(currYear + "-" + currMonth + "-01","yyyy-MM-dd");
    }

    private void meterReading() {
        // Validation comes first, and the form values are copied into mainMeterLog before the
        // overwrite check reads its readingDate.
        if (!dataVerification()) return;
        getReading();
        if (isShowDialog()) {
            meterReadingDialog();
        } else {
            meterReadingOrUpd();
        }
    }

    private boolean isShowDialog() {
        // True when any loaded log has the same reading date as the one being saved. This also
        // holds when an existing log is re-saved for its own month.
        int size = unGroupLogs.size();
        if (size == 0) {
            return false;
        }
        for (MainMeterLog meterLog : unGroupLogs) {
            if (mainMeterLog.getReadingDate().equals(meterLog.getReadingDate())) {
                return true;
            }
        }
        return false;
    }

    private void meterReadingDialog() {
        new CustomDialog.Builder(context)
                .setTitle("覆盖抄表记录")
                .setMessage("该月份有表读数，若保存此记录，则会覆盖原来的读数。是否保存？")
                .setNegativeButton(R.string.dlg_delete_right, null)
                .setPositiveButton(R.string.head_title_save, (dialog, which) -> meterReadingOrUpd())
                .create().show();
    }

    private void meterReadingOrUpd() {
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.mainMeterReading(mainMeter, mainMeterLog);
            // Message 1 marks a save; the handler uses what to pick the broadcast.
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    private void meterLogDelDialog() {
        new CustomDialog.Builder(context)
                .setTitle(R.string.dlg_title_cancel)
                .setMessage("删除抄表记录，水电汇总表将不再统计此读数")
                .setNegativeButton(R.string.dlg_delete_right, null)
                .setPositiveButton(R.string.text_app_sure, (dialog, which) -> meterLogDel())
                .create().show();
    }

    private void meterLogDel() {
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.mainMeterLogDel(mainMeterLog);
            // Message 3 marks a delete.
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may touch views
     * and finish the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // The logs screen reloads both the meter and its log list on this action,
                        // and this screen then closes.
                        sendBroadcast(Constants.MainMeterReading);
                        break;
                    case 2:
                        sendBroadcast(Constants.MainMeterLogUpd);
                        break;
                    case 3:
                        sendBroadcast(Constants.MainMeterLogDel);
                        break;
                }
                finish();
            } else {
                handleError(response);
            }
        }
    };

    private boolean dataVerification() {
        // A zero price is rejected, and so is a reading below the previous one, so usage is never
        // negative when saved.
        if (et_price.getDouble() == 0) {
            Tools.Toast_S("单价不能为0");
            et_price.requestFocus();
            return false;
        }
        if (et_this_value.getDouble() < et_last_value.getDouble()) {
            Tools.Toast_S("本期读数不能小于上期读书");
            et_this_value.requestFocus();
            return false;
        }
        return true;
    }

    private void getReading() {
        // Only the date, the two readings and the price are written into the log before it is
        // sent.
        mainMeterLog.setReadingDate(getCurYM());
        mainMeterLog.setLastValue(et_last_value.getDouble());
        mainMeterLog.setCurValue(et_this_value.getDouble());
        mainMeterLog.setPrice(et_price.getDouble());
    }

    // Walks back month by month until a reading is found or the oldest log is passed
    private void findLogByDate(String date) {
        // Resets the result first, so a failed search leaves an empty log and the flag set to
        // false.
        lastLog = new MainMeterLog();
        isFindLog = false;
        if (unGroupLogs.size() == 0) {
            return;
        } else if (CalendarUtils.compare(date, unGroupLogs.get(unGroupLogs.size() - 1).getReadingDate()) == -1) {
            return;
        }
        for (MainMeterLog log : unGroupLogs) {
            if (date.equals(log.getReadingDate())) {
                lastLog = log;
                isFindLog = true;
                break;
            }
        }
        if (!isFindLog) {
            date = CalendarUtils.addMonth(date, -1);
            findLogByDate(date);
        }
    }

    private void setLastData() {
        if (isFindLog) {
            // A log for the chosen month itself shows its own previous and current values. A log
            // from an earlier month supplies its current value as both readings, so usage starts
            // at 0.
            if (lastLog.getReadingDate().equals(getCurYM())) {
                et_last_value.setText(AppUtils.doble2Str2(lastLog.getLastValue()));
                et_this_value.setText(AppUtils.doble2Str2(lastLog.getCurValue()));
            } else {
                et_last_value.setText(AppUtils.doble2Str2(lastLog.getCurValue()));
                et_this_value.setText(AppUtils.doble2Str2(lastLog.getCurValue()));
            }
        } else {
            // With no earlier reading, unit and price revert to the meter's defaults and both
            // readings start at zero.
            unit = mainMeter.getUnit();
            price = mainMeter.getPrice();
            et_last_value.setText("0.00");
            et_this_value.setText("0.00");
        }
        et_price.setText(AppUtils.doble2Str2(price));
        tv_unit.setText(FeeUtils.getUnit(unit));
    }

    private void setReadingDate() {
        // The year is shown only when it differs from the current year.
        ll_date.setRightString((isCurrYear() ? "" : currYear + "年") + currMonth + "月");
    }

    private boolean isCurrYear() {
        return CalendarUtils.getCurYear() == currYear;
    }

}
