/*
 * Splits a raw advertisement into its AD structures, keeping the original bytes plus, in two
 * parallel lists, each structure's type and data, so toString can print one structure per line.
 */
package com.ixreno.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * An advertisement's raw scan record split into its AD structures (length, type, data).
 */
public class LeScanRecord {
    private final byte[] bytes;
    private final List<Integer> types = new ArrayList<>();
    private final List<byte[]> datas = new ArrayList<>();

    private LeScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public static LeScanRecord parseFromBytes(byte[] scanRecord) {
        // A null record parses as empty, with no structures.
        byte[] bytes = scanRecord == null ? new byte[0] : scanRecord;
        LeScanRecord record = new LeScanRecord(bytes);
        int i = 0;
        while (i < bytes.length) {
            // The length counts the type byte as well. Example: bytes 02 01 06 give len 2, type
            // 0x01 and one data byte 06, and i moves 3 ahead; a structure that runs past the end
            // stops parsing.
            int len = bytes[i] & 0xFF;
            // A zero length ends the significant part; the rest is padding.
            if (len == 0 || i + 1 + len > bytes.length) {
                break;
            }
            byte[] data = new byte[len - 1];
            System.arraycopy(bytes, i + 2, data, 0, len - 1);
            record.types.add(bytes[i + 1] & 0xFF);
            record.datas.add(data);
            i += 1 + len;
        }
        return record;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            byte[] data = datas.get(i);
            // The printed length adds the type byte back, so it matches the length byte of the
            // record.
            sb.append(String.format("Type 0x%02X, length %d:", types.get(i), data.length + 1));
            for (byte b : data) {
                sb.append(String.format(" %02X", b & 0xFF));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
