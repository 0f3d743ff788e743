/*
 * Not used as a bound service: onBind returns null, and the printer screen builds it through the
 * constructor that takes a context, an activity and a list view. The usual order is isOpen or
 * openBluetooth, then initBondDevices or searchDevices to fill the list, a tap to connect on a
 * background thread, send for each line, and disconnect at the end to drop the receiver and the
 * socket. refreshList keeps the devices list and the list view rows in the same order, which the
 * tap handler relies on. send and closeSocket share the instance lock.
 */
package brivario.project.rentalhouse.app.service;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 蓝牙打印机连接
 * Lists the paired devices (and, after searchDevices, the ones found nearby) in the list view; a
 * tap on one connects to it over the serial port profile. send() then prints text in the
 * printer's GBK encoding with ESC/POS commands.
 */
public class BluetoothService extends Service {

    /** Serial port profile, which Bluetooth receipt printers offer. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Request code of the "turn Bluetooth on" screen; onActivityResult expects 1. */
    private static final int REQUEST_ENABLE = 1;

    /**
     * Written once, right after each successful connect.
     */
    private static final byte[] CMD_INIT = {0x1B, 0x40};
    /**
     * Sent before plain text and after every bold block, so each send leaves the printer in plain
     * mode.
     */
    private static final byte[] CMD_NORMAL = {0x1B, 0x21, 0x00};
    /** Emphasized and double height. */
    private static final byte[] CMD_BOLD_LARGE = {0x1B, 0x21, 0x18};

    private Context context;
    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Index i here is row i of the list view.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * volatile because the connect thread writes it and other threads read it.
     */
    private volatile boolean isConnection = false;
    private BluetoothDevice connectedDevice;
    /**
     * Prevents registering the receiver twice, or unregistering a receiver that was never
     * registered.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BluetoothDevice equality is by address, so a device that is seen twice, or is
                // already paired, is listed once.
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                    refreshList();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                Tools.Toast_S("搜索完成");
            }
        }
    };

    /** For the manifest; the printer screen uses the other constructor. */
    public BluetoothService() {
    }

    public BluetoothService(Context context, Activity activity, ListView listView) {
        this.context = context;
        this.activity = activity;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
    }

    public boolean isOpen() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer comes to onActivityResult with request 1.
     */
    public void openBluetooth(Activity activity) {
        if (bluetoothAdapter == null) {
            Tools.Toast_S("设备不支持蓝牙");
            return;
        }
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
    }

    /**
     * Lists the paired devices.
     */
    public void initBondDevices() {
        // Cleared first so that repeated calls don't duplicate entries. Without permission the
        // list ends empty but is still refreshed.
        devices.clear();
        if (bluetoothAdapter != null) {
            try {
                devices.addAll(bluetoothAdapter.getBondedDevices());
            } catch (SecurityException e) {
                Tools.Toast_S("没有蓝牙权限");
            }
        }
        refreshList();
    }

    /**
     * Lists the paired devices and adds those found nearby as they turn up.
     */
    public void searchDevices() {
        if (bluetoothAdapter == null)
            return;
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(searchReceiver, filter);
            receiverRegistered = true;
        }
        // Resets the list to the paired devices, so devices found by an earlier search drop out
        // until they are seen again.
        initBondDevices();
        try {
            if (bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter.startDiscovery();
            Tools.Toast_S("正在搜索蓝牙设备…");
        } catch (SecurityException e) {
            Tools.Toast_S("没有蓝牙权限");
        }
    }

    /**
     * Labels are built on the calling thread from devices; only the adapter change runs on the UI
     * thread when an activity is known. A device with no readable name shows as 未知设备, and the
     * connected one gets 已连接 appended.
     */
    private void refreshList() {
        if (listAdapter == null)
            return;
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            String name;
            try {
                name = device.getName();
            } catch (SecurityException e) {
                name = null;
            }
            String label = (name == null ? "未知设备" : name) + "\n" + device.getAddress();
            if (isConnection && device.equals(connectedDevice))
                label += "  已连接";
            names.add(label);
        }
        Runnable update = () -> {
            listAdapter.clear();
            listAdapter.addAll(names);
            listAdapter.notifyDataSetChanged();
        };
        if (activity != null)
            activity.runOnUiThread(update);
        else
            update.run();
    }

    /**
     * Runs the blocking connect off the calling thread. closeSocket first drops any earlier
     * connection, so a new tap replaces the previous printer.
     */
    private void connect(final BluetoothDevice device) {
        Tools.Toast_S("正在连接…");
        new Thread(() -> {
            closeSocket();
            try {
                // Discovery is cancelled first because an ongoing scan slows a connection down.
                if (bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();
                BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Stored before connect() so that closeSocket on another thread can close a socket
                // that is still connecting.
                socket = s;
                s.connect();
                outputStream = s.getOutputStream();
                outputStream.write(CMD_INIT);
                connectedDevice = device;
                // Set only after the connect and the first write succeed; until then, send drops
                // its input.
                isConnection = true;
                Tools.Toast_S("连接成功");
            } catch (IOException | SecurityException e) {
                closeSocket();
                Tools.Toast_S("连接失败，请确认打印机已开启");
            }
            // Refreshed after both success and failure, so the 已连接 mark appears or disappears.
            if (activity != null)
                activity.runOnUiThread(this::refreshList);
            else
                refreshList();
        }).start();
    }

    public boolean getIsConnection() {
        return isConnection;
    }

    /**
     * Prints the text. Mode -1 prints it plain; any other mode prints it bold and double height
     * (titles and "/B" lines).
     */
    public synchronized void send(String message, int mode) {
        // Without a connection the text is dropped silently.
        if (!isConnection || outputStream == null)
            return;
        try {
            // send(title, 0) writes the bold command, the GBK bytes and then the plain command;
            // send(line, -1) writes the plain command and then the bytes.
            outputStream.write(mode == -1 ? CMD_NORMAL : CMD_BOLD_LARGE);
            // GBK turns each Chinese character into two bytes and each ASCII character into one.
            outputStream.write(message.getBytes(Charset.forName("GBK")));
            if (mode != -1)
                outputStream.write(CMD_NORMAL);
            outputStream.flush();
        } catch (IOException e) {
            // A write error ends the connection, and later sends are dropped until the user
            // connects again.
            closeSocket();
            Tools.Toast_S("打印机连接已断开");
        }
    }

    /**
     * Shares the lock with send, so a send never writes while the stream is being closed.
     */
    private synchronized void closeSocket() {
        isConnection = false;
        connectedDevice = null;
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    /**
     * Ends the search and the connection.
     */
    public void disconnect() {
        // Unregisters only a receiver this object registered, and resets the flag so a later
        // search registers again.
        if (receiverRegistered) {
            context.unregisterReceiver(searchReceiver);
            receiverRegistered = false;
        }
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
        } catch (SecurityException ignored) {
        }
        closeSocket();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
