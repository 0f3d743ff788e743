/*
 * Edits one AccountBook passed in the arguments and hands it to the hosting
 * AbookRecordTempActivity for saving. onCreate reads the book, onAttach keeps the host, and
 * onActivityCreated runs initView, initData and loadReceiptPath in that order, so views are
 * injected before they are filled. House, reason, receipt path and pictures are chosen in other
 * activities started for result, and onActivityResult writes each answer back into the form or the
 * book. On save, validate checks the form, then getAbook copies the form values into the same
 * AccountBook instance before it is passed on. A global layout listener hides the bottom button
 * bar while the soft keyboard is open or the book already has an id.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookReasonActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordTempActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookSearchCustomerActivity;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

/**
 * 快速记账
 */
@ContentView(R.layout.fragment_abook_temp_record)
public class AbookRecordTempFragment extends BaseFragment {

    @ViewInject(R.id.et_account)
    DecimalLimit2EditText et_account;

    @ViewInject(R.id.tv_about_reason)
    TextView tv_about_reason;

    @ViewInject(R.id.tv_about_house)
    TextView tv_about_house;
    @ViewInject(R.id.stv_date)
    SuperTextView stv_date;
    @ViewInject(R.id.stv_start_date)
    SuperTextView stv_start_date;
    @ViewInject(R.id.stv_end_date)
    SuperTextView stv_end_date;
    @ViewInject(R.id.stv_receipt_path)
    SuperTextView stv_receipt_path;
    @ViewInject(R.id.stv_abook_cycle)
    SuperTextView stv_abook_cycle;

    @ViewInject(R.id.et_remark)
    EditText et_remark;

    @ViewInject(R.id.iv_customer_img)
    ImageView iv_customer_img;

    @ViewInject(R.id.tv_picNum)
    TextView tv_picNum;

    @ViewInject(R.id.rl_image)
    RelativeLayout rl_image;

    @ViewInject(R.id.ll_bottom)
    LinearLayout ll_bottom;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these same values
     * to decide how to read the returned Intent.
     */
    public static final int ACTION_HOUSE = 0;
    public static final int ACTION_REASON = 1;
    public static final int ACTION_TO_ACCOUNT = 3;
    public static final int ACTION_PHONE = 4;

    /**
     * The single book instance for this screen: filled from the arguments, changed in place by the
     * house result and by getAbook, and then passed to the activity.
     */
    private AccountBook accountBook;
    Context context;
    Activity activity;

    /**
     * Copied from the book once; compared with ABOOK_INCOME or ABOOK_EXPEND to pick amount colour,
     * sign, dialog titles and error texts.
     */
    private int abookType;

