/*
 * Shows the current tenants of one room together with a header describing that room. onCreate
 * reads the room id from the intent. loadList then reads the room, its house, rent listing,
 * tenants, pictures and room items on a background thread and posts message 4 to the handler,
 * which fills the list and draws the header on the main thread. The room and house fields are set
 * by loadList before any UI method reads them. currPos and customer are set by a row click and
 * read later by the delete message and the bill screen. A receiver registered in onCreate and
 * released in onDestroy reloads the page when data changes and closes it when the room is deleted.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomOpBaseActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.CustomerHistoryActivity;
import brivario.project.rentalhouse.app.adapter.CustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RoomBottomView;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.common.Constants;

public class CustomerListActivity extends RoomOpBaseActivity {

    private Context mContext;
    LinearLayout ll_add;
    RecyclerView rv_customers;
    SwipeRefreshLayout swipe_refresh;
    TextView tv_house_name;
    ConstraintLayout cl_content;
    ShapeTextView tv_release_status;
    TextView tv_room_name;
    TextView tv_room_depict;
    FlexboxLayout flb_items;
    ImageView iv_send;
    ImageButton ib_item_more;
    LinearLayout ll_parent;

    private List<Customer> customers;
    private CustomerAdapter adapter = null;
    int currPos;
    Customer customer;
    /**
     * Collapsed height limit for the room-item flexbox, in pixels; showItemsLayout overwrites this
     * starting value with a 60 dp conversion before it is compared.
     */
    int fixHeight=180;
    /**
     * Natural measured height of the flexbox, recorded once per header draw; it stays 0 until the
     * first layout pass after initRoomView.
     */
    int fblHeight=0;
    /**
     * True while the flexbox is expanded to fblHeight, false while it is held at fixHeight;
     * initRoomView resets it to false.
     */
    private boolean isExtend;
    /**
     * Filled on the loader thread and copied into customers on the main thread, so the list the
     * adapter shows is only changed from the main thread.
     */
    private List<Customer> tempCustomers = new ArrayList<>();
    private List<RoomItem> roomItemList;
    private ShareFunctionPopView sharePopView;
    private String wxTitle;
    private String wxDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        super.setContentView(R.layout.activity_house_customer_list);
        // roomId is the only input; every later lookup, including the house, is derived from it.
        roomId = getIntent().getStringExtra("roomId");
        initHead();
        initView();
        // Loading has to start before registering the receiver is harmless here, because the
        // receiver only triggers further reloads of the same data.
        loadList(true);
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_customer);
        btn_head_right.setText("历史租客");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_parent = findViewById(R.id.ll_parent);
        ll_add = findViewById(R.id.ll_add);
        tv_house_name = findViewById(R.id.tv_house_name);
        cl_content = findViewById(R.id.cl_content);
        tv_release_status = findViewById(R.id.tv_release_status);
        tv_room_name = findViewById(R.id.tv_room_name);
        tv_room_depict = findViewById(R.id.tv_room_depict);
        iv_send = findViewById(R.id.iv_send);
        ib_item_more = findViewById(R.id.ib_item_more);
        view_bottom = findViewById(R.id.view_bottom);
        flb_items = findViewById(R.id.flb_items);
        rv_customers = findViewById(R.id.rv_customers);
        rv_customers.addItemDecoration(new RecycleViewDivider(mContext, false));//设置分隔线
        rv_customers.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_customers.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        initAdapter();
        initEmpty();
        ll_add.setOnClickListener(onClickListener);//添加租房信息
        iv_send.setOnClickListener(onClickListener);
        ib_item_more.setOnClickListener(onClickListener);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // A pull starts a sync only; the spinner is cleared in handleMessage when the next reload
        // message arrives.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
        isExtend=false;
    }
    private void initAdapter(){
        // The adapter is given this exact list object, so later reloads refill it in place rather
        // than assigning a new list.
        customers = new ArrayList<>();
        adapter = new CustomerAdapter(CustomerListActivity.this, customers);
        rv_customers.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemViewClick);
    }
    private void initEmpty(){
        EmptyStatusView status = new EmptyStatusView(mContext);
        status.setTvEmptyTop(getString(R.string.text_empty_tenant_top));
        status.setTvEmptyBottom(getString(R.string.text_empty_tenant_bottom));
        status.setIvEmpty(R.drawable.empty_tenant);
        this.adapter.setEmptyView(status);
    }
    // 显示房间信息
    void initRoomView() {
        tv_house_name.setText(house.getHouseName());
        tv_room_name.setText(room.getRoomName());
        // A room with 0 bedrooms gets no type/rent line, e.g. 2 bedrooms, 1 living room, 1 toilet
        // at rent 1500 shows the room type followed by the formatted rent and 元/月.
        if (room.getBedroom()!=0){
            tv_room_depict.setVisibility(View.VISIBLE);
            tv_room_depict.setText(RoomUtils.getRoomType(room.getBedroom(),room.getLivingroom(),room.getToilets())+"  "+ AppUtils.doble2Str2(room.getRent())+"元/月");
        }else
            tv_room_depict.setVisibility(View.GONE);
        iv_send.setVisibility(View.GONE);
        ib_item_more.setImageResource(R.drawable.item_down_arrow);
        //创建出租配置List
        RoomUtils.createEquipments(mContext, flb_items, roomItemList,false);
        // The send button only becomes visible when there are room items, which keeps getMessage
        // from running over a null or empty list through this button.
        if(roomItemList!=null&&roomItemList.size()>0){
            flb_items.setVisibility(View.VISIBLE);
            ib_item_more.setVisibility(View.GONE);
            iv_send.setVisibility(View.VISIBLE);
        }else {
            flb_items.setVisibility(View.GONE);
        }
        isExtend=false;
        // Passing 0 switches the flexbox back to WRAP_CONTENT so the next layout pass measures its
        // full height before showItemsLayout decides whether to clamp it.
        setFlbLayoutParams(0);
        showItemsLayout();
        updateRelease();
    }
    private void showItemsLayout() {
        fixHeight= Tools.dip2px(mContext,60);
        ViewTreeObserver vto = flb_items.getViewTreeObserver();
        // Heights are only known after layout, so the check waits for the next global layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fblHeight=flb_items.getHeight();
                if (fblHeight>fixHeight)
                    setFlbLayoutParams(fixHeight);
                ib_item_more.setVisibility(fblHeight>fixHeight?View.VISIBLE:View.GONE);
                //移除监听
                vto.removeOnGlobalLayoutListener(this);
            }
        });
    }
    private void setFlbLayoutParams(int height){
        // A height of 0 means wrap content; any other value is an exact pixel height.
        ConstraintLayout.LayoutParams flbParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,height == 0 ?ConstraintLayout.LayoutParams.WRAP_CONTENT:height);
        flbParams.topMargin = Tools.dip2px(mContext, 10);
        flb_items.setLayoutParams(flbParams);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(cl_content);
        // New LayoutParams carry no constraints, so the top of the flexbox is re-anchored below
        // the room description every time the height changes.
        constraintSet.connect(R.id.flb_items,ConstraintSet.TOP,R.id.tv_room_depict,ConstraintSet.BOTTOM);
        constraintSet.applyTo(cl_content);
    }
    private void updateRelease(){
        // The room counts as released only when a rent listing exists and its status is 1; a
        // missing listing means not released.
        if (forRent!=null&&forRent.getStatus()==1)
            isRelease=true;
        else
            isRelease=false;
        tv_release_status.setSolidColor(isRelease?R.color.state_color2:R.color.state_color9);
        // view_bottom may not exist in this layout, so the bottom view is only updated when it was
        // found.
        if (view_bottom!=null){
            view_bottom.setBtnStatus(isRelease);
            view_bottom.setbtnCheck();
        }
    }

    // 加载列表信息
    void loadList(boolean loadLoading) {
        // Reloads triggered by a sync pass false so no dialog covers the swipe spinner.
        if (loadLoading)
            showProcessDialog(null);
        new Thread(() -> {
            Room loadedRoom = RoomDao.getById(roomId);
            forRent= ForRentDao.getById(roomId);
            // When the room or its house no longer exists the screen closes and no message is
            // posted.
            if (loadedRoom == null) {
                finish();
                return;
            }
            House loadedHouse = HouseDao.getById(loadedRoom.getHouseId());
            if (loadedHouse == null) {
                finish();
                return;
            }
            // Fields are assigned only after both lookups succeed, so a failed load leaves the
            // previous room and house in place.
            room = loadedRoom;
            house = loadedHouse;
            houseId = house.getId();
            tempCustomers = CustomerDao.getCustomerList(room);
            pictureList = PictureDao.getListById( roomId);
            roomItemList = RoomItemDao.getListById(room.getId());
            loadOwner();
            Message message = handler.obtainMessage(4);
            // The loader always reports SUCCESS; only results passed in by other senders can reach
            // the error branch.
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or error, ends the loading dialog and the swipe spinner.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            OperationLogApi.AddLog("查看租客",house.getHouseName()+"房产"+room.getRoomName()+"房号");
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            // The error path runs only when both checks fail, so either a SUCCESS result code or a
            // 200 return code is enough to proceed.
            if (!"SUCCESS".equals(appApiResponse.resultCode) && 200 != appApiResponse.returnCode) {
                handleError(appApiResponse);
                return;
            }
            switch (msg.what) {
                // currPos was stored when the delete button was tapped, so the removed row is the
                // one the user chose.
                case 3: // 删除租客完成后，执行的业务操作。
                    adapter.remove(currPos);
                    sendBroadcast(Constants.CustomerDelete);
                    break;
                case 4:
                    customers.clear();
                    customers.addAll(tempCustomers);
                    // Bind status is checked after the copy so it applies to the rows the adapter
                    // is about to display.
                    AppUtils.checkCustomerBindStatus( customers,CustomerListActivity.this);
                    adapter.notifyDataSetChanged();
                    // The header is redrawn after the list so that room and house from this load
                    // are used.
                    initRoomView();
                    initBottomView();
                    break;
            }
        }// end handleMessage
    };

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    actionHis();
                    break;
                case R.id.ll_add:
                    Intent intent = new Intent(CustomerListActivity.this, CustomerAddActivity.class);
                    intent.putExtra("roomId", room.getId());
                    startActivity(intent);
                    break;
                case R.id.iv_send:
                    closePopView();
                    createPopView(v);
                    break;
                case R.id.ib_item_more:
                    // Example: collapsed at 180 with fblHeight 300, a tap grows the box to 300 and
                    // shows the up arrow; the next tap returns it to 180.
                    if(!isExtend){
                        ib_item_more.setImageResource(R.drawable.item_up_arrow);
                        setFlbLayoutParams(fblHeight);
                    }else {
                        ib_item_more.setImageResource(R.drawable.item_down_arrow);
                        setFlbLayoutParams(fixHeight);
                    }
                    isExtend=!isExtend;
                    break;
            }
        }
    };
    private void actionHis() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        bundle.putString("roomName", room.getRoomName());
        startActivity(CustomerHistoryActivity.class,bundle);
    }
    private void closePopView(){
        // Only a popup that is still showing is dismissed and dropped; a hidden one is left for
        // createPopView to clear.
        if (sharePopView!=null&&sharePopView.isShowing()){
            sharePopView.dismiss();
            sharePopView=null;
        }
    }
    private String getMessage(){
        StringBuffer roomMessage = new StringBuffer();
        roomMessage.append( house.getHouseName());
        roomMessage.append("  ");
        roomMessage.append( room.getRoomName());
        roomMessage.append("的房间信息");
        roomMessage.append(" \n");
        roomMessage.append("----------------------");
        roomMessage.append("\n");
        // Items whose name and value are both empty strings are skipped; an item with only one of
        // the two still prints a line.
        for (RoomItem item : roomItemList) {
            if (item.getItemName().equals("") && item.getItemValue().equals(""))
                continue;
            roomMessage.append(item.getItemName());
            roomMessage.append("  :  ");
            roomMessage.append(item.getItemValue());
            roomMessage.append( "\n");
            roomMessage.append("----------------------");
            roomMessage.append( "\n");
        }
        return roomMessage.toString();
    }
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (baseQuickAdapter, view, position) ->{
        //位置无效时直接返回
        if (position < 0) {
            return;
        }
        // Both values are kept in fields because the delete result arrives later as handler
        // message 3 and actionCustomer reads customer.
        currPos = position;
        customer = customers.get(position);
        switch (view.getId()) {
            case R.id.btn_del:// 删除租客
                // The handler and message code 3 are passed along so that completion of the delete
                // comes back through handleMessage.
                CustomerUtils.delTenantOp(CustomerListActivity.this, mContext, customer.getId(), false, handler, 3);
                break;
            case R.id.ll_content:
                actionCustomer();
                break;
        }
    };
    private void actionCustomer(){
        // Tenants with a db_status of 10 or 20 do not open the bill list.
        if (customer.getDb_status()==10||customer.getDb_status()==20)
            return;
        Intent billIntent = new Intent(mContext, BillListActivity.class);
        billIntent.putExtra("customerId", customer.getId());
        startActivity(billIntent);
    }

    private void createPopView(View parentView) {
        // Any earlier popup is dismissed before it is replaced, so only one share popup exists at
        // a time.
        if (sharePopView!=null)
            sharePopView.popDismiss();
        sharePopView = new ShareFunctionPopView(CustomerListActivity.this, "发送房间配置", "房东利器");
        wxTitle=house.getHouseName()+" "+room.getRoomName()+"房间信息";
        wxDescription=getMessage();
        // The description and the SMS text are both built by getMessage from the same room item
        // list.
        sharePopView.setWXContent(wxTitle,wxDescription,"",null,"");
        sharePopView.setSmsContent(customers, getMessage(), "");
        sharePopView.showItem(false,true,true,false,false);
        sharePopView.showPopupWindow(parentView, 0, 10);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时，不再接受广播消息。
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    ResetRoomListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        // 注册广播
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.CustomerBindStatusChange,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerDelete,
                Constants.CustomerUpdate,
                Constants.CustomerRelet,
                Constants.CustomerBind,
                Constants.CustomerBindStatusChange,
                Constants.CustomerChangeHouse,
                Constants.BillToHold,
                Constants.BillAdd,
                Constants.BillUpdate,
                Constants.BillToAccount,
                Constants.BillDelete,
                Constants.AbookCreditAdd,
                Constants.AbookCreditDelete,
                Constants.AbookCreditUpdate,
                Constants.ContractLessorSign
        );
    }

    /**
     * 广播接收器，房间、租客、账单等数据变化后刷新页面
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            // Order matters: room deletion closes the page, sync broadcasts only show the spinner
            // or reload without a dialog, a room update refreshes just the header, and everything
            // else reloads the tenants too.
            if (Constants.RoomDelete.equals(actionStr))
                finish();
            else if(Constants.SYN_REFRESH.equals(actionStr))
                swipe_refresh.setRefreshing(true);
            else if(Constants.SYNCHRODATA.equals(actionStr))
                loadList(false);
            else if (Constants.RoomUpdate.equals(actionStr)){
                // A room update reloads the room, rent listing and items only; tenants are not
                // reread, and the header is redrawn on the main thread.
                new Thread(() -> {
                    Room loadedRoom = RoomDao.getById(room.getId());
                    if (loadedRoom == null) {
                        finish();
                        return;
                    }
                    room = loadedRoom;
                    forRent= ForRentDao.getById(room.getId());
                    roomItemList = RoomItemDao.getListById(room.getId());
                    runOnUiThread(() -> initRoomView());
                }).start();
            } else
                loadList(true);
        }

        // ResetRoomListReceiver 类结束
    }//End Class
}
