/*
 * Shows the outcome of a batch "to account" run, passed in through intent extras, as three
 * collapsible groups: failed payments, expired leases and pending rent increases. The user can act
 * on each row to retry the payment, handle an expired lease or apply a rent increase. Each action
 * runs its API call and local DAO write on a worker thread, then posts a Message to handler. The
 * handler closes the progress dialog and either regroups the list or starts the next step of a
 * chain (clearing bill, then deleting the next-period bill, then clearing the expire flag). All
 * actions read currResult, which a row click sets, and the shared bills list, which the sync
 * broadcast receiver also refreshes.
 */
package brivario.project.rentalhouse.app.activity.quick.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.adapter.BillBatchToAccountResultAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;
import brivario.project.rentalhouse.app.common.Constants;

public class BillBatchToAccountResultActivity extends BaseActivity {
   /**
    * Message codes that worker threads post to handler, which switches on them to pick the
    * follow-up step.
    */
   static final int hand_addCleanBill = 100;
   static final int hand_delBill = 101;
   static final int hand_billToAccount = 102;
   static final int rentIp = 103;
   private Context context;
   private RecyclerView rv_datas;
   private TextView tv_count,tv_description;
   BillBatchToAccountResultAdapter mAdapter;
   /**
    * Holds the group headers and their result rows; the adapter shares this list and groupList
    * rebuilds it in place.
    */
   List<MultiItemEntity> datas=new ArrayList<>();
   BillExpireView billExpireView;
   public BillRentIpView billRentIpView;
   private RentIP rentIP;
   private double raiseRent;
   private List<BatchBillResult> bills;
   /**
    * toAccountCount starts from the intent extra and rises by one on each successful retry; the
    * other three counters are recomputed by groupList on every regroup.
    */
   private int toAccountCount,untoAccountCount,expireCount,rentChangeCount;
   /**
    * Set by a row click before any action runs; every popup handler, worker thread and
    * opExpireOrRentIp reads it.
    */
   BatchBillResult currResult;
   private String toAccountPath,toAccountDate;
   /**
    * Holds either the clearing bill already stored for the customer or the one createCleanBill
    * just saved.
    */
   Bill cleanBill;
   View.OnClickListener onClickListener=view -> {
      if(view.getId()==R.id.btn_head_right){
         finish();
      }
   };
   /**
    * "Not now" on the expiry popup only drops the expire mark from the current row, so it leaves
    * the expired group without any server call.
    */
   BasePopViewCustom.ViewClickListener viewClickListener=viewId -> {
      switch (viewId) {
         case R.id.tv_bill_not_sure://暂不处理
            billExpireView.dismiss();
            opExpireOrRentIp(true);
            break;
         case R.id.tv_bill_relet://续租
            actionRent();
            break;
         case R.id.tv_bill_unrelet://不续租
            // When a clearing bill already exists, creation is skipped and the next-period bill is
            // deleted directly. Otherwise createCleanBill runs first, and its handler step
            // performs the same delete afterwards.
            cleanBill=BillDao.getClearBill(currResult.getCustomerId());
            if(cleanBill==null){
               createCleanBill();
            }else{
               Tools.Toast_S("已生成清算账单");
               delete(currResult.getNextBillId(),false);
            }
            billExpireView.dismiss();
            break;
         case R.id.tv_rentip_not://不调整
            billRentIpView.dismiss();
            break;
         case R.id.tv_rentip_confirm:
         case R.id.tv_rentip_next:
            rentIP(viewId);
            billRentIpView.dismiss();
            break;
      }
   };
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_bill_batch_toaccount_result);
      // The results list comes from the caller; the counters other than toAccountCount are derived
      // from it by groupList.
      bills= (List<BatchBillResult>) getIntent().getSerializableExtra("results");
      toAccountCount=getIntent().getIntExtra("toAccountCount",0);
      toAccountCount=getIntent().getIntExtra("toAccountCount",0);
      toAccountPath=getIntent().getStringExtra("toAccountPath");
      toAccountDate=getIntent().getStringExtra("toAccountDate");
      context = this;
      initHead();
      initView();
      // groupList calls mAdapter.expandAll, so it must run after initView has created the adapter.
      groupList();
      registerReceiver();
   }

   @Override
   public void initHead() {
      super.initHead();
      ll_head_left.setVisibility(View.INVISIBLE);
      tv_head_middle.setText("到账结果");
      btn_head_right.setText(R.string.head_title_finish);
      btn_head_right.setOnClickListener(onClickListener);
   }
   private void initView(){
      tv_count=findViewById(R.id.tv_count);
      tv_description=findViewById(R.id.tv_description);
      rv_datas=findViewById(R.id.rv_datas);
      mAdapter=new BillBatchToAccountResultAdapter(context,datas);
      rv_datas.setLayoutManager(new LinearLayoutManager(context));
      rv_datas.setAdapter(mAdapter);
      mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
         // The position indexes datas, so the cast relies on the clicked child view belonging to a
         // BatchBillResult row and not to a GroupInfo header.
         currResult= (BatchBillResult) datas.get(position);
         switch (view.getId()){
            case R.id.tv_toaccount://到账
               toAccount();
               break;
            case R.id.tv_check://查看
              if(currResult.isExpire()){
                 createBillExpireView();
              }else{
                 createRentIpView();
              }
            break;
            // Starts a full data sync. The SYNCHRODATA broadcast that follows closes this dialog
            // and reloads the rows flagged for refresh.
            case R.id.tv_refresh://刷新
               showProcessDialog(null);
               SynchroDataUtil.SynchroData();
               break;
         }
      });
   }
   /**
    * Payment uses network and database calls, so it runs off the main thread; the outcome returns
    * through hand_billToAccount.
    */
   private void toAccount(){
      showProcessDialog(null);
      new Thread(() -> {
         if(!currResult.isAccountAbook()){
            billToAccount();
         }else{
            abookToAccount();
         }
      }).start();
   }
   /**
    * 账单到账
    */
   private void billToAccount() {
      Bill bill= BillDao.getBillById(currResult.getBillId());
      bill.setReceiptPathName(toAccountPath);
      bill.setToAccountDate(toAccountDate);
      // A retried bill is always marked as paid in full at its total amount.
      bill.setPayAmount(bill.getTotalMeoney());
      Customer customer = CustomerDao.getById(currResult.getCustomerId());
      Room room = RoomDao.getById(customer.getRoomId());
      House house = HouseDao.getById(room.getHouseId());
      bill.setCustomerId(customer.getId());
      bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);

      Bill newBill = null;
      // A clearing bill ends the lease, so no next-period bill is built. newBill stays null, and
      // the next bill id, expiry and rent-increase fields of the row are left unchanged.
      if (bill.getBillType() != Bill.cleanBill_type) {
         newBill = BillUtils.getNewBill(house, customer, bill, bill.getBillCategory());
         if (customer.getPaymentPeriods().equals("月")) {
            // For monthly payment periods, changeFebDate adjusts the next bill's end date using
            // the paid bill's start and end dates.
            newBill.setRentENd(BillUtils.changeFebDate(newBill.getRentENd(), bill.getRentStart(), bill.getRentENd()));
            // For a utilities bill, the meter-reading day is placed getCostAdvanceDays days before
            // the new end date.
            if (newBill.getBillCategory() == Bill.billCategory_hydropower) {
               //设置预付账单的抄表时间
               newBill.setRentDay(CalendarUtils.addDay(newBill.getRentENd(), -customer.getCostAdvanceDays()));
            }
         }
      }
      List<AccountBook> accountBooks = AbookUtils.getAccountBooks(house, room, customer, bill);
      // Sends the local sync version of the bill model along with the paid bill, the next bill and
      // the ledger entries.
      AppApi.AppApiResponse res = BillApi.toAccount(bill, newBill, accountBooks, null, SynchroDataDao.getVersionByModelId(SynchroDataUtil.BILL));
      if ("SUCCESS".equals(res.resultCode)) {
         BillApi.BillApiResult result = BillApi.parseToAccount(res.content.toString());
         //账单设置id
         if (newBill != null) {
            newBill.setId(result.billId);
         }

         //设置账目表的id
         List<String> idList = result.idList;
         // Server ids are assigned to the ledger entries by position, so idList must follow the
         // same order as accountBooks and be no longer than it.
         if (idList != null && idList.size() > 0) {
            for (int i = 0; i < idList.size(); i++) {
               accountBooks.get(i).setId(idList.get(i));
            }
         }

         // The server accepted the payment, but the local write failed. Marking the response
         // DbException makes the handler show an error and log the user out.
         if (!BillDao.toAccount(bill, newBill, accountBooks, house, room, result.feeTemplateList)) {
            res.resultCode = "DbException";
            currResult.setToAccount(false);
            currResult.setErrCode("DBERROR");
         }else{
            currResult.setToAccount(true);
            // Counts the retried bill so that the title's success count includes it.
            toAccountCount++;
            Config.setLastReceiptPathName(bill.getReceiptPathName(),"income");
         }
      } else {
         String errCode = AppUtils.getStrByJson(res.content, "Result");
         currResult.setErrCode(errCode);
         currResult.setToAccount(false);
      }
      // Runs whenever a next bill was built, whether or not the call succeeded. The expiry and
      // rent-increase results set here decide which groups the row joins on regroup.
      if (newBill != null) {
         currResult.setNextBillId(newBill.getId());
         currResult.setExpire(BillUtils.checkLeaseExpire(bill, customer));
         currResult.setRentIP(BillUtils.getRentIP(newBill, customer));
      }
      // Marks the row so the next sync broadcast reloads it if it is still unpaid.
      currResult.setRefresh();
      Message message = handler.obtainMessage(hand_billToAccount);
      message.obj = res;
      handler.sendMessage(message);
   }

   /**
    * 账目到账
    */
   private void abookToAccount(){
      // For ledger rows, the entry id is carried in the result's billId field.
      AccountBook ab= AbookDao.getAbookById(currResult.getBillId());
      ab.setReceiptPathName(toAccountPath);
      ab.setToAccountDate(toAccountDate);
      // May yield null, which is why the id is set below only when an entry exists.
      AccountBook abook = AbookUtils.getNewAbook(ab);
      AppApi.AppApiResponse res = AbookApi.abookToAccount(ab, abook, SynchroDataDao.getVersionByModelId(SynchroDataUtil.ACCOUNTBOOK));
      if ("SUCCESS".equals(res.resultCode)) {
         if(abook!=null){
            abook.setId(AppUtils.getStrByJson(res.content, "FeeId"));
         }
         if (!AbookDao.toAccount(ab, abook)) {
            currResult.setToAccount(false);
            currResult.setErrCode("DBERROR");
            res.resultCode = "DbException";
         }else{
            // The receipt path is remembered under "income" for receivables and under "expend" for
            // payables; other types store nothing.
            if(ab.getType()==AccountBook.ABOOK_RECEIVABLE){
               Config.setLastReceiptPathName(ab.getReceiptPathName(),"income");
            }else if(ab.getType()==AccountBook.ABOOK_HANDLE){
               Config.setLastReceiptPathName(ab.getReceiptPathName(),"expend");
            }
            currResult.setToAccount(true);
            toAccountCount++;
         }
      }else{
         String errCode = AppUtils.getStrByJson(res.content, "Result");
         currResult.setErrCode(errCode);
         currResult.setToAccount(false);
      }
      currResult.setRefresh();
      Message message = handler.obtainMessage(hand_billToAccount);
      message.obj = res;
      handler.sendMessage(message);
   }
   /**
    * Failed rows go only to the first group. Paid rows can join both the expired and the rent
    * groups. Example: A failed, B paid and expired with a rent increase, C paid with a rent
    * increase only. This gives counts of 1 failed, 1 expired and 2 rent changes, with groups
    * failed [A], expired [B] and rent [clone of B, C].
    */
   private void groupList(){
      rentChangeCount=0;
      expireCount=0;
      untoAccountCount=0;
      datas.clear();
      GroupInfo category1 = new GroupInfo("到账失败", "");
      GroupInfo category2= new GroupInfo("租约到期", "");
      GroupInfo category3= new GroupInfo("租金调整", "");
      for(BatchBillResult bill:bills){
         if(!bill.isToAccount()){
            untoAccountCount++;
            category1.addSubItem(bill);
            continue;
         }
         if(bill.isExpire()){
            expireCount++;
            category2.addSubItem(bill);
         }
         if(bill.getRentIP()!=null){
            rentChangeCount++;
            if(bill.isExpire()){
               // A copy keeps the expire flag of the row in the expired group intact while the
               // rent group row has it cleared.
               BatchBillResult bill2= (BatchBillResult) bill.clone();
               bill2.setExpire(false);//分开处理 纵然到账成功 但是租约到期
               category3.addSubItem(bill2);
            }else{
               category3.addSubItem(bill);
            }

         }
      }
      if (category1.hasSubItem()) {
         datas.add(category1);
      }
      if (category2.hasSubItem()) {
         datas.add(category2);
      }
      if (category3.hasSubItem()) {
         datas.add(category3);
      }
      // Opens every group so its rows are visible without tapping the header.
      mAdapter.expandAll();
      changeCount();
   }
   private void changeCount(){
      // With 5 paid, 1 failed, 1 expired and 2 rent changes, the title reads "5个账单到账成功,1个账单到账失败",
      // then a line break and "1个租客到期,2个账单需要租金调整".
      String title=toAccountCount+"个账单到账成功";
      if(untoAccountCount!=0){
         title+=","+untoAccountCount+"个账单到账失败";
      }
      if (expireCount != 0 || rentChangeCount != 0) {
         title += "\n";
      }
      if (expireCount != 0) {
         title += (expireCount + "个租客到期");
      }
      if (rentChangeCount != 0) {
         title += ((expireCount != 0 ? "," : "") + rentChangeCount + "个账单需要租金调整");
      }
      tv_count.setText(title);
      // The description shows only when follow-up work remains.
      tv_description.setVisibility(expireCount>0||rentChangeCount>0?View.VISIBLE:View.GONE);
   }
   private void createRentIpView(){
      rentIP=currResult.getRentIP();
      raiseRent = currResult.getRent();//调整后的租金
      // isScale 0 means a fixed amount; otherwise iPMoney is a percentage of the current rent.
      // With rent 2000, a scaled 5 gives 2100 and a fixed 150 gives 2150.
      raiseRent+=(rentIP.getIsScale() == 0 ? rentIP.getiPMoney() : (rentIP.getiPMoney() / 100 * currResult.getRent()));

      if (billRentIpView == null) {
         billRentIpView = new BillRentIpView(context
         );
      }
      billRentIpView.setData(raiseRent);
      billRentIpView.showPopupWindow();
      // The click listener is attached each time the popup is shown.
      billRentIpView.addViewClickListener(viewClickListener);
   }
   private void rentIP(int actionId){
      if(actionId==R.id.tv_rentip_confirm){
         double bill_rentIP=billRentIpView.getBillRentIp();
         // If the user edited the amount, the increase becomes a fixed difference. For example,
         // rent 2000 edited to 2200 sets isScale 0 and iPMoney 200.
         if(bill_rentIP!=raiseRent){
            rentIP.setIsScale(0);
            double iPMoney=bill_rentIP-currResult.getRent();
            rentIP.setiPMoney(iPMoney);
         }
         rentIP.setRent(bill_rentIP);
      }
      showProcessDialog("请稍后");
      new Thread(() -> {
         // actionId tells the server and the local DAO whether the increase was confirmed or
         // deferred; on "next" the rentIP goes out without edits.
         AppApi.AppApiResponse res = CustomerApi.raiseRent(currResult.getCustomerId(), currResult.getNextBillId(), rentIP, actionId);
         if ("SUCCESS".equals(res.resultCode)) {
            if (!BillDao.raiseRent(currResult.getCustomerId(), currResult.getNextBillId(), rentIP, actionId)) {
               res.resultCode = "DbException";
            }
         }
         Message message = handler.obtainMessage(rentIp);
         message.obj = res;
         message.arg1 = actionId;
         handler.sendMessage(message);
      }).start();
   }

   private void createBillExpireView() {
      if (billExpireView == null) {
         billExpireView = new BillExpireView(context);
      }
      billExpireView.showPopupWindow();
      billExpireView.addViewClickListener(viewClickListener);
   }
   public void actionRent() {
      Bundle bundle = new Bundle();
      bundle.putString("customerId", currResult.getCustomerId());
      bundle.putInt("from", 1);
      // Request code 1. Only a successful renewal closes the expiry popup and drops the row's
      // expire mark; cancelling leaves everything as it was.
      startActivityForResult(CustomerReletActivity.class,bundle,1,new ActivityResultCallback() {
         @Override
         public void onSuccess(Intent data) {
            if(billExpireView!=null){
               billExpireView.dismiss();
            }
            opExpireOrRentIp(true);
         }

         @Override
         public void onCancel() {

         }
      });
   }
   private void createCleanBill() {
      // Avoids opening a second dialog when one is already showing.
      if(!isShowProcess()){
         showProcessDialog(null);
      }
      new Thread(() -> {
         Bill bill = BillDao.getBillById(currResult.getNextBillId());
         String rentDay = bill != null ? bill.getRentDay() : null;
         House house = HouseDao.getById(currResult.getHouseId());
         Customer customer = CustomerDao.getById(currResult.getCustomerId());
         // If the next-period bill has not been generated yet, the clearing bill is based on the
         // customer's last paid bill, with its rent day set one day after that bill's end.
         if (bill == null) {//第一期还没有生成
            bill = BillDao.getLastToAccountBillByCustomer(customer);
            if (bill != null) {
               rentDay = CalendarUtils.addDay(bill.getRentENd(), 1);
            }
         }
         if (bill != null) {
            bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
            // Fees from the newest utilities bill are added to rent or split-category bills, but
            // only those whose fee template id is not already present, so each template appears
            // once.
            if (bill.getBillCategory() == Bill.billCategory_rent || customer.getBillCategory() == Customer.billCategory_split) {
               List<BillFee> powerOldBillFeees = BillFeeDao.getListByBillId(BillDao.getNewPowerBill(customer.getId()).getId());
               for (BillFee oldBillFee : powerOldBillFeees) {
                  boolean exist = false;
                  for (BillFee billFee : bill.billFeeList) {
                     if (oldBillFee.getFeeTempId() == billFee.getFeeTempId()) {
                        exist = true;
                     }
                  }
                  if (!exist) {
                     bill.billFeeList.add(oldBillFee);
                  }
               }
            }
         }
         // getCleanBill receives the bill and rent day chosen above; both may be null when the
         // customer has no bill to build on.
         Bill cleanBill = BillUtils.getCleanBill(house, customer, bill, rentDay);
         // The next-period bill id is sent with the new clearing bill.
         AppApi.AppApiResponse res = BillApi.addBill(cleanBill, currResult.getNextBillId());
         if ("SUCCESS".equals(res.resultCode)) {
            BillApi.BillApiResult result = BillApi.parseBill(res.content.toString(), true);
            cleanBill.setId(result.billId);
            List<FeeTemplate> feeTemplates = result.feeTemplateList;
            List<HouseBillTemplate> houseBillTemplateList = result.houseBillTemplateList;
            //移除已存在的账单


            boolean resDelBill = BillDao.delete(currResult.getNextBillId(), false);
            // The local delete of the next bill and the save of the clearing bill both run, and
            // then either failure alone yields DbException.
            boolean resAddBill = BillDao.save(cleanBill, feeTemplates, house, houseBillTemplateList);

            if (!resAddBill || !resDelBill) {
               res.resultCode = "DbException";
            } else {
               // Only a bill of the clearing type is kept in the field.
               if (cleanBill.getBillType() == Bill.cleanBill_type) {
                  this.cleanBill=cleanBill;
               }
            }
         }
         // On success the handler then deletes the next-period bill through the server.
         Message message = handler.obtainMessage(hand_addCleanBill);
         message.obj = res;
         handler.sendMessage(message);
      }).start();
   }
   /**
    * Both callers pass false, so ledger entries are not deleted along with the bill.
    */
   private void delete(String nextBillId,boolean isDeleteAccountBook) {
      showProcessDialog(null);
      new Thread(() -> {
         AppApi.AppApiResponse res = BillUtils.getDelBillRes(nextBillId, isDeleteAccountBook);
         Message message = handler.obtainMessage(hand_delBill);
         message.obj = res;
         handler.sendMessage(message);
      }).start();
   }
   /**
    * Runs on the main thread. Every message closes the progress dialog first, and failures go to
    * handleError instead of any follow-up step.
    */
   public Handler handler = new Handler() {
      public void handleMessage(android.os.Message msg) {
         closeProcessDialog();
         AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
         if ("SUCCESS".equals(res.resultCode)) {
            switch (msg.what){
               case hand_addCleanBill://生成清算
                  Tools.Toast_S("已生成清算账单");
                  // Second step of the "no renewal" chain; its hand_delBill result then clears the
                  // expire mark.
                  delete(currResult.getNextBillId(),false);
                  break;
               case hand_delBill://删除下期账单
                  sendBroadcast(Constants.BillDelete);
                  opExpireOrRentIp(true);
                  break;
               case hand_billToAccount://到账
                  groupList();
                  Tools.Toast_S("到账成功");
                  sendBroadcast(Constants.BillToAccount);
                  break;
               case rentIp://租金调整
                  if(msg.arg1==R.id.tv_rentip_confirm){
                     sendBroadcast(Constants.BillAdd);
                     Tools.Toast_S("涨租成功");
                  }
                  opExpireOrRentIp(false);
                  break;
            }
         } else {
            handleError(res);
            // DbException means the server succeeded but the local store could not be updated, so
            // the session is ended with loginOut.
            if(res.resultCode.equals("DbException")){
               Config.loginOut();
            }
         }
      }
   };
   Receiver receiver=null;
   /**
    * Registered through the BaseActivity helper for the SYNCHRODATA action only.
    */
   private void registerReceiver() {
      receiver=new Receiver();
      super.registerReceiver(receiver, Constants.SYNCHRODATA);
   }
   private class Receiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         switch (action) {
            case Constants.SYNCHRODATA://同步完数据
               // Reloads, off the main thread, only the rows still unpaid that a failed attempt
               // flagged for refresh.
               new Thread(() -> {
                  for(BatchBillResult bill:bills){
                     if(!bill.isToAccount()&&bill.isRefresh()){
                        // Ledger rows refresh their amount, date and names; a missing entry leaves
                        // the row as it was.
                        if(bill.isAccountAbook()){
                           AccountBook ab=AbookDao.getAbookById(bill.getBillId());
                           if(ab!=null){
                              bill.setTotalMoney(StringUtils.toDouble(ab.getMoney()));
                              bill.setRentDay(ab.getPayDate(0));
                              bill.setHouseName(ab.getHouseName());
                              bill.setRoomName(ab.getRoomName());
                              bill.setCustomerName(ab.getTenantName());
                           }
                        }else{
                           Bill tempBill=BillDao.getBillAndFeeById(bill.getBillId());
                           // A bill row takes its paid flag from the synced bill, so a bill paid
                           // elsewhere moves out of the failed group on regroup.
                           bill.setToAccount(tempBill.getToAccount());
                           bill.setTotalMoney(tempBill.getTotalMeoney());
                           bill.setRentDay(tempBill.getRentDay());
                        }
                        bill.changeRefresh();
                     }
                  }
                  // Closing the dialog and rebuilding the list must happen on the main thread.
                  runOnUiThread(() -> {
                     closeProcessDialog();
                     groupList();
                  });
               }).start();
               break;
         }
      }
   }
   /**
    * Rows are matched by bill id rather than by reference, because currResult may be the copy from
    * the rent group. Clearing rentIP therefore reaches the original row in bills. expire=true
    * drops the expire mark, and false drops the rent increase. Only the first match is changed,
    * and the list is then regrouped.
    */
   private void opExpireOrRentIp(boolean expire){
      for (BatchBillResult bill:bills){
         if(!bill.getBillId().equals(currResult.getBillId())){
            continue;
         }
         if(expire&&bill.isExpire()){
            bill.setExpire(false);
         }else if(!expire&&bill.getRentIP()!=null){
            bill.setRentIP(null);
         }
         groupList();
         break;
      }
   }
}