    /**
     * Kept as a field only so that onDestroyView can remove the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static AbookRecordTempFragment newInstance(AccountBook ab) {
        Bundle args = new Bundle();
        // The key "accountBook" must match the one onCreate reads back.
        args.putSerializable("accountBook", ab);
        AbookRecordTempFragment fragment = new AbookRecordTempFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            accountBook = (AccountBook) getArguments().getSerializable("accountBook");
            abookType = accountBook.getType();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields and the @Event
        // click handler in one step.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be an Activity; the fragment needs it for runOnUiThread
        // and for the window's view tree observer.
        this.activity = (Activity) context;
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is removed from the window's
        // observer, where it was merged.
        if (layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // Cleared so that a later onDestroyView with no new initView skips the removal.
        layoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        loadReceiptPath();
    }

    private void initView() {
        // Same rule as initData: the start and end date rows are shown only while the cycle switch
        // is on.
        stv_abook_cycle.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            stv_start_date.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            stv_end_date.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        View rootView = getView();
        layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Compares the visible window frame with the root view height. Example:
                        // root 2000 px, visible frame 1200 px gives a difference of 800, above
                        // 2000 × 0.15 = 300, so the keyboard counts as shown.
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom - r.top);
                        boolean isKeyboardShown = heightDifference > screenHeight * 0.15;
                        // The bar stays hidden for a book that already has an id even with no
                        // keyboard, matching the rule in initData.
                        ll_bottom.setVisibility(isKeyboardShown || !TextUtils.isEmpty(accountBook.getId()) ? View.GONE : View.VISIBLE);
                    }
                };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void initData() {
        String account = accountBook.getMoney();
        // Money is stored signed, with expenses carrying a leading "-" (see getAbook). When the
        // text contains "-", its first character is dropped, so "-120.5" becomes "120.5" for
        // display.
        String accountStr = account.contains("-") ? account.substring(1) : account;
        et_account.setTextColorValue(CommonUtils.getColor(abookType == AccountBook.ABOOK_INCOME ? R.color.text_state_color1 : R.color.text_state_color2));
        // Double.parseDouble throws NumberFormatException for empty or non-numeric money text, so
        // a stored value is expected to be numeric.
        et_account.setText(AppUtils.doble2Str2(Double.parseDouble(accountStr)));
        et_account.postDelayed(() -> {
            et_account.requestFocus();
        }, 500);
        tv_about_reason.setText(accountBook.getReason());
        setAboutHouse();
        stv_date.setRightString(accountBook.getPayDate(0));
        stv_start_date.setRightString(accountBook.getStartDate());
        stv_end_date.setRightString(accountBook.getEndDate());
        stv_abook_cycle.setSwitchIsChecked(accountBook.isCycleSwitch());
        stv_start_date.setVisibility(accountBook.isCycleSwitch() ? View.VISIBLE : View.GONE);
        stv_end_date.setVisibility(accountBook.isCycleSwitch() ? View.VISIBLE : View.GONE);
        // Replaces the field's empty list with the book's list, which may be null; initImage
        // checks for null.
        pictureList = accountBook.getPayVoucher();
        initImage();
        et_remark.setText(accountBook.getPayRemark());
        ll_bottom.setVisibility(TextUtils.isEmpty(accountBook.getId()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the label as house, then room and tenant each joined with "-", skipping empty parts.
     * Example: house "A", room "101", no tenant gives "A-101".
     */
    private void setAboutHouse() {
        String houseName = accountBook.getHouseName();
        if (!TextUtils.isEmpty(accountBook.getRoomName())) {
            houseName += "-" + accountBook.getRoomName();
        }
        if (!TextUtils.isEmpty(accountBook.getTenantName())) {
            houseName += "-" + accountBook.getTenantName();
        }
        tv_about_house.setText(houseName);
    }

    /**
     * After loading, this holds the found path index plus one; the dialog gets it as its current
     * selection and the callback overwrites it with the index the dialog returns.
     */
    int selectPathIdx = 0;
    private String[] receiptPaths;

    private void loadReceiptPath() {
        selectPathIdx = 0;
        // The DAO and Config reads run on a worker thread; the fields are assigned only inside
        // runOnUiThread, so the click handler sees either null or the complete array.
        new Thread(() -> {
            String[] paths = ReceiptPathDao.getAllPath();
            String lastName = Config.getLastReceiptPathName("temp");
            activity.runOnUiThread(() -> {
                receiptPaths = paths;
                lastReceiptPathName = lastName;
                selectPathIdx = 0;
                // When the last-used name is not found, the index stays at the 0 set just above
                // and the first path is shown. Example: paths ["Cash","Bank"] with last "Bank"
                // shows "Bank" and leaves selectPathIdx at 2.
                getReceiptPathIndex();
                receiptPathName = receiptPaths[selectPathIdx];
                selectPathIdx = selectPathIdx + 1;
                stv_receipt_path.setRightString(receiptPathName);
            });
        }).start();
    }

    private String receiptPathName;
    String lastReceiptPathName = "";

    /**
     * Linear search where the first equal name wins; on no match selectPathIdx is left untouched,
     * so the caller must reset it first.
     */
    public void getReceiptPathIndex() {
        for (int i = 0; i < receiptPaths.length; i++) {
            if (receiptPaths[i].equals(lastReceiptPathName)) {
                //设置默认值
                selectPathIdx = i;
                return;
            }
        }
    }

