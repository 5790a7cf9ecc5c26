/*
 * Contract through which BleService passes link, discovery, characteristic, RSSI and MTU events to
 * its one registered client; each method takes the device address as its first argument, so one
 * listener can serve several pens at once.
 */
package com.ixreno.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * What BleService reports, each keyed by the device address.
 */
public interface BleCallBack {
    void onConnected(String address);

    void onConnectTimeout(String address);

    void onConnectionError(String address, int error, int newState);

    void onDisconnected(String address);

    void onServicesDiscovered(String address);

    void onServicesUndiscovered(String address, int status);

    void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status);

    /**
     * Called by BleService.readReg and setReg with null data and status
     * GATT_REQUEST_NOT_SUPPORTED.
     */
    void onRegRead(String address, String data, int reg, int status);

    void onCharacteristicWrite(String address, BluetoothGattCharacteristic characteristic, int status);

    void onReadRemoteRssi(String address, int rssi, int status);

    void onMtuChanged(String address, int mtu, int status);
}
