/*
 * Gathers due reminders from the DAOs and posts one system notification per item, each carrying an
 * Intent that opens the matching detail or bill screen. loadRemind is the public entry point: it
 * fills the list fields, then calls the private notify methods, which read those fields, so they
 * only work after the lists are loaded. Six kinds are handled: rent collection, quick account-book
 * entries, custom reminders, owner rent payments, and tenant and owner lease expiry. After every
 * non-empty kind except custom reminders it also sends a local broadcast with the
 * Constants.AcceptBroadcast action to in-app receivers registered for it.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.PushModel;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.NotificationUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class RemindUtils {
    private Context context ;
    private List<BillDao.RemindInfo> remindInfoList ;
    private Intent broadcastIntent ;
    private List<AccountBook> abookList ;
    private List<Remind> remindList ;
    private List<Owner> ownerList ;
    /**
     * The two expiry lists are only assigned when their ExpireSet has reminding switched on, so on
     * a new instance they can stay null, which the checks in loadRemind allow for.
     */
    private List<Customer> remindCustomers ;
    private List<Owner> remindOwners ;

    public RemindUtils(final Context context) {
        this.context = context ;
        // A single Intent is built once here and reused for every broadcast loadRemind sends.
        broadcastIntent  = new Intent(Constants.AcceptBroadcast);
    }
    public void loadRemind(){
        //获取收租提醒
        remindInfoList = BillDao.getRemindBill();
        //获取快捷账单提醒
        abookList=AbookDao.getRemindAbook();
        remindList = RemindDao.getRemindList();
        ownerList = OwnerDao.getRemindOwnerBill();
        // The tenant expiry query runs only when a stored ExpireSet exists under this key and has
        // reminding on; otherwise remindCustomers keeps its current value.
        ExpireSet tenantsExpire = (ExpireSet) Config.getBeanInfo("TenantsExpire");
        if(tenantsExpire!=null&&tenantsExpire.getIsRemind()) {
            remindCustomers = CustomerDao.getRemindCustomers(tenantsExpire);
        }
        // Same gate for owner lease expiry, read from its own stored setting.
        ExpireSet ownerExpire = (ExpireSet) Config.getBeanInfo("OwnerExpire");
        if(ownerExpire!=null&&ownerExpire.getIsRemind()) {
            remindOwners = OwnerDao.getRemindOwners(ownerExpire);
        }
        // Here the broadcast follows the notifications; in the account-book branch the order is
        // reversed, and the custom reminder branch sends no broadcast at all.
        if(remindInfoList.size()>0){

            billNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        if(abookList.size()>0){
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            AbookNotify();
        }
        if(remindList!=null&&remindList.size()>0){
            remindNotify();
        }
        if(ownerList!=null&&ownerList.size()>0){
            ownerBillNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        if (remindCustomers!=null&&remindCustomers.size()>0){
            remindCustomerNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        if (remindOwners!=null&&remindOwners.size()>0){
            remindOwnerNotify();
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }


    }

    /**
     * 收租提醒
     */
    private void billNotify(){
        //自定义消息详情
        Intent remindIntent = new Intent(context, BillListActivity.class);
        // Walks from the last element to the first, so notifications are posted in reverse query
        // order. A remindDay of 0 picks the due-today wording; any other value is inserted as days
        // remaining, e.g. remindDay 3 yields a message saying three days are left.
        for(int i = remindInfoList.size()-1 ;i>-1 ; i--){
            BillDao.RemindInfo remindInfo = remindInfoList.get(i);
            String remindMessage = remindInfo.remindDay==0?remindInfo.houseName+" "+remindInfo.roomName+" 今日收租，记得给租客发送账单哦。": remindInfo.houseName+" "+remindInfo.roomName+" 收租日还有"+remindInfo.remindDay+"天，记得给租客发送账单哦。";
            remindIntent.putExtra("customerId", remindInfo.cid);
            // remindType is always 1 for rent-collection notifications.
            remindIntent.putExtra("remindType", 1);
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器收租提醒", remindMessage, remindIntent);
            NotificationUtils.init().sendNotify(context, pushModel, "1","1");
        }
    }

    /**
     * 业主交租提醒
     */
    private void ownerBillNotify(){
        //自定义消息详情
        Intent remindIntent = new Intent(context, OwnerBillListActivity.class);
        for(int i = ownerList.size()-1 ;i>-1 ; i--){
            Owner owner = ownerList.get(i);
            // An alert day of 0 picks the pay-today text; any other value is shown as the number
            // of days left.
            String remindMessage = owner.getAlertDay()==0?owner.getOwnerName()+" 今日交租，不要忘记哦。": owner.getOwnerName()+" 交租日还有"+owner.getAlertDay()+"天，不要忘记哦。";
            remindIntent.putExtra("ownerId", owner.getOwnerId());
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器交租提醒", remindMessage, remindIntent);
            NotificationUtils.init().sendNotify(context, pushModel, "1","1");
        }
    }
    /**
     * 快捷账单提醒
     */
    private void AbookNotify(){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Intent remindIntent = new Intent(context, AbookDetailActivity.class);

        for(int i = abookList.size()-1 ;i>-1 ; i--){
            AccountBook ab = abookList.get(i);
            int alertDay = ab.getAlertDay();
            int type = ab.getType();
            String houseName=ab.getHouseName();
            String roomName=ab.getRoomName();
            String customerName=ab.getTenantName();
            String reason=ab.getReason();
            String money=ab.getMoney();
            // Any type other than ABOOK_RECEIVABLE is worded as a payment.
            String typeName = type==AccountBook.ABOOK_RECEIVABLE?"收取":"支付" ;
            // With no room name the entry covers the whole house, suffixed as all tenants for
            // receivables or the whole building otherwise; with a room, the tenant name is
            // appended only when present, e.g. house A, room 101, tenant T gives A-101-T.
            String roomType = StringUtils.isEmpty(roomName)? houseName+( type==AccountBook.ABOOK_RECEIVABLE?"-全部租客":"-整栋" ) : houseName+"-"+roomName+ (TextUtils.isEmpty(customerName)?"":"-"+customerName);
            // Reads as today or N days later, then direction, target, reason and amount, separated
            // by spaces.
            String remindMessage = (alertDay==0?"今日":alertDay+"天后")+typeName+roomType+" "+reason+" "+money ;
            Bundle bundle = new Bundle();
            // The whole AccountBook goes to the detail screen as a Serializable extra under
            // accountBook.
            bundle.putSerializable("accountBook",ab);
            remindIntent.putExtras(bundle);
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器提醒",remindMessage,remindIntent);
            NotificationUtils.init().sendNotify(context, pushModel, "1","1");
        }
    }
    /**
     * 自定义提醒
     */
    private void remindNotify(){
        Intent remindIntent = new Intent(context, RemindDetailActivity.class);

        for(int i = remindList.size()-1 ;i>-1 ; i--){
            Remind remind = remindList.get(i);
            // Empty content adds nothing after the title, leaving the title and a trailing space.
            String remindMessage = remind.getTitle() + " " + ( StringUtils.isEmpty(remind.getContent())?"":remind.getContent());
            remindIntent.putExtra("remindId",remind.getId());
            remindIntent.putExtra("title",remind.getTitle());
            remindIntent.putExtra("content",remind.getContent());
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("房东利器提醒",remindMessage,remindIntent);
            NotificationUtils.init().sendNotify(context, pushModel, "1","1");
        }
    }

    /**
     * 租客到期提醒
     */
    private void remindCustomerNotify(){
        //自定义消息详情
        Intent remindIntent = new Intent(context, BillListActivity.class);
        for(int i = remindCustomers.size()-1 ;i>-1 ; i--){
            Customer customer = remindCustomers.get(i);
            // Dereferences customer.room and its house, so the query has to return customers with
            // both loaded.
            String remindMessage =customer.room.house.getHouseName()+"-"+customer.room.getRoomName()+ "的租户：" + customer.getName() + "，将于"+customer.getLeaseTime()+"日到期,请及时续租";
            remindIntent.putExtra("customerId", customer.getId());
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("租客到期提醒", remindMessage, remindIntent);
            NotificationUtils.init().sendNotify(context, pushModel, "1","1");
        }
    }

    /**
     * 业主到期提醒
     */
    private void remindOwnerNotify(){
        //自定义消息详情
        Intent remindIntent = new Intent(context, OwnerBillListActivity.class);
        for(int i = remindOwners.size()-1 ;i>-1 ; i--){
            Owner owner = remindOwners.get(i);
            // The room part comes from getRoomStr.
            String remindMessage =owner.getHouseName()+"-"+getRoomStr(owner)+ "的业主：" + owner.getOwnerName() + "，将于"+owner.getEndRental()+"日到期,请及时续租";
            remindIntent.putExtra("ownerId", owner.getOwnerId());
            remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PushModel pushModel = new PushModel("业主到期提醒", remindMessage, remindIntent);
            NotificationUtils.init().sendNotify(context, pushModel, "1","1");
        }
    }

    /**
     * roomType 1 shows the whole-building label; any other value lists the owner's room names.
     */
    private String getRoomStr(Owner owner){
        return owner.getRoomType()==1?"整栋":owner.getRoomNames();
    }

    /**
     * 测试提醒
     */
    private void testNotify(){

        //自定义消息详情
        Intent remindIntent = new Intent(context, RemindDetailActivity.class);
        // Fixed sample title and content; this path posts through NotificationHelper rather than
        // NotificationUtils.
        remindIntent.putExtra("title","123");
        remindIntent.putExtra("content","test");

        //Intent.FLAG_ACTIVITY_NEW_TASK检查是否已有正在运行，唯一的任务，有则过程，没有则创建
        remindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //调用创建方法
        NotificationHelper.sendNotification(context,"房东利器提醒","通知测试", remindIntent);
    }

}
