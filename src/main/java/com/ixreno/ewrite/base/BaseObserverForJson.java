/*
 * RxJava observer base class for requests that return raw JSON strings. JsonUtils.isSuccess
 * decides whether the whole string goes to onHandleSuccess. On failure, the code and info fields
 * are read from the JSON and passed to onHandleError. Transport errors and the code-2 logout work
 * the same way as in BaseObserver, but completion has no hook.
 */
package com.ixreno.ewrite.base;

import android.content.Intent;
import android.util.Log;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.ToastUtil;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 基础观察者
 */ 
public abstract class BaseObserverForJson extends DisposableObserver<String> {
    private LeProxy mLeProxy;
    public BaseObserverForJson() {
        mLeProxy = LeProxy.getInstance();
    }

    @Override
    public void onNext(String jsonString) {
        if (JsonUtils.isSuccess(jsonString)) {
            onHandleSuccess(jsonString);
        } else {
            // Integer.parseInt needs the code field to be a decimal integer string; anything else
            // throws NumberFormatException here.
            onHandleError(Integer.parseInt(JsonUtils.getFieldValue(jsonString, "code")), JsonUtils.getFieldValue(jsonString, "info"));
        }

    }

    @Override
    public void onError(Throwable e) {
        // The fixed code -1001 keeps transport failures off the code-2 logout path.
        int errorCode = -1001;
        String errorMsg = "";
        Log.i("---", "---e---" + e.toString());
        // Offline takes priority over the exception type. ConnectException is checked before
        // SocketException, its superclass, so it gets its own message.
        if (!NetWorkUtils.isConnect()) {//无网络
            errorMsg = "请检查您的网络";

        } else if (e instanceof ConnectException) {//网络不佳

            errorMsg = "网络不佳";

        } else if (e instanceof SocketException || e instanceof SocketTimeoutException) {

            // Any throwable not covered here leaves errorMsg empty, so onHandleError only logs the
            // code.
            errorMsg = "连接超时";
        }
        onHandleError(errorCode, errorMsg);
    }

    /**
     * Completion does nothing here, and subclasses get no onHandleComplete hook.
     */
    @Override
    public void onComplete() {

    }

    protected abstract void onHandleSuccess(String jsonString);

    protected void onHandleError(int errorCode, String errorMsg) {
        Log.i("---", "---code---" + errorCode);
        // Code 2 from the server disconnects through LeProxy, shows a toast and opens
        // LoginActivity.
        if (errorCode == 2) {
            mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
            ToastUtil.showShortToastCenter("你的账号在其他设备上登录，如需继续使用请重新登录");
            Intent intent = new Intent(EwriteApplication.getContext(), LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EwriteApplication.getContext().startActivity(intent);

        } else if (!"".equals(errorMsg)) {
            ToastUtil.showShortToastCenter(errorMsg);
        }
    }
}
