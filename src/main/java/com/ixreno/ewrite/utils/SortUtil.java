package com.ixreno.ewrite.utils;

import com.ixreno.ewrite.bean.localbean.Notes;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * In-place sorts of a note list: by creation time (oldest or newest first) or by page encoding.
 */
public class SortUtil {
    private static final Comparator<Notes> BY_TIME = new Comparator<Notes>() {
        @Override
        public int compare(Notes a, Notes b) {
            return compareText(a.getTime(), b.getTime());
        }
    };

    public static void sortNoteListByTimeRise(List<Notes> list) {
        Collections.sort(list, BY_TIME);
    }

    public static void sortNoteListByTimeDrop(List<Notes> list) {
        Collections.sort(list, Collections.reverseOrder(BY_TIME));
    }

    public static void sortNoteListByNoteEncoding(List<Notes> list) {
        Collections.sort(list, new Comparator<Notes>() {
            @Override
            public int compare(Notes a, Notes b) {
                return compareText(a.getNoteEncoding(), b.getNoteEncoding());
            }
        });
    }

    /**
     * Null sorts as empty; digit strings compare as numbers, so page "9"
     * comes before page "10"; anything else compares as text.
     */
    private static int compareText(String a, String b) {
        a = a == null ? "" : a;
        b = b == null ? "" : b;
        if (a.matches("\\d+") && b.matches("\\d+")) {
            return new BigInteger(a).compareTo(new BigInteger(b));
        }
        return a.compareTo(b);
    }
}
