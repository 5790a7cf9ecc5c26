/*
 * Holds one scan result: the name, address and signal strength as given, plus the raw
 * advertisement bytes, which LeScanRecord parses once in the constructor. Only the address counts
 * for equality, so repeated results from one advertiser collapse into one entry of a set or map.
 */
package com.ixreno.ewrite.bean;

import com.ixreno.ble.LeScanRecord;

/**
 * A scanned advertiser; two are equal when they have the same address.
 */
public class LeDevice {
    private String name;
    private String address;
    private int rssi;
    private LeScanRecord leScanRecord;

    public LeDevice(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.leScanRecord = LeScanRecord.parseFromBytes(scanRecord);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public LeScanRecord getLeScanRecord() {
        return leScanRecord;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeDevice && address != null && address.equals(((LeDevice) o).address);
    }

    @Override
    public int hashCode() {
        // A null address hashes to 0.
        return address == null ? 0 : address.hashCode();
    }
}
