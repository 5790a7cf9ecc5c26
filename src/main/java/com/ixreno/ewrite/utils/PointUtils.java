package com.ixreno.ewrite.utils;

/**
 * Reads a pen point record. A record is 20 bytes, "CA 9x 0F", a 15-byte payload and the CRC; the
 * callers split the hex text on "CA9" and pass the 37 characters after it. Payload bytes:
 * F (0A down, 0B move, 0C up), V (5 = not to be drawn), stroke number (2), book id (4),
 * page id (3), X (2), Y (2), in the pen's 4000 x 6800 space. Null or short input gives null or 0.
 */
public final class PointUtils {
    /** Hex index in the 37-char body where the payload starts (after "x0F"). */
    private static final int PAYLOAD = 3;

    private PointUtils() {
    }

    public static int getF(String body) {
        return number(body, 0, 1);
    }

    public static int getV(String body) {
        return number(body, 1, 1);
    }

    /** Stroke number; a change starts a new stroke. */
    public static String getB(String body) {
        return field(body, 2, 2);
    }

    /** Book id, the NotesBook bookEncoding. */
    public static String getBookid(String body) {
        return field(body, 4, 4);
    }

    /** Page id, the Notes noteEncoding. */
    public static String getPageid(String body) {
        return field(body, 8, 3);
    }

    /** Book and page together: records with the same value belong to the same page. */
    public static String getLastPage(String body) {
        return field(body, 4, 7);
    }

    public static int getX(String body) {
        return number(body, 11, 2);
    }

    public static int getY(String body) {
        return number(body, 13, 2);
    }

    private static String field(String body, int byteOffset, int byteCount) {
        int from = PAYLOAD + byteOffset * 2;
        int to = from + byteCount * 2;
        if (body == null || body.length() < to) {
            return null;
        }
        return body.substring(from, to);
    }

    private static int number(String body, int byteOffset, int byteCount) {
        String hex = field(body, byteOffset, byteCount);
        if (hex == null) {
            return 0;
        }
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
