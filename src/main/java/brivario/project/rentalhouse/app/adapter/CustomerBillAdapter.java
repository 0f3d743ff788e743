/*
 * Renders a mixed list of Bill and AccountBook entries, both BillAndAbook, in one row layout.
 * convert branches on the runtime type. A Bill row shows its type, category, send and payment
 * icons and a due-date hint. Any other entry is cast to AccountBook and shows its title, money and
 * due hint, with most icons hidden. Hint wording comes from format strings read once in the
 * constructor, and the isHis flag replaces unpaid hints and hides the to-account button. Taps on
 * the row, the to-account button and the delete button all go to one ItemViewClick callback, which
 * tells them apart by the view.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class CustomerBillAdapter extends BaseQuickAdapter<BillAndAbook, com.chad.library.adapter.base.BaseViewHolder> {

	private Context mContext = null;
	private List<BillAndAbook> list = null;

	/**
	 * When true, unpaid rows show the not-received text instead of a countdown, and the to-account
	 * button is hidden.
	 */
	private boolean isHis;

	ItemViewClick itemViewClick;

	/**
	 * Format patterns: depictFormat and depictFormat_hy take the days until due, depictFormat1 the
	 * days overdue, depictFormat2 the to-account date, and depictFormat3 the to-account date of a
	 * cleanBill_type bill.
	 */
	String depictFormat = null;
	String depictFormat_hy = null;
	String depictFormat1 = null;
	String depictFormat2 = null;
	String depictFormat3 = null;

	public CustomerBillAdapter(Context context, List<BillAndAbook> list, boolean isHis) {
		super(R.layout.item_bill,list);
		this.mContext = context;
		this.list = list;

		this.isHis = isHis;
		depictFormat = context.getResources().getString(R.string.text_bill_hint_before);
		depictFormat_hy = context.getResources().getString(R.string.text_bill_hint_before_hy);
		depictFormat1 = context.getResources().getString(R.string.text_bill_hint_after);
		depictFormat2 = context.getResources().getString(R.string.text_bill_hint_toAccount_date);
		depictFormat3 = context.getResources().getString(R.string.text_bill_hint_clean_date);

	}

	@Override
	protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, BillAndAbook billAndAbook) {
		if(billAndAbook instanceof Bill){
			Bill bill = (Bill)billAndAbook;
			TextView tvBillName = helper.getView(R.id.tv_item_name);
			TextView tvHint = helper.getView(R.id.tv_item_hint);
			TextView tvCategory = helper.getView(R.id.tv_item_category);
			ImageView ivAccount = helper.getView(R.id.iv_toAccount_big);
			// Rows are recycled, so the large stamp is hidden first and shown again only for
			// received entries.
			ivAccount.setVisibility(View.INVISIBLE);

			helper.setVisible(R.id.iv_online_pay,bill.isPay == 1);
			helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMeoney()));

			// A cleanBill_type bill gets a fixed title and no category tag. Its hint is the
			// to-account date in grey, or a red not-cleared label.
			if (bill.getBillType() == Bill.cleanBill_type) {
				tvBillName.setText(mContext.getResources().getString(R.string.title_activity_clear_bill));
				tvCategory.setVisibility(View.GONE);
				if (bill.getToAccount()) {
					ivAccount.setVisibility(View.VISIBLE);
					ivAccount.setImageResource(R.drawable.bill_toclean1);
					tvHint.setText(String.format(depictFormat3, bill.getToAccountDate()));
					tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
				} else {
					tvHint.setText("未清算");
					tvHint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
				}
			} else {
				tvBillName.setText(bill.getRentDay() + "  " + mContext.getResources().getString(R.string.head_title_bill));

				tvCategory.setVisibility(View.VISIBLE);
				if (bill.getBillCategory() == Bill.billCategory_rent) {
					tvCategory.setText("租金");
					// The tag background switches to its received variant once the bill is
					// received.
					tvCategory.setBackgroundResource(bill.getToAccount() ? R.drawable.wrap_round_bill_category_rent_toaccount : R.drawable.wrap_round_bill_category_rent);
				} else if (bill.getBillCategory() == Bill.billCategory_hydropower) {
					tvCategory.setText("水电");
					tvCategory.setBackgroundResource(bill.getToAccount() ? R.drawable.wrap_round_bill_category_hydropower_toaccount : R.drawable.wrap_round_bill_category_hydropower);
				} else {
					tvCategory.setVisibility(View.GONE);
				}
				long betweenDay = 0;
				if (bill.getToAccount()) {
					ivAccount.setVisibility(View.VISIBLE);
					ivAccount.setImageResource(R.drawable.bill_toaccount1);
					tvHint.setText(String.format(depictFormat2,
							bill.getToAccountDate()));
					tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
				} else {
					String todayDate = CalendarUtils.getCurrentDate();
					// Gives the day difference between the rent day and today, treating the
					// formatDate results as milliseconds and truncating toward zero. For example,
					// a rent day five days ahead gives 5, and one two days past gives -2.
					betweenDay = (CalendarUtils.formatDate(bill.getRentDay()) - CalendarUtils
							.formatDate(todayDate)) / (1000 * 60 * 60 * 24);
					// Hint cases: more than 7 days ahead shows in grey, 1 to 7 days in the
					// bill_state_7 colour, 0 in orange as due today, and a negative value in red
					// with the positive overdue count, so -2 prints 2.
					if (betweenDay > 7) {
						tvHint.setText(String.format((bill.getBillCategory() == Bill.billCategory_hydropower ? depictFormat_hy : depictFormat), betweenDay));
						tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
					} else if (betweenDay > 0) {
						tvHint.setTextColor(mContext.getResources().getColor(R.color.bill_state_7));
						tvHint.setText(String.format((bill.getBillCategory() == Bill.billCategory_hydropower ? depictFormat_hy : depictFormat), betweenDay));
					} else if (betweenDay == 0) {
						tvHint.setText(R.string.text_bill_hint_today);
						tvHint.setTextColor(mContext.getResources().getColor(R.color.Orange));
					} else {
						tvHint.setText(String.format((depictFormat1), 0 - betweenDay));
						tvHint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
					}
					// Applied after the countdown so that history lists always show the
					// not-received text for unpaid bills.
					if (isHis) {
						tvHint.setText(R.string.text_bill_money_no_get);
						tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
					}
				}
			}

			// In this library setGone(id, true) shows the view and false collapses it, so each
			// icon appears only when its condition holds.
			helper.setGone(R.id.iv_status,bill.getBillSent());
			helper.setGone(R.id.iv_remark,!TextUtils.isEmpty(bill.getRemark()));
			helper.setGone(R.id.iv_reading,bill.getReadingStatus() ==1);
			helper.setGone(R.id.iv_print,bill.getPrintStatus() ==1);

			// Status 1, 2 and 3 choose the sent, read and paid icons. Any other non-zero value
			// hides the icon, and 0 keeps the visibility set from getBillSent above.
			if (bill.sendStatus != 0) {
				int ivRes = 0;
				switch (bill.sendStatus) {
					case 1:
						ivRes = R.drawable.ic_bill_status_send;
						break;
					case 2:
						ivRes = R.drawable.ic_bill_status_read;
						break;
					case 3:
						ivRes = R.drawable.ic_bill_status_pay;
						break;
				}
				helper.setVisible(R.id.iv_status,ivRes != 0);
				if(ivRes != 0){
					helper.setBackgroundRes(R.id.iv_status,ivRes);
				}
			}

			// Checked last, so a tenant-marked payment replaces whatever status icon was chosen
			// above.
			if (bill.getTenantMarkPay() == 1) {
				helper.setBackgroundRes(R.id.iv_status,R.drawable.ic_bill_status_account);
			}

			// The to-account button shows only on non-history rows that are not yet received.
			helper.setGone(R.id.btn_to_account,!((isHis) || (bill.getToAccount())));

			if (bill.getBillType() == Bill.cleanBill_type) {
				helper.setText(R.id.btn_to_account,"清算");
						helper.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.main_color));
			} else {
				helper.setText(R.id.btn_to_account,"到账");
						helper.setBackgroundColor(R.id.btn_to_account,CommonUtils.getColor(R.color.text_state_color2));
			}
		}else {
			AccountBook accountBook = (AccountBook)billAndAbook;
			TextView tvBillName = helper.getView(R.id.tv_item_name);
			TextView tvHint = helper.getView(R.id.tv_item_hint);
			TextView tvCategory = helper.getView(R.id.tv_item_category);
			ImageView ivAccount = helper.getView(R.id.iv_toAccount_big);
			ivAccount.setVisibility(View.INVISIBLE);

			helper.setVisible(R.id.iv_online_pay,false);
			// getMoney must hold a numeric string, since Double.parseDouble throws on anything
			// else.
			helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(Double.parseDouble(accountBook.getMoney())));
			tvBillName.setText(accountBook.getAdapterTitle());
			tvCategory.setVisibility(View.VISIBLE);
			tvCategory.setVisibility(View.GONE);
			if (accountBook.getToAccount() == 1) {
				ivAccount.setVisibility(View.VISIBLE);
				ivAccount.setImageResource(R.drawable.bill_toaccount1);
				tvHint.setText(String.format(depictFormat2,
						accountBook.getToAccountDate(0)));
				tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
			} else {
				String todayDate = CalendarUtils.getCurrentDate();
				// Uses the same day count as bills, taken from the first pay date. Account book
				// entries always use depictFormat, with no hydropower variant.
				long betweenDay = (CalendarUtils.formatDate(accountBook.getPayDate(0)) - CalendarUtils
						.formatDate(todayDate)) / (1000 * 60 * 60 * 24);
				if (betweenDay > 7) {
					tvHint.setText(String.format(depictFormat, betweenDay));
					tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
				} else if (betweenDay > 0) {
					tvHint.setTextColor(mContext.getResources().getColor(R.color.bill_state_7));
					tvHint.setText(String.format((depictFormat), betweenDay));
				}else if (betweenDay == 0) {
					tvHint.setText(R.string.text_bill_hint_today);
					tvHint.setTextColor(mContext.getResources().getColor(R.color.Orange));
				} else {
					tvHint.setText(String.format((depictFormat1), 0 - betweenDay));
					tvHint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
				}
				if (isHis) {
					tvHint.setText(R.string.text_bill_money_no_get);
					tvHint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
				}
			}

			// Account book rows never show the status, reading or print icons.
			helper.setGone(R.id.iv_status,false);
			helper.setGone(R.id.iv_remark,!TextUtils.isEmpty(accountBook.getRemark()));
			helper.setGone(R.id.iv_reading,false);
			helper.setGone(R.id.iv_print,false);
			helper.setGone(R.id.iv_status,false);
			helper.setGone(R.id.btn_to_account,!((isHis) || (accountBook.getToAccount()  ==1)));
			helper.setText(R.id.btn_to_account,"到账");
			helper.setBackgroundColor(R.id.btn_to_account,CommonUtils.getColor(R.color.text_state_color2));
		}
		// Listeners are set on every bind, so a recycled row always reports the entry it currently
		// shows.
		helper.setOnClickListener(R.id.main,(item) ->{
			itemViewClickOp(item,billAndAbook);
		});

		helper.setOnClickListener(R.id.btn_to_account,(item) ->{
			itemViewClickOp(item,billAndAbook);
		});

		helper.setOnClickListener(R.id.btn_del,(item) ->{
			itemViewClickOp(item,billAndAbook);
		});
	}

	/**
	 * Clicks are dropped while no callback has been set.
	 */
	private void itemViewClickOp(View view, BillAndAbook billAndAbook) {
		if (itemViewClick != null) {
			itemViewClick.viewOnclick(view, billAndAbook);
		}
	}

	public void setItemViewClick(ItemViewClick itemViewClick) {
		this.itemViewClick = itemViewClick;
	}

	public interface ItemViewClick {
		public void viewOnclick(View view, BillAndAbook billAndAbook);
	}
}
