package com.ixreno.ewrite.utils;

import java.nio.charset.Charset;

/**
 * Builds the app-to-pen frames: header CC, command, payload length, payload, then the
 * CRC-16/CCITT-FALSE of all those bytes, low byte first, as uppercase hex like the fixed frames
 * elsewhere in the code (e.g. "CC8100A3B7"). The pen answers with frames of the same shape under
 * header CA.
 */
public final class CrcUtil {
    public static final int HEAD_APP = 0xCC;
    public static final int HEAD_PEN = 0xCA;

    // Command codes the fixed frames don't show; the pen uses the same table.
    /** Check a password (payload: its ASCII bytes); the pen answers CAAC00B975 or CAEB00E2E1. */
    public static final int CMD_VERIFY_PASSWORD = 0xB1;
    /** Set a new password (payload: its ASCII bytes); answered with CAAC00B975. */
    public static final int CMD_SET_PASSWORD = 0xB3;
    /** Rename the pen (payload: the name in UTF-8); answered with CAAC00B975. */
    public static final int CMD_RENAME = 0xC1;
    /** Send the notes kept in flash (payload: the password); point records, then CAEA0200003BE6. */
    public static final int CMD_READ_FLASH = 0xE3;
    /** Pen to app: one 20-byte point record (15-byte payload, see PointUtils). */
    public static final int CMD_POINT = 0x91;

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CrcUtil() {
    }

    /** Verify the default password. */
    public static String getYanzhenZOrder(String password) {
        return frame(CMD_VERIFY_PASSWORD, password.getBytes(ASCII));
    }

    /** Verify a password the user typed. */
    public static String getValiDateOrder(String password) {
        return frame(CMD_VERIFY_PASSWORD, password.getBytes(ASCII));
    }

    public static String getFlashOrder(String password) {
        return frame(CMD_READ_FLASH, password.getBytes(ASCII));
    }

    public static String getSetPassWordOrder(String password) {
        return frame(CMD_SET_PASSWORD, password.getBytes(ASCII));
    }

    public static String penRename(String name) {
        return frame(CMD_RENAME, name.getBytes(UTF8));
    }

    public static String frame(int command, byte[] payload) {
        byte[] bytes = new byte[payload.length + 5];
        bytes[0] = (byte) HEAD_APP;
        bytes[1] = (byte) command;
        bytes[2] = (byte) payload.length;
        System.arraycopy(payload, 0, bytes, 3, payload.length);
        int crc = crc16(bytes, payload.length + 3);
        bytes[bytes.length - 2] = (byte) crc;
        bytes[bytes.length - 1] = (byte) (crc >> 8);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) of the first length bytes. */
    public static int crc16(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
