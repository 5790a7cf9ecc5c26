package com.ixreno.ewrite.https;

/**
 * 维护当前笔蓝牙地址
 */
public class CurrentPenConfig {
    /**
     * Process-wide mutable statics; empty strings and false mean no pen is known or connected.
     */
    public static String PEN_Address="";
    public static String PEN_ID="";
    public static String PEN_NAME="";
    public static boolean IS_CONNECT=false;
}
