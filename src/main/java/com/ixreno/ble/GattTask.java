/*
 * Wraps a single GATT write, read or notification toggle so that a queue can issue them one at a
 * time. The constructor keeps a payload only for non-empty writes, and execute() checks the
 * connection and characteristic, dispatches on the operation and returns whether the Android call
 * was accepted. Notification toggles write the Client Characteristic Configuration descriptor when
 * it is present, then set local notification, so their success reflects only the descriptor write.
 */
package com.ixreno.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.ixreno.gatt.GattAttributes;

/**
 * One queued GATT operation, bound to a connection and characteristic, that runs once through
 * execute().
 */
class GattTask{

    enum Operation{
        write, read, enable_notification, disable_notification
    }

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private Operation operation;
    private byte[] value;

    GattTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Operation operation){
        this(gatt,characteristic,operation,null);
    }

    GattTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Operation operation, byte[] value){
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.operation = operation;
        // Non-write tasks and null or empty payloads leave value null, so a write built with empty
        // bytes later returns false from execute() without touching the characteristic.
        if (operation == Operation.write && !isEmpty(value)){
            this.value = value;
        }
    }

    // Writes the CCC descriptor (if present) and toggles local notifications; returns the descriptor write result
    private boolean setNotification(boolean enabled){
        boolean desc_ok = false;
        BluetoothGattDescriptor desc = characteristic.getDescriptor(GattAttributes.Client_Characteristic_Configuration);
        if (desc != null) {
            desc.setValue(enabled?BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            desc_ok = gatt.writeDescriptor(desc);
        }
        // This runs even when the descriptor is missing, so local notification state changes while
        // the method still reports false.
        gatt.setCharacteristicNotification(characteristic, enabled);
        return desc_ok;
    }

    private boolean isEmpty(byte[] bs){
        return bs == null || bs.length == 0;
    }

    boolean execute(){
        boolean execute = false;
        // A task with no connection or characteristic reports false, which the handler treats as
        // nothing to wait for.
        if (gatt == null || characteristic == null){
            return execute;
        }
        switch (operation){
            case write:
                if (!isEmpty(value)){
                    characteristic.setValue(value);
                    execute = gatt.writeCharacteristic(characteristic);
                }
                break;
            case read:
                execute = gatt.readCharacteristic(characteristic);
                break;
            case enable_notification:
                execute = setNotification(true);
                break;
            case disable_notification:
                execute = setNotification(false);
                break;
        }
        // Only accepted operations are logged; a rejected call returns false silently.
        if (execute) {
            Log.d("GattTask", "execute() - " + operation.name());
        }
        return execute;
    }

}
