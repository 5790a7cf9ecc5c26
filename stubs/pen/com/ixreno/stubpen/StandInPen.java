// Stand-in for the pen device (a smart pen advertising as "EWR…"): it drives Robolectric's Bluetooth shadows.
package com.ixreno.stubpen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.ixreno.ewrite.utils.CrcUtil;
import com.ixreno.gatt.GattAttributes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A pen with a battery level, a serial number, a password, a name and a flash memory of point
 * records. Once installed, a GATT connection to its address reaches it: it offers one service with
 * a write and a notify characteristic (UUIDs in GattAttributes), reads the app's frames from the
 * write characteristic and answers on the notify characteristic once notifications are on.
 * Acknowledgements and answers come on the main looper, as from a real stack, so a test idles the
 * main looper to let them through.
 */
public class StandInPen {
    public static final String DEFAULT_PASSWORD = "12345678";
    private static final int RECORD_SIZE = 20;
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String address;
    private final String serial;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> flash = new ArrayList<>();
    private volatile String name;
    private volatile int battery = 5;
    private volatile String password = DEFAULT_PASSWORD;
    private int stroke;
    private BluetoothDevice device;
    private volatile Link link;

    /** serial: the 15 ASCII characters the pen reports as its id. */
    public StandInPen(String address, String name, String serial) {
        if (serial.length() != 15) {
            throw new IllegalArgumentException("serial must have 15 characters");
        }
        this.address = address;
        this.name = name;
        this.serial = serial;
    }

