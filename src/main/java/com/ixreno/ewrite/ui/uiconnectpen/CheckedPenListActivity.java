/*
 * Lists nearby Bluetooth LE devices whose advertised name begins with "EWR", connects to the one
 * tapped through LeProxy, and reacts to the outcome that arrives as a MessageEvent. Timed
 * five-second scans come from scanLeDevice, started on resume, pull-to-refresh, Bluetooth turning
 * on and request 233. Alongside them, a background ticker posts to the main-thread handler every
 * second to start the LE scan again. Event then records the pen in LitePal and returns RESULT_OK,
 * opens ConnectPenSuccessActivity for a result, or disconnects. Each call to finish here comes
 * after stopMyThread.
 */
package com.ixreno.ewrite.ui.uiconnectpen;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.api.DataUtil;
import com.ixreno.ble.LeScanRecord;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.bean.LeDevice;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.event.MessageEvent;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.ui.uiloginregister.view.CheckPenLinkView;
import com.ixreno.ewrite.utils.HUDUtil;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.RxTimerUtil;
import com.ixreno.ewrite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class CheckedPenListActivity extends BaseMvpActivity implements CheckPenLinkView {
    /**
     * Request code 1002, used to start ConnectPenSuccessActivity and matched again in
     * onActivityResult.
     */
    public static int BIND_SUCCESS = 1002;
    private static final String TAG = "ScanFragment";
    private LeProxy mLeProxy;
    private BluetoothAdapter mBluetoothAdapter;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    /**
     * True while a timed scan from scanLeDevice runs, so a second start neither clears the list
     * nor queues another timeout; starts made by the ticker do not set it.
     */
    private boolean mScanning;
    /**
     * Posts the timeout that ends each timed scan; separate from handler, which takes the ticker's
     * messages.
     */
    private Handler mHandler = new Handler();
    private ImageView iv_back;
    private TextView tv_title;
    private SwipeRefreshLayout mRefreshLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView lrv_list;

    /**
     * Length of a timed scan: 1000 * 5 = 5000 ms.
     */
    private static final long SCAN_PERIOD = 1000 * 5;
    /**
     * Replaced by startMyThread before it is ever started; stopMyThread sets it to null.
     */
    private Thread checkPenThread = new MyThread();
    /**
     * Stop flag shared with the ticker thread; volatile so a write on the main thread is seen
     * there.
     */
    public volatile boolean exit = false;
    /**
     * Progress indicator created for each tap in doAccept and dismissed by Event or doNext.
     */
    private HUDUtil hudUtil;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (hudUtil != null) {
            hudUtil.dismissHUD();
        }
        RxTimerUtil.cancel();
        if ("1".equals(event.getMessage())) {
            // Sends a fixed string through PenSendMsgUtil, then marks the pen connected in
            // CurrentPenConfig and in the application.
            PenSendMsgUtil.getFlashStation("CCE10089BC");
            CurrentPenConfig.IS_CONNECT = true;
            EwriteApplication.getInstance().setHasconnect(true);
            List<PenHistory> penHistoryList = LitePalUtils.getInstance().findPenHistoryList();
            PenHistory pen = new PenHistory();
            pen.setName(CurrentPenConfig.PEN_NAME);
            pen.setPenId(CurrentPenConfig.PEN_ID);
            pen.setAddress(CurrentPenConfig.PEN_Address);
            pen.setIsBreakOut("0");
            // saveOrUpdate keyed on penId updates an existing row for the same pen rather than
            // adding one; the pen is also appended to the loaded list, which is saved back through
            // LitePalUtils.
            pen.saveOrUpdate("penId=?", CurrentPenConfig.PEN_ID);
            penHistoryList.add(pen);
            LitePalUtils.getInstance().savePenHistoryList(penHistoryList);

            Intent intent = new Intent();
            List<BluetoothDevice> devices = mLeProxy.getConnectedDevices();
            // Every connected device writes the same "newName" key, so with two connected devices
            // the second name overwrites the first.
            for (int i = 0; i < devices.size(); i++) {
                intent.putExtra("newName", devices.get(i).getName());
            }
            setResult(RESULT_OK, intent);
            // The ticker is stopped before finishing so no more scan restarts are posted.
            stopMyThread();
            finish();
        } else if ("0".equals(event.getMessage())) {
            Intent intent = new Intent(CheckedPenListActivity.this, ConnectPenSuccessActivity.class);
            List<BluetoothDevice> devices = mLeProxy.getConnectedDevices();
            // As above, only the last connected device's address reaches
            // ConnectPenSuccessActivity.
            for (int i = 0; i < devices.size(); i++) {
                intent.putExtra("deviceAddress", devices.get(i).getAddress());
            }
            stopMyThread();
            // Its result comes back to onActivityResult under BIND_SUCCESS.
            startActivityForResult(intent, BIND_SUCCESS);
        } else if ("-1".equals(event.getMessage())) {
            // Drops the link to the selected address; the cancel and HUD dismissal repeat those
            // made at the top.
            mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
            RxTimerUtil.cancel();
            if (hudUtil != null) {
                hudUtil.dismissHUD();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_checked_penlist;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void init() {
        // Opens the LitePal database before Event may need it to save pen history.
        LitePal.getDatabase();
        // Undone in onDestroy, as is the receiver registration below.
        EventBus.getDefault().register(this);
        mLeProxy = LeProxy.getInstance();
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        registerReceiver(mReceiver, makeFilter());

        initView();
        // The ticker starts here and again from onResume; startMyThread stops any running one
        // first, so only one is active.
        startMyThread();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onRefresh() {
                scanLeDevice(true);
            }
        });
    }

    /**
     * Only Bluetooth on/off state changes are received.
     */
    private IntentFilter makeFilter() {
        IntentFilter i = new IntentFilter();
        i.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return i;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timed scan and the ticker while the screen is hidden; onResume restarts both.
        scanLeDevice(false);
        stopMyThread();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onResume() {
        super.onResume();
        scanLeDevice(true);
        startMyThread();
    }

    private void initView() {
        // The back arrow disconnects the selected address before leaving, as the back key does in
        // onKeyDown.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
                stopMyThread();
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        lrv_list = (RecyclerView) findViewById(R.id.lrv_list);
        // Devices are shown in this ListView; lrv_list is looked up but given no adapter here.
        final ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(mLeDeviceListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
    }

    private void startMyThread() {
        // stopMyThread sets exit to true and interrupts the old thread, which then leaves through
        // InterruptedException; exit is reset afterwards so the new loop can run.
        stopMyThread();
        exit = false;
        checkPenThread = new MyThread();
        checkPenThread.start();
        Log.e("------>", "startThread");
    }

    private void stopMyThread() {
        // Does nothing when no ticker is held, so repeated calls from onPause, Event and onDestroy
        // have no effect after the first.
        if (checkPenThread != null) {
            exit = true;
            checkPenThread.interrupt();
            checkPenThread = null;
            Log.e("------>", "stopThread");
        }
    }

    class MyThread extends Thread {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void run() {
            // Each pass sleeps one second and posts message 1 unless exit became true during the
            // sleep; an interrupt ends the loop at once through the catch.
            while (!exit) {
                try {
                    Thread.sleep(1000);// 线程暂停1秒，单位毫秒
                    if (!exit) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);// 发送消息
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Built on the main thread as a field, so the ticker's messages are handled on the main
     * looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) { // handle message
            switch (msg.what) {
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Restarts the LE scan every tick; this path does not touch mScanning,
                        // clear the list or set a timeout.
                        if (!mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.startLeScan(mLeScanCallback);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Restart scanning once Bluetooth has been switched on
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // STATE_OFF is the default when the extra is missing, so such a broadcast starts
                // nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {
                    scanLeDevice(true);
                }
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(boolean enable) {
        if (enable) {
            // With Bluetooth off, only a toast is shown and no timeout is set; mReceiver starts
            // the scan once the adapter turns on.
            if (mBluetoothAdapter.isEnabled()) {
                if (mScanning) return;
                mScanning = true;
                // Each timed scan starts from an empty list, and the timeout posted next calls
                // scanLeDevice(false) after 5000 ms.
                mLeDeviceListAdapter.clear();
                mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                Log.e("------>", "startLeScan");
            } else {
                ToastUtil.showMsg(this, R.string.scan_bt_disabled);
            }
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Log.e("------>", "stopLeScan");
            // Stopping also ends the pull-to-refresh spinner and removes any pending timeout, so
            // an early stop leaves no extra stop queued.
            mRefreshLayout.setRefreshing(false);
            mHandler.removeCallbacks(mScanRunnable);
            mScanning = false;
        }
    }

    private final Runnable mScanRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only names starting with "EWR" are listed, shown without that prefix:
                    // "EWR1234" becomes "1234".
                    if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("EWR")) {
                        // addDevice uses contains, so LeDevice.equals decides whether a repeated
                        // advertisement is already listed.
                        mLeDeviceListAdapter.addDevice(
                                new LeDevice(device.getName().substring(3, device.getName().length())
                                        , device.getAddress(), rssi, scanRecord));
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // A tap starts a 4000 ms RxTimerUtil timer. doAccept shows the HUD, stops the timed
            // scan and connects to the tapped device, rescanning with a failure toast if connect
            // returns false. doNext dismisses the HUD, disconnects, shows the same toast and
            // rescans.
            RxTimerUtil.timer(4000, new RxTimerUtil.IRxNext() {
                @Override
                public void doAccept() {
                    hudUtil = new HUDUtil(CheckedPenListActivity.this);
                    hudUtil.showHUD();
                    scanLeDevice(false);
                    final LeDevice device = mLeDeviceListAdapter.getItem(position);
                    if (!mLeProxy.connect(device.getAddress(), true)) {
                        scanLeDevice(true);
                        ToastUtil.showShortToastCenter("连接失败");
                        Log.e("------>", "doAccept");
                    }
                }

                @Override
                public void doNext(long number) {
                    if (hudUtil!=null){
                        hudUtil.dismissHUD();
                    }
                    mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
                    ToastUtil.showShortToastCenter("连接失败");
                    Log.e("------>", "doNext");
                    scanLeDevice(true);
                }
            });
        }
    };
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final LeDevice device = mLeDeviceListAdapter.getItem(position);
            showAdvDetailsDialog(device);
            return true;
        }
    };


    /**
     * Shows the address, the raw advertisement bytes as hex in brackets and the parsed record's
     * text, in a dialog titled with the device name.
     */
    private void showAdvDetailsDialog(LeDevice device) {
        LeScanRecord leScanRecord = device.getLeScanRecord();
        StringBuilder sb = new StringBuilder();
        sb.append(device.getAddress()).append('\n').append('\n');
        sb.append('[').append(DataUtil.byteArrayToHex(leScanRecord.getBytes())).append(']').append('\n').append('\n');
        sb.append(leScanRecord.toString());

        TextView messageView = new TextView(this);
        messageView.setPadding(32, 32, 32, 32);
        messageView.setText(sb.toString());

        Dialog advDialog = new Dialog(this);
        advDialog.setTitle(device.getName());
        advDialog.setContentView(messageView);
        advDialog.show();
    }

    /**
     * Holds one row's views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceRssi;
        TextView connect;
    }

    /**
     * Backs the ListView with the devices found by the scan callback, in the order first seen.
     */
    public class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<LeDevice> mLeDevices;
        private LayoutInflater mInflater;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<LeDevice>();
            mInflater = CheckedPenListActivity.this.getLayoutInflater();
        }

        public void addDevice(LeDevice device) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public void clear() {
            mLeDevices.clear();
            // Clearing notifies the list at once; addDevice does not, so the scan callback calls
            // notifyDataSetChanged itself.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public LeDevice getItem(int position) {
            return mLeDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_device_list, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
                viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
                viewHolder.deviceRssi = (TextView) view.findViewById(R.id.txt_rssi);
                viewHolder.connect = (TextView) view.findViewById(R.id.btn_connect);
                // Each new row's connect label is made visible once and stays so when the row is
                // recycled.
                viewHolder.connect.setVisibility(View.VISIBLE);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            LeDevice device = mLeDevices.get(position);
            final String deviceName = device.getName();
            // An empty name falls back to the unknown_device string; RSSI reads, for example,
            // "rssi: -60dbm".
            if (!TextUtils.isEmpty(deviceName))
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText(R.string.unknown_device);
            viewHolder.deviceAddress.setText(device.getAddress());
            viewHolder.deviceRssi.setText("rssi: " + device.getRssi() + "dbm");

            return view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back disconnects the selected address and stops the ticker before finishing; the key
        // still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
            stopMyThread();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 233 restarts scanning. A BIND_SUCCESS result closes this list only when it
        // carries data, and passes RESULT_OK and that data on, as a pen bound already does.
        if (requestCode == 233) {
            scanLeDevice(true);
        } else if (requestCode == BIND_SUCCESS&&data!=null) {
            setResult(RESULT_OK, data);
            stopMyThread();
            finish();
        }
    }

    @Override
    public void checkPenSuccess(String result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker, then unregisters the receiver from init; EventBus is unregistered only
        // if still registered.
        stopMyThread();
        unregisterReceiver(mReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
