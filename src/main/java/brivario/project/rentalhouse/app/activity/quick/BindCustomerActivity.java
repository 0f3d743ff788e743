/*
 * Lists the locally stored customers with their bind status and lets the landlord unbind a bound
 * customer or share a bind code with an unbound one. Loading and unbinding each run on a
 * background thread and report to the main-thread `handler` through a message code: 4 for a
 * finished load, 2 for a finished unbind. An unbind goes to the server first and then to the local
 * database, and a successful unbind triggers a reload. A broadcast receiver, registered after the
 * first load and released in `onDestroy`, reloads the list whenever another screen reports a bind
 * change or a sent bind.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerBindAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 绑定租客添加
 */
public class BindCustomerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set as the list's empty view, so the ListView shows it by itself whenever the adapter has no
     * rows.
     */
    private LinearLayout esv_empty;

    private ListView lv_bind_customer;

    private LinearLayout ll_loading;

    /**
     * This is the adapter's own backing list; it is only changed on the main thread inside
     * `handler`, followed by `notifyDataSetChanged`.
     */
    private List<Customer> bindCoustomerList;

    /**
     * Written by the `loadList` worker thread and read in `handler` case 4; it can be null, which
     * the copy step guards against.
     */
    private List<Customer> tempList;

    private CustomerBindAdapter cbAdapter;

    /**
     * Set by the item click and read later by `unBindCus` on its worker thread and by `bindCus`.
     */
    private Customer curCustomer;

    private int curPos;

    private ShareFunctionPopView sharePopView;
    private List<Customer> list;
    private String wxTitle, qqTitle;
    private String wxDescription, qqDescription;

    /**
     * Makes `checkCustomerBindStatus` run only on the first successful load, not on reloads after
     * an unbind or a broadcast.
     */
    boolean showNext=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_customer);
        initHead();
        initView();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_quick_bind_customer_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView(){
        esv_empty=findViewById(R.id.esv_empty);
        lv_bind_customer=findViewById(R.id.lv_bind_customer);
        ll_loading=findViewById(R.id.ll_loading);
        bindCoustomerList=new ArrayList<>();
        // The adapter holds this same list instance, so `clear`/`addAll` in `handler` change the
        // rows without creating a new adapter.
        cbAdapter=new CustomerBindAdapter(this,bindCoustomerList);
        lv_bind_customer.setEmptyView(esv_empty);
        lv_bind_customer.setAdapter(cbAdapter);
        cbAdapter.setItemViewClick(itemViewClick);
        loadList();
        registeResetListReceiver();
    }

    /**
     * Reads the customer list off the main thread and always reports SUCCESS with code 4, so only
     * `handler` touches the views.
     */
    void loadList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList= CustomerDao.getListByDate("","",0);
                Message msg=handler.obtainMessage(4);
                msg.obj=new AppApi.AppApiResponse("SUCCESS",null);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The local record is marked unbound and saved only after the server accepts the unbind. If
     * the database write fails, the result code is rewritten to "DbException", so `handler` shows
     * an error instead of the success toast.
     */
    private void unBindCus() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse result=CustomerApi.unBindCus(curCustomer);
                if ("SUCCESS".equals(result.resultCode)) {
                    curCustomer.setTenantBindStatus(Customer.unbind);
                    if (!CustomerDao.unBindCus(curCustomer)) {
                        result.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(2);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created on the main thread, so `handleMessage` runs there. It closes the process dialog for
     * every message, including loads that never opened one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse bbr = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(bbr.resultCode)) {
                switch (msg.what) {
                    case 4:
                        if(showNext){
                            AppUtils.checkCustomerBindStatus(tempList, BindCustomerActivity.this);
                            showNext=false;
                        }

                        bindCoustomerList.clear();
                        if (tempList != null)
                            bindCoustomerList.addAll(tempList);
                        ll_loading.setVisibility(View.GONE);
                        cbAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Reloads from the database so the row reflects the unbound status just
                        // saved in `unBindCus`.
                        loadList();
                        Tools.Toast_S(BindCustomerActivity.this, "解绑成功。");
                        break;
                }
            }else{
                handleError(bbr);
            }
        }


    };

    CustomerBindAdapter.ItemViewClick itemViewClick = new CustomerBindAdapter.ItemViewClick() {
        @Override
        public void viweOnclick(View view, Customer customer, int pos) {
            curCustomer = customer;
            curPos=pos;
            // A bound customer gets a confirmation dialog before unbinding; any other status opens
            // the share popup to send the bind code.
            if(customer.getTenantBindStatus()==Customer.bind){
                new CustomDialog.Builder(BindCustomerActivity.this)
                        .setTitle(R.string.dlg_custom_title)
                        .setMessage(R.string.dlg_unbindcus)
                        .setNegativeButton(R.string.dlg_bt_cancel, null)
                        .setPositiveButton(R.string.dlg_bt_confirm,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                unBindCus();
                            }
                        })
                        .create().show();
            }else {
                bindCus(view);
            }
        }
    };

    private void bindCus(View v) {
        // Dismisses any earlier popup so only one share window is open at a time.
        if(sharePopView!=null) sharePopView.popDismiss();
        sharePopView=new ShareFunctionPopView(this,"绑定租客","房东利器");
        wxTitle="绑定租客";
        // Built from "house name-room name" and the customer's bind code; the same text is reused
        // as the SMS body below.
        wxDescription=String.format(getString(R.string.text_quick_bind_customer_context),curCustomer.room.house.getHouseName()+"-"+curCustomer.room.getRoomName(),curCustomer.getBindCode());
        sharePopView.setWXContent(wxTitle, wxDescription,"",null,"");
        qqTitle="你好，我是"+curCustomer.room.getRoomName()+"的房东";
        qqDescription="邀请你使用'租客利器'App,绑定验证码:"+curCustomer.getBindCode();
        sharePopView.setQQContent(qqTitle,qqDescription, "http://www.tenant-app.example","http://share.landlord-app.example:6001/images/share_logo.png","");
        list=new ArrayList<>();
        // The SMS content takes a list of recipients; here it holds only the selected customer.
        list.add(curCustomer);
        sharePopView.setSmsContent(list,wxDescription,"");
        sharePopView.showItem(false,true,true,false,true);
        sharePopView.showPopupWindow(v, 0,10);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before `initView` registered the receiver.
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    ResetCustomerListReceiver restListReceiver=null;
    private void registeResetListReceiver(){
        restListReceiver=new ResetCustomerListReceiver();
        // Listens for both the bind-status-change action and the send-bind action; either one
        // triggers `loadList`.
        super.registerReceiver(
                restListReceiver,
                Constants.CustomerBindStatusChange,
                Constants.CustomerSendBind
        );
    }

    private class ResetCustomerListReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            loadList();
        }
    }
}