    /** Switches Bluetooth on and makes the pen reachable at its address. */
    public StandInPen install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                link = new Link(gatt);
            }
        });
        return this;
    }

    /** Sends one advertisement to every running LE scan. */
    public void advertise(int rssi) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        byte[] nameBytes = name.getBytes(UTF8);
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /** Writes one stroke on a page while connected: each point goes out at once as a record. */
    public void write(long book, int page, int[]... points) {
        for (byte[] record : stroke(book, page, points)) {
            notifyApp(record);
        }
    }

    /**
     * Writes one point while connected, as the pen samples it: f 0x0A starts a new stroke, 0x0B
     * moves, 0x0C lifts the pen. Lets a test take each record through the app before the next.
     */
    public synchronized void writePoint(int f, long book, int page, int x, int y) {
        if (f == 0x0A) {
            stroke = (stroke + 1) & 0xFFFF;
        }
        notifyApp(record(f, stroke, book, page, x, y));
    }

    /** Writes one stroke while not connected: the records stay in flash until the app reads them. */
    public synchronized void writeOffline(long book, int page, int[]... points) {
        flash.addAll(stroke(book, page, points));
    }

    /** Drops the link as when the pen goes out of range. */
    public void dropLink() {
        final Link current = link;
        if (current != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    current.shadow.notifyDisconnection(address);
                }
            });
        }
    }

    private synchronized List<byte[]> stroke(long book, int page, int[]... points) {
        stroke = (stroke + 1) & 0xFFFF;
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            int f = i == 0 ? 0x0A : (i == points.length - 1 ? 0x0C : 0x0B);
            records.add(record(f, stroke, book, page, points[i][0], points[i][1]));
        }
        if (points.length == 1) {
            records.add(record(0x0C, stroke, book, page, points[0][0], points[0][1]));
        }
        return records;
    }

    /** A point record: F, V (0), stroke, book (4 bytes), page (3 bytes), X, Y. */
    private static byte[] record(int f, int stroke, long book, int page, int x, int y) {
        byte[] p = new byte[15];
        p[0] = (byte) f;
        p[1] = 0;
        p[2] = (byte) (stroke >> 8);
        p[3] = (byte) stroke;
        for (int i = 0; i < 4; i++) {
            p[4 + i] = (byte) (book >> (24 - 8 * i));
        }
        for (int i = 0; i < 3; i++) {
            p[8 + i] = (byte) (page >> (16 - 8 * i));
        }
        p[11] = (byte) (x >> 8);
        p[12] = (byte) x;
        p[13] = (byte) (y >> 8);
        p[14] = (byte) y;
        return frame(CrcUtil.CMD_POINT, p);
    }

    private static byte[] frame(int command, byte[] payload) {
        byte[] bytes = new byte[payload.length + 5];
        bytes[0] = (byte) CrcUtil.HEAD_PEN;
        bytes[1] = (byte) command;
        bytes[2] = (byte) payload.length;
        System.arraycopy(payload, 0, bytes, 3, payload.length);
        int crc = CrcUtil.crc16(bytes, payload.length + 3);
        bytes[bytes.length - 2] = (byte) crc;
        bytes[bytes.length - 1] = (byte) (crc >> 8);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private void handle(byte[] frame) {
        received.add(hex(frame));
        int len = frame[2] & 0xFF;
        int crc = (frame[len + 3] & 0xFF) | (frame[len + 4] & 0xFF) << 8;
        if (crc != CrcUtil.crc16(frame, len + 3)) {
            return;
        }
        int command = frame[1] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, 3, 3 + len);
        switch (command) {
            case 0x81:
                notifyApp(frame(0x82, new byte[]{0, (byte) battery}));
                return;
            case 0xA1:
                notifyApp(frame(0xA2, serial.getBytes(ASCII)));
                return;
            case 0xE1:
                notifyApp(frame(0xEA, hasOfflineNotes() ? new byte[]{0, 1} : new byte[]{1, 0}));
                return;
            case 0xFD:
                synchronized (this) {
                    flash.clear();
                }
                return;
            case 0xFC:
                password = DEFAULT_PASSWORD;
                return;
            default:
                break;
        }
        String text = new String(payload, command == CrcUtil.CMD_RENAME ? UTF8 : ASCII);
        if (command == CrcUtil.CMD_VERIFY_PASSWORD) {
            notifyApp(frame(password.equals(text) ? 0xAC : 0xEB, new byte[0]));
        } else if (command == CrcUtil.CMD_SET_PASSWORD) {
            password = text;
            notifyApp(frame(0xAC, new byte[0]));
        } else if (command == CrcUtil.CMD_RENAME) {
            // The advertised name keeps the model prefix the app looks for.
            name = text.startsWith("EWR") ? text : "EWR" + text;
            ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
            notifyApp(frame(0xAC, new byte[0]));
        } else if (command == CrcUtil.CMD_READ_FLASH) {
            if (!password.equals(text)) {
                notifyApp(frame(0xEB, new byte[0]));
                return;
            }
            sendFlash();
            notifyApp(frame(0xEA, new byte[]{0, 0}));
        }
    }

    /** Flash records, as many whole records in one notification as the MTU allows. */
    private void sendFlash() {
        List<byte[]> records;
        synchronized (this) {
            records = new ArrayList<>(flash);
        }
        Link current = link;
        int perPacket = Math.max(1, (current == null ? 20 : current.mtu - 3) / RECORD_SIZE);
        for (int from = 0; from < records.size(); from += perPacket) {
            int to = Math.min(records.size(), from + perPacket);
            byte[] packet = new byte[(to - from) * RECORD_SIZE];
            for (int i = from; i < to; i++) {
                System.arraycopy(records.get(i), 0, packet, (i - from) * RECORD_SIZE, RECORD_SIZE);
            }
            notifyApp(packet);
        }
    }

    private void notifyApp(final byte[] packet) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Link current = link;
                if (current != null) {
                    current.deliver(packet);
                }
            }
        });
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public int getBattery() {
        return battery;
    }

    /** 0 (empty) to 5 (full). */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public synchronized boolean hasOfflineNotes() {
        return !flash.isEmpty();
    }

    public synchronized int getOfflineRecordCount() {
        return flash.size();
    }

    /** Every well-formed frame the app wrote, as uppercase hex, oldest first. */
    public List<String> getReceivedFrames() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public boolean isConnected() {
        Link current = link;
        return current != null && current.connected;
    }

    /** One GATT connection to the pen; sits between the shadow gatt and the app's callback. */
    private class Link extends BluetoothGattCallback {
        final ShadowBluetoothGatt shadow;
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        final ByteArrayOutputStream rx = new ByteArrayOutputStream();
        volatile boolean connected;
        volatile boolean notifying;
        volatile int mtu = 23;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(GattAttributes.PEN_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(GattAttributes.PEN_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify = new BluetoothGattCharacteristic(GattAttributes.PEN_NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(GattAttributes.Client_Characteristic_Configuration,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            shadow.setGattCallback(this);
            // The pen accepts the connection a moment after it was asked for.
            main.post(new Runnable() {
                @Override
                public void run() {
                    shadow.notifyConnection(address);
                }
            });
        }

        void deliver(byte[] packet) {
            if (!connected || !notifying || link != this) {
                return;
            }
            notify.setValue(packet);
            app.onCharacteristicChanged(gatt, notify);
        }

        /** Collects written bytes and handles each complete frame (CC, command, length, payload, CRC). */
        private void receive(byte[] bytes) {
            rx.write(bytes, 0, bytes.length);
            byte[] buffer = rx.toByteArray();
            int i = 0;
            while (true) {
                while (i < buffer.length && (buffer[i] & 0xFF) != CrcUtil.HEAD_APP) {
                    i++;
                }
                if (buffer.length - i < 3 || buffer.length - i < (buffer[i + 2] & 0xFF) + 5) {
                    break;
                }
                int end = i + (buffer[i + 2] & 0xFF) + 5;
                handle(Arrays.copyOfRange(buffer, i, end));
                i = end;
            }
            rx.reset();
            rx.write(buffer, i, buffer.length - i);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                notifying = false;
                mtu = 23;
                rx.reset();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            final byte[] bytes = c.getValue() == null ? new byte[0] : c.getValue().clone();
            main.post(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(g, c, status);
                    if (c.getUuid().equals(GattAttributes.PEN_WRITE)) {
                        receive(bytes);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicRead(g, c, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            final boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (d.getCharacteristic() == notify) {
                        notifying = on;
                    }
                    app.onDescriptorWrite(g, d, status);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int newMtu, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mtu = newMtu;
                    }
                    app.onMtuChanged(g, newMtu, status);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
