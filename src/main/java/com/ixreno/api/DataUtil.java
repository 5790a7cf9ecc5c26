package com.ixreno.api;

public final class DataUtil {

    private DataUtil() {
    }

    /**
     * Uppercase hex with one space between bytes, e.g. {0xCA, 0x9F} gives "CA 9F"; null or empty
     * gives "".
     */
    public static String byteArrayToHex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
