/*
 * Builds a new rental bill for a tenant, or edits a stored one, in one form. onCreate reads the
 * house, room, customer id, bill id and bill category from the intent. initData then loads on a
 * worker thread and picks one source: fee templates for a first bill, the fee items of an earlier
 * bill, or the stored bill when editing. Each source ends in a runOnUiThread block that fills the
 * fields, routes fee rows through addItem into five row layouts, calls setRentAndpledge and
 * enables Save. Each row's view tag carries its BillFee. getBillInfo rebuilds the Bill from the
 * fields and those tags; addBill or updateBill then sends it through BillApi and stores it with
 * BillDao, and handler reports the result on the main thread.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 添加/修改账单页面
 */
public class BillAddActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * 添加收费模板
	 */
	public static final int selectFeeTemp = 1;
	/**
	 * 修改账单费用项
	 */
	public static final int updateBillFee = 2;

	/**
	 * Passed to DialogUtils as the owner of the date picker dialogs.
	 */
	private Context mContext;
	House house;
	Room room;
	/**
	 * Used to load the Customer in initData and copied onto every saved bill.
	 */
	String customerId;
	/**
	 * An empty billId means add mode and a non-empty one means edit mode. It chooses the head
	 * title and the branch taken in initData.
	 */
	String billId;
	/**
	 * Set to true only by setRentAndpledge, when the edited bill has the clean-bill type. It
	 * blocks the period date pickers and the date check in saveOrUpdate, and makes getBillInfo
	 * read the rent day from tv_bill_clean_day.
	 */
	boolean isClearBill;
	/**
	 * Compared with the Bill.billCategory_* constants and used as an index into billCategorys. In
	 * edit mode createFromBill overwrites it with the stored bill's category.
	 */
	int billCategory = 0;
	String[] billCategorys;
	Bill bill=null;//修改账单对象
	/**
	 * 用来获取账单费用项的缓存对象，在{@link #isFirstBill}为false的时候有效
	 */
	Bill aboveBill=null;
	/**
	 * True when the customer has no bills yet, or when the edited bill has the first-bill type. It
	 * decides whether the pledge field is shown read-only or hidden, and whether a new bill gets
	 * the first-bill type.
	 */
	boolean isFirstBill;
	/**
	 * Filled only when the house uses fee templates; otherwise it stays null and no template rows
	 * are added.
	 */
	List<FeeTemplate> FeeTempList=null;
	/**
	 * Holds the fee items of the earlier or edited bill. toSelectBillFee later replaces it with
	 * the current reading, fixed and manual rows, and the selectFeeTemp result handler rebuilds
	 * those three layouts from it.
	 */
	List<BillFee> billFeeList=null;

	/**
	 * Loaded on the worker thread in initData and read by every later UI step, so the UI blocks
	 * run only after it is set.
	 */
	Customer customer = null;

	// **************************************
	// *************** 页面控件*******************
	// **************************************

	TextView tv_bill_category;// 账单分类
	TextView tv_bill_title;// 账单主题
	TextView tv_bill_rentStart;// 计费周期
	TextView tv_bill_rentENd;// 计费周期
	TextView tv_bill_clean_day;// 房租清算时间
	ImageView iv_rentDay;// 缴费周期提示
	DecimalLimit2EditText et_bill_rent;// 房租
	DecimalLimit2EditText et_bill_get_pledge;// 押金
	DecimalLimit2EditText et_bill_back_pledge;// 退租清算押金
	EditText et_bill_remarks;// 备注

	LinearLayout ll_bill_type;// 账单类型父布局
	LinearLayout ll_bill_pay_periods;// 缴费周期父布局

	LinearLayout ll_rent_pledge;// 租金和押金父布局
	LinearLayout ll_bill_rent;// 租金布局
	LinearLayout ll_bill_get_pledge;// 押金布局
	LinearLayout ll_bill_back_pledge;// 退租清算押金布局
	LinearLayout ll_bill_clean_day;// 房租清算布局

	LinearLayout ll_fixedcost;// 固定费用布局
	LinearLayout ll_readingcost;// 不固定费用布局
	LinearLayout ll_deratedcost;// 折让费布局
	LinearLayout ll_changehouse;// 換房费布局
	LinearLayout ll_handcost;// 自定义手动添加费用布局
	LinearLayout ll_rounded;// 抹零布局
	LinearLayout ll_rounded_item;// 抹零布局
	TextView tv_rounded;// 抹零
	ImageView iv_rounded_delete;// 抹零删除按钮
	TextView tv_rounded_delete_releay;// 抹零删除按钮显示区域

	TextView tv_line_child1;
	TextView tv_line_child2;

	TextView tv_add_fee;// 添加收费模板
	TextView tv_add_deratedcost;// 添加折让费

	/**
	 * Remembers the reading row opened for editing, so onActivityResult can write the returned
	 * BillFee back into that row.
	 */
	LinearLayout currUpdateBillFee;// 当前修改费用项布局

	/**
	 * Filled by getBillInfo with the validated rows of all five layouts in a fixed order.
	 */
	List<BillFee> tempBillFeeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_add);

		mContext = this;
		// The house and room are required. A missing customer is caught later, on the worker
		// thread.
		house = (House) this.getIntent().getSerializableExtra("house");
		room = (Room) this.getIntent().getSerializableExtra("room");
		customerId = this.getIntent().getStringExtra("customerId");
		billId = this.getIntent().getStringExtra("billId");
		billCategory = this.getIntent().getIntExtra("billCategory", 0);
		billCategorys=getResources().getStringArray(R.array.bill_ategory);
		// Finishes before any view lookup, so a missing house or room never reaches initView or
		// the data loading.
		if (house == null || room == null) {
			finish();
			return;
		}
		// initHead reads billId, so the intent extras must be read before it runs.
		initHead();
		initView();

		initData();

		registeRefreshReceiver();
		
        // A touch on the scroll content slides back any row that is open for deletion. Returning
        // false lets the scroll view still handle the touch.
        this.findViewById(R.id.sl_content).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AnimatorUtils.resetSideDel();
				return false;
			}
		});
	}

	@Override
	public void initHead() {
		super.initHead();
		// Save stays disabled until one of the UI blocks has filled the form, so a half-loaded
		// bill cannot be submitted.
		btn_head_right.setEnabled(false);
		tv_head_left.setText(R.string.head_title_cancel);
		btn_head_right.setText(R.string.head_title_save);
		if (StringUtils.isEmpty(billId)) {
			tv_head_middle.setText(R.string.head_title_newbill);
		} else {
			tv_head_middle.setText(R.string.text_bill_update);
		}
		ll_head_left.setOnClickListener(this);

		btn_head_right.setOnClickListener(this);

	}

	public void initView() {
		tv_bill_category = (TextView) findViewById(R.id.tv_bill_category);
		tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);
		tv_bill_rentStart = (TextView) findViewById(R.id.tv_bill_rentStart);
		tv_bill_rentENd = (TextView) findViewById(R.id.tv_bill_rentENd);
		tv_bill_clean_day = (TextView) findViewById(R.id.tv_bill_clean_day);
		iv_rentDay = (ImageView) findViewById(R.id.iv_rentDay);
		et_bill_rent = (DecimalLimit2EditText) findViewById(R.id.et_bill_rent);
		et_bill_get_pledge = (DecimalLimit2EditText) findViewById(R.id.et_bill_get_pledge);
		et_bill_back_pledge = (DecimalLimit2EditText) findViewById(R.id.et_bill_back_pledge);
		et_bill_remarks = (EditText) findViewById(R.id.et_bill_remarks);
		ll_bill_type = (LinearLayout) findViewById(R.id.ll_bill_type);
		ll_bill_pay_periods = (LinearLayout) findViewById(R.id.ll_bill_pay_periods);
		ll_rent_pledge = (LinearLayout) findViewById(R.id.ll_rent_pledge);
		ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
		ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
		ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
		ll_bill_clean_day = (LinearLayout) findViewById(R.id.ll_bill_clean_day);

		ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
		ll_readingcost = (LinearLayout) findViewById(R.id.ll_readingcost);
		ll_deratedcost = (LinearLayout) findViewById(R.id.ll_deratedcost);
		ll_changehouse = (LinearLayout) findViewById(R.id.ll_changehouse);
		ll_handcost = (LinearLayout) findViewById(R.id.ll_handcost);
		ll_rounded = (LinearLayout) findViewById(R.id.ll_rounded);
		ll_rounded_item = (LinearLayout) findViewById(R.id.ll_rounded_item);
		tv_rounded = (TextView) findViewById(R.id.tv_rounded);
		iv_rounded_delete = (ImageView) findViewById(R.id.iv_rounded_delete);
		tv_rounded_delete_releay = (TextView) findViewById(R.id.tv_rounded_delete_releay);

		tv_line_child1 = (TextView) findViewById(R.id.tv_line_child1);
		tv_line_child2 = (TextView) findViewById(R.id.tv_line_child2);
		tv_add_fee = (TextView) findViewById(R.id.tv_add_fee);
		tv_add_deratedcost = (TextView) findViewById(R.id.tv_add_deratedcost);

		// The clean-day row gets its listener later, in setRentAndpledge, because it is shown only
		// for clean bills.
		tv_bill_rentStart.setOnClickListener(this);
		tv_bill_rentENd.setOnClickListener(this);
		tv_add_fee.setOnClickListener(this);
		tv_add_deratedcost.setOnClickListener(this);
		iv_rounded_delete.setOnClickListener(this);
		tv_rounded_delete_releay.setOnClickListener(this);
	}

	public void initData() {
		// The DAO reads run off the main thread. Every branch ends in a method that posts its view
		// changes with runOnUiThread.
		new Thread(() -> {
			customer = CustomerDao.getById(customerId);
			// finish is called from the worker thread here, and the return stops any further
			// loading.
			if (customer == null) {
				finish();
				return;
			}

			if (StringUtils.isEmpty(billId)) {// 添加
				long cnt = BillDao.getBillCount(customerId);
				// A customer with no bills at all gets a first bill built from the customer record
				// and the fee templates.
				if (cnt == 0) {// 没有账单生成第一张账单
					isFirstBill=true;
					createFromFeeTemplate();
				} else {
					//先获取第一张未完成账单
					aboveBill = BillDao.getFirstNotToAccountBillByCustomer(customer,billCategory);
					if (aboveBill == null) {
						//如果没有第一张未完成账单，则以最后一张账单为基础，重新初始化
						aboveBill = BillDao.getLastToAccountBillByCustomer(customer);
						if (aboveBill == null) {
							createFromFeeTemplate();
						} else {
							createFromAboveBill();
						}
					} else {
						createFromAboveBill();
					}
				}
			} else {// 修改
				// Edit mode ignores the billCategory extra; createFromBill takes the category from
				// the stored bill.
				createFromBill();
			}
		}).start();
	}
	/**
	 * 租户第一张账单加载费用项（从租户信息中，和收费模板中加载费用项）
	 */
	void createFromFeeTemplate() {
		// Without template use, FeeTempList stays null and the UI adds no template rows.
		if(house.isUseFeeTemplate()){//选择了使用收费模板
			FeeTempList = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
		}
		createFromFeeTemplateUI();
	}
	void createFromFeeTemplateUI(){
		runOnUiThread(() -> {
			String startDate=customer.getRentalStartDate();
			tv_bill_rentStart.setText(startDate);
			// The end date is the day before the date that AppUtils.getDateByCustomer derives from
			// the start date, the customer and the category, so one period ends the day before the
			// next one starts.
			String endDate = AppUtils.getDateByCustomer(startDate,customer,billCategory);
			endDate = CalendarUtils.addDay(endDate, -1);
			tv_bill_rentENd.setText(endDate);
			et_bill_rent.setText(AppUtils.doble2Str2(customer.getRent()));
			if(isFirstBill){
				// Only a first bill takes the customer's deposit as its pledge.
				et_bill_get_pledge.setText(AppUtils.doble2Str2(customer.getDeposit()));
				
			}
			if(billCategory==Bill.billCategory_hydropower){//杂费租金和押金都归0；
				// For the hydropower category the clean day is the period end minus
				// costAdvanceDays, so with 3 advance days it falls three days before the end date.
				tv_bill_clean_day.setText(CalendarUtils.addDay(endDate, -customer.getCostAdvanceDays()));
				et_bill_rent.setText("0");
				et_bill_get_pledge.setText("0");
			}
			//分类为0和2的账单从收费模板加载费用项
			if(billCategory==Bill.billCategory_hydropower||billCategory==Bill.billCategory_blend){
				// Manual-type template values are set to 0 before conversion, so manual fees start
				// empty and only fixed and other template amounts carry over.
				if(FeeTempList!=null&&FeeTempList.size()>0){//收费模板中的非固定费用清零
					FeeUtils.feeListSort(FeeTempList);
					for(FeeTemplate feeTemplate:FeeTempList){
						if(feeTemplate.getFeeTempType()==FeeTemplate.type_hand){
							feeTemplate.setFeeTempValue(0);
						}
						addItem(feeTemplate.ToBillFee());	
					}
				}
				
			}
			// Runs after all rows are added and before Save is enabled.
			setRentAndpledge();
			btn_head_right.setEnabled(true);
		});
	}
	/**
	 * 加载上一张订单费用项：有2中来源，一种是账单费用项，另一种是收费模板
	 */
	void createFromAboveBill() {
		// Rent-category bills load no fee rows. billFeeList stays null, so the UI block adds
		// nothing from it.
		if(billCategory==Bill.billCategory_rent){//分类为1的账单不加载上一张账单的费用项
			createFromAboveBillUI();
		}else{
			// The list is used without a null check, so this relies on getListByBillId returning a
			// list.
			billFeeList=BillFeeDao.getListByBillId(aboveBill.getId(),customer);
			// When the earlier bill has no fee items, the templates are loaded as a fallback and
			// added by the UI block instead.
			if(billFeeList.size()==0&&billCategory!=Bill.billCategory_rent){//如果上一张账单没有费用项信息则去获取收费模板的费用项
				if(house.isUseFeeTemplate()){//选择了使用收费模板
					FeeTempList = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
				}
			}
			// Reading dates are cleared so the new rows hide the earlier bill's reading date;
			// addFeeTempItem shows the date only when it is non-empty.
			for (BillFee f : billFeeList) {
				f.setReadingDate("");
			}
			createFromAboveBillUI();
		}
		
	}
	void createFromAboveBillUI(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The new period starts the day after the earlier bill's end date.
				String startDate=CalendarUtils.addDay(aboveBill.getRentENd(), 1);
				tv_bill_rentStart.setText(startDate);
				String endDate = AppUtils.getDateByCustomer(startDate,customer,billCategory);
				endDate = CalendarUtils.addDay(endDate, -1);
				// The rent (clean) day lies advanceDays before the new start; with 5 advance days
				// it is five days before it.
				String rentDate=CalendarUtils.addDay(startDate, -customer.getAdvanceDays());
				tv_bill_clean_day.setText(rentDate);
				//2月处理
				if(customer.getPaymentPeriods().equals("月")){
					endDate=BillUtils.changeFebDate(endDate, aboveBill.getRentStart(), aboveBill.getRentENd());
				}
				tv_bill_rentENd.setText(endDate);
				et_bill_rent.setText(AppUtils.float2Str2(customer.getRent()));
				if(aboveBill.getBillType()==Bill.firstBill_type){
					et_bill_rent.setText(AppUtils.float2Str2(customer.getRent()));
				}
				// Hydropower bills carry no rent or pledge. The clean day is recomputed from the
				// end date, replacing the value set above.
				if(billCategory==Bill.billCategory_hydropower){//杂费租金和押金都归0；
					tv_bill_clean_day.setText(CalendarUtils.addDay(endDate, -customer.getCostAdvanceDays()));
					et_bill_rent.setText("0");
					et_bill_get_pledge.setText("0");
				}
				// Names of rebate (derated) fees whose amount is kept. Every other rebate is reset
				// to 0.
				List<String> noClearMoney=Config.getNoClearMoney();
				if(billFeeList!=null&&billFeeList.size()>0){
					BillUtils.feeListSort(billFeeList);
					for (BillFee f:billFeeList) {
						// Change-house fees belong to the earlier bill only and are never carried
						// forward.
						if(f.getFeeTempType()==BillFee.type_changeHouse){//不加载换房费
							continue;
						}
						if(f.getFeeTempType()==BillFee.type_hand){//非固定费用不加载费用金额
							f.setFeeTempValue(0);
						}else if(f.getFeeTempType()==BillFee.type_derated){//折让费根据设置的是否清空最新费用金额
							if(noClearMoney.contains(f.getFeeTempName())){
								f.setFeeTempValue(f.getFeeTempValue());
							}else{
								f.setFeeTempValue(0);
							}
						}else if (f.getFeeTempType() == BillFee.type_reading) {// 抄表项以本次读数作为上次读数，金额清零
							f.setFeeTempLastValue(f.getFeeTempThisValue());
							f.setFeeTempValue(0);
						}
						addItem(f);
					}
				}else if(billCategory!=Bill.billCategory_rent&&FeeTempList != null && FeeTempList.size() > 0){
					FeeUtils.feeListSort(FeeTempList);
					for(FeeTemplate feeTemplate:FeeTempList){
						if(feeTemplate.getFeeTempType()==FeeTemplate.type_hand){
							feeTemplate.setFeeTempValue(0);
						}
						addItem(feeTemplate.ToBillFee());	
					}
				}
				
				setRentAndpledge();
				btn_head_right.setEnabled(true);
			}
		});
	}
	/**
	 * 从修改的账单加载
	 */
	void createFromBill() {
		// Assumes the billId exists in the local store; the loaded bill then drives the type,
		// category and rows.
		bill = BillDao.getBillById(billId);
		isFirstBill=bill.getBillType()==Bill.firstBill_type;
		// Overwrites the intent category so that the labels, visibility and saving follow the
		// stored bill.
		billCategory=bill.getBillCategory();
		billFeeList =BillFeeDao.getListByBillId(bill.getId(),customer);
		createCostFromBillUI();
	}
	void createCostFromBillUI() {
		runOnUiThread(() -> {
			tv_bill_clean_day.setText(bill.getRentDay());
			tv_bill_rentStart.setText(bill.getRentStart());
			tv_bill_rentENd.setText(bill.getRentENd());
			et_bill_rent.setText(AppUtils.float2Str2(bill.getRent()));
			et_bill_get_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
			// The back-pledge field starts from the stored pledge, which getBillInfo reads back
			// for clean bills.
			et_bill_back_pledge.setText(AppUtils.float2Str2(bill.getPledge()));

			et_bill_remarks.setText(bill.getRemark());
			if (billFeeList != null && billFeeList.size() > 0) {
				BillUtils.feeListSort(billFeeList);
				for (BillFee f : billFeeList) {
					// Stored rows are shown unchanged, with amounts and readings kept as saved.
					addItem(f);
				}
			}

			setRentAndpledge();
			btn_head_right.setEnabled(true);
			
			// The rounding row appears only when the stored bill has a non-zero rounding amount.
			ll_rounded.setVisibility(bill.getRoundMoney()!=0?View.VISIBLE:View.GONE);
			tv_rounded.setText(AppUtils.doble2Str2(bill.getRoundMoney()));
		});
	}

	/**
	 * Sets the title and chooses which rent, pledge and date rows are visible and editable, from
	 * bill, isFirstBill and billCategory. It runs last in each UI block.
	 */
	void setRentAndpledge() {
		tv_bill_title.setText(house.getHouseName() + "-" + room.getRoomName()
				+ "-" + customer.getName() + "-账单");
		if (bill != null) {//如果是修改账单
			// A clean bill hides the category, rent and pledge rows and shows only the back-pledge
			// amount.
			if (bill.getBillType() == Bill.cleanBill_type) {// 如果是清算账单
				isClearBill = true;
				tv_bill_title.setText(house.getHouseName() + "-"
						+ room.getRoomName() + "-" + customer.getName()
						+ "-清算账单");
				tv_bill_category.setVisibility(View.GONE);
				ll_bill_rent.setVisibility(View.GONE);
				ll_bill_get_pledge.setVisibility(View.GONE);
				tv_line_child2.setVisibility(View.GONE);
				ll_bill_back_pledge.setVisibility(View.VISIBLE);

			} else {
				if (bill.getBillType() == Bill.firstBill_type) {
					et_bill_get_pledge.setFocusable(false);// 禁止编辑
					et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));// 显示字体颜色
				} else {
					ll_bill_get_pledge.setVisibility(View.GONE);
					tv_line_child2.setVisibility(View.GONE);
				}
			}
			// Rent is read-only for any edited bill, though rentCycleCb still rewrites it after a
			// date change.
			et_bill_rent.setEnabled(false);//禁止编辑
			et_bill_rent.setTextColor(getResources().getColor(R.color.GrayLight2));// 显示字体颜色
		} else {//如果是新增账单
			// A new first bill shows its pledge read-only; later bills hide the pledge row
			// entirely.
			if (isFirstBill) {
				et_bill_get_pledge.setFocusable(false);// 禁止编辑
				et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));// 显示字体颜色
			} else {
				ll_bill_get_pledge.setVisibility(View.GONE);
				tv_line_child2.setVisibility(View.GONE);
			}
		}
		
		
		ll_bill_clean_day.setOnClickListener(this);
		// The clean-day row is visible and clickable only for a clean bill.
		ll_bill_clean_day.setVisibility(isClearBill ? View.VISIBLE : View.GONE);
		if (!isClearBill) {
			ll_bill_pay_periods.setVisibility(View.VISIBLE);
			tv_line_child1.setVisibility(View.VISIBLE);
			// The period dates are underlined to mark them as tappable date pickers.
			tv_bill_rentStart.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_bill_rentStart.getPaint().setAntiAlias(true);// 抗锯齿
			tv_bill_rentENd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_bill_rentENd.getPaint().setAntiAlias(true);// 抗锯齿
		}
		// billCategory indexes the category string array directly, so a value outside the array
		// throws here.
		tv_bill_category.setText(billCategorys[billCategory]);
		// Hydropower bills hide the whole rent and pledge block, and blend bills hide the
		// bill-type row.
		if(billCategory==Bill.billCategory_hydropower){
			ll_rent_pledge.setVisibility(View.GONE);
		}else if(billCategory==Bill.billCategory_blend){
			ll_bill_type.setVisibility(View.GONE);
		}

	}

	/**
	 * 添加费用项布局
	 * 
	 * @param billFee
	 */
	void addItem(BillFee billFee) {
		// A null fee falls into the else branch and creates an empty rebate row, which is how the
		// add-rebate button works.
		if (billFee != null && billFee.getFeeTempType()!=BillFee.type_derated) {
			if(billFee.getFeeTempType()==BillFee.type_hand){
				addRowCostItem(billFee,ll_handcost);
			}else if(billFee.getFeeTempType()==BillFee.type_fixed){
				addRowCostItem(billFee,ll_fixedcost);
			}else if(billFee.getFeeTempType()==BillFee.type_changeHouse){
				addRowCostItem(billFee,ll_changehouse);
			}else{
				// Every type not handled above, such as the reading type, becomes a meter row in
				// ll_readingcost.
				addFeeTempItem(billFee);
			}
		} else {
			addRowCostItem(billFee,ll_deratedcost);
		}
	}

	/**
	 * 添加抄表项费用布局
	 * 
	 * @param billFee
	 */
	void addFeeTempItem(final BillFee billFee) {
		View item_view = LayoutInflater.from(BillAddActivity.this).inflate(
				R.layout.item_bill_feetemp, null);

		final LinearLayout ll_item = (LinearLayout) item_view
				.findViewById(R.id.ll_item);
		ImageView iv_item_delete = (ImageView) item_view
				.findViewById(R.id.iv_item_delete);
		final TextView tv_delete_releay = (TextView) item_view
				.findViewById(R.id.tv_delete_releay);
		TextView tv_item_name = (TextView) item_view
				.findViewById(R.id.tv_item_name);
		TextView tv_item_price = (TextView) item_view
				.findViewById(R.id.tv_item_price);
		TextView tv_item_dvalue = (TextView) item_view
				.findViewById(R.id.tv_item_dvalue);
		TextView tv_item_money = (TextView) item_view
				.findViewById(R.id.tv_item_money);
		TextView tv_item_floorPrice = (TextView) item_view
				.findViewById(R.id.tv_item_floorPrice);
		TextView tv_reading_date = (TextView) item_view
				.findViewById(R.id.tv_reading_date);

		// The first tap slides the row aside to reveal the delete area; the tap on that area
		// removes the row.
		iv_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimatorUtils.startMove(ll_item, tv_delete_releay);

			}
		});
		tv_delete_releay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the open-row reference held in AnimatorUtils, so the removed view is not
				// slid back later.
				AnimatorUtils.ll_curr_item = null;
				ll_readingcost.removeView(item_view);
			}
		});

		String unit = Config.getFeeTempUnit(billFee.getFeeTempUnit());
		tv_item_name.setText(billFee.getFeeTempName());
		tv_item_price.setText(AppUtils.doble2Str2(billFee.getFeeTempPrice())
				+ unit);
		// Usage is this reading minus last reading, followed by the range. Example: last 120 and
		// this 150 give 30 with the unit name, then (120-150) after the spacing.
		tv_item_dvalue.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()
				- billFee.getFeeTempLastValue())
				+ billFee.getFeeTempUnitName()
				+ "           ("
				+ AppUtils.doble2Str2(billFee.getFeeTempLastValue())
				+ "-"
				+ AppUtils.doble2Str2(billFee.getFeeTempThisValue()) + ")");
		tv_item_money.setText(AppUtils.doble2Str2(billFee.getFeeTempValue()));
		tv_reading_date.setVisibility(!TextUtils.isEmpty(billFee.getReadingDate()) ? View.VISIBLE
				: View.GONE);
		tv_reading_date.setText("抄表日期：" + billFee.getReadingDate());
		// The floor price shows only when it is switched on and positive. When it exceeds the
		// computed amount, the amount is greyed and made smaller while the floor price is
		// emphasised.
		if (billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > 0) {
			tv_item_floorPrice.setVisibility(View.VISIBLE);
			tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item)
					+ AppUtils.doble2Str2(billFee.getFloorPrice()));
			if (billFee.getFloorPrice() > billFee.getFeeTempValue()) {
				tv_item_money.setTextColor(getResources().getColor(
						R.color.GrayLight2));// 显示字体颜色
				tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelOffset(R.dimen.text_size_12));
				tv_item_floorPrice.setTextColor(getResources().getColor(
						R.color.text_item_date_color));// 显示字体颜色
				tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelOffset(R.dimen.text_size_14));
			}
		}

		// Clicks on the row reach this activity's onClick, which reads the tag to open the fee
		// editor.
		item_view.setTag(billFee);
		item_view.setOnClickListener(BillAddActivity.this);
		ll_readingcost.addView(item_view);
	}


	/**
	 * 添加固定费、非固定费、折让费、换房费布局
	 *  @param billFee
	 * @param addLayout
	 */
	void addRowCostItem(final BillFee billFee, final LinearLayout addLayout) {
		View item_view = LayoutInflater.from(BillAddActivity.this).inflate(
				R.layout.item_cost, null);
		final LinearLayout ll_item = (LinearLayout) item_view
				.findViewById(R.id.ll_item);
		ImageView iv_item_delete = (ImageView) item_view
				.findViewById(R.id.iv_item_delete);
		final TextView tv_delete_releay = (TextView) item_view
				.findViewById(R.id.tv_delete_releay);
		EditText tv_item_key = (EditText) item_view
				.findViewById(R.id.tv_item_key);
		final DecimalLimit2EditText tv_item_value = (DecimalLimit2EditText) item_view
				.findViewById(R.id.tv_item_value);
		iv_item_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimatorUtils.startMove(ll_item, tv_delete_releay);

			}
		});
		tv_delete_releay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimatorUtils.ll_curr_item = null;
				addLayout.removeView(item_view);
			}
		});

		if (billFee != null) {
			tv_item_key.setText(billFee.getFeeTempName());
			tv_item_value.setText(AppUtils.doble2Str2(billFee.getFeeTempValue()));
			// Only rebate names can be edited; the other fee names come from their template.
			tv_item_key.setEnabled(billFee.getFeeTempType()==BillFee.type_derated);
			item_view.setTag(billFee);
		} else {
			// A null fee produces a blank rebate row with amount 0.00, and focus goes to its empty
			// name.
			tv_item_key.requestFocus();
			BillFee fee=new BillFee();
			fee.setFeeTempType(BillFee.type_derated);
			tv_item_key.setText("");
			tv_item_value.setText("0.00");
			item_view.setTag(fee);
		}
		addLayout.addView(item_view);
	}



	/**
	 * Created on the main thread, so its callbacks run there. It receives the API result from
	 * addBill (what 1) or updateBill (what 2).
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			// Only "SUCCESS" broadcasts and closes. Any other code, including the "DbException"
			// set after a local save fails, goes to handleError and the form stays open.
			if ("SUCCESS".equals(response.resultCode)) {
				switch (msg.what) {
					case 1:
						sendBroadcast(Constants.BillAdd);
						break;
					case 2:
						Intent moneyChangeIntent = new Intent(
								Constants.BillUpdate);// 这里指定了广播的Action
						// The update broadcast carries showSendAgain set to 1; the add broadcast
						// carries no extra.
						moneyChangeIntent.putExtra("showSendAgain", 1);
						sendBroadcast(moneyChangeIntent);
						break;
						default:
							break;
				}
				// RESULT_OK is set before finish so the calling screen receives the result.
				setResult(RESULT_OK);
				finish();
			} else {
				handleError(response);
			}
		}
	};

	// 计费周期变化后重新计算租金
	DialogUtils.CallBack rentCycleCb = o -> {
		double rent=BillUtils.calculateRent(customer,tv_bill_rentStart.getText().toString(),tv_bill_rentENd.getText().toString());
		et_bill_rent.setText(AppUtils.doble2Str2(rent));
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		case R.id.btn_head_right:
			saveOrUpdate();
			break;
		case R.id.ll_bill_clean_day:
			// ①结算日期
			DialogUtils.showDataDialog(mContext, tv_bill_clean_day, R.string.title_activity_clear_bill_date, 0,null,null,null);
			break;
		// Opens the fee editor for a meter row and remembers the row, so the updateBillFee result
		// is written back into it.
		case R.id.ll_bill_fee_reading:
			Intent intent = new Intent(this, BillFeeUpdateActivity.class);
			LinearLayout ll_bill_fee_reading = (LinearLayout) v;
			BillFee billFee = (BillFee) ll_bill_fee_reading.getTag();
			currUpdateBillFee = ll_bill_fee_reading;
			intent.putExtra("billFee", billFee);
			intent.putExtra("customer", customer);
			startActivityForResult(intent, updateBillFee);
			break;
		case R.id.tv_add_fee:// 添加费用
			toSelectBillFee();
			break;
		case R.id.tv_add_deratedcost:// 添加折让费
			addRowCostItem(null,ll_deratedcost);
			break;
		case R.id.tv_bill_rentStart:
			// Period dates cannot be changed on a clean bill.
			if (!isClearBill) {// ①开始时间
				DialogUtils.showDataDialog(mContext, tv_bill_rentStart, R.string.text_startDate, 0,null,null,rentCycleCb);
			}
			break;
		case R.id.tv_bill_rentENd:
			if (!isClearBill) {
				DialogUtils.showDataDialog(mContext, tv_bill_rentENd, R.string.text_endDate, 0,null,null,rentCycleCb);
			}
			break;
		case R.id.iv_rounded_delete:
			AnimatorUtils.startMove(ll_rounded_item, tv_rounded_delete_releay);
			break;
		// Clears the rounding amount on bill, which is assigned only in edit mode, and hides its
		// row; the amount is saved with the next update.
		case R.id.tv_rounded_delete_releay:
			AnimatorUtils.ll_curr_item = null;
			bill.setRoundMoney(0);
			ll_rounded.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 效验费用项后打开选择收费模板页面
	 */
	void toSelectBillFee() {
		List<BillFee> billFeeList=new ArrayList<BillFee>();

		//检验抄表项
		List<BillFee> readingcost_bill_fee_list=getCostItemsFromLayout(ll_readingcost);
		if(readingcost_bill_fee_list==null){
			return;
		}else{
			billFeeList.addAll(readingcost_bill_fee_list);
		}
		
		//检验固定费用项
		List<BillFee> fixedcost_bill_fee_list=getCostItemsFromLayout(ll_fixedcost);
		if(fixedcost_bill_fee_list==null){
			return;
		}else{
			billFeeList.addAll(fixedcost_bill_fee_list);
		}
		
		//检验非固定费用项
		List<BillFee> handcost_bill_fee_list=getCostItemsFromLayout(ll_handcost);
		if(handcost_bill_fee_list==null){
			return;
		}else{
			billFeeList.addAll(handcost_bill_fee_list);
			// Saved only after all three checks pass, so a failed check leaves the earlier list in
			// place.
			this.billFeeList=billFeeList;
		}

		
		
		Intent intent = new Intent(this, FeeTempAddActivity.class);
		// The current rows are converted to FeeTemplate objects and sent as the "feeTemplates"
		// extra.
		intent.putExtra("feeTemplates", (ArrayList<FeeTemplate>) FeeTemplate.ToFeeTempletList(billFeeList));
		startActivityForResult(intent, selectFeeTemp);
	}

	/**
	 * Holds the bill most recently built by getBillInfo.
	 */
	Bill bl=null;
	
	/**
	 * 获取添加或修改账单信息
	 * @return
	 */
	Bill getBillInfo(){

		if(bill==null){
			bl=new Bill();
			// A new bill gets a random UUID and the current time in milliseconds as its order
			// number. It gets the first-bill type only when isFirstBill is true; otherwise its
			// type is left as created.
			bl.setId(UUID.randomUUID().toString());
			bl.setOrderNum(System.currentTimeMillis());
			if(isFirstBill){
				bl.setBillType(Bill.firstBill_type);
			}
			bl.setBillCategory(billCategory);
		}else{
			// In edit mode the loaded bill object itself is changed and sent.
			bl=bill;
		}
		bl.setCustomerId(customerId);

		// Hydropower bills always save rent 0, whatever the hidden rent field holds.
		double rent =bl.getBillCategory()==Bill.billCategory_hydropower?0: AppUtils.str2Float2(et_bill_rent.getEditeText().toString());//租金
		double getPledge = AppUtils.str2Float2(et_bill_get_pledge.getEditeText().toString());//入住押金
		double backPledge = AppUtils.str2Float2(et_bill_back_pledge.getEditeText().toString());//清算押金
		bl.setRemark(et_bill_remarks.getText().toString());//备注

		String rentStart = tv_bill_rentStart.getText().toString();//账单任务开始时间
		String rentEnd = tv_bill_rentENd.getText().toString();//账单任务结束时间
		bl.setRentStart(rentStart);//账单任务开始时间
		bl.setRentENd(rentEnd);//账单任务结束时间
		// The rent day is computed here rather than taken from the clean-day label set during
		// loading, so it follows any date the user changed.
		if (isClearBill) {//清算/退租账单
			bl.setRentDay(tv_bill_clean_day.getText().toString());//从界面读取清算日期
		} else {//一般账单
			if(billCategory==Bill.billCategory_hydropower){//杂费
				bl.setRentDay(CalendarUtils.addDay(rentEnd, -customer.getCostAdvanceDays()));//重新计算清算日期
			}else{//房租
				// A first bill is due on its start date; later bills are due advanceDays earlier.
				// With 3 days, the rent day is three days before rentStart.
				bl.setRentDay(!isFirstBill ? CalendarUtils.addDay(rentStart, -customer.getAdvanceDays()) : rentStart);//重新计算清算日期
			}

		}

		//账单的费用项
		tempBillFeeList = new ArrayList<BillFee>();
		
		//检验抄表项
		List<BillFee> readingcost_bill_fee_list=getCostItemsFromLayout(ll_readingcost);
		if(readingcost_bill_fee_list==null){
			return null;
		}else{
			tempBillFeeList.addAll(readingcost_bill_fee_list);
		}
		
		//检验固定费用项
		List<BillFee> fixedcost_bill_fee_list=getCostItemsFromLayout(ll_fixedcost);
		if(fixedcost_bill_fee_list==null){
			return null;
		}else{
			tempBillFeeList.addAll(fixedcost_bill_fee_list);
		}
		
		//检验非固定费用项
		List<BillFee> handcost_bill_fee_list=getCostItemsFromLayout(ll_handcost);
		if(handcost_bill_fee_list==null){
			return null;
		}else{
			tempBillFeeList.addAll(handcost_bill_fee_list);
		}
		
		//检验折让费
		List<BillFee>	deratedcost_bill_fee_list=getCostItemsFromLayout(ll_deratedcost);
		if(deratedcost_bill_fee_list==null){
			return null;
		}else{
			tempBillFeeList.addAll(deratedcost_bill_fee_list);
		}
		
		//检验换房费
		List<BillFee> changehouse_bill_fee_list=getCostItemsFromLayout(ll_changehouse);
		if(changehouse_bill_fee_list==null){
			return null;
		}else{
			tempBillFeeList.addAll(changehouse_bill_fee_list);
		}

		bl.billFeeList = tempBillFeeList;//保存新账单的费用项
		// A first bill saves rent and pledge, a clean bill saves only the back pledge as its
		// pledge, and any other bill saves only rent.
		if (bl.getBillType() == Bill.firstBill_type) {
			bl.setRent(rent);
			bl.setPledge(getPledge);
		} else if (bl.getBillType() == Bill.cleanBill_type) {//退租清算
			bl.setPledge(backPledge);
		} else {//一般房租账单
			bl.setRent(rent);
		}

		return bl;
	}

	/**
	 * 从界面获取费用项
	 * @param costLayout
	 * @return
	 */
	List<BillFee> getCostItemsFromLayout(LinearLayout costLayout) {
		int costCount = costLayout.getChildCount();
		List<BillFee> bill_fee_list = new ArrayList<BillFee>();

		if (costCount == 0) {
			return bill_fee_list;
		} else {
			// Names are checked only within this one layout, so the same name in two different
			// layouts is allowed.
			Set<String> costKeys = new HashSet<String>();

			for (int i = 0; i < costCount; i++) {

				BillFee billFee;
				LinearLayout cost_item = (LinearLayout) costLayout.getChildAt(i);
				
				BillFee curr_billFee = (BillFee) cost_item.getTag();
				
				// Meter rows are copied unchanged, because their values are changed through the
				// fee editor rather than edit texts.
				if (curr_billFee.getFeeTempType()==BillFee.type_reading) {
					billFee = curr_billFee.copyBillFee();
				} else {
					// Name and amount are set on the copy, so the tag object keeps the values it
					// was loaded with.
					billFee = curr_billFee.copyBillFee();

					EditText tv_item_key = (EditText) cost_item
							.findViewById(R.id.tv_item_key);
					DecimalLimit2EditText tv_item_value = (DecimalLimit2EditText) cost_item
							.findViewById(R.id.tv_item_value);
					String itemName = tv_item_key.getText().toString().trim();
					double itemValue = AppUtils.str2Float2(tv_item_value.getEditeText()
							.toString());
					
					billFee.setFeeTempName(itemName);
					billFee.setFeeTempValue(itemValue);
					
					if (StringUtils.isEmpty(itemName)) {
						Tools.Toast_S(getString(R.string.text_bill_add_item_not_null_hint,"费用"));
						if (tv_item_key != null) {
							tv_item_key.requestFocus();
						}
						return null;
					}else if(curr_billFee.getFeeTempType()!=BillFee.type_changeHouse && costKeys.contains(itemName)){//如果不是换房费，需要检测是否重复
						Tools.Toast_S(getString(R.string.text_bill_add_item_repeat_hint,"费用",itemName));
						if (tv_item_key != null) {
							tv_item_key.requestFocus();
						}
						return null;
					}
					costKeys.add(itemName);
				}

				bill_fee_list.add(billFee);
			}
		}
		return bill_fee_list;
	}
	/**
	 * Maps 1 to the fixed-cost label, 2 to the not-fixed label and 3 to the rebate label; any
	 * other type gives an empty string.
	 */
	String getItemNameByType(int type){
		String name="";
		switch (type){
			case 1:
				name=getString(R.string.text_bill_fixedcost);
				break;
			case 3:
				name=getString(R.string.text_bill_deratedcost);
				break;
			case 2:
				name=getString(R.string.text_bill_notfixedcost);
				break;
		}
		return name;
	}

	void addBill() {
		// Built on the main thread because it reads the views. A null result returns before the
		// progress dialog appears.
		final Bill bill = getBillInfo();
		if (bill == null) {
			return;
		}
		showProcessDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse response = BillApi.addBill(bill, null);
				if ("SUCCESS".equals(response.resultCode)) {
					// On success the server's bill id replaces the local UUID before saving. The
					// returned templates and house bill templates are stored along with the bill.
					BillApi.BillApiResult billApiResult = BillApi.parseBill(response.content.toString(),true);
					bill.setId(billApiResult.billId);
					List<FeeTemplate> feeTemplateList=billApiResult.feeTemplateList;
					List<HouseBillTemplate> houseBillTemplateList=billApiResult.houseBillTemplateList;
					boolean isSuc = BillDao.save(bill,feeTemplateList,house,houseBillTemplateList);
					// A failed local save turns the response into an error, so the screen does not
					// report success.
					if (!isSuc) {
						response.resultCode = "DbException";
					}
				}
				// What 1 tells the handler to send the add broadcast.
				Message msg = handler.obtainMessage(1);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Same flow as addBill, but it parses with false, keeps the bill id and updates the local
	 * record. It reports with what 2.
	 */
	void updateBill() {
		final Bill bill = getBillInfo();
		if (bill == null) {
			return;
		}
		showProcessDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse response = BillApi.updateBill(bill);
				if ("SUCCESS".equals(response.resultCode)) {
					BillApi.BillApiResult billApiResult = BillApi.parseBill(response.content.toString(),false);
					List<FeeTemplate> feeTemplateList=billApiResult.feeTemplateList;
					List<HouseBillTemplate> houseBillTemplateList=billApiResult.houseBillTemplateList;
					boolean isSuc = BillDao.update(bill, feeTemplateList,house,houseBillTemplateList);
					if (!isSuc) {
						response.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(2);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Validates the period and then adds or updates, depending on whether a stored bill was
	 * loaded.
	 */
	void saveOrUpdate() {
		// Ignores rapid repeated taps so the same bill is not submitted twice.
		if (AppUtils.isFastDoubleClick()) {
			return;
		}
		if (!isClearBill) {
			// A negative compare result means the end is before the start, and the save is
			// refused. An end equal to the start is allowed.
			if( CalendarUtils.compare(tv_bill_rentENd.getText().toString(),tv_bill_rentStart.getText().toString())<0){
				Tools.Toast_S("账单结束日期不能小于账单起始日");
				return;
			}
		}
		if(bill==null){
			addBill();
		}else{
			updateBill();
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are passed to the superclass only, and the form is left
		// unchanged.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case updateBillFee:// 修改账单费用项
			// The edited fee replaces the tag of the row remembered by onClick; if no row is
			// remembered, the result is dropped.
			BillFee billFee = (BillFee) data.getSerializableExtra("billFee");
			String unit = Config.getFeeTempUnit(billFee.getFeeTempUnit());
			if (currUpdateBillFee != null) {
				TextView tv_item_name = (TextView) currUpdateBillFee
						.findViewById(R.id.tv_item_name);
				TextView tv_item_price = (TextView) currUpdateBillFee
						.findViewById(R.id.tv_item_price);
				TextView tv_item_dvalue = (TextView) currUpdateBillFee
						.findViewById(R.id.tv_item_dvalue);
				TextView tv_item_money = (TextView) currUpdateBillFee
						.findViewById(R.id.tv_item_money);
				TextView tv_item_floorPrice = (TextView) currUpdateBillFee
						.findViewById(R.id.tv_item_floorPrice);
				TextView tv_reading_date = (TextView) currUpdateBillFee
						.findViewById(R.id.tv_reading_date);
				tv_item_price.setText(AppUtils.doble2Str2(billFee.getFeeTempPrice())
						+ unit);
				tv_item_dvalue
						.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()
								- billFee.getFeeTempLastValue())
								+ billFee.getFeeTempUnitName()
								+ "           ("
								+ AppUtils.doble2Str2(billFee.getFeeTempLastValue())
								+ "-"
								+ AppUtils.doble2Str2(billFee.getFeeTempThisValue())
								+ ")");
				tv_item_money.setText(AppUtils.doble2Str2(billFee.getFeeTempValue()));
				tv_reading_date
						.setVisibility(!TextUtils.isEmpty(billFee.getReadingDate()) ? View.VISIBLE
								: View.GONE);
				tv_reading_date.setText("抄表日期：" + billFee.getReadingDate());
				// The floor price is hidden here when it is off or not positive, so a re-edited
				// row does not keep a stale value.
				if (billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > 0) {
					tv_item_floorPrice.setVisibility(View.VISIBLE);
					tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item)
							+ AppUtils.doble2Str2(billFee.getFloorPrice()));
				} else {
					tv_item_floorPrice.setVisibility(View.GONE);
				}

				// Both branches set the colours and sizes, so a row styled for floor pricing
				// returns to normal once the amount rises above the floor.
				if (billFee.isFloorPriceSwitch()
						&& billFee.getFloorPrice() > billFee.getFeeTempValue()) {
					tv_item_money.setTextColor(getResources().getColor(
							R.color.GrayLight2));// 显示字体颜色
					tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimensionPixelOffset(R.dimen.text_size_12));
					tv_item_floorPrice.setTextColor(getResources().getColor(
							R.color.text_item_date_color));// 显示字体颜色
					tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimensionPixelOffset(R.dimen.text_size_14));
				} else {

					tv_item_money.setTextColor(getResources().getColor(
							R.color.text_item_date_color));// 显示字体颜色
					tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimensionPixelOffset(R.dimen.text_size_14));
					tv_item_floorPrice.setTextColor(getResources().getColor(
							R.color.GrayLight2));// 显示字体颜色
					tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimensionPixelOffset(R.dimen.text_size_12));
				}

				// Saving the new fee in the tag is what lets getBillInfo send the edited values.
				currUpdateBillFee.setTag(billFee);// 把新的费用对象保存到选择的布局中
			}
			break;
		case selectFeeTemp:// 添加抄表费用
			// billFeeList is set by toSelectBillFee before the chooser opens; without it the
			// result is dropped and super is not called.
			if (billFeeList == null) {
				return;
			}
			FeeTemplate feeTemplate = (FeeTemplate) data
					.getSerializableExtra("feeTemplate");
			BillFee newAddBillFee=feeTemplate.ToBillFee();
			// Only the meter, fixed and manual layouts are cleared, because billFeeList holds
			// exactly those rows. The rebate and change-house rows stay as they are.
			ll_readingcost.removeAllViews();
			ll_fixedcost.removeAllViews();
			ll_handcost.removeAllViews();
			billFeeList.add(newAddBillFee);
			// The new fee is sorted in with the existing rows before they are all re-added, so the
			// layouts keep BillUtils order.
			BillUtils.feeListSort(billFeeList);
            for (BillFee f : billFeeList) {
                addItem(f);
            }
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
