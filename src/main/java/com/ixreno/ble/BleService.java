/*
 * Keeps one BLE link per address in concurrent maps that both the public calls and mGattCallback
 * update: the gatt, its state, MTU, auto-reconnect flag, pending timeout and RSSI runnables, and
 * writes parked before discovery. connect() creates or reuses a gatt and arms a timeout on the
 * main-thread handler. The connected callback cancels that timeout and starts discovery, and
 * discovery queues the notification switch and replays parked writes. Queued writes, reads and
 * notification switches all pass through enqueue(), and the read, write and descriptor callbacks
 * clear waitingResponse. On a lost link the gatt is either reconnected in place or closed together
 * with its state.
 */
package com.ixreno.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ixreno.ble.util.GattUtil;
import com.ixreno.gatt.GattAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service that owns the BLE links to pens: connects, discovers the pen service, switches on
 * notifications of its notify characteristic, writes commands one at a time through
 * GattTaskHandler, and reports every event to the BleCallBack handed over by LocalBinder.
 */
public class BleService extends Service {
    private static final String TAG = "BleService";
    /** ATT MTU before any exchange; a write carries at most MTU - 3 bytes. */
    private static final int DEFAULT_MTU = 23;

    /** Set by GattTaskHandler when a request went out, cleared here when its response comes. */
    volatile boolean waitingResponse;

    /**
     * One binder serves every bind; clients reach the service and register their callback through
     * it.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler: connect timeouts, RSSI polling and reconnect calls all run on the main
     * thread, and each runnable is kept so it can later be removed by identity.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * An entry lives while a link is open, connecting or being reconnected in place; close()
     * removes it.
     */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    /**
     * A missing entry reads as STATE_DISCONNECTED through getConnectionState.
     */
    private final Map<String, Integer> mStates = new ConcurrentHashMap<>();
    /**
     * Filled only by a successful MTU change and dropped on close or link loss, so queueSend then
     * falls back to DEFAULT_MTU.
     */
    private final Map<String, Integer> mMtus = new ConcurrentHashMap<>();
    /**
     * Written by every connect(); disconnect() sets it false so the disconnected callback closes
     * the gatt instead of reconnecting.
     */
    private final Map<String, Boolean> mAutoReconnect = new ConcurrentHashMap<>();
    /**
     * At most one timeout per address, kept so a connection, disconnect or new attempt can cancel
     * it.
     */
    private final Map<String, Runnable> mTimeouts = new ConcurrentHashMap<>();
    /**
     * Kept so stopReadRssi can remove the exact polling runnable from the handler.
     */
    private final Map<String, Runnable> mRssiReaders = new ConcurrentHashMap<>();
    /** Writes queued before the pen service was discovered; sent right after discovery. */
    private final Map<String, List<byte[]>> mPending = new ConcurrentHashMap<>();
    /**
     * Every report checks for null, because GATT events can arrive before any client has called
     * getService.
     */
    private BleCallBack mCallBack;
    private BluetoothAdapter mAdapter;
    private GattTaskHandler mTaskHandler;
    /**
     * Milliseconds before a link still not connected is closed and reported through
     * onConnectTimeout.
     */
    private int mConnectTimeout = 10000;
    private boolean mDecode;

    public class LocalBinder extends Binder {
        /**
         * Replaces the callback on each call, so only the last caller receives events.
         */
        public BleService getService(BleCallBack callBack) {
            mCallBack = callBack;
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task thread is cancelled and every posted timeout, RSSI read and reconnect removed
        // before the gatts are closed.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mGatts.clear();
        mStates.clear();
    }

    /**
     * Looks the adapter up only once; connect() refuses every address until this has returned
     * true.
     */
    public boolean initialize() {
        if (mAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (manager != null) {
                mAdapter = manager.getAdapter();
            }
        }
        return mAdapter != null;
    }

    public void setConnectTimeout(int millis) {
        mConnectTimeout = millis;
    }

    /** The pen link has no cipher; with decode set, sending is refused rather than done in clear. */
    public void setDecode(boolean decode) {
        mDecode = decode;
    }

