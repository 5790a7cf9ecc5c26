/*
 * One static disposable lets each call to timer cancel the pending timer before arming a new one.
 * The observer stores its disposable when subscribed, passes the single tick to doNext on the main
 * thread, and clears the handle once the timer completes or fails.
 */
package com.ixreno.ewrite.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One pending timer at a time: doAccept runs when it is armed, doNext on the main thread once the
 * time has passed, unless cancel() came first.
 */
public class RxTimerUtil {
    private static Disposable mDisposable;

    public static void timer(long milliseconds, final IRxNext next) {
        // Cancelling first means a new timer replaces an older one instead of running beside it.
        cancel();
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        // doAccept runs on the calling thread at subscribe time, before any delay.
                        next.doAccept();
                    }

                    @Override
                    public void onNext(Long number) {
                        // The timer emits a single value, 0, so number is always 0.
                        next.doNext(number);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        // After the one tick the stream completes, and cancel releases the stored
                        // handle.
                        cancel();
                    }
                });
    }

    public static void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    public interface IRxNext {
        void doAccept();

        void doNext(long number);
    }
}
