/*
 * Connects the app to a BleService and turns its Bluetooth LE events into local broadcasts that
 * screens can listen for. setBleService must be called first with the service's binder; until then
 * every public method returns false, null or an empty list and does nothing. mBleCallBack receives
 * each service event and sends an Intent named by an ACTION_* constant, with EXTRA_* keys for the
 * details. Characteristic data is also posted on EventBus. After service discovery, a short timer
 * task enables notifications and asks for the serial number before announcing that discovery is
 * complete.
 */
package com.ixreno.ewrite.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixreno.api.DataUtil;
import com.ixreno.ble.BleCallBack;
import com.ixreno.ble.BleService;
import com.ixreno.ble.oad.OADListener;
import com.ixreno.ble.oad.OADManager;
import com.ixreno.ble.oad.OADProxy;
import com.ixreno.ble.oad.OADType;
import com.ixreno.ble.util.GattUtil;
import com.ixreno.ewrite.event.GetBlueToothMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class LeProxy {
    private static LeProxy mInstance = null;

    private LeProxy() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call; there is no locking around the check.
     */
    public static LeProxy getInstance() {
        if (mInstance == null) {
            mInstance = new LeProxy();
        }
        return mInstance;
    }

    /**
     * Passed to every send and queueSend call, and mirrored into the service's decode setting by
     * setEncrypt.
     */
    private boolean mEncrypt = false;
    private BleService mBleService;
    private static final String TAG = "LeProxy";
    /**
     * Handed to the service in setBleService, so these methods only run after the service is
     * bound. Each callback puts the device address under EXTRA_ADDRESS, so receivers can tell
     * devices apart.
     */
    private final BleCallBack mBleCallBack = new BleCallBack() {
        @Override
        public void onConnected(String address) {
            Log.i(TAG, "onConnected() - " + address);
            //开启定时获取rssi
            mBleService.startReadRssi(address , 1000);
            updateBroadcast(address, ACTION_GATT_CONNECTED);
        }

        @Override
        public void onConnectTimeout(String address) {
            Log.i(TAG, "onConnectTimeout() - " + address);
            updateBroadcast(address, ACTION_CONNECT_TIMEOUT);
        }

        @Override
        public void onConnectionError(String address, int error, int newState) {
            Log.i(TAG, "onConnectionError() - " + address + " error code: " + error + ", new state: " + newState);
            updateBroadcast(address, ACTION_CONNECT_ERROR);
        }

        @Override
        public void onDisconnected(String address) {
            Log.i(TAG, "onDisconnected() - " + address);
            updateBroadcast(address, ACTION_GATT_DISCONNECTED);
        }

        @Override
        public void onServicesDiscovered(String address) {
            Log.i(TAG, "onServicesDiscovered() - " + address);
            // The task first runs after 300 ms and then every 100 ms. Run 0 enables notifications
            // and sends the serial-number request, and run 1 broadcasts
            // ACTION_GATT_SERVICES_DISCOVERED and stops the timer. Listeners therefore hear about
            // discovery roughly 400 ms after this callback.
            Timer timer = new Timer();
            timer.schedule(new ServicesDiscoveredTask(address, timer), 300, 100);
            //查询电量
            PenSendMsgUtil.selecetPower(address , "CC8100A3B7");
        }

        @Override
        public void onServicesUndiscovered(String address, int status) {
            Log.i(TAG, "onServicesUndiscovered() - " + address + ", status = " + status);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
            // The value may be null; the log line then reports len=0.
            byte[] value = characteristic.getValue();
            Log.i("devuser" , DataUtil.byteArrayToHex(value));
            Log.i(TAG, "onCharacteristicChanged() - " + address
                    + " uuid=" + characteristic.getUuid().toString()
                    + "\n len=" + (value == null ? 0 : value.length)
                    + " [" + DataUtil.byteArrayToHex(value) + ']');
            // Goes through the data overload, which both broadcasts ACTION_DATA_AVAILABLE and
            // posts on EventBus.
            updateBroadcast(address, characteristic);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicRead(String address,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Only successful reads are forwarded; a failed read produces no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onCharacteristicRead()" + address
                        + " - uuid=" + characteristic.getUuid().toString()
                        + "\n len=" + characteristic.getValue().length
                        + " [" + DataUtil.byteArrayToHex(characteristic.getValue()) + "]");
                updateBroadcast(address, characteristic);
            }
        }

        @Override
        public void onRegRead(String address, String data, int reg, int status) {
            // Status 0 is treated as success here; any other status sends nothing.
            if (status == 0) {
                Log.i(TAG, "onRegRead()");
                Intent intent = new Intent(ACTION_REG_DATA_AVAILABLE);
                intent.putExtra(EXTRA_ADDRESS, address);
                intent.putExtra(EXTRA_REG_FLAG, reg);
                intent.putExtra(EXTRA_REG_DATA, data);
                LocalBroadcastManager.getInstance(mBleService)
                        .sendBroadcast(intent);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicWrite(String address,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Write confirmations are only logged; no broadcast is sent for them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onCharacteristicWrite() - " + address + ", "
                        + characteristic.getUuid().toString() + "\n len="
                        + characteristic.getValue().length + " ["
                        + DataUtil.byteArrayToHex(characteristic.getValue()) + "]");
            }
        }

        @Override
        public void onReadRemoteRssi(String address, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onReadRemoteRssi()");
                Intent intent = new Intent(ACTION_RSSI_AVAILABLE);
                intent.putExtra(EXTRA_ADDRESS, address);
                intent.putExtra(EXTRA_RSSI, rssi);
                LocalBroadcastManager.getInstance(mBleService)
                        .sendBroadcast(intent);
            }
        }

        @Override
        public void onMtuChanged(String address, int mtu, int status) {
            // A negotiated MTU is the point at which notifications get enabled. ACTION_MTU_CHANGED
            // is sent whether or not the request succeeded, so receivers must check EXTRA_STATUS
            // before trusting EXTRA_MTU.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //协商MTU成功，打开notification
                mBleService.enableNotification(address);
                Log.i(TAG, "onMtuChanged() - " + address
                        + ", MTU has been " + mtu);
            } else {
                Log.i(TAG, "onMtuChanged() - " + address
                        + ", MTU request failed: " + status);
            }
            Intent intent = new Intent(ACTION_MTU_CHANGED);
            intent.putExtra(EXTRA_ADDRESS, address);
            intent.putExtra(EXTRA_MTU, mtu);
            intent.putExtra(EXTRA_STATUS, status);
            LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
        }
    };


    /**
     * Expects the binder of a BleService.LocalBinder, such as the one delivered when the service
     * connects. It registers mBleCallBack, sets a 5000 connect timeout and initialises the
     * service. It then resets encryption to false, so any earlier setEncrypt(true) is lost.
     */
    public void setBleService(IBinder iBinder) {
        mBleService = ((BleService.LocalBinder) iBinder).getService(mBleCallBack);
        mBleService.setConnectTimeout(5000);
        mBleService.initialize();
        setEncrypt(false);
    }

    /**
     * The flag is stored even while unbound, but it only reaches the service's decode setting if a
     * service is already set.
     */
    public void setEncrypt(boolean encrypt) {
        mEncrypt = encrypt;
        if (mBleService != null) {
            mBleService.setDecode(mEncrypt);
        }
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    /**
     * 获取OAD代理
     */
    public OADProxy getOADProxy(OADListener listener, OADType type) {
        if (mBleService != null) {
            return OADManager.getOADProxy(mBleService, listener, type);
        }
        return null;
    }

    /**
     * 连接BLE
     */
    public boolean connect(String address, boolean autoReconnect) {
        if (mBleService != null) {
            return mBleService.connect(address, autoReconnect);
        }
        return false;
    }

    public void disconnect(String address) {
        if (mBleService != null) {
            mBleService.disconnect(address);
        }
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        if (mBleService != null)
            return mBleService.getBluetoothGatt(address);
        return null;
    }

    /**
     * Returns a new empty list while unbound rather than null.
     */
    public List<BluetoothDevice> getConnectedDevices() {

        if (mBleService != null)
            return mBleService.getConnectedDevices();
        return new ArrayList<>();
    }


    /**
     * 发送消息
     */
    public boolean send(String address, byte[] data) {
        if (mBleService != null)
            return mBleService.send(address, data, mEncrypt);
        return false;
    }

    public boolean queueSend(String address, byte[] data) {
        if (mBleService != null)
            return mBleService.queueSend(address, data, mEncrypt);
        return false;
    }


    /**
     * There is no null check on the looked-up gatt or characteristic here; both are passed
     * straight to GattUtil and BleService.
     */
    public boolean send(String address, UUID serviceUUID, UUID charUUID,
                        byte[] data) {
        if (mBleService != null) {
            BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
            BluetoothGattCharacteristic characteristic = GattUtil
                    .getGattCharacteristic(gatt, serviceUUID, charUUID);
            return mBleService.send(gatt, characteristic, data, mEncrypt);
        }
        return false;
    }

    /**
     * A null address or an unbound service gives false. Only STATE_CONNECTED counts, so a device
     * that is still connecting reports false.
     */
    public boolean isConnected(String address) {
        if (mBleService != null && null != address) {
            if (mBleService.getConnectionState(address) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The third argument is used as the characteristic UUID in the lookup. The found pair is then
     * handed to the overload that takes a gatt and a characteristic.
     */
    public boolean enableNotification(final String address, UUID serviceUUID,
                                      UUID descriptorUUID) {
        if (mBleService == null) {
            return false;
        }
        final BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
        final BluetoothGattCharacteristic characteristic = GattUtil
                .getGattCharacteristic(gatt, serviceUUID, descriptorUUID);
        Log.i(TAG, "gatt=" + gatt + ", characteristic=" + characteristic);
        return enableNotification(gatt, characteristic);
    }

    /**
     * Only calls setCharacteristicNotification on the local gatt, which turns on local delivery
     * without writing the remote descriptor. It returns false when the characteristic is not
     * found.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean enableNotificationWithoutWriteDescriptor(final String address, UUID serviceUUID,
                                                            UUID descriptorUUID) {
        if (mBleService == null) {
            return false;
        }
        final BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
        final BluetoothGattCharacteristic characteristic = GattUtil
                .getGattCharacteristic(gatt, serviceUUID, descriptorUUID);
        Log.i(TAG, "enableNotificationWithoutWriteDescriptor() - gatt=" + gatt + ", characteristic=" + characteristic);
        if (characteristic != null) {
            return gatt.setCharacteristicNotification(characteristic, true);
        }
        return false;
    }

    /**
     * enable the notifyCharacteristic of gatt
     */
    public boolean enableNotification(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic notifyCharacteristic) {
        if (mBleService != null)
            return mBleService.setCharacteristicNotification(gatt, notifyCharacteristic, true);
        return false;
    }

    //读寄存器
    public void readReg(String address, int reg) {
        if (mBleService != null) {
            mBleService.readReg(address, reg);
        }
    }

    //写寄存器
    public void setReg(String address, int reg, int value) {
        if (mBleService != null) {
            mBleService.setReg(address, reg, value);
        }
    }

    /**
     * read characteristic with serviceUuid, charUuid on gatt
     * 通过BluetoothGatt读取characteristic值
     */
    public boolean readCharacteristic(String address, UUID serviceUUID, UUID charUUID) {
        if (mBleService != null) {
            BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
            BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, serviceUUID, charUUID);
            return mBleService.read(gatt, characteristic);
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGattCharacteristic getCharacteristic(String address, UUID serviceUUID, UUID charUUID) {
        if (mBleService != null) {
            BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
            return GattUtil.getGattCharacteristic(gatt, serviceUUID, charUUID);
        }
        return null;
    }


    /**
     * 设置mtu
     */
    public boolean requestMtu(String address, int mtu) {
        if (mBleService != null)
            return mBleService.requestMtu(address, mtu);
        return false;
    }


    /**
     * These action and extra strings carry no package prefix; receivers must register with exactly
     * these values.
     */
    public static final String ACTION_GATT_SERVICES_DISCOVERED = ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_DISCONNECTED = ".LeProxy.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECTED = ".LeProxy.ACTION_GATT_CONNECTED";
    public static final String ACTION_CONNECT_TIMEOUT = ".LeProxy.ACTION_CONNECT_TIMEOUT";
    public static final String ACTION_CONNECT_ERROR = ".LeProxy.ACTION_CONNECT_ERROR";
    public static final String ACTION_DATA_AVAILABLE = ".LeProxy.ACTION_DATA_AVAILABLE";
    public static final String ACTION_REG_DATA_AVAILABLE = ".LeProxy.ACTION_REG_DATA_AVAILABLE";
    public static final String ACTION_RSSI_AVAILABLE = ".LeProxy.ACTION_RSSI_AVAILABLE";
    public static final String ACTION_MTU_CHANGED = ".LeProxy.ACTION_MTU_CHANGED";

    public static final String EXTRA_RSSI = ".LeProxy.EXTRA_RSSI";
    public static final String EXTRA_ADDRESS = ".LeProxy.EXTRA_ADDRESS";
    public static final String EXTRA_UUID = ".LeProxy.EXTRA_UUID";
    public static final String EXTRA_DATA = ".LeProxy.EXTRA_DATA";
    public static final String EXTRA_REG_FLAG = ".LeProxy.EXTRA_REG_FLAG";
    public static final String EXTRA_REG_DATA = ".LeProxy.EXTRA_REG_DATA";
    public static final String EXTRA_MTU = ".LeProxy.EXTRA_MTU";
    public static final String EXTRA_STATUS = ".LeProxy.EXTRA_STATUS";

    /**
     * Uses the bound service as the Context for LocalBroadcastManager, so this relies on
     * setBleService having run.
     */
    private void updateBroadcast(String address, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
    }

    /**
     * The same Intent is posted on EventBus inside a GetBlueToothMessage and also broadcast
     * locally. A component listening on both channels gets each packet twice. EXTRA_DATA holds the
     * characteristic's value as it stands when this method runs.
     */
    private void updateBroadcast(String address,
                                 BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        //data转换为字符
        Log.i("flashdata_L", DataUtil.byteArrayToHex(characteristic.getValue()));
        GetBlueToothMessage getBlueToothMessage = new GetBlueToothMessage();
        getBlueToothMessage.setIntent(intent);
        EventBus.getDefault().post(getBlueToothMessage);
        LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
    }

    private class ServicesDiscoveredTask extends TimerTask {
        String address;
        /**
         * Counts how many times run has executed; it starts at 0, which selects the setup branch.
         */
        int i;
        Timer timer;

        ServicesDiscoveredTask(String address, Timer timer) {
            this.address = address;
            this.timer = timer;
        }

        /**
         * The broadcast is sent before cancel(). cancel() stops further runs of this task, and the
         * timer's cancel() ends its thread.
         */
        void cancelTask() {
            updateBroadcast(address, ACTION_GATT_SERVICES_DISCOVERED);
            boolean cancelResult = cancel();
            timer.cancel();
            Log.w(TAG, "Cancel ServicesDiscoveredTask: " + cancelResult + ", i=" + i);
        }

        @Override
        public void run() {
            // Trace: i=0 enables notifications and requests the serial number, and i=1 falls to
            // default and cancels. Because the timer is cancelled there, no later run occurs.
            switch (i) {
                case 0:
                    mBleService.enableNotification(address);
                    //获取序列号
                    PenSendMsgUtil.getSerialNum(address , "CCA10045B1");
                    break;
                default:
                    cancelTask();
                    break;
            }
            // Incremented after the switch so that the first run does setup and the second
            // finishes.
            i++;
        }
    }
}