    /**
     * Returns true when already connected or when an attempt was started. A gatt kept from an
     * earlier link is reused through gatt.connect(), otherwise a new one is made; in both cases a
     * fresh timeout is armed. The auto-reconnect flag is stored first so the disconnected callback
     * sees it.
     */
    public boolean connect(final String address, boolean autoReconnect) {
        if (mAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        mAutoReconnect.put(address, autoReconnect);
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            if (getConnectionState(address) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
            mStates.put(address, BluetoothProfile.STATE_CONNECTING);
            startTimeout(address);
            return gatt.connect();
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        mStates.put(address, BluetoothProfile.STATE_CONNECTING);
        // From API 23 the LE transport is forced, so a dual-mode device is not reached over
        // classic Bluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // autoConnect false makes this a direct connect, bounded by the timeout armed below.
            gatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(this, false, mGattCallback);
        }
        // The CONNECTING state set above is undone, so the address reads as disconnected again.
        if (gatt == null) {
            mStates.remove(address);
            return false;
        }
        mGatts.put(address, gatt);
        startTimeout(address);
        return true;
    }

    /**
     * Cancelling first keeps a single timeout per address. If it fires while the state is not
     * CONNECTED, the gatt is closed and onConnectTimeout reported; if the link came up in the
     * meantime it does nothing.
     */
    private void startTimeout(final String address) {
        cancelTimeout(address);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Removed before acting, so a later cancelTimeout finds no runnable that has
                // already run.
                mTimeouts.remove(address);
                if (getConnectionState(address) != BluetoothProfile.STATE_CONNECTED) {
                    close(address);
                    if (mCallBack != null) {
                        mCallBack.onConnectTimeout(address);
                    }
                }
            }
        };
        mTimeouts.put(address, timeout);
        mHandler.postDelayed(timeout, mConnectTimeout);
    }

    private void cancelTimeout(String address) {
        Runnable timeout = mTimeouts.remove(address);
        if (timeout != null) {
            mHandler.removeCallbacks(timeout);
        }
    }

