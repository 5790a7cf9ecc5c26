/*
 * Keeps a single inflated root view across view recreation and sets up the MVP presenters each
 * time a view is created. onCreateView detaches a kept root from its old parent before returning
 * it. onViewCreated then injects the presenters, attaches them with the host activity as context
 * and runs init(). onDestroyView detaches them again.
 */
package com.ixreno.ewrite.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.base.mvp.PresenterDispatch;
import com.ixreno.ewrite.base.mvp.PresenterProviders;

/**
 * Base MVP fragment: inflates its layout once and reuses it, injects and attaches the presenters
 * of @CreatePresenter, then runs init().
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment implements BaseMvpView {
    private PresenterDispatch mPresenterDispatch;
    /**
     * Kept past onDestroyView, so returning to the fragment brings back the same view and its
     * widget state without inflating again.
     */
    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView != null) {
            // A view can have only one parent; adding a reused root that is still inside its old
            // container would throw.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new dispatch is made on every view creation, so init() runs again on a reused root as
        // well.
        mPresenterDispatch = new PresenterDispatch(PresenterProviders.inject(this));
        mPresenterDispatch.attachView(getActivity(), this);
        mPresenterDispatch.onCreatePresenter(savedInstanceState);
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenterDispatch != null) {
            mPresenterDispatch.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenterDispatch.detachView();
    }

    @LayoutRes
    public abstract int getLayoutId();

    protected abstract void init();

    /**
     * Returns null until the root view has been inflated.
     */
    public View findViewById(@IdRes int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    @Override
    public void showProgressUI(boolean isShow) {
    }

    @Override
    public void showError(String msg) {
    }

    @Override
    public void complete() {
    }
}
