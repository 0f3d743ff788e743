/*
 * Lets the owner view and edit a list of scheduled rent adjustments for a rental. It starts from
 * the original rent, the rent start date and any existing OwnerRentIP entries passed in the
 * launching Intent. Each entry becomes an inflated row in ll_content with a matching ViewHolder in
 * viewHolderList, and the row's index is stored as the tag of its date TextView. A pending row
 * computes its new rent from the previous pending row's displayed result, so edits, toggles and
 * deletions call changeMoney to recompute the rows that follow. Saving parses each row's displayed
 * rent back into its entry and returns the list as the activity result, and with from equal to 1
 * the screen is read-only.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class OwnerRentIncreasingActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    LinearLayout ll_content;

    LinearLayout ll_add_increasing;

    /**
     * When 1, the screen is read-only: initView hides the save and add controls, and the end of
     * addItem locks every row.
     */
    int from = 0;

    /**
     * Original rent; it is the base for the first row and for any pending row that follows a
     * non-pending one.
     */
    double rent = 0;

    List<OwnerRentIP> rentIPList = null;

    /**
     * Start date: the first newly added row is dated one year after it, and it is the date handed
     * to the dialog for the first row.
     */
    String rentDay = null;

    /**
     * One holder per row view, in display order; a holder's list index must equal the Integer tag
     * on its tv_rent_time, because the listeners read that tag to find their row.
     */
    List<ViewHolder> viewHolderList = new ArrayList<>();

    TextView tv_customer_rent_original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rent_increasing);
        mContext = this;
        // Missing extras fall back to 0 or null; a null list leaves only the original rent shown.
        from = getIntent().getIntExtra("from", 0);
        rentDay = getIntent().getStringExtra("rentDay");
        rent = getIntent().getDoubleExtra("rent", 0);
        rentIPList = (List<OwnerRentIP>) getIntent().getSerializableExtra("rentIPList");
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_rent_increasing);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void initView() {
        tv_customer_rent_original = findViewById(R.id.tv_customer_rent_original);
        ll_content = findViewById(R.id.ll_content);
        ll_add_increasing = findViewById(R.id.ll_add_increasing);
        ll_add_increasing.setOnClickListener(this);
        if (from == 1) {
            btn_head_right.setVisibility(View.GONE);
            ll_add_increasing.setVisibility(View.GONE);
        }
    }

    void initData() {
        tv_customer_rent_original.setText(AppUtils.doble2Str2(rent));
        if (rentIPList == null) return;
        for (int i = 0; i < rentIPList.size(); i++) {
            addItem(rentIPList.get(i), i);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                save();
                break;

            case R.id.ll_add_increasing:
                OwnerRentIP rentIP = new OwnerRentIP();
                rentIP.setIsRemind(1);

                // size is the index the new row will take.
                int size = viewHolderList.size();
                if (size == 0) {
                    // The first row added defaults to a 10% rise one year after rentDay; for
                    // example, rent 2000 gives an amount of 200.
                    rentIP.setiPDate(CalendarUtils.addYear(rentDay, 1));
                    rentIP.setiPMoney(rent * 0.1);
                } else {
                    // Later rows are dated one year after the last row, read from its displayed
                    // date so a date picked in the dialog is used.
                    rentIP.setiPDate(CalendarUtils.addYear(viewHolderList.get(size - 1).tv_rent_time.getText().toString(), 1));
                    ViewHolder last = viewHolderList.get(size - 1);
                    double lastMoney = last.et_customer_changvalue.getDouble();
                    rentIP.setIsScale(last.rentIP.getIsScale());
                    // The last row's entered amount is copied with its direction as the sign,
                    // because addItem derives isRise from the sign; a 5 percent reduction on the
                    // last row yields a new entry of -5 with the same scale flag.
                    rentIP.setiPMoney(last.rentIP.getIsRise() ? lastMoney : -lastMoney);
                }
                addItem(rentIP, size);
                break;
        }
    }


    /**
     * Builds and appends one row for rentIP; state must be the index the row gets in
     * viewHolderList, because it is stored as the tag used by every later lookup and shown in the
     * title as state + 1.
     */
    void addItem(OwnerRentIP rentIP, int state) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rentIP = rentIP;

        View view = LayoutInflater.from(this).inflate(R.layout.item_customer_rent_increasing, null);

        TextView tv_change_type = view.findViewById(R.id.tv_change_type);
        RadioGroup rg_change_type = view.findViewById(R.id.rg_change_type);
        RadioGroup rg_raise_type = view.findViewById(R.id.rg_raise_type);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_status = view.findViewById(R.id.tv_status);
        TextView tv_raise_type = view.findViewById(R.id.tv_raise_type);
        TextView tv_percent = view.findViewById(R.id.tv_percent);
        ImageView iv_delete = view.findViewById(R.id.iv_delete);
        LinearLayout ll_rent_time = view.findViewById(R.id.ll_rent_time);
        TextView tv_rent_time = view.findViewById(R.id.tv_rent_time);
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        DecimalLimit2EditText et_customer_changvalue = view.findViewById(R.id.et_customer_changvalue);
        TextView tv_rent = view.findViewById(R.id.tv_rent);

        viewHolder.tv_title = tv_title;
        viewHolder.tv_rent_time = tv_rent_time;
        viewHolder.tv_rent_time.setTag(state);
        viewHolder.et_customer_changvalue = et_customer_changvalue;
        viewHolder.rg_change_type = rg_change_type;
        viewHolder.rg_raise_type = rg_raise_type;
        viewHolder.tv_rent = tv_rent;

        // Added before any calculation so that changeMoney calls from this row's listeners find it
        // at index state.
        viewHolderList.add(viewHolder);


        tv_rent_time.setText(rentIP.getiPDate());

        // Only the magnitude goes in the edit box; the direction goes to the rise/reduce radio
        // group.
        et_customer_changvalue.setText(AppUtils.doble2Str2(Math.abs(rentIP.getiPMoney())));

        // A zero amount counts as a rise.
        rentIP.setIsRise(rentIP.getiPMoney() >= 0);
        rg_change_type.check(rentIP.getIsRise() ? R.id.rb_rise : R.id.rb_reduce);
        // Both groups are checked before their listeners are attached below, so this initial state
        // does not trigger changeMoney.
        rg_raise_type.check(rentIP.getIsScale() == 0 ? R.id.rb_money : R.id.rb_scale);

        tv_change_type.setText("");
        tv_raise_type.setText("");

        //待调整
        if (rentIP.getIsRemind() == 1) {
            tv_status.setText("待调整");
            tv_status.setTextColor(getResources().getColor(R.color.text_money_color));

            // Base rent: the original rent for the first row, the previous row's displayed result
            // if that row is also pending, and otherwise the original rent again.
            double rent = 0;
            if (state == 0) {
                rent = this.rent;
            } else {
                if (viewHolderList.get(state - 1).rentIP.getIsRemind() == 1) {
                    rent = getRent(viewHolderList.get(state - 1));
                } else {
                    rent = this.rent;
                }
            }
            double value = Math.abs(rentIP.getiPMoney());
            if (rentIP.getIsScale() == 1) {
                // For percentage rows the amount is a percent of the base; for example, base 1050
                // and 10 gives 105, so a rise shows 1155.
                value = value / 100 * rent;
            }
            tv_rent.setText("调整为" + AppUtils.doble2Str2(viewHolder.rentIP.getIsRise() ? rent + value : rent - value));

            ll_rent_time.setOnClickListener(v -> {
                showDateDialog(tv_rent_time);
            });
            rg_change_type.setOnCheckedChangeListener((v, i) -> {
                if (i == R.id.rb_rise) {
                    viewHolder.rentIP.setIsRise(true);
                } else {
                    viewHolder.rentIP.setIsRise(false);
                }
                // The tag is read instead of the captured state because deletions shift row
                // indices.
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
            rg_raise_type.setOnCheckedChangeListener((v, i) -> {
                if (i == R.id.rb_money) {
                    viewHolder.rentIP.setIsScale(0);
                } else {
                    viewHolder.rentIP.setIsScale(1);
                }
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
        } else if (rentIP.getIsRemind() == 2) {
            tv_status.setText("已调整");
            tv_status.setTextColor(getResources().getColor(R.color.color_complete));
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            et_customer_changvalue.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(rentIP.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(rentIP.getIsScale() == 0 ? "按金额" : "按比例");
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            // Settled rows show the rent stored on the entry rather than a computed one.
            tv_rent.setText("调整为" + AppUtils.doble2Str2(rentIP.getRent()));
        } else {
            tv_status.setText("");
            tv_status.setTextColor(getResources().getColor(R.color.GrayLight2));
            tv_status.setText("未调整");

            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            et_customer_changvalue.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(rentIP.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(rentIP.getIsScale() == 0 ? "按金额" : "按比例");
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            tv_rent.setText("调整为" + AppUtils.doble2Str2(rentIP.getRent()));
        }

        tv_title.setText("租金调整提醒" + (state + 1));
        iv_delete.setOnClickListener((v) -> {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.dlg_title_cancel)
                    .setMessage(R.string.text_delete_increasing)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                        // The view is removed first, then delete uses the row's current tag to
                        // drop its holder and re-index the rest.
                        ll_content.removeView(view);
                        delete(Integer.parseInt(tv_rent_time.getTag().toString()));
                    }).create().show();

        });
        // Attached after the initial setText, so filling the row does not recompute; each later
        // edit recalculates this row and the ones after it.
        et_customer_changvalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int iState = Integer.parseInt(tv_rent_time.getTag().toString());
                changeMoney(iState);
            }
        });

        ll_content.addView(view);
        // Read-only mode overrides the state-specific setup above, and the percent sign is shown
        // only here, for scale rows.
        if (from == 1) {
            ll_rent_time.setOnClickListener(null);
            iv_delete.setVisibility(View.GONE);
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            iv_arrow.setVisibility(View.GONE);
            et_customer_changvalue.setEnabled(false);
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            if (rentIP.getIsScale() == 1) {
                tv_percent.setVisibility(View.VISIBLE);
            }
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(rentIP.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(rentIP.getIsScale() == 0 ? "按金额" : "按比例");

            tv_status.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Recomputes the row at index state and every row after it, and rewrites their titles and tags
     * so indices stay consecutive after a deletion. Example: rent 1000 with row 0 pending a 5
     * percent rise gives 1050, and row 1 pending a reduction of 100 then gives 950 from that
     * running rent.
     */
    void changeMoney(int state) {
        ViewHolder viewHolder = viewHolderList.get(state);
        TextView tv_title = viewHolder.tv_title;
        tv_title.setText("租金调整提醒" + (state + 1));
        viewHolder.tv_rent_time.setTag(state);

        int isRemind = viewHolder.rentIP.getIsRemind();
        double rent = 0;
        double value = 0;
        // If the starting row is not pending, isRemind stays non-1, so later rows are only
        // re-indexed and not recalculated.
        if (isRemind == 1) {
            if (state == 0) {
                rent = this.rent;
            } else {
                if (viewHolderList.get(state - 1).rentIP.getIsRemind() == 1) {
                    rent = getRent(viewHolderList.get(state - 1));
                } else {
                    rent = this.rent;
                }
            }
            // Unlike addItem, the amount comes from the edit box, so unsaved typing counts.
            value = viewHolder.et_customer_changvalue.getDouble();
            if (viewHolder.rentIP.getIsScale() == 1) {
                value = (value * rent) / 100;
            }
            rent = viewHolder.rentIP.getIsRise() ? rent + value : rent - value;
            viewHolder.tv_rent.setText("调整为" + AppUtils.doble2Str2(rent));
        }
        if (state == viewHolderList.size() - 1) return;
        // rent carries the running result from one row to the next.
        for (int i = state + 1; i < viewHolderList.size(); i++) {
            ViewHolder model = viewHolderList.get(i);
            model.tv_rent_time.setTag(i);
            TextView title = model.tv_title;
            title.setText("租金调整提醒" + (i + 1));
            // stop recalculating once an item that is no longer pending is reached
            if (model.rentIP.getIsRemind() != 1) {
                isRemind = 2;
            }
            if (isRemind == 1) {
                value = model.et_customer_changvalue.getDouble();
                if (model.rentIP.getIsScale() == 1) {
                    value = (value * rent) / 100;
                }
                rent = model.rentIP.getIsRise() ? rent + value : rent - value;
                model.tv_rent.setText("调整为" + AppUtils.doble2Str2(rent));
            }
        }
    }

    /**
     * Drops the holder at state; if it was the last one nothing follows, otherwise
     * changeMoney(state) re-tags, retitles and recomputes from the row that moved into that index.
     * For example, deleting index 1 of 3 leaves 2 holders, and the former index 2 becomes index 1.
     */
    void delete(int state) {
        viewHolderList.remove(state);
        // After removal, state - 1 equals size - 1 only when state equals the new size, which
        // means the removed row was the last.
        if (state - 1 == viewHolderList.size() - 1) return;
        changeMoney(state);
    }

    /**
     * Finds the row that owns tv through its tag and hands the dialog date values taken from the
     * neighbouring rows.
     */
    void showDateDialog(TextView tv) {
        int position = Integer.parseInt(tv.getTag().toString());
        String supend = null;
        // Every row except the last passes the day before the next row's date; the last row passes
        // null here.
        if (position < viewHolderList.size() - 1) {
            supend = viewHolderList.get(position + 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(supend)) {
                supend = CalendarUtils.addDay(supend, -1);
            }
        }
        // The first row passes rentDay; other rows pass the day after the previous row's date.
        String infend = rentDay;
        if (position != 0) {
            infend = viewHolderList.get(position - 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(infend)) {
                infend = CalendarUtils.addDay(infend, 1);
            }
        }
        DialogUtils.showDataDialog(mContext, tv, R.string.text_raise_rent_time, 0, infend, supend, null);
    }


    /**
     * Writes each row back into its entry and returns the list with RESULT_OK, stopping with a tip
     * dialog and no result if any row's rent is negative.
     */
    void save() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        List<OwnerRentIP> rentIPList = new ArrayList<>();
        for (int i = 0; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            String rentTime = viewHolder.tv_rent_time.getText().toString();
            double money = viewHolder.et_customer_changvalue.getDouble();
            // The rent is parsed from the displayed text, so it reflects the latest addItem or
            // changeMoney calculation.
            double rent = getRent(viewHolder);
            if (rent < 0) {
                DialogUtils.showTipDialog(mContext, "操作确认", "租金调整设置" + (i + 1) + "会导致租金为负数,请重新设置租金调整", R.string.text_return_upd, null);
                // Entries updated in earlier iterations keep their new values, but no result is
                // set and the activity stays open.
                return;
            }
            viewHolder.rentIP.setiPDate(rentTime);
            // The amount is stored signed again, matching how addItem derives the direction.
            viewHolder.rentIP.setiPMoney(viewHolder.rentIP.getIsRise() ? money : -money);
            viewHolder.rentIP.setRent(rent);
            rentIPList.add(viewHolder.rentIP);
        }
        Intent intent = new Intent();
        intent.putExtra("rentIPList", (ArrayList<OwnerRentIP>) rentIPList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Views of one row plus its entry; its position in viewHolderList is the row index.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_rent_time;
        DecimalLimit2EditText et_customer_changvalue;
        OwnerRentIP rentIP;
        RadioGroup rg_change_type;
        RadioGroup rg_raise_type;
        TextView tv_rent;
    }

    /**
     * Reads a row's result back from tv_rent by dropping the three-character prefix "调整为" that
     * every assignment to tv_rent in this class puts before the number.
     */
    private double getRent(ViewHolder viewHolder) {
        String sRent = viewHolder.tv_rent.getText().toString();
        sRent = sRent.substring(3);
        return AppUtils.str2Float2(sRent);
    }

}