    /** Drops the link for good: no automatic reconnection follows. */
    public void disconnect(String address) {
        if (address == null) {
            return;
        }
        // Set before the disconnect, so the STATE_DISCONNECTED callback takes the close branch
        // rather than reconnecting.
        mAutoReconnect.put(address, false);
        cancelTimeout(address);
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt == null) {
            return;
        }
        // A connected link is closed later by the disconnected callback; for a link still
        // connecting the else branch closes at once without waiting for a callback.
        if (getConnectionState(address) == BluetoothProfile.STATE_CONNECTED) {
            // The disconnected callback closes the gatt.
            gatt.disconnect();
        } else {
            gatt.disconnect();
            close(address);
        }
    }

    /**
     * Drops the gatt, MTU, parked writes and RSSI polling for the address but keeps an explicit
     * DISCONNECTED state; it also works when no gatt is held.
     */
    private void close(String address) {
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
        mStates.put(address, BluetoothProfile.STATE_DISCONNECTED);
        mMtus.remove(address);
        mPending.remove(address);
        stopReadRssi(address);
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return address == null ? null : mGatts.get(address);
    }

    /**
     * A null or unknown address reads as STATE_DISCONNECTED.
     */
    public int getConnectionState(String address) {
        Integer state = address == null ? null : mStates.get(address);
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    /**
     * Builds a new list from the gatts whose state is CONNECTED; gatts that are connecting or
     * reconnecting are left out.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (Map.Entry<String, BluetoothGatt> entry : mGatts.entrySet()) {
            if (getConnectionState(entry.getKey()) == BluetoothProfile.STATE_CONNECTED) {
                devices.add(entry.getValue().getDevice());
            }
        }
        return devices;
    }

    /** Writes at once, bypassing the queue. */
    public boolean send(String address, byte[] data, boolean encrypt) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        return send(gatt, GattUtil.getGattCharacteristic(gatt, GattAttributes.PEN_SERVICE, GattAttributes.PEN_WRITE), data, encrypt);
    }

    /**
     * Unlike queueSend, this does not split the data or go through the task queue, and it neither
     * sets nor waits on waitingResponse.
     */
    public boolean send(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, boolean encrypt) {
        if (gatt == null || characteristic == null || data == null || data.length == 0 || encrypt || mDecode) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Queues the data for the pen's write characteristic, cut into pieces of at most MTU - 3 bytes.
     * Before discovery the data waits and goes out once the pen service is found.
     */
    public boolean queueSend(String address, byte[] data, boolean encrypt) {
        if (address == null || data == null || data.length == 0 || encrypt || mDecode) {
            return false;
        }
        BluetoothGatt gatt = getBluetoothGatt(address);
        BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, GattAttributes.PEN_SERVICE, GattAttributes.PEN_WRITE);
        // No characteristic means the pen service is not known on this gatt yet. Data is parked
        // only while a gatt exists and the state is not DISCONNECTED; otherwise it is refused.
        if (characteristic == null) {
            if (gatt == null || getConnectionState(address) == BluetoothProfile.STATE_DISCONNECTED) {
                return false;
            }
            List<byte[]> pending = mPending.get(address);
            if (pending == null) {
                pending = new ArrayList<>();
                mPending.put(address, pending);
            }
            // Synchronized because onServicesDiscovered drains this list from the GATT callback
            // thread while callers may be adding to it here.
            synchronized (pending) {
                pending.add(data);
            }
            return true;
        }
        Integer mtu = mMtus.get(address);
        // Example: with no MTU exchange the chunk is 23 - 3 = 20, so 45 bytes go out as pieces of
        // 20, 20 and 5; after onMtuChanged stores 185, the chunk is 182 and the same data goes as
        // a single piece.
        int chunk = (mtu == null ? DEFAULT_MTU : mtu) - 3;
        boolean queued = true;
        for (int from = 0; from < data.length; from += chunk) {
            byte[] piece = new byte[Math.min(chunk, data.length - from)];
            System.arraycopy(data, from, piece, 0, piece.length);
            // The result is false if any piece failed to queue; pieces that were already queued
            // stay queued.
            queued &= enqueue(new GattTask(gatt, characteristic, GattTask.Operation.write, piece));
        }
        return queued;
    }

    public boolean read(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        return enqueue(new GattTask(gatt, characteristic, GattTask.Operation.read));
    }

    /**
     * Queued like writes, so the switch is ordered with the other GATT tasks rather than done at
     * once.
     */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        return enqueue(new GattTask(gatt, characteristic,
                enable ? GattTask.Operation.enable_notification : GattTask.Operation.disable_notification));
    }

    /** Switches on notifications of the pen's notify characteristic. */
    public boolean enableNotification(String address) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        return setCharacteristicNotification(gatt,
                GattUtil.getGattCharacteristic(gatt, GattAttributes.PEN_SERVICE, GattAttributes.PEN_NOTIFY), true);
    }

    /**
     * Returns false without a gatt or below API 21. mMtus changes only when onMtuChanged reports
     * success, so queueSend keeps the old chunk size until then.
     */
    public boolean requestMtu(String address, int mtu) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        return gatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt.requestMtu(mtu);
    }

    /** The pen has no register characteristic: every register request is answered as not supported. */
    public void readReg(String address, int reg) {
        if (mCallBack != null) {
            mCallBack.onRegRead(address, null, reg, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED);
        }
    }

    public void setReg(String address, int reg, int value) {
        readReg(address, reg);
    }

    /** Reads the RSSI of a connected link every intervalMillis until it drops. */
    public void startReadRssi(final String address, final int intervalMillis) {
        // The first read comes one interval after the call; each run posts itself again. Once the
        // gatt is gone or the state is no longer CONNECTED, a run removes its entry and stops.
        stopReadRssi(address);
        Runnable reader = new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = getBluetoothGatt(address);
                if (gatt == null || getConnectionState(address) != BluetoothProfile.STATE_CONNECTED) {
                    mRssiReaders.remove(address);
                    return;
                }
                gatt.readRemoteRssi();
                mHandler.postDelayed(this, intervalMillis);
            }
        };
        mRssiReaders.put(address, reader);
        mHandler.postDelayed(reader, intervalMillis);
    }

    private void stopReadRssi(String address) {
        Runnable reader = mRssiReaders.remove(address);
        if (reader != null) {
            mHandler.removeCallbacks(reader);
        }
    }

    /**
     * Synchronized so two callers cannot both find a dead handler and start two threads. A new
     * thread starts with waitingResponse cleared, with no request outstanding.
     */
    private synchronized boolean enqueue(GattTask task) {
        // A handler stops after a minute without work and a thread cannot be restarted.
        if (mTaskHandler == null || !mTaskHandler.isAlive()) {
            waitingResponse = false;
            mTaskHandler = new GattTaskHandler(this);
            // Daemon, so this thread does not keep the process alive.
            mTaskHandler.setDaemon(true);
            mTaskHandler.start();
        }
        return mTaskHandler.enqueue(task);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            Log.i(TAG, "onConnectionStateChange() - " + address + " status=" + status + " newState=" + newState);
            // A CONNECTED state that arrives with an error status matches neither branch and
            // changes nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                cancelTimeout(address);
                mGatts.put(address, gatt);
                mStates.put(address, BluetoothProfile.STATE_CONNECTED);
                if (mCallBack != null) {
                    mCallBack.onConnected(address);
                }
                // If discoverServices returns false, this is reported at once as undiscovered with
                // GATT_FAILURE.
                if (!gatt.discoverServices() && mCallBack != null) {
                    mCallBack.onServicesUndiscovered(address, BluetoothGatt.GATT_FAILURE);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before close() overwrites the state. It decides both reconnection and
                // whether onDisconnected is sent, so an attempt that never connected gets
                // onConnectionError at most.
                boolean wasConnected = getConnectionState(address) == BluetoothProfile.STATE_CONNECTED;
                if (status != BluetoothGatt.GATT_SUCCESS && mCallBack != null) {
                    mCallBack.onConnectionError(address, status, newState);
                }
                Boolean auto = mAutoReconnect.get(address);
                // No timeout is armed here, so the reconnection waits until the pen returns or
                // disconnect() is called; the MTU is dropped because a new link begins at
                // DEFAULT_MTU.
                if (wasConnected && auto != null && auto) {
                    // Kept open: connect() on the same gatt comes back once the pen is in range.
                    mStates.put(address, BluetoothProfile.STATE_CONNECTING);
                    mMtus.remove(address);
                    stopReadRssi(address);
                    final BluetoothGatt lost = gatt;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lost.connect();
                        }
                    });
                } else {
                    close(address);
                }
                if (wasConnected && mCallBack != null) {
                    mCallBack.onDisconnected(address);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            BluetoothGattCharacteristic notify = GattUtil.getGattCharacteristic(gatt, GattAttributes.PEN_SERVICE, GattAttributes.PEN_NOTIFY);
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null) {
                if (mCallBack != null) {
                    mCallBack.onServicesUndiscovered(address, status);
                }
                return;
            }
            // Notifications first, so the pen's replies to the first commands are heard.
            setCharacteristicNotification(gatt, notify, true);
            // Removed before the replay: with the characteristic now present, each queueSend call
            // splits and queues its data instead of parking it again, in the order it was added.
            List<byte[]> pending = mPending.remove(address);
            if (pending != null) {
                synchronized (pending) {
                    for (byte[] data : pending) {
                        queueSend(address, data, false);
                    }
                }
            }
            // Reported last, after the notification switch and any parked writes have been queued.
            if (mCallBack != null) {
                mCallBack.onServicesDiscovered(address);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mCallBack != null) {
                mCallBack.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            waitingResponse = false;
            if (mCallBack != null) {
                mCallBack.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            waitingResponse = false;
            if (mCallBack != null) {
                mCallBack.onCharacteristicWrite(gatt.getDevice().getAddress(), characteristic, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes are not passed to the client; only waitingResponse is cleared.
            waitingResponse = false;
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // RSSI reads come from startReadRssi outside the task queue, so this callback leaves
            // waitingResponse alone.
            if (mCallBack != null) {
                mCallBack.onReadRemoteRssi(gatt.getDevice().getAddress(), rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            String address = gatt.getDevice().getAddress();
            // A failed exchange keeps the stored MTU, but the client still gets the reported value
            // and status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mMtus.put(address, mtu);
            }
            if (mCallBack != null) {
                mCallBack.onMtuChanged(address, mtu, status);
            }
        }
    };
}
