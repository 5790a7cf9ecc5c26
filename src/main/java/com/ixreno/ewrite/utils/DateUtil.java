package com.ixreno.ewrite.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time in the given pattern, e.g. "yyyyMMddHHmmss".
     */
    public static String getDateToString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
