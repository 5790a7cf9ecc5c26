/*
 * Callback contract delivering one string result or signaling that it failed.
 */
package com.ixreno.ewrite.view;

/**
 * 用来返回一个字符串
 */

public interface ReturnStringView {
    void getString(String s);
    void getStringError();
}