    @Event({R.id.stv_end_date, R.id.stv_date, R.id.stv_start_date, R.id.stv_receipt_path, R.id.ll_about_house, R.id.ll_about_reason, R.id.tv_save, R.id.rl_image, R.id.tv_save_again})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about_house:
                actionCustomer();
                break;
            case R.id.ll_about_reason:
                actionReason();
                break;
            case R.id.stv_start_date:
            case R.id.stv_end_date:
            case R.id.stv_date:
                showDateDialog(v);
                break;
            case R.id.tv_save:
            case R.id.tv_save_again:
                save(v.getId() == R.id.tv_save_again);
                break;
            case R.id.rl_image:
                actionPicList();
                break;
            case R.id.stv_receipt_path:
                // receiptPaths is null until the background load finishes, so a tap before then
                // does nothing.
                if (receiptPaths == null) {
                    break;
                }
                DialogUtils.showToAccountDialog(context, getString(abookType == AccountBook.ABOOK_INCOME ? R.string.text_receipt_path : R.string.text_pay_path), selectPathIdx, receiptPaths, stv_receipt_path.getRightView(), callBack);
                break;
        }
    }

    /**
     * The dialog returns -1 to ask for path management; that activity's ACTION_TO_ACCOUNT result
     * then triggers loadReceiptPath to reread the list.
     */
    DialogUtils.CallBack callBack = value -> {
        Integer idx = (Integer) value;
        if (idx == -1) {
            actionReceiptPath();
        } else {
            selectPathIdx = idx;
        }
    };

    private void actionReceiptPath() {
        Intent intent = new Intent();
        intent.setClass(context, ReceiptPathsActivity.class);
        startActivityForResult(intent, ACTION_TO_ACCOUNT);
    }

    private List<Picture> pictureList = new ArrayList<>();

    /**
     * The thumbnail uses the first picture's local path, or its getWxutUrl value when that path is
     * empty; with no pictures the path stays "" and the count reads 0张.
     */
    private void initImage() {
        String firstPicPath = "";
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            firstPicPath = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(firstPicPath)) {
                firstPicPath = pictureList.get(0).getWxutUrl();
            }
        } else {
            tv_picNum.setText("0张");
        }
        ShowImageUtils.showImageViewToCircle(context, firstPicPath, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    private void actionCustomer() {
        Intent intent = new Intent(context, AbookSearchCustomerActivity.class);
        // abookType is passed unchanged, while actionReason maps it to 1 for expense and 0
        // otherwise.
        intent.putExtra("type", abookType);
        startActivityForResult(intent, ACTION_HOUSE);
    }

    private void actionReason() {
        Intent intent = new Intent(context, AbookReasonActivity.class);
        intent.putExtra("type", abookType == AccountBook.ABOOK_EXPEND ? 1 : 0);
        startActivityForResult(intent, ACTION_REASON);
    }

    void showDateDialog(View v) {
        SuperTextView tv = (SuperTextView) v;
        // Each range dialog gets the opposite field's current date as its bound: the start dialog
        // gets the end date and the end dialog gets the start date.
        if (v == stv_start_date) {
            DialogUtils.showDataDialog(context, tv.getRightView(), R.string.text_abook_cycle_begin, 0, null, stv_end_date.getRightString(), value -> {
                stv_start_date.setRightString(value.toString());
            });
        } else if (v == stv_end_date) {
            DialogUtils.showDataDialog(context, tv.getRightView(), R.string.text_abook_cycle_end, 0, stv_start_date.getRightString(), null, value -> {
                stv_end_date.setRightString(value.toString());
            });
        } else {
            // The plain date row differs only in its title: receivable date for income, pay date
            // otherwise; both write through dateCb.
            if (abookType == AccountBook.ABOOK_INCOME) {
                DialogUtils.showDataDialog(context, tv.getRightView(), R.string.text_abook_receivable_date, 0, null, null, dateCb);
            } else {
                DialogUtils.showDataDialog(context, tv.getRightView(), R.string.text_abook_pay_date, 0, null, null, dateCb);
            }
        }
    }

    DialogUtils.CallBack dateCb = value -> {
        stv_date.setRightString(value.toString());
    };

    private void actionPicList() {
        Intent intent = new Intent(activity, PictureListActivity.class);
        Bundle bb = new Bundle();
        // The cast is needed because putSerializable takes a Serializable; the edited list comes
        // back under the same key as the ACTION_PHONE result.
        bb.putSerializable("pictureList", (Serializable) pictureList);
        intent.putExtras(bb);
        startActivityForResult(intent, ACTION_PHONE);
    }

    private void save(Boolean isNext) {
        // Drops a second tap that comes too soon after the first, so one click cannot save twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        // The local shadows the field, but getAbook returns the field instance itself or null when
        // validation fails.
        AccountBook accountBook = getAbook();
        if (accountBook == null) {
            return;
        }
        // The cast requires the host to be AbookRecordTempActivity; isNext is true only for the
        // "save again" button.
        if (getActivity() != null) {
            ((AbookRecordTempActivity) getActivity()).saveOrUpdateAbook(accountBook, isNext);
        }
    }

    /**
     * Writes the form into the existing book rather than a copy. Example: an expense typed as
     * 120.5 is stored as "-120.5". Both pay date and to-account date take the chosen day plus the
     * current time, alerts and payment periods are set to fixed values, and the one remark text
     * fills both remark fields.
     */
    public AccountBook getAbook() {
        if (!validate()) {
            return null;
        }
        if (abookType == AccountBook.ABOOK_INCOME) {
            accountBook.setMoney(et_account.getEditeText().toString());
        } else {
            accountBook.setMoney("-" + et_account.getEditeText().toString());
        }
        accountBook.setReason(tv_about_reason.getText().toString());
        accountBook.setPayRemark(et_remark.getText().toString());
        accountBook.setRemark(et_remark.getText().toString());

        accountBook.setPayDate(stv_date.getRightString() + " " + CalendarUtils.getCurrentHms());
        accountBook.setAlertDay(-1);
        accountBook.setAlertHour("0");
        accountBook.setAlertMinute("0");
        accountBook.setToAccount(1);
        accountBook.setToAccountDate(stv_date.getRightString() + " " + CalendarUtils.getCurrentHms());
        accountBook.setPayPeriodsNumber("0");
        accountBook.setPayPeriodsUnit("");
        accountBook.setCycleSwitch(stv_abook_cycle.getSwitchIsChecked());
        accountBook.setStartDate(stv_start_date.getRightString());
        accountBook.setEndDate(stv_end_date.getRightString());
        accountBook.setReceiptPathName(stv_receipt_path.getRightString());
        accountBook.setPayVoucher(pictureList);
        return accountBook;
    }

    private boolean validate() {
        // et_account is null before the views are injected, and then nothing can be read.
        if (et_account == null) {
            return false;
        }
        // Checks run in order: amount, reason, house, date range; the first failure shows a toast
        // and stops. A zero or empty amount also clears the amount and remark through resetData.
        if (StringUtils.toDouble(et_account.getEditeText().toString()) == 0 || StringUtils.isEmpty(et_account.getEditeText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_moneyempty));
            resetData();
            return false;
        }
        if (TextUtils.isEmpty(tv_about_reason.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_reasonempty));
            return false;
        }
        if (StringUtils.isEmpty(tv_about_house.getText())) {
            // Expense books report a missing house; any other type reports a missing customer.
            Tools.Toast_S(getString(abookType == AccountBook.ABOOK_EXPEND ? R.string.error_abook_houseempty : R.string.error_abook_costomerempty));
            return false;
        }
        // Checked only while the cycle switch is on; CalendarUtils.compare returning 1 is taken as
        // start later than end.
        if (stv_abook_cycle.getSwitchIsChecked() && CalendarUtils.compare(stv_start_date.getRightString(), stv_end_date.getRightString()) == 1) {
            Tools.Toast_S("起始时间不能大于结束时间");
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; on OK the returned Intent is read without a
        // null check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_HOUSE:
                    AbookAboutCustomerAdapter.AbookAbout abookAbout = (AbookAboutCustomerAdapter.AbookAbout) data.getSerializableExtra("abookAbout");
                    // Hands the chosen item to the book, then setAboutHouse rebuilds the label
                    // from the book's house, room and tenant names.
                    accountBook.getABookByAboutBook(abookAbout);
                    setAboutHouse();
                    break;
                case ACTION_REASON:
                    String reason = data.getStringExtra("reason");
                    tv_about_reason.setText(reason);
                    break;
                case ACTION_TO_ACCOUNT:
                    // Reloads the whole path list, which also resets the selection to the
                    // last-used name.
                    loadReceiptPath();
                    break;
                case ACTION_PHONE:
                    // Replaces the list with the one PictureListActivity sent back, then refreshes
                    // the count and thumbnail.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears only the amount and remark; reason, house, dates and pictures are kept.
     */
    public void resetData() {
        et_account.clean();
        et_remark.setText("");
    }

    public void setFocus() {
        // Null check because the host may call this before the views are injected.
        if (et_account != null) {
            et_account.requestFocus();
        }
    }

}
