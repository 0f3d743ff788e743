/*
 * Shows the details of one online-rent bill snapshot, chosen by the "billSnapId" intent extra.
 * onCreate binds the header and views first, and only then calls loadData. loadData fetches the
 * snapshot on a worker thread and fills every text view in a runnable posted to the UI thread,
 * which needs those views already found. Opening the screen also records a usage log entry. The
 * check-detail row opens BillSnapDetailActivity for the loaded snapshot, but only once the
 * background load has set billSnap.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BillSnap;

/**
 * 在线收租详细
 */
public class OlRentsDetialActivity extends BaseActivity {

  private TextView tv_rent_date;
  private TextView tv_about_house;
  private TextView tv_bill_state;
  private TextView tv_real_money;
  private TextView tv_bill_money;
  private TextView tv_bill_fee;
  private TextView tv_pay_type;
  private TextView tv_pay_date;
  private TextView tv_order_num;
  private TextView tv_bank_name;


  /**
   * Shared between threads: assigned by the loadData worker and read by the posted UI runnable and
   * the click handler.
   */
  private BillSnap billSnap;
  private Context mContext = this;

  /**
   * Stays 0 when the starting intent carries no "billSnapId" extra.
   */
  private int billSnapId = 0;
  private LinearLayout ll_check_detail;
  private String[] status;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_online_rents_detail);

    billSnapId = getIntent().getIntExtra("billSnapId", 0);

    // Must come before loadData, since the UI runnable it posts writes straight into the views
    // bound here.
    initHead();
    initView();
    loadData();

    status = getResources().getStringArray(R.array.snap_bill_stauts);

    //用户日志统计
    OperationLogApi.AddLog("在线收租 - 查看交易详情", null);

  }

  @Override
  public void initHead() {
    super.initHead();
    tv_head_middle.setText(R.string.text_rents_online_detail_title);
    ll_head_left.setOnClickListener(onClickListener);
    btn_head_right.setVisibility(View.GONE);
  }

  private void initView() {
    tv_rent_date = (TextView) findViewById(R.id.tv_rent_date);
    tv_about_house = (TextView) findViewById(R.id.tv_about_house);
    tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
    tv_real_money = (TextView) findViewById(R.id.tv_real_money);
    tv_bill_money = (TextView) findViewById(R.id.tv_bill_money);
    tv_bill_fee = (TextView) findViewById(R.id.tv_bill_fee);
    tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
    tv_pay_date = (TextView) findViewById(R.id.tv_pay_date);
    tv_order_num = (TextView) findViewById(R.id.tv_order_num);
    tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);

    ll_check_detail = (LinearLayout) findViewById(R.id.ll_check_detail);

    ll_check_detail.setOnClickListener(onClickListener);
  }

  private void loadData() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {

        billSnap = OlineRentsDao.getBillSnapsById(billSnapId);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Joins house, room and tenant with hyphens, e.g. "HouseA-101-Tenant".
            tv_about_house.setText(
                billSnap.getHouseName() + "-" + billSnap.getRoomName() + "-" + billSnap
                    .getTenantName());
            String tempBill = "";

            // The clean-bill type takes precedence over the category. For other types the category
            // picks the label, and an unmatched category leaves tempBill empty.
            if (billSnap.getBillType() == BillSnap.cleanBill_type) {
              tempBill = getString(R.string.title_activity_clear_bill);
            } else {
              switch (billSnap.getBillCategory()) {
                case BillSnap.billCategory_blend:
                  tempBill = getString(R.string.title_activity_bill_list);//月租单
                  break;
                case BillSnap.billCategory_rent:
                  tempBill = getString(R.string.title_activity_rent_bill);//租金单
                  break;
                case BillSnap.billCategory_hydropower:
                  tempBill = getString(R.string.title_activity_hydropower_bill);//水电费用单
                  break;
              }
            }

            // Rent day, a space, then the bill label; with an empty label the text ends in a bare
            // trailing space.
            tv_rent_date.setText(billSnap.getRentDay() + " " + tempBill);
            tv_bill_state.setText(Config.getSnapBillStatus(billSnap.getStatus()));
            // Settlement money goes into the bill-money view and the total into the real-money
            // view, each formatted by the same AppUtils helper.
            tv_bill_money.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
            tv_real_money.setText(AppUtils.doble2StrByNewFlot(billSnap.getTotalMeoney()));
            tv_bill_fee.setText(AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
            tv_order_num.setText(billSnap.getPayOrderNumber());
            // Bank name followed by its code in parentheses, e.g. "Bank(001)".
            tv_bank_name.setText(billSnap.getBankName() + "(" + billSnap.getBankCode() + ")");
            // Status 3 labels the row as pay time and shows payDate. Any other status labels it as
            // to-account time and shows settlementTime instead.
            if (billSnap.getStatus() == 3) {
              tv_pay_type.setText(R.string.text_rents_online_pay_time);
              tv_pay_date.setText(billSnap.getPayDate());
            } else {
              tv_pay_type.setText(R.string.text_rents_online_to_account_time);
              tv_pay_date.setText(billSnap.getSettlementTime());
            }

          }
        });
      }
    });

    thread.start();

  }

  View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ll_head_left:
          finish();
          break;
        case R.id.ll_check_detail:
          // billSnap is null until the background load assigns it, so taps that arrive before then
          // are ignored.
          if (billSnap == null) {
            break;
          }
          Intent intent = new Intent(mContext, BillSnapDetailActivity.class);
          // Passes the id taken from the loaded snapshot rather than the billSnapId received in
          // the intent.
          intent.putExtra("billSnapId", billSnap.getBillSnapId());
          startActivity(intent);
          break;
      }
    }
  };

}
