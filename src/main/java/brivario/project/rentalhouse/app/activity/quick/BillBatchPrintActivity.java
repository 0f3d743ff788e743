/*
 * Sends bill receipts to a Bluetooth printer and reports them as printed. It prints either a
 * single message passed in the intent or every bill in the static list
 * BillUnCollectActivity.bills. onCreate reads the extras, splits the message into lines, wires the
 * views and a BluetoothService that fills the device list, and asks for coarse location. Tapping
 * print runs sendMessage on a worker thread, which rewrites the shared messageTitle, messageStr
 * and printMsgArr before each printMsg call. printApi then posts the printed bills to the server,
 * updates the local database on success and broadcasts Constants.BillPrint.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsShowActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.service.BluetoothService;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.common.Constants;

public class BillBatchPrintActivity extends BaseActivity implements View.OnClickListener {
    private String messageStr;
    private String messageTitle;
    /**
     * Lines of messageStr that printMsg sends one by one; getMsgArr must rebuild it whenever
     * messageStr changes.
     */
    private String[] printMsgArr;
    private BluetoothService bluetoothService = null;
    private ListView lv_bluetooths;
    private LinearLayout ll_print;
    private TextView tv_empty;
    private AddAndSubtractView asv_print_num;
    private TextView txtBuy;
    private boolean isPrint;
    /**
     * Shared reference to BillUnCollectActivity.bills; an empty list selects single printing of
     * the intent message.
     */
    private List<Bill> oldBills;
    private boolean isSinglePrint;
    private Bill bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_batch_print);
        oldBills = BillUnCollectActivity.bills;
        messageStr = getIntent().getStringExtra("Message");
        messageTitle = getIntent().getStringExtra("messageTitle");
        bill = (Bill) getIntent().getSerializableExtra("bill");
        getMsgArr();
        initHead();
        initView();
        requestPermission();
    }

    private void getMsgArr() {
        if (!TextUtils.isEmpty(messageStr)) {
            // An empty or null message leaves printMsgArr as it was.
            printMsgArr = messageStr.split("\n");
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bill_batch_print_set_title);
        btn_head_right.setText("重新查找");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        ll_print = findViewById(R.id.ll_print);
        lv_bluetooths = findViewById(R.id.lv_bluetooths);
        tv_empty = findViewById(R.id.tv_empty);
        asv_print_num = findViewById(R.id.asv_print_num);
        txtBuy = findViewById(R.id.txt_buy);
        lv_bluetooths.setEmptyView(tv_empty);
        bluetoothService = new BluetoothService(this, this, lv_bluetooths);
        ll_print.setOnClickListener(this);
        txtBuy.setOnClickListener(this);
        // The copy count saved in Config is restored and kept between 1 and 9.
        asv_print_num.setValue(Config.getPrintNo());
        asv_print_num.setMinValue(1);
        asv_print_num.setMaxValue(9);
        checkBlueToothState();
    }

    private void requestPermission() {
        // 申请定位权限
        XXPermissions.with(this)
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .request(new PermissionCallback() {
                     // Only onGranted is overridden, and it does nothing, so a refusal still goes
                     // through PermissionCallback.onDenied with its toast or settings dialog.
                     @Override
                     public void onGranted(List<String> permissions, boolean all) {
                     }
                 });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // On request code 1 with RESULT_OK, the bonded devices are reloaded into the list.
                if (resultCode == RESULT_OK) {
                    bluetoothService.initBondDevices();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after disconnecting; printMsg copies it to a local and returns on
        // null, so a print thread still running stops sending.
        bluetoothService.disconnect();
        bluetoothService = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // Going back also broadcasts Constants.BillPrint, the same broadcast printApi
                // sends after reporting.
                sendBroadcast(Constants.BillPrint);
                finish();
                break;
            case R.id.btn_head_right:
                // Re-search scans when Bluetooth is on and otherwise asks to switch it on first.
                if (bluetoothService.isOpen()) {
                    bluetoothService.searchDevices();
                } else {
                    bluetoothService.openBluetooth(this);
                }
                break;
            case R.id.ll_print:
                sendMessage();
                break;
            case R.id.txt_buy:
                Intent intent = new Intent(this, GoodsShowActivity.class);
                intent.putExtra("productId", 1);
                intent.putExtra("productName", getString(R.string.text_me_bluetooth));
                startActivity(intent);
                break;
        }

    }

    private void sendMessage() {
        if (!bluetoothService.getIsConnection()) {
            Tools.Toast_S("设备未连接，请重新连接！");
            return;
        }
        // The chosen copy count is saved before printing, so it is restored on the next visit.
        Config.setPrintNo(asv_print_num.getValue());
        showProcessDialog("打印中");
        List<Bill> sqlBillList = new ArrayList<>();
        //单个打印
        if (oldBills.size() == 0) {
            new Thread(() -> {
                for (int i = 0; i < asv_print_num.getValue(); i++) {
                    printMsg();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (bill != null) {
                    bill.setPrintStatus(1);
                    sqlBillList.add(bill);
                    printApi(sqlBillList);
                }
                runOnUiThread(() -> closeProcessDialog());
            }).start();
        } else {
            new Thread(() -> {
                //批量打印
                for (Bill oldBill : oldBills) {
                    // Each bill is reloaded from the database and the same object is added once
                    // per copy. With 3 copies and bills A and B, the list is A, A, A, B, B, B and
                    // prints in that order.
                    Bill dbBill = BillDao.getBillByBill(oldBill);
                    for (int i = 0; i < asv_print_num.getValue(); i++) {
                        sqlBillList.add(dbBill);
                    }
                }

                for (Bill bill : sqlBillList) {
                    try {
                        // Account-book entries print without a title, using
                        // PrintUtils.getPrintAbookStr for the entry whose id matches the bill.
                        // Other bills get a house/room/customer title and PrintUtils.getPrintStr
                        // text.
                        if (bill.isAccountAbook) {
                            messageTitle = "";
                            messageStr = PrintUtils.getPrintAbookStr(this, AbookDao.getAbookById(bill.getId()), null, getString(R.string.text_receivable), true);
                        } else {
                            messageTitle = getMessageTitle(bill);
                            messageStr = PrintUtils.getPrintStr(bill, bill.bankAccounts, false, true, bill.customer.room.house, bill.customer.room, bill.customer);
                        }
                        // getMsgArr must follow the new messageStr, since printMsg reads
                        // printMsgArr rather than the string.
                        getMsgArr();
                        printMsg();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only InterruptedException is caught, so an interrupted pause still leaves
                    // the bill marked printed.
                    bill.setPrintStatus(1);
                }
                // printApi starts its own thread, so the progress dialog closes without waiting
                // for the server reply.
                printApi(sqlBillList);
                runOnUiThread(() -> closeProcessDialog());
            }).start();
        }
    }

    private void printMsg() {
        BluetoothService service = bluetoothService;
        if (service == null) {
            return;
        }
        // The title, when present, is sent first with argument 4.
        if (!TextUtils.isEmpty(messageTitle)) {
            service.send(messageTitle, 4);
            LogUtil.e(messageTitle);
        }
        for (String text : printMsgArr) {
            // A line containing /B has its first two characters dropped and is sent with argument
            // 4, so /BTotal becomes Total. Other lines are sent unchanged with -1, and every line
            // gets a trailing newline.
            if (text.indexOf("/B") != -1) {
                String commonMsg = text.substring(2);
                service.send(commonMsg + "\n", 4);
                LogUtil.e(commonMsg);
            } else {
                service.send(text + "\n", -1);
                LogUtil.e(text);
            }
        }
    }

    private void printApi(List<Bill> sqlBillList) {
        new Thread(() -> {
            // The local print status is updated only when the server answers SUCCESS; the
            // broadcast is sent on the UI thread either way.
            if (BillApi.printBill(sqlBillList).resultCode.equals("SUCCESS")) {
                BillDao.updatePrintStatus(sqlBillList);
            }
            runOnUiThread(() -> sendBroadcast(Constants.BillPrint));
        }).start();
    }

    private String getMessageTitle(Bill bill) {
        StringBuffer stringBuffer = new StringBuffer();
        // Produces house, room and customer name separated by two spaces and followed by two
        // newlines, leaving a blank line before the body.
        stringBuffer.append(bill.customer.room.house.getHouseName()).append("  ");
        stringBuffer.append(bill.customer.room.getRoomName()).append("  ");
        stringBuffer.append(bill.customer.getName()).append("\n\n");
        return stringBuffer.toString();
    }

    private void checkBlueToothState() {
        //蓝牙没打开
        if (!bluetoothService.isOpen()) {
            bluetoothService.openBluetooth(this);
        } else {
            //蓝牙打开了，去搜索之前绑定过的
            bluetoothService.initBondDevices();
        }
    }
}
