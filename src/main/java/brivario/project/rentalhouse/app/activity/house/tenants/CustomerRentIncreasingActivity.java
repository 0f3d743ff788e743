/*
 * Shows and edits a tenant's rent adjustments (RentIP), starting from the original rent, check-in
 * date and list passed in the Intent, and returns the edited list as the "rentIPList" result. Each
 * adjustment becomes an inflated row in ll_content, paired with a ViewHolder in viewHolderList,
 * and the row's index is also kept as the tag on its date view; these three orders must stay in
 * step. A pending row (isRemind 1) shows its adjusted rent, and the next pending row uses that
 * shown figure as its base. Edits, direction changes and deletions therefore call changeMoney,
 * which renumbers and recomputes the rows from that point down. With "from" set to 1 the screen is
 * read-only.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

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
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 租客租金提醒页面
 *
 */
public class CustomerRentIncreasingActivity extends BaseActivity implements View.OnClickListener {

    TextView tv_customer_rent_original;
    LinearLayout ll_content;
    LinearLayout ll_add_increasing;

    // 页面来源 1查看
    int from = 0;
    // 租金
    double rent = 0;
    // 租客租金上涨
    List<RentIP> rentIPList = null;
    // 入住日期
    String rentDay = null;

    // item holder
    List<ViewHolder> viewHolderList = new ArrayList<>();

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rent_increasing);
        mContext = this;
        // The extras are read before initView and initData because initView hides the save and add
        // controls when from is 1, and initData shows rent and builds rows from the list.
        from = getIntent().getIntExtra("from", 0);
        rentDay = getIntent().getStringExtra("rentDay");
        rent = getIntent().getDoubleExtra("rent", 0);
        // A missing list leaves this null, and initData then shows only the original rent with no
        // rows.
        rentIPList = (List<RentIP>) getIntent().getSerializableExtra("rentIPList");
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    /**
     * 初始化头
     */
    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_customerinfo);
        tv_head_middle.setText(R.string.text_rent_increasing);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    void initView() {
        tv_customer_rent_original = findViewById(R.id.tv_customer_rent_original);
        ll_content = findViewById(R.id.ll_content);

        // 添加调整
        ll_add_increasing = findViewById(R.id.ll_add_increasing);
        ll_add_increasing.setOnClickListener(this);

        if (from == 1) {
            btn_head_right.setVisibility(View.GONE);
            ll_add_increasing.setVisibility(View.GONE);
        }

    }

    void initData() {

        tv_customer_rent_original.setText(AppUtils.doble2Str2(rent));
        if (rentIPList == null) {
            return;
        }
        // Rows are added with i as position, which equals the current size of viewHolderList each
        // time, so list index, tag and view order agree.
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
            // 保存
            case R.id.btn_head_right:
                save();
                break;
            // 添加调整
            case R.id.ll_add_increasing:
                RentIP r = new RentIP();
                r.setIsRemind(1);
                int size = viewHolderList.size();
                if (size == 0) {
                    r.setiPDate(CalendarUtils.addYear(rentDay, 1));
                    // The first row defaults to one year after check-in and a value of 10% of the
                    // original rent, e.g. rent 2000 gives 200; the positive value makes addItem
                    // pick the rise direction.
                    r.setiPMoney(rent * 0.1);
                } else {
                    // A later row takes the last row's date plus one year and copies its entered
                    // value, its unit and its direction.
                    r.setiPDate(CalendarUtils.addYear(viewHolderList.get(size - 1).tv_rent_time.getText().toString(), 1));
                    ViewHolder last = viewHolderList.get(size - 1);
                    double lastMoney = last.et_customer_changvalue.getDouble();
                    r.setIsScale(last.rentIP.getIsScale());
                    // The direction travels in the sign of iPMoney, because addItem sets isRise
                    // from that sign.
                    r.setiPMoney(last.rentIP.getIsRise() ? lastMoney : -lastMoney);
                }
                // size is the new row's index, since the row is appended at the end.
                addItem(r, size);
                break;
        }
    }

    /**
     * 添加item
     */
    void addItem(RentIP r, int position) {
        // holder
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rentIP = r;

        //加载ite的view
        View flightView = LayoutInflater.from(this).inflate(R.layout.item_customer_rent_increasing, null);
        TextView tv_change_type = flightView.findViewById(R.id.tv_change_type);
        TextView tv_raise_type = flightView.findViewById(R.id.tv_raise_type);
        RadioGroup rg_change_type = flightView.findViewById(R.id.rg_change_type);
        RadioGroup rg_raise_type = flightView.findViewById(R.id.rg_raise_type);

        TextView tv_title = flightView.findViewById(R.id.tv_title);
        TextView tv_status = flightView.findViewById(R.id.tv_status);
        TextView tv_percent = flightView.findViewById(R.id.tv_percent);
        ImageView iv_delete = flightView.findViewById(R.id.iv_delete);

        LinearLayout ll_rent_time = flightView.findViewById(R.id.ll_rent_time);
        TextView tv_rent_time = flightView.findViewById(R.id.tv_rent_time);
        ImageView iv_arrow = flightView.findViewById(R.id.iv_arrow);
        DecimalLimit2EditText et_customer_changvalue = flightView.findViewById(R.id.et_customer_changvalue);
        TextView tv_rent = flightView.findViewById(R.id.tv_rent);

        // The tag set on tv_rent_time below holds the row's current index; every listener reads
        // the tag rather than position, so it still finds its row after earlier rows are deleted.
        viewHolder.tv_title = tv_title;
        viewHolder.tv_rent_time = tv_rent_time;
        // 设置下标
        viewHolder.tv_rent_time.setTag(position);
        viewHolder.et_customer_changvalue = et_customer_changvalue;
        viewHolder.rg_change_type = rg_change_type;
        viewHolder.rg_raise_type = rg_raise_type;
        viewHolder.tv_rent = tv_rent;
        // The holder is appended before the rent is computed; the position - 1 lookups rely on
        // position being its index in viewHolderList.
        viewHolderList.add(viewHolder);

        // 设置租客租金上涨日期
        tv_rent_time.setText(r.getiPDate());
        // 设置租客租金上涨值
        et_customer_changvalue.setText(AppUtils.doble2Str2(Math.abs(r.getiPMoney())));

        // 是否上涨
        r.setIsRise(r.getiPMoney() >= 0);
        // The radio groups are checked before their listeners are attached further down, and the
        // value text is set before the TextWatcher is added, so this initial state does not
        // trigger changeMoney. isScale 0 selects amount; any other value selects scale.
        rg_change_type.check(r.getIsRise() ? R.id.rb_rise : R.id.rb_reduce);
        rg_raise_type.check(r.getIsScale() == 0 ? R.id.rb_money : R.id.rb_scale);
        // The plain-text direction and unit labels stay empty for pending rows and are filled only
        // for locked rows.
        tv_change_type.setText("");
        tv_raise_type.setText("");

        if (r.getIsRemind() == 1) {
            // 待调整
            tv_status.setText("待调整");
            tv_status.setTextColor(getResources().getColor(R.color.text_money_color));
            // The base is the original rent for the first row, or when the previous row is not
            // pending; otherwise it is the adjusted rent shown on the previous row, parsed back by
            // getRent.
            double rentForMer = 0;
            if (position == 0) {
                rentForMer = rent;
            } else {
                if (viewHolderList.get(position - 1).rentIP.getIsRemind() == 1) {
                    rentForMer = getRent(viewHolderList.get(position - 1));
                } else {
                    rentForMer = rent;
                }
            }
            double ip = Math.abs(r.getiPMoney());
            if (r.getIsScale() == 1) {
                // A scale value is a percentage of the base: with base 2000 and value 5, ip
                // becomes 100 and a rise shows 2100.
                ip = ip / 100 * rentForMer;
            }
            double ipPrice = 0;
            if (viewHolder.rentIP.getIsRise()) {
                ipPrice = rentForMer + ip;
            } else {
                ipPrice = rentForMer - ip;
            }
            // getRent later strips the first three characters of this text, so the prefix and
            // number must keep this form.
            tv_rent.setText("调整为" + AppUtils.doble2Str2(ipPrice));
            // 日期限制选择
            ll_rent_time.setOnClickListener(v -> showDateDialog(tv_rent_time));

            // Changing direction (and below, the unit) updates the RentIP, then recomputes this
            // row and the pending rows after it from the index in the tag.
            rg_change_type.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_rise) {
                    viewHolder.rentIP.setIsRise(true);
                } else {
                    viewHolder.rentIP.setIsRise(false);
                }
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
            // 调整方式
            rg_raise_type.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_money) {
                    viewHolder.rentIP.setIsScale(0);
                } else {
                    viewHolder.rentIP.setIsScale(1);
                }
                changeMoney(Integer.parseInt(tv_rent_time.getTag().toString()));
            });
        } else if (r.getIsRemind() == 2) {
            // 已调整
            tv_status.setText("已调整");
            tv_status.setTextColor(getResources().getColor(R.color.color_complete));
            tv_rent.setText("调整为" + AppUtils.doble2Str2(r.getRent()));
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            et_customer_changvalue.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(r.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(r.getIsScale() == 0 ? "按金额" : "按比例");
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
        } else {
            // 未调整
            tv_status.setText("");
            tv_status.setTextColor(getResources().getColor(R.color.GrayLight2));
            tv_status.setText("未调整");
            tv_rent.setText("未调整");
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            et_customer_changvalue.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(r.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(r.getIsScale() == 0 ? "按金额" : "按比例");
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
        }

        // 设置标题
        tv_title.setText("租金调整提醒" + (position + 1));
        // 删除事件
        iv_delete.setOnClickListener(v -> new CustomDialog.Builder(CustomerRentIncreasingActivity.this)
                .setTitle(R.string.dlg_title_cancel).setMessage(R.string.text_delete_increasing)
                .setNegativeButton(R.string.dlg_bt_cancel, null)
                .setPositiveButton(R.string.dlg_bt_confirm,
                        (dialog, which) -> {
                            // The view leaves ll_content and the holder leaves viewHolderList at
                            // the tag's index, keeping both in the same order.
                            ll_content.removeView(flightView);
                            delete(Integer.parseInt(tv_rent_time.getTag().toString()));
                        })
                .create().show());

        et_customer_changvalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // 修改调整值后重新计算调整后的租金
            @Override
            public void afterTextChanged(Editable s) {
                int topIndex = Integer.parseInt(tv_rent_time.getTag().toString());
                changeMoney(topIndex);
            }
        });

        // 加载item
        ll_content.addView(flightView);
        // Read-only mode overrides the settings above for every row: no date picker or delete, a
        // disabled value, and text labels instead of the radio groups.
        if (from == 1) {
            ll_rent_time.setOnClickListener(null);
            iv_delete.setVisibility(View.GONE);
            tv_rent_time.setTextColor(getResources().getColor(R.color.GrayDark));
            iv_arrow.setVisibility(View.GONE);
            et_customer_changvalue.setEnabled(false);
            et_customer_changvalue.setTextColor(getResources().getColor(R.color.GrayDark));
            if (r.getIsScale() == 1) {
                tv_percent.setVisibility(View.VISIBLE);
            }
            rg_change_type.setVisibility(View.GONE);
            rg_raise_type.setVisibility(View.GONE);
            tv_change_type.setText(r.getiPMoney() >= 0 ? "涨租" : "降租");
            tv_raise_type.setText(r.getIsScale() == 0 ? "按金额" : "按比例");
            tv_status.setVisibility(View.VISIBLE);
        }
    }

    /*
    改变调整金额
     */
    void changeMoney(int position) {
        // 改变当前金额
        ViewHolder viewHolder = viewHolderList.get(position);
        // Title and tag are rewritten because a deletion shifts indexes, so this row may sit at a
        // new position.
        viewHolder.tv_title.setText("租金调整提醒" + (position + 1));
        viewHolder.tv_rent_time.setTag(position);
        double rent = 0;
        // 遇到非待调整的提醒后，后续提醒不再重新计算
        boolean remind = viewHolder.rentIP.getIsRemind() == 1;
        if (remind) {
            if (position == 0) {
                rent = this.rent;
            } else {
                if (viewHolderList.get(position - 1).rentIP.getIsRemind() == 1) {
                    rent = getRent(viewHolderList.get(position - 1));
                } else {
                    rent = this.rent;
                }
            }
            // Unlike addItem, the value is read from the edit field, so unsaved edits count;
            // direction and unit come from the RentIP, which the radio listeners keep current.
            double ip = viewHolder.et_customer_changvalue.getDouble();
            if (viewHolder.rentIP.getIsScale() == 1) {
                ip = rent * ip / 100;
            }
            double ipPrice = 0;
            if (viewHolder.rentIP.getIsRise()) {
                ipPrice = rent + ip;
            } else {
                ipPrice = rent - ip;
            }
            viewHolder.tv_rent.setText("调整为" + AppUtils.doble2Str2(ipPrice));

            // The last row has no followers to update.
            if (position == viewHolderList.size() - 1) {
                return;
            } else {
                rent = ipPrice;
            }
        }
        // 改变
        int index = position + 1;
        // Later rows chain from rent, each using the previous adjusted figure as its base; e.g.
        // base 2000 with rows +100 and +5% gives 2100, then 2205.
        for (; index < viewHolderList.size(); index++) {
            viewHolder = viewHolderList.get(index);
            viewHolder.tv_rent_time.setTag(index);
            viewHolder.tv_title.setText("租金调整提醒" + (index + 1));
            // The first non-pending row switches recalculation off for the rest of the list, while
            // renumbering continues.
            if (!(viewHolder.rentIP.getIsRemind() == 1)) {
                remind = false;
            }
            if (!remind) {
                continue;
            }
            double ip = viewHolder.et_customer_changvalue.getDouble();
            if (viewHolder.rentIP.getIsScale() == 1) {
                ip = rent * ip / 100;
            }
            double ipPrice = 0;
            if (viewHolder.rentIP.getIsRise()) {
                ipPrice = rent + ip;
            } else {
                ipPrice = rent - ip;
            }
            viewHolder.tv_rent.setText("调整为" + AppUtils.doble2Str2(ipPrice));
            rent = ipPrice;
        }
    }

    void delete(int position) {
        viewHolderList.remove(position);
        // After removal this holds when the deleted row was last, or when the list is now empty,
        // so nothing needs renumbering.
        if (position - 1 == viewHolderList.size() - 1) {
            return;
        }
        // changeMoney at the same index now starts with the row that followed the deleted one,
        // recomputing it against its new predecessor and renumbering the rest.
        changeMoney(position);
    }

    void showDateDialog(TextView tv_rent_time) {
        String preDateStr = null;
        String nextDateStr = null;
        int position = Integer.parseInt(tv_rent_time.getTag().toString());
        // 第一条是否多余 有值 说明多余一条
        if (position < viewHolderList.size() - 1) {
            // A row with a successor may go up to the day before the successor's date; the last
            // row gets no upper bound (null).
            nextDateStr = viewHolderList.get(position + 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(nextDateStr)) {
                nextDateStr = CalendarUtils.addDay(nextDateStr, -1);
            }
        }
        // The earliest allowed date is check-in for the first row, otherwise the day after the
        // previous row's date.
        String minDateStr = rentDay;
        if (position != 0) {
            minDateStr = viewHolderList.get(position - 1).tv_rent_time.getText().toString();
            if (!StringUtils.isEmpty(minDateStr)) {
                minDateStr = CalendarUtils.addDay(minDateStr, 1);
            }
        }
        DialogUtils.showDataDialog(mContext, tv_rent_time, R.string.text_raise_rent_time, 0, minDateStr, nextDateStr, null);
    }

    void save() {
        // Repeated quick taps are ignored through AppUtils.isFastDoubleClick.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        List<RentIP> rentIPList = new ArrayList<>();
        for (int i = 0; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            String dateTemp = viewHolder.tv_rent_time.getText().toString();
            double money = viewHolder.et_customer_changvalue.getDouble();
            // The adjusted rent is parsed from each row's shown text, not recomputed.
            double rent = getRent(viewHolder);
            // A negative adjusted rent stops the save with a dialog naming the 1-based row;
            // earlier rows already have their RentIP updated, but no result is returned.
            if (rent < 0) {
                DialogUtils.showTipDialog(mContext, "操作确认",
                        "租金调整设置" + (i + 1) + "会导致租金为负数,请重新设置租金调整",
                        R.string.text_return_upd, null);
                return;
            }
            viewHolder.rentIP.setiPDate(dateTemp);
            // The direction is stored in the sign again, matching how addItem reads it back.
            viewHolder.rentIP.setiPMoney(viewHolder.rentIP.getIsRise() ? money : -money);
            viewHolder.rentIP.setRent(rent);
            rentIPList.add(viewHolder.rentIP);
        }
        Intent intent = new Intent();
        // Cast to ArrayList so the list can travel as a Serializable extra; it holds the rows' own
        // RentIP objects.
        intent.putExtra("rentIPList", (ArrayList<RentIP>) rentIPList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    // item
    class ViewHolder {
        /**
         * One row: its RentIP model and the views that changeMoney, showDateDialog and save read
         * back.
         */
        RentIP rentIP;
        TextView tv_title;
        TextView tv_rent_time;
        DecimalLimit2EditText et_customer_changvalue;
        RadioGroup rg_change_type;
        RadioGroup rg_raise_type;
        TextView tv_rent;
    }

    private double getRent(ViewHolder viewHolder) {
        // substring(3) drops the three-character "调整为" prefix before parsing the number.
        return AppUtils.str2Float2(viewHolder.tv_rent.getText().toString().substring(3));
    }

}
