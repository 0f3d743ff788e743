/*
 * Edits one receivable or payable account-book entry passed in the launching intent, then saves it
 * to the server and the local store. onCreate injects the views before initHead, initView and
 * initData run, so the form can be filled from the entry. The reason and the related house are
 * picked on other screens and come back through onActivityResult, keyed by ACTION_REASON and
 * ACTION_HOUSE. On save, getABook writes the form back into that same AccountBook. A worker thread
 * then calls AbookApi and AbookDao and posts the result to the main-thread handler, which
 * broadcasts the change and finishes, or reports the error and keeps the screen open.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_abook_record)
public class AbookRecordActivity extends BaseActivity {
    @ViewInject(R.id.stv_date)
    SuperTextView stv_date;
    @ViewInject(R.id.stv_remind)
    SuperTextView stv_remind;
    @ViewInject(R.id.stv_remind_time)
    SuperTextView stv_remind_time;
    @ViewInject(R.id.stv_repeat)
    SuperTextView stv_repeat;
    @ViewInject(R.id.stv_periods)
    SuperTextView stv_periods;
    @ViewInject(R.id.ll_remind_day)
    LinearLayout ll_remind_day;
    @ViewInject(R.id.abook_remind_day)
    AddAndSubtractView abook_remind_day;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.tv_save_again)
    TextView tv_save_again;

    @ViewInject(R.id.et_remark)
    EditText et_remark;

    @ViewInject(R.id.et_account)
    DecimalLimit2EditText et_account;
    @ViewInject(R.id.ll_about_reason)
    LinearLayout ll_about_reason;
    @ViewInject(R.id.tv_about_reason)
    TextView tv_about_reason;

    @ViewInject(R.id.ll_about_house)
    LinearLayout ll_about_house;
    @ViewInject(R.id.tv_about_house)
    TextView tv_about_house;


    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int ACTION_HOUSE = 0;
    public static final int ACTION_REASON = 1;

    private Context mContext;
    /**
     * These two flags mirror the repeat and remind switches; getABook reads them instead of the
     * switches.
     */
    private boolean isRepeat;
    private boolean isRemind;
    /**
     * Unit labels loaded from R.array.ymd: they are the cycle picker's displayed values, and the
     * chosen label itself is stored as paymentPeriods.
     */
    String[] ymd = null;
    private String payOrReceiptDate;
    private int type;//0：应收；其他：应付
    /**
     * These defaults are replaced in initData by the entry's own values. The exception is remindD,
     * which keeps 1 when the entry has no positive alert day.
     */
    private int paymentNum = 1;
    private String paymentPeriods = "月";
    private int remindD = 1;
    private String remindH = "20";
    private String remindM = "10";
    private AccountBook accountBook;
    private AbookAboutCustomerAdapter.AbookAbout abookAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        // The "accountBook" extra must be present: if it is missing, getSerializableExtra returns
        // null and the getType() call on the next line throws.
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        type = accountBook.getType();
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText("保存");
        tv_head_middle.setText(type == AccountBook.ABOOK_RECEIVABLE ? "应收账" : "应付账");
    }

    private void initView() {
        stv_date.setLeftString(getString(type == AccountBook.ABOOK_RECEIVABLE ? R.string.text_abook_receivable_date : R.string.text_abook_pay_date));
        stv_remind.setLeftString(getString(type == AccountBook.ABOOK_RECEIVABLE ? R.string.text_abook_income_remind : R.string.text_abook_expend_remind));
    }

    private void initData() {
        // Arrears bills lock the amount, the reason and the related house, and the side icons are
        // cleared from those two rows.
        if (accountBook.isArrearsBill()){
            et_account.setViewEnabled(false);
            ll_about_reason.setEnabled(false);
            ll_about_house.setEnabled(false);
            et_account.setTextColorValue(CommonUtils.getColor(R.color.text_item_color));
            tv_about_reason.setCompoundDrawables(null, null, null, null);
            tv_about_house.setCompoundDrawables(null, null, null, null);
        }
        ymd = getResources().getStringArray(R.array.ymd);
        payOrReceiptDate = CalendarUtils.getCurrentDate();
        String money=accountBook.getMoney();
        // Payables are stored with a leading minus (getABook adds it), so it is stripped for
        // display: "-150" becomes "150" before formatting.
        money=money.contains("-")?money.substring(1):money;
        et_account.setText(AppUtils.doble2Str2(Double.parseDouble(money)));
        tv_about_reason.setText(accountBook.getReason());
        et_remark.setText(accountBook.getRemark());

        payOrReceiptDate = accountBook.getPayDate(0);
        // parseInt throws NumberFormatException if the stored period count is not an integer
        // string.
        paymentNum = Integer.parseInt(accountBook.getPayPeriodsNumber());
        paymentPeriods = accountBook.getPayPeriodsUnit();
        // A negative alert day is what getABook stores when reminders are off; in that case the
        // default day is kept.
        remindD = accountBook.getAlertDay() < 0 ? remindD : accountBook.getAlertDay();
        remindH = accountBook.getAlertHour();
        remindM = accountBook.getAlertMinute();
        remindD = accountBook.getAlertDay() > 0 ? accountBook.getAlertDay() : remindD;

        isRemind = accountBook.getRemind();
        isRepeat = accountBook.getRepeat() == 1;
        stv_date.setRightString(payOrReceiptDate);
        abook_remind_day.setValue(remindD);
        // Hour and minute are joined as "H:M" (for example "20:10") before CalendarUtils formats
        // them for the label.
        stv_remind_time.setRightString(CalendarUtils.formatStrhm(remindH + ":" + remindM));
        stv_periods.setRightString(paymentNum + paymentPeriods);
        stv_remind.setSwitchIsChecked(isRemind);
        stv_repeat.setSwitchIsChecked(isRepeat);
        // The period row is shown only for repeating entries; the repeat listener below keeps it
        // in step later.
        stv_periods.setVisibility(isRepeat ? View.VISIBLE : View.GONE);
        setRemind();
        setAboutHouse();
        //自动弹出软键盘
        et_account.requestFocus();
        // The listeners are attached only after the switches are preset, so presetting does not
        // run them; setRemind is called explicitly above for the initial state.
        stv_remind.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            isRemind = isChecked;
            setRemind();
        });
        stv_repeat.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            isRepeat = isChecked;
            stv_periods.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Joins house, room and tenant names with "-", skipping an empty room or tenant: house "A",
     * room "101", no tenant gives "A-101". validate requires this text to be non-empty.
     */
    private void setAboutHouse() {
        String s = accountBook.getHouseName();
        if (!TextUtils.isEmpty(accountBook.getRoomName())) {
            s = s + "-" + accountBook.getRoomName();
        }
        if (!TextUtils.isEmpty(accountBook.getTenantName())) {
            s = s + "-" + accountBook.getTenantName();
        }
        tv_about_house.setText(s);
    }

    @Event(value = {R.id.btn_head_right, R.id.ll_head_left, R.id.stv_date, R.id.stv_remind_time,
            R.id.stv_periods, R.id.ll_about_reason, R.id.ll_about_house})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left://返回
                finish();
                break;
            case R.id.btn_head_right://保存
                saveOrUpdateAbook();
                break;
            case R.id.stv_date://日期
                showDateDialog();
                break;
            case R.id.stv_remind_time://提醒时间
                DialogUtils.showTimeDialog(mContext, stv_remind_time.getRightView(),
                        R.string.text_customer_remind_time, value -> {
                            // The picked time is split on ':'; the first part becomes remindH and
                            // the second remindM, so "08:30" gives "08" and "30". They are used
                            // only when reminders are on.
                            String temp[] = value.toString().split(":");
                            remindH = temp[0];
                            remindM = temp[1];
                        });
                break;
            case R.id.stv_periods://交付周期
                showHydropowerDlg();
                break;
            case R.id.ll_about_reason://相关事由
                actionReason();
                break;
            case R.id.ll_about_house://相关房源
                actionCustomer();
                break;
        }
    }

    /**
     * Opens the customer search with this entry's type; the selection comes back under
     * ACTION_HOUSE.
     */
    private void actionCustomer() {
        Intent intent = new Intent(this, AbookSearchCustomerActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, ACTION_HOUSE);
    }

    private void actionReason() {
        Intent intent = new Intent(AbookRecordActivity.this, AbookReasonActivity.class);
        // The reason screen is sent 1 for ABOOK_HANDLE entries and 0 for any other type.
        intent.putExtra("type", type == AccountBook.ABOOK_HANDLE ? 1 : 0);
        startActivityForResult(intent, ACTION_REASON);
    }

    void showDateDialog() {
        DialogUtils.showDataDialog(mContext, stv_date.getRightView(), type == AccountBook.ABOOK_RECEIVABLE ? R.string.text_abook_receivable_date : R.string.text_abook_pay_date, 0, null, null, dateCb);
    }

    /**
     * Only the label is updated; getABook reads the date back from stv_date, and payOrReceiptDate
     * is not changed here.
     */
    DialogUtils.CallBack dateCb = value -> stv_date.setRightString(value.toString());

    /**
     * Shows a count picker (1 to 30) and a unit picker indexed into ymd. Confirm is registered as
     * the negative button and cancel as the positive one; only confirm copies the values.
     */
    private void showHydropowerDlg() {
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_cycle, null);
        final NumberPicker nb_number = (NumberPicker) view.findViewById(R.id.nb_number);
        final NumberPicker nb_ymd = (NumberPicker) view.findViewById(R.id.nb_ymd);
        nb_number.setMaxValue(30);
        nb_number.setMinValue(1);
        nb_number.setValue(paymentNum);
        nb_ymd.setDisplayedValues(ymd);
        nb_ymd.setMinValue(0);
        nb_ymd.setMaxValue(ymd.length - 1);
        // AppUtils.ymdIndex turns the stored unit label into the unit picker's index.
        nb_ymd.setValue(AppUtils.ymdIndex(paymentPeriods));
        // FOCUS_BLOCK_DESCENDANTS keeps the pickers' inner text fields from taking focus, so
        // values change by scrolling rather than by typing.
        nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.text_abook_paymentNum);
        builder.setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                paymentNum = nb_number.getValue();
                // For example, count 3 with unit index 0 stores 3 and ymd[0], and the label shows
                // "3" followed by that unit.
                paymentPeriods = ymd[nb_ymd.getValue()];
                stv_periods.setRightString(paymentNum + paymentPeriods);
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.dlg_bt_cancel, null);
        builder.create().show();
    }

    private void setRemind() {
        ll_remind_day.setVisibility(isRemind ? View.VISIBLE : View.GONE);
        stv_remind_time.setVisibility(isRemind ? View.VISIBLE : View.GONE);
    }


    /**
     * The checks run in order: a double-click guard, then validate, then the choice of path. An
     * entry with no id is added and one with an id is updated.
     */
    private void saveOrUpdateAbook() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (!validate()) {
            return;
        }
        if (TextUtils.isEmpty(accountBook.getId())) {
            addAbook();
        } else {
            updateAbook();
        }
    }

    /**
     * Rejects an empty or zero amount, an empty reason and an empty related house, in that order.
     * Only the first failure is shown as a toast.
     */
    private boolean validate() {
        double money = StringUtils.toDouble(et_account.getEditeText().toString());
        if (StringUtils.isEmpty(et_account.getEditeText().toString()) || money == 0) {
            Tools.Toast_S(getString(R.string.error_abook_moneyempty));
            return false;
        }
        if (TextUtils.isEmpty(tv_about_reason.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_reasonempty));
            return false;
        }
        if (TextUtils.isEmpty(tv_about_house.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_costomerempty));
            return false;
        }

        return true;
    }

    /**
     * The book is built on the main thread before the worker starts, so the views are read only
     * there. On server success the new id from the "FeeId" JSON field is set and the book is saved
     * locally. A local failure rewrites resultCode to "DbException", so the handler treats it as
     * an error. The message uses what = 1.
     */
    private void addAbook() {
        showProcessDialog(null);
        final AccountBook book = getABook();
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.addABook(book);
            if ("SUCCESS".equals(response.resultCode)) {
                book.setId(AppUtils.getStrByJson(response.content, "FeeId"));
                boolean saveFlag = AbookDao.save(book);
                if (!saveFlag) {
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Same flow as addAbook without a new id. A failed local update also becomes "DbException",
     * and the message uses what = 2.
     */
    private void updateAbook() {
        showProcessDialog(null);
        final AccountBook book = getABook();
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.updateAbook(book);
            if ("SUCCESS".equals(response.resultCode)) {
                boolean updateFlag = AbookDao.update(book);
                if (!updateFlag) {
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();

    }

    /**
     * aBook is the same object as accountBook, not a copy, so every setter changes the activity's
     * entry directly.
     */
    private AccountBook getABook() {
        AccountBook aBook = accountBook;
        if (type == AccountBook.ABOOK_RECEIVABLE) {
            aBook.setMoney(et_account.getEditeText().toString());
        } else {
            // Payables get a minus sign, so "150" is stored as "-150"; initData strips it again.
            aBook.setMoney("-" + et_account.getEditeText().toString());
        }
        aBook.setReason(tv_about_reason.getText().toString());
        aBook.setRemark(et_remark.getText().toString());
        // The pay date is the label's date plus the current time, joined by a space.
        aBook.setPayDate(stv_date.getRightString() + " " + CalendarUtils.getCurrentHms());
        if (isRemind) {
            aBook.setAlertDay(abook_remind_day.getValue());
            aBook.setAlertHour(remindH);
            aBook.setAlertMinute(remindM);
        }else{
            // -1 marks the reminder as off. The hour and minute are left as they were.
            aBook.setAlertDay(-1);
        }
        aBook.setRemind(isRemind);
        aBook.setRepeat(isRepeat ? 1 : 0);
        aBook.setToAccount(0);
        aBook.setToAccountDate("");
        aBook.setPayPeriodsNumber(paymentNum + "");
        aBook.setPayPeriodsUnit(paymentPeriods);
        return aBook;
    }

    /**
     * Created during field initialisation of the activity, so it runs on the main thread's looper.
     * what 1 means add and what 2 means update.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1://添加
                        sendBroadcast(Constants.AbookCreditAdd);
                        break;
                    case 2://修改
                        //发送已修改的广播
                        Intent intent = new Intent(Constants.AbookCreditUpdate);
                        Bundle b = new Bundle();
                        // The update broadcast carries accountBook, which getABook has already
                        // changed, under the key "tempABook".
                        b.putSerializable("tempABook", accountBook);
                        intent.putExtras(b);
                        sendBroadcast(intent);
                        break;
                }
                // Success in either case sets RESULT_OK and closes the screen; failures go to
                // handleError and leave it open.
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(response);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so data is only read when a pick was made.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REASON:
                    String reason = data.getStringExtra("reason");
                    tv_about_reason.setText(reason);
                    break;
                case ACTION_HOUSE:
                    abookAbout = (AbookAboutCustomerAdapter.AbookAbout) data.getSerializableExtra("abookAbout");
                    // The selection is passed to accountBook.getABookByAboutBook, and the label is
                    // rebuilt from the entry's house, room and tenant names.
                    accountBook.getABookByAboutBook(abookAbout);
                    setAboutHouse();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
