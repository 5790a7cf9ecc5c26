package com.ixreno.ewrite.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the account screens. They only answer true or false; the screens decide what
 * a failed check does.
 */
public class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobileNO(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * Same check as isMobileNO. Login uses a false result to log in by user name instead, so this
     * shows nothing either.
     */
    public static boolean isMobileNOToast(String phone) {
        return isMobileNO(phone);
    }

    /**
     * A verification code of 4 to 6 digits.
     */
    public static boolean checkCode(String code) {
        return code != null && CODE.matcher(code).matches();
    }

    /**
     * 6 to 20 characters without spaces.
     */
    public static boolean checkPwd(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /**
     * Not blank and at most 20 characters.
     */
    public static boolean checkUserName(String name) {
        return name != null && !name.trim().isEmpty() && name.length() <= 20;
    }
}
