/*
 * Edits a bill filter passed in as a SelectDateInfo under the intent extra "selectDateInfo" and
 * hands it back as the activity result. The filter holds a start date, an end date and, unless
 * type is 1, two three-way choices: bill type and to-account type. The choices are kept as indices
 * 0 to 2 in billTypeIndex and toaccountIndex. Every tap goes through one shared listener, which
 * updates a choice, rebuilds the defaults in reset(), or writes the shown values into the filter
 * in ok() and finishes with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class ToAccountSelectDateActivity extends BaseActivity {

    TextView tv_reset;
    TextView tv_ok;

    TextView tv_date_start;
    TextView tv_date_end;

    LinearLayout ll_other;

    TextView tv_type_all;
    TextView tv_type_rent;
    TextView tv_type_hy;

    TextView tv_toaccount_all;
    TextView tv_toaccount_auto;
    TextView tv_toaccount_hand;

    LinearLayout ll_type_all;
    LinearLayout ll_type_rent;
    LinearLayout ll_type_hy;

    LinearLayout ll_toaccount_all;
    LinearLayout ll_toaccount_auto;
    LinearLayout ll_toaccount_hand;

    ImageView iv_type_all;
    ImageView iv_type_rent;
    ImageView iv_type_hy;

    ImageView iv_toaccount_all;
    ImageView iv_toaccount_auto;
    ImageView iv_toaccount_hand;

    /**
     * Selected indices, changed only by checkedType and checkedToaccount; they stay 0 when no
     * filter was passed in, and ok() then sends back 0 for both.
     */
    int billTypeIndex = 0;
    int toaccountIndex = 0;
    int year, month, day;

    SelectDateInfo selectDateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_toaccount_date_select);
        // The extra must be read before initData runs, because initData fills the views from it;
        // when the extra is absent this is null and the views keep their layout defaults.
        selectDateInfo = (SelectDateInfo) getIntent().getSerializableExtra("selectDateInfo");
        // initView must come before initData, since initData and the checked* methods write to the
        // views that initView looks up.
        this.initHead();
        this.initView();
        this.initData();
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    void initView() {
        tv_date_start = findViewById(R.id.tv_date_start);
        tv_date_end = findViewById(R.id.tv_date_end);

        tv_type_all = findViewById(R.id.tv_type_all);
        tv_type_rent = findViewById(R.id.tv_type_rent);
        tv_type_hy = findViewById(R.id.tv_type_hy);
        tv_toaccount_all = findViewById(R.id.tv_toaccount_all);
        tv_toaccount_auto = findViewById(R.id.tv_toaccount_auto);
        tv_toaccount_hand = findViewById(R.id.tv_toaccount_hand);

        ll_other = findViewById(R.id.ll_other);
        ll_type_all = findViewById(R.id.ll_type_all);
        ll_type_rent = findViewById(R.id.ll_type_rent);
        ll_type_hy = findViewById(R.id.ll_type_hy);
        ll_toaccount_all = findViewById(R.id.ll_toaccount_all);
        ll_toaccount_auto = findViewById(R.id.ll_toaccount_auto);
        ll_toaccount_hand = findViewById(R.id.ll_toaccount_hand);

        iv_type_all = findViewById(R.id.iv_type_all);
        iv_type_rent = findViewById(R.id.iv_type_rent);
        iv_type_hy = findViewById(R.id.iv_type_hy);
        iv_toaccount_all = findViewById(R.id.iv_toaccount_all);
        iv_toaccount_auto = findViewById(R.id.iv_toaccount_auto);
        iv_toaccount_hand = findViewById(R.id.iv_toaccount_hand);

        tv_reset = findViewById(R.id.tv_reset);
        tv_ok = findViewById(R.id.tv_ok);

        tv_date_start.setOnClickListener(onClickListener);
        tv_date_end.setOnClickListener(onClickListener);
        ll_type_all.setOnClickListener(onClickListener);
        ll_type_rent.setOnClickListener(onClickListener);
        ll_type_hy.setOnClickListener(onClickListener);
        ll_toaccount_all.setOnClickListener(onClickListener);
        ll_toaccount_auto.setOnClickListener(onClickListener);
        ll_toaccount_hand.setOnClickListener(onClickListener);
        tv_reset.setOnClickListener(onClickListener);
        tv_ok.setOnClickListener(onClickListener);
    }

    void initData() {
        if (selectDateInfo != null) {
            tv_date_start.setText(selectDateInfo.date_start);
            tv_date_end.setText(selectDateInfo.date_end);
            // With type 1 the choice block is hidden as INVISIBLE, so it keeps its space in the
            // layout; the indices are left as they were, and ok() does not copy them.
            if (selectDateInfo.type == 1) {
                ll_other.setVisibility(View.INVISIBLE);
            } else {
                this.checkedType(selectDateInfo.customerBillType);
                this.checkedToaccount(selectDateInfo.toaccountType);
            }
        }
    }


    /**
     * Clears all three bill-type options first and then highlights only the matching one, so
     * exactly one is marked for 0, 1 or 2. Any other index leaves none marked but is still stored;
     * for example checkedType(5) sets billTypeIndex to 5, which ok() would return.
     */
    void checkedType(int index) {
        billTypeIndex = index;
        ll_type_all.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_type_rent.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_type_hy.setBackgroundResource(R.drawable.wrap_round_date_select);
        iv_type_all.setVisibility(View.GONE);
        iv_type_rent.setVisibility(View.GONE);
        iv_type_hy.setVisibility(View.GONE);

        tv_type_all.setTextColor(getResources().getColor(R.color.state_color24));
        tv_type_rent.setTextColor(getResources().getColor(R.color.state_color24));
        tv_type_hy.setTextColor(getResources().getColor(R.color.state_color24));
        if (index == 0) {
            ll_type_all.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_type_all.setVisibility(View.VISIBLE);
            tv_type_all.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 1) {
            ll_type_rent.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_type_rent.setVisibility(View.VISIBLE);
            tv_type_rent.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 2) {
            ll_type_hy.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_type_hy.setVisibility(View.VISIBLE);
            tv_type_hy.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        }
    }

    /**
     * Same clear-then-highlight pattern as checkedType, applied to the to-account options; index 0
     * is "all", 1 "auto" and 2 "hand", as mapped in the click listener.
     */
    void checkedToaccount(int index) {
        toaccountIndex = index;
        ll_toaccount_all.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_toaccount_auto.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_toaccount_hand.setBackgroundResource(R.drawable.wrap_round_date_select);
        iv_toaccount_all.setVisibility(View.GONE);
        iv_toaccount_auto.setVisibility(View.GONE);
        iv_toaccount_hand.setVisibility(View.GONE);

        tv_toaccount_all.setTextColor(getResources().getColor(R.color.state_color24));
        tv_toaccount_auto.setTextColor(getResources().getColor(R.color.state_color24));
        tv_toaccount_hand.setTextColor(getResources().getColor(R.color.state_color24));
        if (index == 0) {
            ll_toaccount_all.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_toaccount_all.setVisibility(View.VISIBLE);
            tv_toaccount_all.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 1) {
            ll_toaccount_auto.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_toaccount_auto.setVisibility(View.VISIBLE);
            tv_toaccount_auto.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 2) {
            ll_toaccount_hand.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_toaccount_hand.setVisibility(View.VISIBLE);
            tv_toaccount_hand.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        }
    }


    /**
     * Shared by every clickable view set in initView, and dispatched by view id; each option row
     * passes its fixed index (0, 1 or 2) to the matching checked* method.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_date_start:
                    showDateDialog(tv_date_start);
                    break;
                case R.id.tv_date_end:
                    showDateDialog(tv_date_end);
                    break;
                case R.id.ll_type_all:
                    checkedType(0);
                    break;
                case R.id.ll_type_rent:
                    checkedType(1);
                    break;
                case R.id.ll_type_hy:
                    checkedType(2);
                    break;
                case R.id.ll_toaccount_all:
                    checkedToaccount(0);
                    break;
                case R.id.ll_toaccount_auto:
                    checkedToaccount(1);
                    break;
                case R.id.ll_toaccount_hand:
                    checkedToaccount(2);
                    break;
                case R.id.tv_reset:
                    reset();
                    break;
                case R.id.tv_ok:
                    ok();
                    break;
                default:
                    break;
            }
        }
    };

    void reset() {
        // Keeps the current type so a date-only filter stays date-only, but replaces the object
        // itself, so customerBillType and toaccountType fall back to int 0. initData then selects
        // index 0 in both groups. If no filter was passed in, type becomes 0 and the full choice
        // block is shown.
        selectDateInfo = getInitInfo(selectDateInfo != null ? selectDateInfo.type : 0);
        this.initData();
    }

    void ok() {
        // Reuses the filter received in the intent when there is one, so fields not edited here
        // travel back unchanged. Otherwise a new filter with type 0 is created, so the indices are
        // copied.
        SelectDateInfo selectDateInfo = this.selectDateInfo != null ? this.selectDateInfo : new SelectDateInfo();
        selectDateInfo.date_start = tv_date_start.getText().toString();
        selectDateInfo.date_end = tv_date_end.getText().toString();
        // Only type 0 copies the indices; for type 1 the filter keeps whatever bill and to-account
        // values it arrived with.
        if (selectDateInfo.type == 0) {
            selectDateInfo.customerBillType = this.billTypeIndex;
            selectDateInfo.toaccountType = this.toaccountIndex;
        }
        Intent intent = new Intent();
        // The same key that onCreate reads, so a caller can pass the returned filter straight back
        // in when it opens this screen again.
        intent.putExtra("selectDateInfo", selectDateInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Default filter: start and end both today. */
    public static SelectDateInfo getInitInfo(int type) {
        // Static, so callers can build the starting filter without this activity; customerBillType
        // and toaccountType stay at int 0, which means "all" in both groups.
        SelectDateInfo info = new SelectDateInfo();
        info.date_start = CalendarUtils.getCurrentDate();
        info.date_end = info.date_start;
        info.type = type;
        return info;
    }

    void showDateDialog(TextView tv) {
    }

    /**
     * Serializable so it can travel as an intent extra in both directions; the date fields hold
     * whatever text the two date TextViews show.
     */
    public static class SelectDateInfo implements Serializable {
        public int type = 0;   // 1: only the date range is selectable
        public String date_start;
        public String date_end;

        public int customerBillType;
        public int toaccountType;
    }

}
