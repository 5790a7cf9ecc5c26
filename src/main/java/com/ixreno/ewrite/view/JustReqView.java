/*
 * Callback contract reporting only whether a request succeeded or failed.
 */
package com.ixreno.ewrite.view;

/**
 * 用来返回请求是否成功的接口
 */

public interface JustReqView {
    void requestSuccess();
    void requestError();
}
