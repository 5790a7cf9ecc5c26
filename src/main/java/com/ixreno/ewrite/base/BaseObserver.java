/*
 * RxJava observer base class for requests that return a BaseEntity envelope. onNext sends a
 * successful envelope's payload to the abstract onHandleSuccess and sends failures to
 * onHandleError. onError turns transport exceptions into a local message with code -1001.
 * onHandleError logs the user out on code 2 and otherwise shows any non-empty message as a toast.
 */
package com.ixreno.ewrite.base;

import android.content.Intent;
import android.util.Log;

import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.ToastUtil;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 基础观察者
 */

public abstract class BaseObserver<T> extends DisposableObserver<BaseEntity<T>> {
    private static final String TAG = "BaseObserver";
    private LeProxy mLeProxy;

    public BaseObserver() {
        mLeProxy = LeProxy.getInstance();
    }

    @Override
    public void onNext(BaseEntity<T> tBaseEntity) {
        // Success is decided only by isSuccess, meaning code 1; any other code reaches
        // onHandleError with the server's info text.
        if (tBaseEntity.isSuccess()) {
            onHandleSuccess(tBaseEntity.getMessage());
        } else {
            onHandleError(tBaseEntity.getCode(), tBaseEntity.getInfo());
        }
    }

    @Override
    public void onError(Throwable e) {
        // -1001 is never 2, so transport errors never trigger the logout path in onHandleError.
        int errorCode = -1001;
        String errorMsg = "";
        Log.i("---","---okhttp--Throwable---"+e.toString());
        // Connectivity is checked first. For example, a SocketTimeoutException while offline shows
        // the no-network text.
        if (!NetWorkUtils.isConnect()) {//无网络
            errorMsg = "请检查您的网络";

        } else if (e instanceof ConnectException) {//网络不佳
            // ConnectException is a subclass of SocketException, so it must be tested before the
            // SocketException branch to get its own message.
            errorMsg = "网络不佳";
        } else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
            // SocketTimeoutException is not a SocketException, so it is tested separately. Any
            // other throwable leaves errorMsg empty and no toast appears.
            errorMsg = "连接超时";
        }
        onHandleError(errorCode, errorMsg);

    }

    @Override
    public void onComplete() {
        Log.d(TAG, "onComplete");
        onHandleComplete();
    }

    protected abstract void onHandleSuccess(T t);

    protected void onHandleError(int errorCode, String errorMsg) {
        Log.i("---", "---code---" + errorCode);
        // Code 2 disconnects through LeProxy at the selected address, shows a toast and opens
        // LoginActivity. Subclasses that override this method must call super to keep that
        // behavior.
        if (errorCode == 2) {
            mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
            ToastUtil.showShortToastCenter("你的账号在其他设备上登录，如需继续使用请重新登录");
            Intent intent = new Intent(EwriteApplication.getContext(), LoginActivity.class);
            // The activity is started from the application context, and starting an activity
            // outside an Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EwriteApplication.getContext().startActivity(intent);
        } else if (!"".equals(errorMsg)) {
            ToastUtil.showShortToastCenter(errorMsg);
        }


    }

    /**
     * Optional hook called from onComplete; it does nothing by default.
     */
    protected void onHandleComplete() {
    }
}
