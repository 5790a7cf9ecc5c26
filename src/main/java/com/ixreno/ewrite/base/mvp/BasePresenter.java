package com.ixreno.ewrite.base.mvp;

import android.content.Context;
import android.os.Bundle;

import com.ixreno.ewrite.base.BaseEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Presenter base: holds the attached view (null when none is attached) and runs requests on the io
 * scheduler with results delivered on the main thread. Requests also work with no view attached,
 * as when OutlineWorkManager creates presenters with new. Callers pass a BaseObserver or a
 * BaseObserverForJson; the JSON variant reads the response body as text.
 */
public class BasePresenter<V> {
    protected V mView;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Attaches the view only when it is of this presenter's view type, so a host that does not
     * implement that interface leaves mView null.
     */
    @SuppressWarnings("unchecked")
    public void attachView(Context context, Object view) {
        Class<?> viewType = viewType();
        if (view != null && (viewType == null || viewType.isInstance(view))) {
            mView = (V) view;
        }
    }

    public void detachView() {
        mView = null;
        mDisposables.clear();
    }

    public void onCreatePresenter(Bundle savedState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    protected <T> void addApiSubscribe(Observable<BaseEntity<T>> observable,
                                       DisposableObserver<BaseEntity<T>> observer) {
        mDisposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    protected void addApiSubscribeForJson(Observable<ResponseBody> observable, DisposableObserver<String> observer) {
        mDisposables.add(observable.map(new Function<ResponseBody, String>() {
            @Override
            public String apply(ResponseBody body) throws Exception {
                return body.string();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    private Class<?> viewType() {
        for (Class<?> c = getClass(); c != BasePresenter.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == BasePresenter.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return null;
    }
}
